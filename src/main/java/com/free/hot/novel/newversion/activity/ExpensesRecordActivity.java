/*
 * Lists the user's spending records, 15 per page, in a RecyclerView inside a pull-to-refresh
 * layout. loadRecords fetches one page at a given offset and appends its rows to records, the list
 * the adapter was built with. Scrolling to the last item asks for the next page at the adapter's
 * record count, and pulling down clears the adapter and starts again at offset 0. The loading flag
 * allows only one request at a time, and the adapter's has-more flag stops paging once a page adds
 * nothing.
 */
package com.free.hot.novel.newversion.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.free.hot.novel.newversion.adapter.ConsumeRecordAdapter;
import com.free.hot.novel.newversion.adapter.model.CoinRecord;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.ikan.novel.R;
import com.zh.base.thread.listener.ClickListener;
import com.zh.base.widget.DividerItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Spending history (GetBuyOrder), 15 records a page: pull down reloads, scrolling to the end loads
 * the next page.
 */
public class ExpensesRecordActivity extends BaseActivity {

    private static final int PAGE_SIZE = 15;

    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private final List<CoinRecord> records = new ArrayList<>();
    private ConsumeRecordAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last item position the layout manager reported while scrolling; checked when the scroll
     * stops to decide whether the end was reached.
     */
    private int lastVisiblePosition;
    /**
     * True from the start of a request until its onFinish, so overlapping scroll or refresh
     * triggers are ignored.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_expenses_record);
        context = this;
        findViewById(R.id.ba_nv_lt_back).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (RelativeLayout) findViewById(R.id.loading_bg);
        emptyView.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter's records are cleared before the reload at offset 0.
                adapter.clearRecords();
                loadRecords(0);
            }
        });

        adapter = new ConsumeRecordAdapter(this, records);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.divider);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, divider, 2));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The next page loads only when scrolling has stopped, more data is expected, and
                // the last visible position is the adapter's last item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !adapter.isNoMoreData()
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // The offset is the number of records already held: with 15 loaded, the next
                    // request starts at 15.
                    loadRecords(adapter.getRecordCount());
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        loadRecords(0);
    }

    private void loadRecords(int offset) {
        if (loading) {
            return;
        }
        loading = true;
        // Asks for PAGE_SIZE records starting at offset.
        ApiClient.request(ApiUrls.getBuyOrder(offset, PAGE_SIZE), new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String body) {
                try {
                    return new JSONObject(body);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                // A reply that failed to parse, or whose "st" is not 1, adds nothing and leaves
                // the has-more state unchanged.
                if (json == null || json.optInt("st") != 1) {
                    return;
                }
                JSONArray list = json.optJSONArray("dt");
                int oldSize = records.size();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    CoinRecord record = new CoinRecord();
                    String chapter = item.optString("na");
                    // The row title is the book name "bn", plus a space and the chapter "na" when
                    // there is one: book "A" with chapter "B" gives "A B", and with no chapter
                    // just "A".
                    record.setTitle(item.optString("bn") + (chapter.length() > 0 ? " " + chapter : ""));
                    // "dd" is "yyyy-MM-dd HH:mm:ss": the row shows date and time of day.
                    String when = item.optString("dd");
                    // The value is split at its first space: the part before it is the date and
                    // the rest is the time. A value without a space is used whole as the date,
                    // with an empty time.
                    int space = when.indexOf(' ');
                    record.setDate(space < 0 ? when : when.substring(0, space));
                    record.setTime(space < 0 ? "" : when.substring(space + 1));
                    record.setCoins(item.optInt("pc"));
                    records.add(record);
                }
                // Only when no record at all is held does the list give way to the empty view.
                if (records.isEmpty()) {
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // A page that added no rows marks the end; any new row keeps paging on.
                adapter.setHasMore(records.size() > oldSize);
            }

            @Override
            public void onFinish() {
                // Cleared whatever the outcome, so the next scroll or pull can start a request,
                // and the refresh spinner is stopped.
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
