/*
 * Shows book rankings as a horizontal tab strip above a paged RecyclerViewPager. One request loads
 * the ranking categories, and the same list fills both the tab adapter and the page adapter, so
 * tab index N and page N show the same category. A tab tap stores the chosen label under
 * RANKING_TAB, redraws the tabs, and jumps the pager to that index. Failures switch LoadingPage to
 * its failed state, and its retry runnable reloads.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.free.hot.novel.newversion.adapter.RankingAdapter;
import com.free.hot.novel.newversion.adapter.RankingTabAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.to.CategoryTO;
import com.free.hot.novel.newversion.to.parser.BookCategoryParser;
import com.free.hot.novel.newversion.ui.LoadingPage;
import com.ikan.novel.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingListActivity extends BaseActivity {
	RecyclerView tabRecyclerView;
	RecyclerViewPager viewPager;
	LoadingPage loadingPage;

	RankingAdapter rankingAdapter;
	RankingTabAdapter tabAdapter;
	/**
	 * Vertical scrolling is turned off, so user swipes cannot move the pager. Pages change only
	 * through scrollToPosition from the tab handler.
	 */
	LinearLayoutManager pagerLayoutManager = new LinearLayoutManager(this){
		@Override
		public boolean canScrollVertically() {
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_ranking_list);
		initViews();
		loadRankingList();
	}

	private void initViews() {
		// Every time the screen opens, the stored tab is reset to the label used for position 0.
		PrefsHelper.getInstance().putString("RANKING_TAB", "男生");
		initBackButton();
		initTabs();

		viewPager = (RecyclerViewPager)findViewById(R.id.nv_rl_vp);
		loadingPage = (LoadingPage)findViewById(R.id.nv_rl_loading_layout);

		viewPager.setLayoutManager(pagerLayoutManager);
		rankingAdapter = new RankingAdapter(this);
		viewPager.setAdapter(rankingAdapter);
		// The retry runnable hides the pager, shows the loading page again, and repeats the
		// request.
		loadingPage.init(new Runnable() {
			@Override
			public void run() {
				viewPager.setVisibility(View.GONE);
				loadingPage.setVisibility(View.VISIBLE);
				loadRankingList();
			}
		});
	}

	private void initBackButton() {
		ImageView back = (ImageView) findViewById(R.id.nv_lt_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
	}

	private void initTabs() {
		tabRecyclerView = (RecyclerView)findViewById(R.id.nv_ranking_tab_recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		tabRecyclerView.setLayoutManager(layoutManager);

		tabAdapter = new RankingTabAdapter(this, new OnItemClickListener<RecyclerView.ViewHolder>() {
			@Override
			public void onItemClick(View view, int position, final RecyclerView.ViewHolder holder) {
				// Position 0 stores the first label and every other position stores the second
				// one. For example, position 2 would also be recorded as "女生".
				if (position == 0) {
					Analytics.getInstance().trackClickRankingTab("男生");
					PrefsHelper.getInstance().putString("RANKING_TAB", "男生");
				} else {
					Analytics.getInstance().trackClickRankingTab("女生");
					PrefsHelper.getInstance().putString("RANKING_TAB", "女生");
				}
				tabAdapter.notifyDataSetChanged();
				// The pager jumps to the same index as the tapped tab. This relies on both
				// adapters holding the same list in the same order.
				viewPager.scrollToPosition(position);

			}

		});
		tabRecyclerView.setAdapter(tabAdapter);
	}

	private void showContent() {
		viewPager.setVisibility(View.VISIBLE);
		loadingPage.setVisibility(View.GONE);
	}

	public void loadRankingList() {
		ApiClient.request(ApiUrls.getBookRankingTypes(), new ResponseCallback() {
			@Override
			public void onSuccess(Object o) {
				final ArrayList<CategoryTO> rankingList = (ArrayList<CategoryTO>) o;
				// The list built by parse is added to both adapters, which keeps tab and page
				// indexes aligned.
				rankingAdapter.addAll(rankingList);
				tabAdapter.addAll(rankingList);
				showContent();
			}

			@Nullable
			@Override
			public Object parse(String responseBody) {
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(responseBody);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A body that fails JSON parsing leaves jsonData null, and it is still passed to
				// BookCategoryParser.
				BookCategoryParser parser = new BookCategoryParser();
				ArrayList<CategoryTO> rankingList = parser.parser(jsonData);
				return rankingList;
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				super.onFailure(statusCode, error_msg);
				// The loading page switches to its failed state. The pager stays hidden until a
				// later success calls showContent.
				loadingPage.loadingFailed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitActivity();
	}
}
