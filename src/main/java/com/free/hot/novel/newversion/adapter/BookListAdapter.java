/*
 * Displays a book collection's contents: an optional header row, book rows and a footer row, each
 * chosen by BookItem flags. Tapping a book opens BookDetailActivity with the item under the key
 * book. Tapping the footer or the header while footerState is 120 posts onRetry. a(), b() and c()
 * set footerState and rebind the last position, and d() returns the sortId of the last item that
 * has a positive one.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.BookCollectionSubTitle;
import com.free.hot.novel.newversion.ui.BookView;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.MainHandler;

/**
 * Adapter for a flat book list whose items may also be a collection header or a trailing footer
 * row; the footer text follows the adapter's footerState.
 */
public class BookListAdapter extends BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {

    //底部状态：110 加载中，120 加载失败，130 加载完成
    public int footerState = 110;


    /**
     * Both arguments are captured by the click listener. A null onRetry makes retry taps do
     * nothing.
     */
    public BookListAdapter(Activity activity, Runnable onRetry) {

        setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(View v, int position, RecyclerView.ViewHolder holder) {

                BookItem bookItem = getItem(position);
                // The header shares the footer's branch, so tapping it also triggers a retry while
                // footerState is 120.
                if (bookItem.isFooter || bookItem.isCollectionHeader) {
                    switch (footerState) {
                        case 120://加载失败，重新加载
                            if (onRetry != null) {
                                // The retry is queued through MainHandler instead of running
                                // inside the click callback.
                                MainHandler.getInstance().post(onRetry);
                            }
                    }
                } else {

                    Intent intent = new Intent(activity, BookDetailActivity.class);
                    // The item travels under the key book, and the detail screen must read that
                    // key.
                    intent.putExtra("book", bookItem);
                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // isFooter is tested first, so an item flagged as both footer and header gets type 1. A
        // header, two books and a footer give the types 2, 0, 0, 1.
        return getItem(position).isFooter ? 1 : getItem(position).isCollectionHeader ? 2 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 0) {//normal Holder
            View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_book_list, parent, false);
            holder = new BookHolder(v);
        } else if (viewType == 2) {
            // Only type 2 inflates the collection header layout.
            View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_book_collection_detail_header, parent, false);
            holder = new CollectionHeaderHolder(v);
        } else {//footer
            // Every type other than 0 and 2 gets a footer holder, which matches type 1.
            View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_book_list_footer, parent, false);
            holder = new FooterHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Each item takes exactly one branch, with the flags tested in the same order as
        // getItemViewType, so the casts fit. Book rows show category and its divider only when
        // description is non-empty.
        BookItem item = getItem(position);

        // The footer text comes from this adapter's footerState; a value other than 110, 120 or
        // 130 leaves the old text in place.
        if (item.isFooter) {

            switch (footerState) {
                case 110:
                    ((FooterHolder) holder).footerText.setText(AppContext.getContext().getResources().getString(com.base.R.string.footer_loading));
                    break;
                case 120:
                    ((FooterHolder) holder).footerText.setText(AppContext.getContext().getResources().getString(com.base.R.string.footer_error));
                    break;
                case 130:
                    ((FooterHolder) holder).footerText.setText(AppContext.getContext().getResources().getString(com.base.R.string.footer_complete));
                    break;
            }

        } else if (item.isCollectionHeader) {

            ((CollectionHeaderHolder) holder).bind(item);

        } else {

            //书籍信息
            ((BookHolder) holder).cover.load(item.iconUrl, com.base.R.drawable.bookbg);
            ((BookHolder) holder).name.setText(item.name);

            //设置分类信息
            if (TextUtils.isEmpty(item.description)) {
                ((BookHolder) holder).divider.setVisibility(View.GONE);
                ((BookHolder) holder).category.setVisibility(View.GONE);
            } else {
                ((BookHolder) holder).divider.setVisibility(View.VISIBLE);
                ((BookHolder) holder).category.setVisibility(View.VISIBLE);
                ((BookHolder) holder).category.setText(item.category);
            }

            ((BookHolder) holder).author.setText(item.author);
            ((BookHolder) holder).desc.setText(Html.fromHtml(item.description));

            ((BookHolder) holder).author.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置加载中
     */
    public void a() {

        // The state is set before the notify because the rebind of the last position reads it. An
        // empty list skips the notify.
        footerState = 110;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 设置加载失败
     */
    public void b() {

        // With 120 set, both the footer and the header react to taps by posting onRetry.
        footerState = 120;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 加载完成,后面没有更多
     */
    public void c() {

        // After this the footer shows footer_complete on rebind.
        footerState = 130;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }


    /**
     * Scans down to position 1, never checking 0. Example: sortIds [0, 4, 9, 0] give 9, since the
     * footer at 3 has 0. It returns 0 if no item has a positive sortId.
     */
    public int d() {

        for (int i = getItemCount() - 1; i > 0; i--) {

            BookItem item = getItem(i);
            if (item.sortId > 0) {
                return item.sortId;
            }

        }

        return 0;
    }

    /**
     * Caches the nv_item_book_list child views once per inflated view for book rows.
     */
    class BookHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        BookView cover;
        TextView name;
        TextView author;
        TextView category;
        TextView desc;
        View divider;

        public BookHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            cover = (BookView) itemView.findViewById(R.id.nv_item_bl_img);
            name = (TextView) itemView.findViewById(R.id.nv_item_bl_name);
            author = (TextView) itemView.findViewById(R.id.nv_item_bl_author);
            category = (TextView) itemView.findViewById(R.id.nv_item_bl_category);
            divider = itemView.findViewById(R.id.nv_item_bl_category_divider);
            desc = (TextView) itemView.findViewById(R.id.nv_item_bl_des);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.nv_item_bl_footer_tv);
        }
    }

    /**
     * Binds the header layout with the collection's cover, name, description and subtitle.
     */
    class CollectionHeaderHolder extends RecyclerView.ViewHolder {

        //书籍封面
        ImageView cover;

        //收藏名称
        TextView title;

        //收藏简介
        TextView desc;

        BookCollectionSubTitle subtitle;

        public CollectionHeaderHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.nv_bcdh_img);
            title = (TextView) itemView.findViewById(R.id.nv_bcdh_title);
            desc = (TextView) itemView.findViewById(R.id.nv_bcdh_des);
            subtitle = (BookCollectionSubTitle) itemView.findViewById(R.id.nv_bcdh_suntitle);
        }


        public void bind(BookItem item) {

            // The cover comes from headerImageUrl, not iconUrl.
            ImageLoader.loadDefault(cover, item.headerImageUrl);

            title.setText(item.name);

            // The description is set as plain text, without the Html.fromHtml step that book rows
            // use.
            desc.setText(item.description);

            // load() is called on every header bind and receives nothing from item.
            subtitle.load();
        }

    }
}
