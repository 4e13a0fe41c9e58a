/*
 * Wraps a BookList that fills the whole page and forwards every call to it or its inner list view.
 * initViews runs from the constructor, so bookList exists before any other method is called; a
 * subclass that overrides initViews must call the super version or bookList stays null.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * A page holding one BookList: the base of the file list and the chapter pages. setItems gives it
 * its rows (a ChoiceList) with the list mode to show them in; taps go to the item listeners.
 */
public class BookMultiList extends LinearLayout {
    private BookList bookList;

    public BookMultiList(Context context) {
        this(context, null);
    }

    public BookMultiList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initViews();
    }

    /** Makes the list, once. */
    protected void initViews() {
        // The null check lets initViews run again without adding a second list.
        if (bookList == null) {
            bookList = new BookList(getContext());
            addView(bookList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public int getListItemCount() {
        // The BookList's model is never null, so an empty page gives 0.
        return bookList.getDataModel().size();
    }

    public BookList getBookList() {
        return bookList;
    }

    /** items: the rows; listMode: how they are shown; column: columns of the list (1 is a list). */
    public void setItems(ChoiceList items, int listMode, int column) {
        // The mode is only stored on the BookList; setDataModel then replaces the rows and reloads
        // the list.
        bookList.setListMode(listMode);
        bookList.setDataModel(items);
    }

    public void refresh() {
        bookList.refresh();
    }

    /** Tells the list that its rows changed. */
    public void notifyListUpdated() {
        bookList.notifyItemsChanged();
    }

    public void setSelectionItem(int position) {
        bookList.setSelectionItem(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Clicks are set on the PullToRefreshListView itself, long clicks on its inner ListView
        // from getRefreshableView.
        bookList.getListView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        bookList.getListView().getRefreshableView().setOnItemLongClickListener(listener);
    }
}
