/*
 * Displays bookshelf entries in a three-column grid, with an add cell at the footer position and
 * an edit mode for multi-selection. onBindViewHolder splits items three ways. The footer becomes
 * an add cell that broadcasts "to_book_city", and bookType 2 entries get optional ad styling and
 * report clicks as onAdClick. Every other book shows its cover with progress or an update mark,
 * and reports clicks, toggles and long presses to the BookShelfItemListener. Selection lives in
 * each BookItem's selected flag and is limited by isSelectable. setEditMode, the select helpers
 * and row clicks all change that flag and then trigger a rebind.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Grid Adapter
 *
 */
public class BookShelfGridAdapter extends BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {

    /**
     * 记录网格item的点击事件
     */
    private BookShelfItemListener itemListener;

    /**
     * Optional styler. When set, it restyles bookType 2 items whose isAd() is true, after their
     * default text and cover are bound.
     */
    private BookShelfItemStyler itemStyler;

    Activity activity;

    /**
     * When true, book taps toggle selection, checkboxes are shown and the add cell is hidden.
     */
    private boolean editMode;

    public BookShelfGridAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemListener(BookShelfItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItemStyler(BookShelfItemStyler itemStyler) {
        this.itemStyler = itemStyler;
    }

    /**
     * Leaving edit mode clears the flag on every selectable item before the mode flips, so old
     * selections are not returned by getSelectedItems when editing starts again. The full notify
     * then redraws the checkboxes and the add cell.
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
        // The footer maps to 1 (add cell) and everything else to 0. This means bookType 2 entries
        // share type 0 and reuse GridItemHolder.
        return getItem(position).isFooter ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_shelf_grid, parent, false);
            holder = new GridItemHolder(view);
        } else {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_shelf_grid_add, parent, false);
            holder = new GridAddHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final BookItem item = getItem(position);
        // 列
        int l = position % 3;
        // The branches below set the cell's own gravity so each cell lines up with its column.
        if (item.isFooter) {
            // l is the column within a row of three. For example, position 7 gives 7 % 3 = 1, the
            // middle column, so the content is centred; column 0 is pushed left and column 2
            // right.
            if (l == 0) {
                ((GridAddHolder) holder).rootLayout.setGravity(Gravity.LEFT);
            } else if (l == 1) {
                ((GridAddHolder) holder).rootLayout.setGravity(Gravity.CENTER);
            } else {
                ((GridAddHolder) holder).rootLayout.setGravity(Gravity.RIGHT);
            }

            ((GridAddHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.sendBroadcast(new Intent("to_book_city"));
                }
            });

            // While editing, the add cell is hidden so it cannot be tapped during selection, but
            // it stays in the data as the footer.
            if (editMode) {
                ((GridAddHolder) holder).rootLayout.setVisibility(View.GONE);
            } else {
                ((GridAddHolder) holder).rootLayout.setVisibility(View.VISIBLE);
            }

        } else if (item.getBookType() == 2) {
            if (l == 0) {
                ((GridItemHolder) holder).rootLayout.setGravity(Gravity.LEFT);
            } else if (l == 1) {
                ((GridItemHolder) holder).rootLayout.setGravity(Gravity.CENTER);
            } else {
                ((GridItemHolder) holder).rootLayout.setGravity(Gravity.RIGHT);
            }

            // A positive defaultCover is passed as the placeholder; otherwise the BookView's
            // one-argument load is used.
            if (item.defaultCover > 0) {
                ((GridItemHolder) holder).cover.load(item.iconUrl, item.defaultCover);
            } else {
                ((GridItemHolder) holder).cover.load(item.iconUrl);
            }
            ((GridItemHolder) holder).name.setText(item.name);
            ((GridItemHolder) holder).checkBox.setVisibility(View.INVISIBLE);
            ((GridItemHolder) holder).status.setText(item.description);
            //广告的样式在此处设置
            if (item.isAd() && itemStyler != null) {
                // The styler runs after name, status and cover are set, so it can override them.
                itemStyler.applyStyle(((GridItemHolder) holder).rootLayout, ((GridItemHolder) holder).cover, ((GridItemHolder) holder).name, ((GridItemHolder) holder).status);
            }

            ((GridItemHolder) holder).redDot.setVisibility(View.GONE);
            ((GridItemHolder) holder).rootLayout.setOnLongClickListener(null);

            ((GridItemHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 2 taps always go to onAdClick, even in edit mode. The long-click
                    // listener is cleared just above because the holder may be recycled from a
                    // normal book that set one.
                    if (itemListener != null) {
                        itemListener.onAdClick(BookShelfGridAdapter.this, holder, position, ((GridItemHolder) holder).cover);
                    }
                }
            });

        } else {
            // Ordinary books use the same column gravity, except the middle column uses
            // CENTER_HORIZONTAL | TOP. Below, an empty iconUrl loads with the bookbg placeholder.
            // The status shows either the refresh text with a red dot when item.hasUpdate is set,
            // or reading progress such as 12/300章 built from chapterIndex and getChapterSum().
            if (l == 0) {
                ((GridItemHolder) holder).rootLayout.setGravity(Gravity.LEFT);
            } else if (l == 1) {
                ((GridItemHolder) holder).rootLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            } else {
                ((GridItemHolder) holder).rootLayout.setGravity(Gravity.RIGHT);
            }
            ((GridItemHolder) holder).status.setVisibility(View.VISIBLE);

            // 展示封面
            if (TextUtils.isEmpty(item.iconUrl)) {
                ((GridItemHolder) holder).cover.load(item.iconUrl, com.base.R.drawable.bookbg);
            } else if (item.defaultCover > 0) {
                ((GridItemHolder) holder).cover.load(item.iconUrl, item.defaultCover);
            } else {
                ((GridItemHolder) holder).cover.load(item.iconUrl);
            }

            // 展示书名
            ((GridItemHolder) holder).name.setText(item.name);

            // 展示状态
            if (item.hasUpdate) {
                ((GridItemHolder) holder).redDot.setVisibility(View.VISIBLE);
                ((GridItemHolder) holder).status.setText(activity.getString(R.string.book_shelf_adapter_refresh));
            } else {
                ((GridItemHolder) holder).redDot.setVisibility(View.GONE);
                ((GridItemHolder) holder).status.setText(item.chapterIndex + "/" + item.getChapterSum() + "章");
            }

            // 点击事件
            ((GridItemHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                // Each tap first reads the update flag from BookShelfDao. If it is set, the dot is
                // hidden and a BookShelfList with update false is written, carrying the item's id,
                // ending chapter name, tag and chapter count. This runs before the edit-mode
                // check, so it happens both when selecting and when opening a book.
                @Override
                public void onClick(View view) {
                    // 去除已更新標記
                    if (BookShelfDao.findByBookId(item.getBookId()) != null && BookShelfDao.findByBookId(item.getBookId()).isUpdate()) {
                        ((GridItemHolder) holder).redDot.setVisibility(View.GONE);
                        // 修改数据库
                        BookShelfList bookCache = new BookShelfList();
                        bookCache.setBookId(item.getBookId());
                        bookCache.setChapterEndingName(item.getChapterEndingName());
                        bookCache.setBookTag(item.getBookTag());
                        bookCache.setChapterSum(Integer.valueOf(item.getChapterSum()));
                        bookCache.setUpdate(false);
                        BookShelfDao.update(bookCache);
                    }

                    // In edit mode the tap toggles the item's own selected flag and rebinds only
                    // this position so its checkbox redraws; outside edit mode the tap goes to
                    // onItemClick.
                    if (editMode) {
                        item.selected = !item.selected;
                        notifyItemChanged(position);
                        //回调
                        if (itemListener != null) {
                            itemListener.onItemCheckedChanged(BookShelfGridAdapter.this, holder, position, item.selected);
                        }

                    } else {
                        if (itemListener != null) {
                            itemListener.onItemClick(BookShelfGridAdapter.this, holder, position);
                        }
                    }


                }
            });

            //控制是否显示checkbox
            boolean showCheckBox = true;
            // The checkbox shows only in edit mode, for type 0 items that are not bookType 2,
            // which matches isSelectable; otherwise it is GONE.
            if (!editMode || getItemViewType(position) != 0 || item.bookType == 2){
                showCheckBox = false;
            }
            ((GridItemHolder) holder).checkBox.setVisibility(showCheckBox? View.VISIBLE:View.GONE);
            // The checked state is only set while the checkbox is visible.
            if (showCheckBox) {
                ((GridItemHolder) holder).checkBox.setChecked(item.selected);
            }

            //长按
            ((GridItemHolder) holder).rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(BookShelfGridAdapter.this, holder, position);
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
        // Walks every position and keeps items whose selected flag is set and that pass
        // isSelectable, so a flag left on a footer or type 2 item is never returned. An empty
        // adapter gives an empty list.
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
     *
     * @param index    item索引
     * @param selected 是否选中
     */
    public void setItemSelected(int index, boolean selected) {
        int len = getItemCount();
        // Out-of-range or unselectable indices are ignored with no notify. A valid change rebinds
        // the whole list, not just the one position.
        if (index >= 0 && index < len && isSelectable(index)) {
            getItem(index).selected = selected;
            notifyDataSetChanged();
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Only selectable items are marked, so footer and type 2 flags are left as they were; one
        // rebind follows the loop.
        int len = getItemCount();
        for (int i = 0; i < len; i++) {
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
        // Mirror of selectAll; it is also called by setEditMode(false).
        int len = getItemCount();
        for (int i = 0; i < len; i++) {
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
        // The range check comes first, so getItem is never called with a bad index such as -1 or
        // getItemCount().
        int len = getItemCount();
        if (index < 0 || index >= len) {
            return false;
        }

        BookItem item = getItem(index);
        // Footer and bookType 2 entries can never be selected, which keeps them out of selectAll,
        // setItemSelected and getSelectedItems.
        if (item.isFooter || item.bookType == 2) {
            return false;
        }

        return true;
    }

    //region ViewHolder
    public class GridItemHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        View contentLayout;
        BookView cover;
        TextView name;
        TextView status;
        CheckBox checkBox;
        ImageView redDot;

        /**
         * Looks up the cell views by id. onBindViewHolder uses rootLayout, cover, name, status,
         * checkBox and redDot.
         */
        public GridItemHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.nv_item_gl_root);
            contentLayout = itemView.findViewById(R.id.nv_item_gl_layout);
            cover = (BookView) itemView.findViewById(R.id.nv_item_gl_img);
            name = (TextView) itemView.findViewById(R.id.nv_item_gl_name);
            status = (TextView) itemView.findViewById(R.id.nv_item_gl_status);
            checkBox = (CheckBox) itemView.findViewById(R.id.nv_checkbox);
            redDot = (ImageView) itemView.findViewById(R.id.nv_item_gl_red_dot);
        }

    }

    /**
     * Holder for the footer add cell; only rootLayout is bound, for gravity, click and visibility.
     */
    class GridAddHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        View contentLayout;

        public GridAddHolder(View itemView) {
            super(itemView);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.nv_item_sg_add_root);
            contentLayout = itemView.findViewById(R.id.nv_item_sg_add_layout);
        }
    }

    //endregion

}
