/*
 * Shows a mixed list of book and ad rows plus a trailing status footer, and sends each tap either
 * to a retry callback or to BookCityOnClickDispatcher. getItemViewType splits items into two types
 * by isFooter alone, onCreateViewHolder builds a BookHolder or FooterHolder for each type, and
 * onBindViewHolder fills the row according to whether it is the footer, an ad or a book. The
 * public footerState is shared by the click listener and the footer binding. showLoading,
 * showError and showComplete change it and then rebind only the last position, so the footer is
 * expected to be the final item.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.MainHandler;

public class BookCityAdapter extends BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {

    //底部状态：110 加载中，120 加载失败，130 加载完成
    public int footerState = 110;


    /**
     * The click listener captures both arguments. onRetry may be null, in which case a tap on a
     * failed footer does nothing.
     */
    public BookCityAdapter(Activity activity, Runnable onRetry) {

        setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(View v, int position, RecyclerView.ViewHolder holder) {

                BookItem bookItem = getItem(position);
                // Footer and ad items share this branch and react only while footerState is 120,
                // for example after showError. In any other state the tap is ignored.
                if (bookItem.isFooter || bookItem.isAd()) {
                    switch (footerState) {
                        case 120://加载失败，重新加载
                            if (onRetry != null) {
                                // The retry is handed to MainHandler's post instead of being run
                                // inside the click callback.
                                MainHandler.getInstance().post(onRetry);
                            }
                    }
                } else {

                    BookCityOnClickDispatcher.dispatch(activity, bookItem);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only isFooter decides the type, so ads are type 0 and reuse BookHolder. The values 0 and
        // 1 must match the branches in onCreateViewHolder.
        return getItem(position).isFooter ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 0) {//normal Holder
            // Passing parent with attachToRoot false applies the layout's params but leaves
            // attaching the view to RecyclerView.
            View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_book_list, parent, false);
            holder = new BookHolder(v);
        } else {//footer
            View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_book_list_footer, parent, false);
            holder = new FooterHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        BookItem item = getItem(position);

        if (getItem(position).isFooter) {

            // Reads this adapter's footerState; an unknown state leaves the old text showing.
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

        } else if (item.isAd()) {

            ((BookHolder) holder).cover.load(item.iconUrl);
            ((BookHolder) holder).name.setText(item.name);

            ((BookHolder) holder).category.setVisibility(View.VISIBLE);
            ((BookHolder) holder).category.setText("推广");

            ((BookHolder) holder).desc.setText(Html.fromHtml(item.description));

            // onExposure is called on every bind of an ad row, including rebinds of a recycled
            // view.
            item.getAd().onExposure(((BookHolder) holder).root);
            ((BookHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // root is the item view, whose click listener the base adapter sets again on
                    // every bind, so a recycled book row does not keep this one.
                    item.getAd().onClick(((BookHolder) holder).root);
                }
            });

            ((BookHolder) holder).author.setVisibility(View.INVISIBLE);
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
    public void showLoading() {

        // footerState is set before notifyItemChanged because the rebind of the last position
        // reads it. An empty list skips the notify, since the position would be -1.
        footerState = 110;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 设置加载失败
     */
    public void showError() {

        // This is the state in which a footer tap posts onRetry; the footer text switches to
        // footer_error on rebind.
        footerState = 120;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 加载完成,后面没有更多
     */
    public void showComplete() {

        // Leaves retry disabled, and the footer shows footer_complete on rebind.
        footerState = 130;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Looks up the nv_item_book_list child views once per inflated view, so binds don't repeat
     * findViewById. Both ad and book rows use it.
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

    /**
     * Holds the single status TextView of the footer layout.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.nv_item_bl_footer_tv);
        }
    }
}
