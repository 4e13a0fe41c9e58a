/*
 * Drives a row of ranking tabs labeled with CategoryTO names and colors the selected tab
 * differently. A click handler registered with the base class records selectedTab and forwards the
 * click to the caller's OnItemClickListener. bindHolder compares each position with selectedTab to
 * choose the text color.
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

public class RankingTabAdapter extends BaseRecyclerAdapter {

    /**
     * Starts at 0, so the first tab shows as selected until another one is tapped.
     */
    private int selectedTab = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TabHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * listener must be non-null, because the click is forwarded without a null check, unlike in
     * RankingLeftAdapter.
     */
    public RankingTabAdapter(Activity activity, final OnItemClickListener listener) {
        super();
        setOnItemClickListener(new OnItemClickListener<TabHolder>() {
            @Override
            public void onItemClick(View v, int position, TabHolder holder) {
                selectedTab = position;
                listener.onItemClick(v,position,holder);
            }
        });
    }

    public TabHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated into parent with attachToRoot false, so the XML layout params are applied.
        View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_ranking_list_tab_item, parent, false);
        TabHolder holder = new TabHolder(view);
        return holder;
    }

    public void bindHolder(TabHolder holder, int position) {
        // Base-class binding runs first, and each item must be a CategoryTO. Selection here is
        // shown only by text color, with no background change.
        super.onBindViewHolder(holder, position);
        CategoryTO categoryTO = (CategoryTO)getItem(position);
        holder.tabText.setText(categoryTO.name);
        if(selectedTab == position){
            holder.tabText.setTextColor(AppContext.getContext().getResources().getColor(com.base.R.color.ranking_tab_selected));
        }else{
            holder.tabText.setTextColor(AppContext.getContext().getResources().getColor(com.base.R.color.ranking_tab_unselected));
        }
    }

    class TabHolder extends RecyclerView.ViewHolder {
        TextView tabText;
        public TabHolder(View itemView) {
            super(itemView);
            tabText = (TextView) itemView.findViewById(R.id.nv_rlt_item);
        }

    }

}
