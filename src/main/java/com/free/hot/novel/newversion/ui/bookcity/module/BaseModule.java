/*
 * Base vertical LinearLayout for book-city modules, with a fixed construction sequence: store the
 * data, inflate the subclass layout into itself, bind the views, then fill them. All of this runs
 * inside the superclass constructor. The subclass's field initializers therefore have not run yet
 * when these hooks are called.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zh.base.module.ModuleData;

/**
 * View of one book-city module. The constructor takes the module data, inflates the subclass's
 * layout into this view, lets the subclass find its views and then fill them.
 */
public abstract class BaseModule extends LinearLayout {

    protected Activity mActivity;

    public BaseModule(Activity activity, ModuleData moduleData) {
        super(activity);
        mActivity = activity;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Data is stored before inflation so initView can already read it; a subclass field set
        // here keeps its value only if it has no initializer, since initializers run after this
        // constructor returns.
        initData(moduleData);
        // Attached to this view (attachToRoot true), so the returned view is this module itself
        // rather than the layout's root.
        View v = LayoutInflater.from(activity).inflate(inflaterViewResId(), this, true);
        initView(v);
        fillView();
    }

    /** Layout of the module, inflated into this view. */
    protected abstract int inflaterViewResId();

    /** Keeps the module's data; called before the layout is inflated. */
    protected abstract void initData(ModuleData moduleData);

    /** Finds and sets up the views of the inflated layout. */
    protected abstract void initView(View v);

    /** Fills the views with the data; modules that fill them in initView leave this empty. */
    protected void fillView() {
    }
}
