/*
 * Displays bookshelf entries as a vertical list, with an add row at the footer position and an
 * edit mode for multi-selection, following the same selection rules as the grid adapter. The
 * footer row broadcasts "to_book_city", bookType 2 rows report taps as onAdClick, and other books
 * report taps, toggles and long presses to the BookShelfItemListener. Unlike the grid, the update
 * mark is read from BookShelfDao at bind time. Each book row also carries a reading-position
 * status and an info line built from localized strings.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.callback.BookShelfItemListener;
import com.free.hot.novel.newversion.adapter.callback.BookShelfItemStyler;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.ui.BookView;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;

import java.util.ArrayList;
import java.util.List;

/**
 * List Adapter
 */
public class BookShelfListAdapter extends BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {

    /** 记录item的点击事件 */
    private BookShelfItemListener itemListener;

    /**
     * Optional styler, applied only to bookType 2 items whose isAd() is true, after their defaults
     * are bound.
     */
    private BookShelfItemStyler itemStyler;

    Activity activity;

    /**
     * When true, row taps toggle selection, checkboxes show and the add row is hidden.
     */
    private boolean editMode;

    public BookShelfListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemListener(BookShelfItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItemStyler(BookShelfItemStyler itemStyler) {
        this.itemStyler = itemStyler;
    }

    /**
     * Leaving edit mode clears every selectable flag before the mode changes, then the whole list
     * is rebound to redraw checkboxes and the add row.
     */
    public void setEditMode(boolean editMode) {
        if (!editMode) {
            //编辑模式切换至非编辑模式的时候,初始化所有item的选中
            deselectAll();
        }
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer maps to 1 (ListAddHolder) and all other items to 0 (ListItemHolder),
        // including bookType 2.
        return getItem(position).isFooter ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_shelf_list, parent, false);
            holder = new ListItemHolder(view);
        } else {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_shelf_list_add, parent, false);
            holder = new ListAddHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final BookItem item = getItem(position);
        // Footer row: a tap opens the book city through the "to_book_city" broadcast.
        if (item.isFooter) {
            ((ListAddHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.sendBroadcast(new Intent("to_book_city"));
                }
            });

            // The add row is hidden during editing but stays in the data.
            if (editMode) {
                ((ListAddHolder) holder).rootLayout.setVisibility(View.GONE);
            } else {
                ((ListAddHolder) holder).rootLayout.setVisibility(View.VISIBLE);
            }

        } else if (item.getBookType() == 2) {
            // bookType 2 rows hide info and the checkbox, show the description as status, and
            // clear the long-click listener a recycled book row may have set.
            if (item.defaultCover > 0) {
                ((ListItemHolder) holder).cover.load(item.iconUrl, item.defaultCover);
            } else {
                ((ListItemHolder) holder).cover.load(item.iconUrl);
            }
            ((ListItemHolder) holder).name.setText(item.name);
            ((ListItemHolder) holder).info.setVisibility(View.INVISIBLE);
            ((ListItemHolder) holder).checkBox.setVisibility(View.GONE);
            ((ListItemHolder) holder).status.setText(item.description);
            //广告的样式在此处设置
            if (item.isAd() && itemStyler != null) {
                itemStyler.applyStyle(((ListItemHolder) holder).rootLayout, ((ListItemHolder) holder).cover, ((ListItemHolder) holder).name, ((ListItemHolder) holder).status);
            }

            ((ListItemHolder) holder).redDot.setVisibility(View.GONE);
            ((ListItemHolder) holder).rootLayout.setOnLongClickListener(null);
            ((ListItemHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 2 taps always go to onAdClick, whether or not edit mode is on.
                    if (itemListener != null) {
                        itemListener.onAdClick(BookShelfListAdapter.this, holder, position, ((ListItemHolder) holder).cover);
                    }
                }
            });
        } else {
            ((ListItemHolder) holder).status.setVisibility(View.VISIBLE);
            ((ListItemHolder) holder).info.setVisibility(View.VISIBLE);
            // 展示封面
            if (TextUtils.isEmpty(item.iconUrl)) {
                ((ListItemHolder) holder).cover.load(item.iconUrl, com.base.R.drawable.bookbg);
            } else if (item.defaultCover > 0) {
                ((ListItemHolder) holder).cover.load(item.iconUrl, item.defaultCover);
            } else {
                ((ListItemHolder) holder).cover.load(item.iconUrl);
            }

            // 展示状态
            String status;
            // equals is called on getChapterName(), so it must be non-null. An empty name or the
            // literal text "null" shows the no-read-record string. Otherwise the status is the
            // read_to string followed by chapterName.
            if (item.getChapterName().equals("") || item.getChapterName().equals("null")) {
                status = activity.getString(R.string.book_shelf_adapter_no_read_record);
            } else {
                status = activity.getString(R.string.book_shelf_adaoter_read_to) + item.chapterName;
            }

            // 如果更新了就把状态修改成已更新
            if (BookShelfDao.findByBookId(item.getBookId()) != null && BookShelfDao.findByBookId(item.getBookId()).isUpdate()) {
                ((ListItemHolder) holder).redDot.setVisibility(View.VISIBLE);
                // When the DAO marks the book as updated, the refresh text replaces the reading
                // status and the red dot shows. The lookup happens on every bind.
                status = activity.getString(R.string.book_shelf_adapter_refresh);
            } else {
                ((ListItemHolder) holder).redDot.setVisibility(View.GONE);
            }
            ((ListItemHolder) holder).status.setText(status);

            // 展示信息
            String info = "";
            // Info is chosen by comparing bookTag with the localized is_loading and finish
            // strings, then appending getChapterEndingName(). A null or any other tag leaves it
            // empty, so the stored tag must match the current resource text.
            if (item.getBookTag() != null && item.getBookTag().equals(activity.getString(R.string.book_shelf_adapter_is_loading))) {
                info = activity.getString(R.string.book_shelf_adapter_refresh_to) + item.getChapterEndingName();
            } else if (item.getBookTag() != null && item.getBookTag().equals(activity.getString(R.string.book_shelf_adapter_finish))) {
                info = activity.getString(R.string.book_shelf_adapter_alredy) + item.getChapterEndingName();
            }
            ((ListItemHolder) holder).info.setText(info);
            // 展示书名
            ((ListItemHolder) holder).name.setText(item.name);

            // 点击事件
            ((ListItemHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                // Each tap first clears the DAO update flag if it is set, hiding the dot and
                // writing a BookShelfList with the item's id, ending name, tag, update false and
                // chapter count. This runs before the edit-mode check.
                @Override
                public void onClick(View view) {
                    // 去除已更新標記
                    if (BookShelfDao.findByBookId(item.getBookId()) != null && BookShelfDao.findByBookId(item.getBookId()).isUpdate()) {
                        ((ListItemHolder) holder).redDot.setVisibility(View.GONE);
                        // 修改数据库
                        BookShelfList bookCache = new BookShelfList();
                        bookCache.setBookId(item.getBookId());
                        bookCache.setChapterEndingName(item.getChapterEndingName());
                        bookCache.setBookTag(item.getBookTag());
                        bookCache.setUpdate(false);
                        bookCache.setChapterSum(Integer.valueOf(item.getChapterSum()));
                        BookShelfDao.update(bookCache);
                    }

                    // In edit mode the tap toggles the selected flag and rebinds only this row;
                    // otherwise it goes to onItemClick.
                    if (editMode) {
                        item.selected = !item.selected;
                        notifyItemChanged(position);
                        //回调
                        if (itemListener != null) {
                            itemListener.onItemCheckedChanged(BookShelfListAdapter.this, holder, position, item.selected);
                        }
                    } else {
                        if (itemListener != null) {
                            itemListener.onItemClick(BookShelfListAdapter.this, holder, position);
                        }
                    }
                }
            });

            //控制是否显示checkbox
            boolean showCheckBox = true;
            // The checkbox is visible only in edit mode, for type 0 rows that are not bookType 2,
            // which matches isSelectable.
            if (!editMode || getItemViewType(position) != 0 || item.bookType == 2){
                showCheckBox = false;
            }
            ((ListItemHolder) holder).checkBox.setVisibility(showCheckBox? View.VISIBLE:View.GONE);
            if (showCheckBox) {
                ((ListItemHolder) holder).checkBox.setChecked(item.selected);
            }
            //长按
            ((ListItemHolder) holder).rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(BookShelfListAdapter.this, holder, position);
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });
        }
    }

    /**
     * 获取所有选中项
     */
    public List<BookItem> getSelectedItems() {
        // Collects items that are flagged and pass isSelectable; an empty adapter returns an empty
        // list.
        int len = getItemCount();
        List<BookItem> items = new ArrayList<>();
        BookItem item;
        for (int i = 0; i < len; i++) {
            item = getItem(i);
            if (item.selected && isSelectable(i)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 更改某一项选中状态
     * @param index item索引
     * @param selected  是否选中
     */
    public void setItemSelected(int index, boolean selected) {
        int len = getItemCount();
        // Invalid or unselectable indices are ignored with no notify; a valid change rebinds the
        // whole list.
        if (index >= 0 && index < len && isSelectable(index)) {
            getItem(index).selected = selected;
            notifyDataSetChanged();
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Marks only selectable items, then rebinds once after the loop.
        int len = getItemCount();
        for (int i = 0; i < len; i ++) {
            if (isSelectable(i)) {
                getItem(i).selected = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    public void deselectAll() {
        // Clears only selectable items; also called by setEditMode(false).
        int len = getItemCount();
        for (int i = 0; i < len; i ++) {
            if (isSelectable(i)) {
                getItem(i).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 节点是否可以被选中
     */
    private boolean isSelectable(int index) {
        // The range check guards getItem against indices such as -1 or getItemCount().
        int len = getItemCount();
        if (index < 0 || index >= len) {
            return false;
        }

        BookItem item = getItem(index);
        // Footer and bookType 2 entries can never be selected.
        if (item.isFooter || item.bookType == 2) {
            return false;
        }

        return true;
    }


    /**
     * Row holder for type 0; info and status are separate lines, and redDot shows the DAO update
     * mark.
     */
    class ListItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout; BookView cover; TextView name; TextView info; TextView status; CheckBox checkBox; ImageView redDot;
        public ListItemHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.nv_item_sl_root);
            cover = (BookView) itemView.findViewById(R.id.nv_item_sl_img);
            name = (TextView) itemView.findViewById(R.id.nv_item_sl_name);
            info = (TextView) itemView.findViewById(R.id.nv_item_sl_info);
            status = (TextView) itemView.findViewById(R.id.nv_item_sl_status);
            checkBox = (CheckBox) itemView.findViewById(R.id.nv_checkbox);
            redDot = (ImageView) itemView.findViewById(R.id.nv_item_red_dot);

        }
    }

    /**
     * Holder for the footer add row; only its root is bound, for click and visibility.
     */
    class ListAddHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        public ListAddHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.nv_item_sl_add_root);
        }
    }

}
