/*
 * Panel built from an Activity that shows a book's description, a three-column grid of recommended
 * books of the same type, an ad slot and two buttons into MainActivity. loadData sets the book id
 * and starts a chain: book detail is fetched, its type id stored and the description shown, then
 * recommendations for that type are fetched and the grid is filled or hidden. The refresh button
 * repeats only the recommendation request and spins an icon until that request finishes.
 * mRecommendList is shared by the grid adapter and the click handler, and every fetch replaces its
 * contents.
 */
package com.free.hot.novel.newversion.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.ads.AdItem;
import com.free.hot.ads.AdLoader;
import com.free.hot.ads.callback.AdListCallback;
import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.to.parser.BookClickParser;
import com.free.hot.novel.newversion.to.parser.BookDetailParser;
import com.ikan.novel.R;
import com.zh.reader.book.status.BookStatusChecker;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderOverPageTopLayout extends LinearLayout {

    private TextView mResTv;
    private ImageView mRefreshIcon;
    private RecommendAdapter mRecommendAdapter;
    private GridViewForScrollView mRecommendGv;
    private ObjectAnimator mRotationAnimator;
    private ArrayList<BookItem> mRecommendList = new ArrayList<>();
    /**
     * Both ids start at -1; mBookTypeId stays -1 until book detail succeeds, so a refresh before
     * then requests recommendations for type -1.
     */
    private long mBookId = -1;
    private long mBookTypeId = -1;
    private View mRecommendTitleView;
    private LinearLayout mAdLayout;
    private View mLineView1;

    private Activity mActivity;

    public ReaderOverPageTopLayout(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        View topView = LayoutInflater.from(getContext()).inflate(R.layout.nv_reader_over_page_top, this);
        mResTv = (TextView) topView.findViewById(R.id.nvropt_des);

        View bookShelfTv = topView.findViewById(R.id.reader_over_page_bookshelf);
        View greatBooksTv = topView.findViewById(R.id.reader_over_page_bookcity);
        LinearLayout refreshLayout = (LinearLayout) topView.findViewById(R.id.nvropt_refhresh_layout);
        mRefreshIcon = (ImageView) topView.findViewById(R.id.nvropt_refhresh);

        mRecommendGv = (GridViewForScrollView) topView.findViewById(R.id.nvropt_recommend_layout);
        mRecommendTitleView = topView.findViewById(R.id.nvropt_recommend_title_layout);
        mLineView1 = topView.findViewById(R.id.ad_layout_line1);

        initAdLayout(topView);

        bookShelfTv.setOnClickListener(mOnClickListener);
        greatBooksTv.setOnClickListener(mOnClickListener);
        refreshLayout.setOnClickListener(mOnClickListener);
        // consumes clicks so they do not reach the views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        initRecommendLayout();
    }

    private void initAdLayout(View topView) {
        mAdLayout = (LinearLayout) topView.findViewById(R.id.ad_rl);
        // The ad slot starts hidden, and an ad error keeps it hidden.
        mAdLayout.setVisibility(GONE);
        // Looked up on this view rather than on topView; the layout was inflated into this view,
        // so both lookups find the same children.
        final ImageView imageView = (ImageView) findViewById(R.id.nv_item_bl_img);
        final TextView nameView = (TextView) findViewById(R.id.nv_item_bl_name);
        final TextView desView = (TextView) findViewById(R.id.nv_item_bl_des);
        final TextView authorView = (TextView) findViewById(R.id.nv_item_bl_author);
        final TextView categoryView = (TextView) findViewById(R.id.nv_item_bl_category);
        // INVISIBLE keeps the space of these views in the row, unlike GONE.
        authorView.setVisibility(INVISIBLE);
        categoryView.setVisibility(INVISIBLE);


        AdLoader.getInstance(mActivity).loadAds("400000", "500000", new AdListCallback() {
            @Override
            public void onLoaded(final List<AdItem> list) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty ad list leaves the slot as it is.
                        if (list.size() != 0) {
                            AdItem item = list.get(0);
                            // Only the first ad is examined. "sdk" and any unlisted type do
                            // nothing here, while "own" passes the list and the views to
                            // requestOwnMsg.
                            switch (item.getAdType()) {
                                case "sdk":
                                    break;
                                case "own":
                                    requestOwnMsg(list, imageView, nameView, desView);
                                    break;
                            }
                        }
                    }
                });

            }

            @Override
            public void onError() {
                mAdLayout.setVisibility(GONE);
            }
        });
    }

    private void requestOwnMsg(List<AdItem> list, ImageView imageView, TextView nameView, TextView desView) {
    }

    /**
     * Each shortcut opens MainActivity with a different "select_position" string extra.
     */
    OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.reader_over_page_bookshelf:
                    Intent shelfIntent = new Intent(mActivity, MainActivity.class);
                    shelfIntent.putExtra("select_position", "11");
                    mActivity.startActivity(shelfIntent);
                    break;
                case R.id.reader_over_page_bookcity:
                    Intent cityIntent = new Intent(mActivity, MainActivity.class);
                    cityIntent.putExtra("select_position", "12");
                    mActivity.startActivity(cityIntent);
                    break;
                case R.id.nvropt_refhresh_layout:
                    // With no network the refresh is refused with a toast, and the spinner never
                    // starts, so nothing needs stopping.
                    if (!NetworkUtils.checkNetworkAndReport("ReaderOverPageTopLayout")) {
                        Toast.makeText(mActivity, R.string.not_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startRefreshAnim();
                    requestRecommendlayout();
                    break;
            }
        }
    };

    private void initRecommendLayout() {
        mRecommendAdapter = new RecommendAdapter();
        mRecommendGv.setAdapter(mRecommendAdapter);
        mRecommendGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                // The grid position indexes mRecommendList directly because getItem returns null,
                // and BookItem must be Serializable for this cast.
                intent.putExtra("book", (Serializable) mRecommendList.get(i));
                getContext().startActivity(intent);
            }
        });
    }

    public void loadData(long bookId) {
        mBookId = bookId;
        requestBookInfo();
    }

    private void requestBookInfo() {
        ApiClient.request(ApiUrls.getBookDetail(mBookId), new ResponseCallback<BookItem>() {

            @Override
            public BookItem parse(String response) {
                JSONObject json = null;
                try {
                    // A malformed response only logs the stack trace, and json stays null when it
                    // reaches the parser.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BookDetailParser parser = new BookDetailParser();
                return parser.parser(json);
            }

            @Override
            public void onSuccess(BookItem item) {
                super.onSuccess(item);
                // Recommendations are requested only after detail succeeds, because they need the
                // book's type id.
                if (item != null) {
                    mBookTypeId = item.typeId;
                    refreshDesTextView(item.description);
                    requestRecommendlayout();
                }
            }

        });
    }

    private void refreshDesTextView(String des) {
        // For excluded books the description is hidden entirely instead of showing text.
        if (BookStatusChecker.isExcluded(mBookId)) {
            mResTv.setVisibility(GONE);
        } else {
            mResTv.setVisibility(VISIBLE);
            mResTv.setText(des);
        }
    }

    private void requestRecommendlayout() {
        // The long type id is narrowed to int for the request.
        ApiClient.request(ApiUrls.getRecommendBooks((int) mBookTypeId), new ResponseCallback<ArrayList<BookItem>>() {

            @Override
            public ArrayList<BookItem> parse(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BookClickParser parser = new BookClickParser();
                return parser.parser(json);
            }

            @Override
            public void onSuccess(ArrayList<BookItem> items) {
                super.onSuccess(items);
                // The list is replaced, not merged, so each refresh shows only the latest batch.
                mRecommendList.clear();
                mRecommendList.addAll(items);
                mRecommendAdapter.notifyDataSetChanged();
                // An empty result hides the grid, its title and the divider line together, and any
                // non-empty result shows all three again.
                if (mRecommendList.size() == 0) {
                    mRecommendGv.setVisibility(GONE);
                    mRecommendTitleView.setVisibility(GONE);
                    mLineView1.setVisibility(GONE);
                } else {
                    mRecommendGv.setVisibility(VISIBLE);
                    mRecommendTitleView.setVisibility(VISIBLE);
                    mLineView1.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // Stopping here ties the spinner to the end of the request rather than to its
                // success.
                super.onFinish();
                stopRefreshAnim();
            }

        });
    }

    private void startRefreshAnim() {
        // A new animator is built only when none is running, so repeated taps do not stack spins.
        if (mRefreshIcon != null && (mRotationAnimator == null || !mRotationAnimator.isRunning())) {
            mRotationAnimator = ObjectAnimator.ofFloat(mRefreshIcon, "rotation", 0, 360);
            mRotationAnimator.setInterpolator(new LinearInterpolator());
            mRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // One full turn every 300 ms, repeating until stopRefreshAnim cancels it; cancelling
            // leaves the icon at its current angle.
            mRotationAnimator.setDuration(300);
            mRotationAnimator.start();
        }
    }

    private void stopRefreshAnim() {
        if (mRefreshIcon != null && mRotationAnimator != null && mRotationAnimator.isRunning()) {
            mRotationAnimator.cancel();
        }
    }

    /**
     * Grid adapter over mRecommendList; getItem and getItemId return fixed values, so callers read
     * the list by position.
     */
    class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecommendList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row and ignores the recycled view passed in.
            view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_book_detail_recommend_item, viewGroup, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.nv_bdr_item_root);
            BookView bookView = (BookView) view.findViewById(R.id.nv_bdr_item_bookview);
            TextView name = (TextView) view.findViewById(R.id.nv_bdr_item_name);

            // three columns: left, centre, right
            int type = i % 3;
            // For example, position 4 gives 4 % 3 = 1, the centre column.
            if (type == 0) {
                layout.setGravity(Gravity.LEFT);
            } else if (type == 1) {
                layout.setGravity(Gravity.CENTER);
            } else {
                layout.setGravity(Gravity.RIGHT);
            }

            BookItem item = mRecommendList.get(i);
            name.setText(item.name);
            bookView.load(item.iconUrl);
            return view;
        }
    }

}
