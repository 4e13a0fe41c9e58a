/*
 * Shows a book-city list of book items followed by a footer row whose text reflects a loading
 * state held in footerState. Item clicks are wired once in the constructor: ordinary items go to
 * BookCityOnClickDispatcher, while footer or ad items act only in the failed state 120, where the
 * retry Runnable is posted. Callers move the footer through setFooterLoading, setFooterError and
 * setFooterComplete. Each of these stores the state and rebinds the last position, so the footer
 * is expected to be the last item.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.MainHandler;

/**
 * 书城 adapter 包含 2种item Type
 * 1) Gossip TYPE= 0
 * 2) Footer TYPE= 1，状态 110 载入中      120 加载失败      130 已全部加载
 *
 */
public class BookCityAdapter2 extends BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {

    /**
     * The footer state of this adapter: 110 for loading, 120 for failed and 130 for all loaded.
     */
    public int footerState = 110;


    /**
     * The listener is registered here rather than on each bind, so it reads footerState at click
     * time. onRetryClick may be null, in which case a click on a failed footer does nothing.
     */
    public BookCityAdapter2(final Activity activity, final Runnable onRetryClick) {

        setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(View view, int position, RecyclerView.ViewHolder v) {
                BookItem item = getItem(position);
                // Items for which isAd() is true also take this footer branch, so they never reach
                // the dispatcher. In states 110 and 130 the click is ignored.
                if (item.isFooter || item.isAd()) { //footer 或者是广告
                    switch (footerState) {
                        case 110:

                            break;
                        case 120:
                            if (onRetryClick != null) {
                                // The retry is posted through MainHandler rather than run directly
                                // inside the click callback.
                                MainHandler.getInstance().post(onRetryClick);
                            }
                            break;
                        case 130:
                            break;
                    }

                } else {
                    BookCityOnClickDispatcher.dispatch(activity, item);
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer and 0 every other item. onCreateViewHolder and the holder casts
        // in onBindViewHolder rely on this same mapping, so a new type must be added in all three
        // places.
        return getItem(position).isFooter ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.book_city_module_hotgossip_item, parent, false);
            holder = new HotGossipHolder(view);
        } else {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_book_list_footer, parent, false);
            holder = new FooterHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BookItem item = getItem(position);
        // The footer text is picked from footerState. An unknown state hits the default case and
        // leaves whatever text the recycled holder last showed.
        if (getItem(position).isFooter) { //footer 目前是 载入中：加载失败：已经全部加载完毕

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
                default:
                    break;
            }
        } else {
            ((HotGossipHolder) holder).title.setText(item.name);
            ImageLoader.loadDefault(((HotGossipHolder) holder).icon, item.iconUrl);

        }
    }

    /**
     * Stores the state first, then rebinds position getItemCount() - 1. With an empty list nothing
     * is notified, but the state is kept and used the next time a footer is bound.
     */
    public void setFooterLoading() {
        footerState = 110;
        if (getItemCount() >= 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Same pattern with state 120; this state also makes a footer click post the retry Runnable.
     */
    public void setFooterError() {
        footerState = 120;
        if (getItemCount() >= 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * State 130 shows the completion text, and footer clicks then do nothing.
     */
    public void setFooterComplete() {
        footerState = 130;
        if (getItemCount() >= 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Holder for view type 0; only icon and title are filled in onBindViewHolder.
     */
    class HotGossipHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public RelativeLayout root;

        public HotGossipHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(com.zh.base.R.id.icon);
            title = (TextView) itemView.findViewById(com.zh.base.R.id.title);
            root = (RelativeLayout) itemView.findViewById(R.id.root);

        }

    }

    /**
     * Holder for view type 1; onBindViewHolder casts to it only when the item is a footer.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);

            footerText = (TextView) itemView.findViewById(R.id.nv_item_bl_footer_tv);

        }
    }

}
