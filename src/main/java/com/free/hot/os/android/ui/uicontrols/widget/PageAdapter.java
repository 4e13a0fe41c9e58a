/*
 * This is a base adapter for a paging container whose ViewGroup-based callbacks each cast the
 * container to View and forward to a matching View-based hook. Subclasses must implement getCount
 * and isViewFromObject and override instantiateView and destroyView, whose defaults throw. The
 * remaining hooks default to doing nothing, to null state, to position -1 and to page width 1.0.
 * Observers are kept in a DataSetObservable, but no method here notifies them.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter {
    private DataSetObservable observable = new DataSetObservable();

    public void startUpdate(ViewGroup container) {
        startUpdateView((View)container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateView((View)container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyView((View)container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryView((View)container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdateView((View)container);
    }

    public void startUpdateView(View container) {
    }

    /**
     * The exception message names instantiateItem, the ViewGroup entry point, because that is the
     * method callers actually invoke.
     */
    public Object instantiateView(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyView(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void setPrimaryView(View container, int position, Object object) {
    }

    public void finishUpdateView(View container) {
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * This returns -1 for every object unless a subclass overrides it.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public float getPageWidth(int position) {
        return 1.0F;
    }
}
