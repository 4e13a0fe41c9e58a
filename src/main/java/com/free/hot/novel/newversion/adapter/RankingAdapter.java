/*
 * Renders each item as a full RankingPage built from the activity, one page per position. Each
 * item is treated as a CategoryTO, and its page is filled with that category's children list.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.to.CategoryTO;
import com.free.hot.novel.newversion.ui.RankingPage;

public class RankingAdapter extends BaseRecyclerAdapter {
	Activity activity;
	public RankingAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RankingPage page = new RankingPage(activity);
		return new RankingViewHolder(page);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The raw base adapter carries no item type, so the item is cast to CategoryTO below; an
		// item of any other type fails that cast.
		super.onBindViewHolder(holder, position);
		((RankingViewHolder) holder).page.fillData(((CategoryTO) getItem(position)).children);
	}
	
	class RankingViewHolder extends RecyclerView.ViewHolder{
		RankingPage page;
		
		public RankingViewHolder(View itemView) {
			super(itemView);
			page = (RankingPage)itemView;
		}
	}

}
