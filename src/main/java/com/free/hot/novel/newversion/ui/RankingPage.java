/*
 * Ranking screen pairing a list of ranking categories with a BookListPage. Selecting a category
 * reloads the book list for that category's id, but only when the network check passes. fillData
 * loads the categories and, after a short delay, the first category's books. The constructor casts
 * its Context to Activity, so it must be built with one.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.free.hot.novel.newversion.adapter.RankingLeftAdapter;
import com.free.hot.novel.newversion.to.CategoryTO;
import com.ikan.novel.R;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.NetworkUtils;

import java.util.ArrayList;

public class RankingPage extends LinearLayout {

    RankingLeftAdapter rankingAdapter;
    BookListPage mBookListPage;

    Activity mActivity;

    public RankingPage(Context context) {
        super(context);
        mActivity = (Activity) context;
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.nv_ranking_page, this);
        mBookListPage = (BookListPage) findViewById(R.id.nv_rl_page);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.nv_rl_ranking);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        rankingAdapter = new RankingLeftAdapter(mActivity, new RankingLeftAdapter.OnRankingSelectListener() {
            @Override
            public void onRankingSelected(CategoryTO category) {
                // Without a network the selection is dropped with a toast, and the book list keeps
                // its current content.
                if (!NetworkUtils.checkNetworkAndReport("RankingPage")) {
                    Toast.makeText(mActivity, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                requestBookList(category.id);
                rankingAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(rankingAdapter);
    }

    /**
     * A null list is ignored. An empty list adds nothing, and the delayed task then finds no first
     * category to load. The 200 ms delay queues the first request instead of issuing it inside
     * this call.
     */
    public void fillData(final ArrayList<CategoryTO> categories) {
        if (categories != null) {
            rankingAdapter.addAll(categories);
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (categories.size() > 0) {
                        requestBookList(categories.get(0).id);
                    }
                }
            }, 200);
        }
    }

    private void requestBookList(int rankingId) {
        // The first argument is always 1 here; the ranking id chooses which list is loaded.
        mBookListPage.reload(1, rankingId);
    }

}
