/*
 * Drives a list of ranking categories in which the chosen row is highlighted and reported to an
 * OnRankingSelectListener. The constructor registers a click handler with the base class. That
 * handler stores selectedPosition and passes the row's CategoryTO to the listener. bindHolder then
 * colors each row by comparing its position with selectedPosition.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.to.CategoryTO;
import com.ikan.novel.R;
import com.zh.base.AppContext;

public class RankingLeftAdapter extends BaseRecyclerAdapter {

    Activity activity;
    /**
     * Starts at 0, so the first row is drawn as selected before any tap.
     */
    int selectedPosition = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RankingHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



    public RankingLeftAdapter(Activity activity, final OnRankingSelectListener listener) {
        super();
        this.activity = activity;
        // The handler only records the position and calls the listener; rows pick up the new
        // colors the next time they are bound.
        setOnItemClickListener(new OnItemClickListener<RankingHolder>() {
            @Override
            public void onItemClick(View v, int position, RankingHolder holder) {
                selectedPosition = position;
                // A null listener is allowed, and the position is still recorded.
                if(listener!=null){
                    CategoryTO categoryTO = (CategoryTO)getItem(position);
                    listener.onRankingSelected(categoryTO);
                }

            }
        });
    }

    public RankingHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated into parent with attachToRoot false, so the XML layout params are applied; it
        // uses the application context.
        View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_ranking_list, parent, false);
        RankingHolder holder = new RankingHolder(view);
        return holder;
    }

    public void bindHolder(RankingHolder holder, int position) {
        // Base-class binding runs first, and each item must be a CategoryTO or the cast below
        // fails.
        super.onBindViewHolder(holder, position);
        CategoryTO categoryTO = (CategoryTO)getItem(position);
        holder.nameText.setText(categoryTO.name);
        if(selectedPosition == position){
            holder.nameText.setTextColor(AppContext.getContext().getResources().getColor(com.base.R.color.ranking_left_list_selected_tv));
            holder.nameText.setBackgroundColor(AppContext.getContext().getResources().getColor(com.base.R.color.ranking_left_list_selected_bg));
        }else{
            holder.nameText.setTextColor(AppContext.getContext().getResources().getColor(com.base.R.color.ranking_left_list_unselected_tv));
            holder.nameText.setBackgroundColor(AppContext.getContext().getResources().getColor(com.base.R.color.ranking_left_list_unselected_bg));
        }
    }

    class RankingHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        public RankingHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.nv_item_rl_name);
        }

    }

    /**
     * Receives the tapped row's CategoryTO after selectedPosition has already been updated.
     */
    public interface OnRankingSelectListener {
        void onRankingSelected(CategoryTO categoryTO);
    }


}
