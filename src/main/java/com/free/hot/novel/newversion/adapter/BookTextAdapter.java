/*
 * Lists BookItem titles in a RecyclerView and adds one footer row at the end that shows loading or
 * completed text. getItemCount adds one slot to the list size, and getItemViewType marks that last
 * slot as type 1. onCreateViewHolder and onBindViewHolder then switch on the type to inflate and
 * fill either a BookItemHolder or a FooterHolder. Callers change footerState through
 * setFooterState, which rebinds every row, and tapping a book row hands its item to
 * BookCityOnClickDispatcher.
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

import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.listener.ClickListener;
import com.zh.base.thread.DensityUtils;
import com.zh.base.thread.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class BookTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * The constructor replaces this with its argument, which may be null; then getItemCount
     * returns 0 and no footer row appears.
     */
    private List<BookItem> items = new ArrayList<BookItem>();
    // 1: loading, 2: completed
    private int footerState = 1;


    public BookTextAdapter(Activity activity,List<BookItem> items){
        this.activity = activity;
        this.items = items;
    }

    /**
     * Only 1 and 2 are handled when the footer is bound; any other value leaves the footer's text
     * and visibility as they were last bound. notifyDataSetChanged rebinds every row so the footer
     * picks up the new state.
     */
    public void setFooterState(int footerState){
        this.footerState = footerState;
        notifyDataSetChanged();
    }

    /**
     * The last position is always the footer. With 5 items getItemCount is 6, so position 5 gives
     * 1 and positions 0 to 4 give 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount())
            return 1;
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both row kinds are inflated with a null parent, so layout params on the XML root are not
        // applied; the footer's bind step sets its own width and height below.
        if(viewType == 1){
            View view = LayoutInflater.from(activity).inflate(R.layout.nv_book_text_list_item_footer,null);
            holder = new FooterHolder(view);
        }else if(viewType == 0){
            View view = LayoutInflater.from(activity).inflate(R.layout.nv_book_text_list_item,null);
            holder = new BookItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            if(holder instanceof BookItemHolder) {
                // The item is held in a final local so the click listener created below can refer
                // to the book bound at this position.
                final BookItem item = items.get(position);
                // Positions 0, 1 and 2 each get their own ranking drawable, and every position
                // from 3 onward shares the point drawable.
                if(position==0){
                    ((BookItemHolder)holder).rankingIcon.setImageResource(R.drawable.theme_list_01);
                }else if(position==1){
                    ((BookItemHolder)holder).rankingIcon.setImageResource(R.drawable.theme_list_02);
                }else if(position==2){
                    ((BookItemHolder)holder).rankingIcon.setImageResource(R.drawable.theme_list_03);
                }else{
                    ((BookItemHolder)holder).rankingIcon.setImageResource(R.drawable.theme_list_point);
                }
                // When tip has no text the tip icon is hidden. Otherwise it is shown and its image
                // is loaded from getIconUrl, not from tip.
                if (TextUtil.isEmptyOrNull(item.tip) || item.tip.equals("")) {
                    ((BookItemHolder) holder).tipIcon.setVisibility(View.GONE);
                } else {
                    ((BookItemHolder) holder).tipIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadDefault(((BookItemHolder)holder).tipIcon,item.getIconUrl());
                }
                ((BookItemHolder)holder).titleText.setText(item.getName());

                ((BookItemHolder)holder).rootLayout.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        BookCityOnClickDispatcher.dispatch(activity,item);
                    }
                });
            }
        }else if(getItemViewType(position) == 1){
            if(holder instanceof FooterHolder){
                // With an empty item list the footer sits at position 0. It is set GONE here, and
                // the footerState switch below then sets its visibility again for states 1 and 2.
                if (position == 0){
                    ((FooterHolder)holder).rootView.setVisibility(View.GONE) ;
                }
                // Gives the footer full width and a 48dp height in code, because it was inflated
                // without a parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48));
                ((FooterHolder)holder).rootView.setLayoutParams(params);
                switch (footerState) {
                    case 1: {
                        ((FooterHolder)holder).rootView.setVisibility(View.VISIBLE);
                        ((FooterHolder)holder).footerText.setText("正在加载...");
                    }
                    break;
                    case 2: {
                        ((FooterHolder)holder).rootView.setVisibility(View.VISIBLE);
                        ((FooterHolder)holder).footerText.setText(AppContext.getContext().getString(com.base.R.string.footer_complete));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null list gives 0 rows and so no footer; otherwise the footer adds one, so 3 items
        // give 4 rows.
        if(items != null) count = items.size() + 1;
        return count;
    }

    /**
     * Its views are looked up by id once, when the holder is created. The title id comes from the
     * base module's R, while the other ids come from the app's own R.
     */
    private class BookItemHolder extends RecyclerView.ViewHolder {
        ViewGroup rootLayout;
        ImageView rankingIcon;
        TextView titleText;
        ImageView tipIcon;
        BookItemHolder(View view) {
            super(view);
            rankingIcon = (ImageView) view.findViewById(R.id.ranking);
            titleText = (TextView) view.findViewById(com.zh.base.R.id.title);
            tipIcon = (ImageView) view.findViewById(R.id.tip);
            rootLayout = (ViewGroup)view.findViewById(R.id.root);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        ViewGroup rootView;
        FooterHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.footer_tv);
            rootView  = (ViewGroup)view.findViewById(R.id.rootview);
        }
    }
}
