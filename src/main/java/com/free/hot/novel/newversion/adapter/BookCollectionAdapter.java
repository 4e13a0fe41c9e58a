/*
 * Lists book collections in a RecyclerView, with a trailing footer row whose text follows
 * footerState. Items flagged isFooter become FooterHolder rows, and every other item becomes a
 * CollectionItemHolder row showing cover, name and collectionIntro. Tapping a collection opens
 * BookCollectionDetailActivity when the network is available and otherwise shows a toast. Tapping
 * the footer or an ad while footerState is 120 posts onRetry. This adapter has no setter for
 * footerState, so callers change the field and must rebind the footer themselves.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.novel.newversion.activity.BookCollectionDetailActivity;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.NetworkUtils;

/**
 * 书单
 */
public class BookCollectionAdapter extends BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {

    //底部状态：110 加载中，120 加载失败，130 加载完成
    public int footerState = 110;

    /**
     * activity is used both as the Intent context and to start the detail screen. onRetry may be
     * null, which turns a retry tap into a no-op.
     */
    public BookCollectionAdapter(Activity activity, Runnable onRetry) {
        setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(View v, int position, RecyclerView.ViewHolder holder) {

                BookItem item = getItem(position);
                // Ad items also land in this branch, so tapping an ad opens nothing and only
                // triggers a retry in state 120.
                if (item.isFooter || item.isAd()) {//底部正在在加载
                    switch (footerState) {
                        case 120://当前点击显示加载失败，重新加载
                            if (onRetry != null) {
                                MainHandler.getInstance().post(onRetry);
                            }
                            break;
                    }

                } else {

                    // The network is checked before leaving the list, so an offline tap only
                    // raises the not_network toast.
                    if (!NetworkUtils.isNetworkAvailable()) {

                        Toast.makeText(AppContext.getContext(), R.string.not_network, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(activity, BookCollectionDetailActivity.class);
                        // The whole BookItem travels under the key BookTO, and the detail screen
                        // must read that same key.
                        intent.putExtra("BookTO", item);
                        activity.startActivity(intent);
                    }

                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only isFooter picks the type: 1 gives a FooterHolder and 0 a CollectionItemHolder.
        return getItem(position).isFooter ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == 0) {//normal Holder
            View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_book_collection_list, parent, false);
            holder = new CollectionItemHolder(v);
        } else {
            // Reuses the footer layout and view id of the book list adapters.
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

            // A footerState outside 110, 120 and 130 keeps whatever text the recycled view already
            // had.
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


        } else {

            ((CollectionItemHolder) holder).bind(item);
        }

    }

    class FooterHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.nv_item_bl_footer_tv);
        }
    }

    class CollectionItemHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView title;
        TextView desc;

        public CollectionItemHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.nv_item_bcl_img);
            title = (TextView) itemView.findViewById(R.id.nv_item_bcl_title);
            desc = (TextView) itemView.findViewById(R.id.nv_item_bcl_des);
        }

        /**
         * Runs on every bind, so a recycled row reloads the cover of its new item. The description
         * text is collectionIntro, not description.
         */
        public void bind(BookItem item) {

            ImageLoader.loadDefault(cover, item.iconUrl);
            title.setText(item.name);
            desc.setText(item.collectionIntro);
        }
    }
}
