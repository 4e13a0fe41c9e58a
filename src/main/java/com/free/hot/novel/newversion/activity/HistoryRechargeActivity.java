/*
 * Shows the user's coin recharge history as a paged list with pull-to-refresh and scroll-to-end
 * loading. Every load goes through loadRecords, which requests a page by offset and count and
 * appends the parsed CoinRecord items to rechargeRecords, the list handed to IncomeRecordAdapter.
 * The same callback stops the refresh spinner, tells the adapter whether more pages exist, and
 * swaps in the empty-state view when nothing has ever loaded. The scroll listener keeps the last
 * visible position up to date so the idle-state check can decide when to ask for the next page.
 */
package com.free.hot.novel.newversion.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.free.hot.novel.newversion.adapter.IncomeRecordAdapter;
import com.free.hot.novel.newversion.adapter.model.CoinRecord;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.ikan.novel.R;
import com.zh.base.thread.listener.ClickListener;
import com.zh.base.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRechargeActivity extends BaseActivity {
	private Context context;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private RelativeLayout loadingBg;     // 没有充值记录的界面
	/**
	 * Holds every record loaded so far, in arrival order. loadRecords uses its size before and
	 * after a page to tell whether the server sent anything new.
	 */
	private List<CoinRecord> rechargeRecords;
	private IncomeRecordAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Written on every scroll event and read only when scrolling stops. It starts at 0, so no page
	 * is requested until the user has actually scrolled.
	 */
	private int lastVisiblePosition = 0;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_recharge_history);
		// initData sends the first request before the views are bound. The callback dereferences
		// refreshLayout and loadingBg, so initViews must have run before any response arrives.
		initData();
		initViews();
		initRecyclerView();
	}

	private void initData() {
		context = this;
		rechargeRecords = new ArrayList<>();
		loadRecords(0, 15);
	}

	private void initViews() {
		findViewById(com.base.R.id.ba_nv_lt_back).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				HistoryRechargeActivity.this.finish();
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		loadingBg = (RelativeLayout) findViewById(R.id.loading_bg);
		loadingBg.setVisibility(View.GONE);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setColorSchemeColors(
				ContextCompat.getColor(context, R.color.swiprefresh_scheme1),
				ContextCompat.getColor(context, R.color.swiprefresh_scheme2),
				ContextCompat.getColor(context, R.color.swiprefresh_scheme3),
				ContextCompat.getColor(context, R.color.swiprefresh_scheme4));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	private void initRecyclerView() {
		// The adapter gets the same list instance that loadRecords appends to.
		adapter = new IncomeRecordAdapter(this, rechargeRecords);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		Drawable mDivider = ContextCompat.getDrawable(context, R.drawable.divider);
		recyclerView.addItemDecoration(new DividerItemDecoration(context, mDivider, 2));
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// At rest, the next page is requested when the last visible index is the final
					// adapter position. When isNoMoreData is true, the check looks one position
					// further back. Example: 16 adapter items with last visible index 15 gives 15
					// + 1 == 16. The offset is the adapter's record count and the page size is 15.
					if (!adapter.isNoMoreData() && lastVisiblePosition + 1 == adapter.getItemCount())
						loadMore(adapter.getRecordCount(), 15);
					if (adapter.isNoMoreData() && lastVisiblePosition + 2 == adapter.getItemCount())
						loadMore(adapter.getRecordCount(), 15);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
			}
		});
	}

	/**
	 * 上拉加载更多
	 */
	private void loadMore(int offset, int limit) {
		loadRecords(offset, limit);
	}

	/**
	 * 下拉刷新
	 */
	private void refresh() {
		refreshLayout.setRefreshing(true);
		// The adapter is cleared before the first page is requested again with offset 0.
		adapter.clearRecords();
		loadRecords(0, 15);
	}

	public void loadRecords(int offset, int count) {
		ApiClient.request(ApiUrls.getCoinOrder(offset, count), new ResponseCallback() {
			@Override
			public void onSuccess(Object o) {
					JSONObject jsonObject = (JSONObject) o;
					super.onSuccess(jsonObject);
					if (jsonObject == null) {
						refreshLayout.setRefreshing(false);
						return;
					}

					if (jsonObject.optInt("st") == 1) {
						JSONArray jsonArray = jsonObject.optJSONArray("dt");
						// Only records added after this point count as new. Example: 15 already
						// loaded and 15 parsed gives size 30 > 15, so hasMore becomes true. A page
						// with 0 items leaves size 15, so hasMore becomes false.
						int oldSize = rechargeRecords.size();
						for (int i = 0; i < jsonArray.length(); i++) {
							// A malformed entry is skipped and the loop continues with the rest,
							// so one bad item never drops the whole page.
							try {
								JSONObject topListJSONObj = jsonArray.getJSONObject(i);
								CoinRecord rechargeRecord = new CoinRecord();
								rechargeRecord.setCoins(topListJSONObj.optInt("rc"));
								rechargeRecord.setGiftCoins(topListJSONObj.optInt("gc"));
								rechargeRecord.setDate(topListJSONObj.optString("dd"));
								rechargeRecord.setTitle(topListJSONObj.optString("tl"));
								rechargeRecords.add(rechargeRecord);
							} catch (JSONException e) {
								refreshLayout.setRefreshing(false);
								e.printStackTrace();
							}
						}

						// The empty-state view replaces the list only when no records exist at
						// all. An empty later page keeps the list visible.
						if (rechargeRecords.size() == 0) {
							refreshLayout.setVisibility(View.GONE);
							loadingBg.setVisibility(View.VISIBLE);
						}

						// 没有新数据时说明已全部加载
						if (rechargeRecords.size() > oldSize) {
							adapter.setHasMore(true);
						} else {
							adapter.setHasMore(false);
						}
						refreshLayout.setRefreshing(false);
					}
			}

			@Nullable
			@Override
			public Object parse(String responseBody) {
				// A body that is not valid JSON returns null. onSuccess treats a null object by
				// stopping the spinner and returning.
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(responseBody);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonData;
			}
		});
	}
}
