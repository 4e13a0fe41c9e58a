/*
 * Stacks a hidden top ProgressBar, a PullToRefreshListView taking all remaining height, and a
 * hidden bottom ProgressBar; the caller shows the bars. Rows come from the ChoiceList in
 * dataModel, read afresh by ItemAdapter on every getCount and getView, so a caller that changes
 * the list in place must call refresh or notifyItemsChanged to redraw. Rows are built in code by
 * Row and reused through the view's tag.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The app's list of BookItems (files, choices, chapters): a list with a loading bar above and
 * below. A row shows the item's icon (when it is a Drawable), its title, its info line and its tag
 * (styledTag when set); a selected or checked row is marked. The list mode is kept for the caller.
 */
public class BookList extends LinearLayout {
    private static final int SELECTED_COLOR = 0x22D74738;

    private final ProgressBar topProgress;
    private final PullToRefreshListView listView;
    private final ProgressBar bottomProgress;
    private final ItemAdapter adapter = new ItemAdapter();
    /**
     * Never null: setDataModel turns null into an empty list, so size and get need no null checks.
     */
    private ChoiceList dataModel = new ChoiceList();
    /**
     * Only stored and returned; row drawing does not read it.
     */
    private int listMode;

    public BookList(Context context) {
        this(context, null);
    }

    public BookList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topProgress = new ProgressBar(context);
        topProgress.setVisibility(GONE);
        addView(topProgress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new PullToRefreshListView(context);
        // Pull gestures are switched off, so the list never starts a refresh.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take what the two bars leave.
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bottomProgress = new ProgressBar(context);
        bottomProgress.setVisibility(GONE);
        addView(bottomProgress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LayoutParams) topProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) bottomProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    public void setTopProVisible(int visibility) {
        topProgress.setVisibility(visibility);
    }

    public void setBottomProVisible(int visibility) {
        bottomProgress.setVisibility(visibility);
    }

    public void setDataModel(ChoiceList model) {
        dataModel = model == null ? new ChoiceList() : model;
        // Setting the adapter again makes the list reload every row from the new model.
        listView.setAdapter(adapter);
    }

    public ChoiceList getDataModel() {
        return dataModel;
    }

    public void setItems(ChoiceList items) {
        setDataModel(items);
    }

    public void setListMode(int mode) {
        listMode = mode;
    }

    public int getListMode() {
        return listMode;
    }

    public Object getItem(int position) {
        // Returns null outside 0 to size - 1, unlike the adapter's getItem, which does no check.
        return position >= 0 && position < dataModel.size() ? dataModel.get(position) : null;
    }

    public void notifyItemsChanged() {
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Shows the items again in the given list mode. */
    public void refresh(int mode) {
        // Mode is stored before the redraw.
        listMode = mode;
        refresh();
    }

    /** Scrolls to the row at position. */
    public void setSelectionItem(int position) {
        // Out-of-range positions are ignored; the jump goes to the inner ListView.
        if (position >= 0 && position < dataModel.size()) {
            listView.getRefreshableView().setSelection(position);
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataModel.size();
        }

        @Override
        public Object getItem(int position) {
            return dataModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift when rows are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            Row row;
            // Reuses a view only when its tag is a Row; anything else gets a new row.
            if (convertView != null && convertView.getTag() instanceof Row) {
                row = (Row) convertView.getTag();
            } else {
                row = new Row(context);
            }
            BookItem item = dataModel.get(position);
            if (item.icon instanceof Drawable) {
                row.icon.setImageDrawable((Drawable) item.icon);
                row.icon.setVisibility(VISIBLE);
            } else {
                row.icon.setVisibility(GONE);
            }
            // Falls back to name when title is null.
            row.title.setText(item.title != null ? item.title : item.name);
            row.info.setText(item.info);
            // A null info hides the line; an empty string keeps it visible but blank.
            row.info.setVisibility(item.info == null ? GONE : VISIBLE);
            // styledTag wins over tag, and the tag view hides when both are null.
            CharSequence tag = item.styledTag != null ? item.styledTag : item.tag;
            row.tag.setText(tag);
            row.tag.setVisibility(tag == null ? GONE : VISIBLE);
            // 16 dp per tree level: level 2 at density 2 adds 64 px to the left padding.
            int indent = (int) (16 * item.level * context.getResources().getDisplayMetrics().density);
            // All four paddings are set each time, since a reused row keeps the previous item's
            // padding.
            row.root.setPadding(row.padding + indent, row.padding, row.padding, row.padding);
            // 0 clears the highlight a reused row may still carry from another item.
            row.root.setBackgroundColor(item.selected || item.checked ? SELECTED_COLOR : 0);
            return row.root;
        }
    }

    /**
     * The views of one row, kept as the root's tag so getView can refill them.
     */
    private static class Row {
        final LinearLayout root;
        final ImageView icon;
        final TextView title;
        final TextView info;
        final TextView tag;
        final int padding;

        Row(Context context) {
            // Base padding 10 dp, to which the level indent is added.
            padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            root = new LinearLayout(context);
            root.setOrientation(HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            icon = new ImageView(context);
            root.addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            title = new TextView(context);
            info = new TextView(context);
            texts.addView(title);
            texts.addView(info);
            // Width 0 with weight 1 gives the texts the free width and pushes the tag to the right
            // edge.
            root.addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tag = new TextView(context);
            root.addView(tag);
            root.setTag(this);
        }
    }
}
