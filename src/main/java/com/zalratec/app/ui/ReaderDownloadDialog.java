/*
 * Batch-download purchase dialog for the chapters after the current one. Construction requests how
 * many chapters remain, and only a positive count builds and shows the dialog; otherwise a toast
 * appears. The grid offers 10, 50 and 100 where enough chapters remain, plus an all-remaining
 * entry. Each selection re-queries the price through PermissionRequester and redraws the price,
 * balance and button text. The button then asks the listener to recharge, downloads directly at
 * price zero, or asks the listener to buy; buy() purchases and then downloads.
 */
package com.zalratec.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.image.CoinFormatter;
import com.free.hot.os.android.ui.uicontrols.widget.CustomGridView;
import com.ikan.novel.R;
import com.zalratec.app.download.DownloaderManager;
import com.zalratec.app.permission.BookChapterSource;
import com.zalratec.app.permission.PermissionRequester;
import com.zh.base.callback.ResultCallback;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.TextUtil;
import com.zh.base.thread.ToastUtils;
import com.zh.base.thread.listener.ClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderDownloadDialog {

    private DownloadDialogListener listener;
    private Dialog dialog;
    private Activity activity;

    private CustomGridView gridView;
    private View rootBgLayout;
    private TextView titleView;
    private View titleLayout;
    private View centerLayout;
    private View openMemberLayout;
    private TextView openMemberTextView;
    private TextView pricePrefView;
    private TextView priceMarkedView;
    private TextView priceView;
    private TextView balanceView;
    private TextView buttonView;

    /**
     * Coins the user still lacks, taken from the last price query's needCoins; any positive value
     * turns the main button into recharge.
     */
    private int rechargeBalance = 0;
    /**
     * Price of the selected count from the last successful price query; zero lets the button
     * download without buying.
     */
    private int price = 0;
    /**
     * Chapter counts shown in the grid; buildChoices always puts Integer.MAX_VALUE last, standing
     * for every remaining chapter.
     */
    private ArrayList<Integer> choices = new ArrayList<Integer>();
    /**
     * Grid position of the current choice; showDialog resets it to 0 through selectChoice(0).
     */
    private int selectedIndex = 0;
    /**
     * Chapters remaining after chapterIndex, set from the server count before showDialog runs.
     */
    private int batchCount;

    private ChoiceAdapter choiceAdapter;
    private long bookId;
    private String bookName;
    private int chapterIndex;

    /**
     * Only stores its arguments and starts the count request; the dialog is built later, in the
     * request callback, and only if the count is positive.
     */
    public ReaderDownloadDialog(Activity activity, long bookid, String bookName,
                                int chapterIndex, DownloadDialogListener listener) {
        this.activity = activity;
        this.bookId = bookid;
        this.bookName = bookName;
        this.chapterIndex = chapterIndex;
        this.listener = listener;
        fetchBatchInfo();
    }

    private void showDialog() {
        View mDialogView = LayoutInflater.from(activity).inflate(
                R.layout.nv_dialog_reader_download, null);
        dialog = new Dialog(activity, com.base.R.style.Reader_CustomDialog);
        dialog.setContentView(mDialogView);

        // The window attributes are edited in place and sized to the full display by
        // fillScreenParams.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        fillScreenParams(params);

        View closeBtn = mDialogView.findViewById(R.id.nvd_rd_close);

        pricePrefView = (TextView) mDialogView.findViewById(R.id.nvd_rd_price_pref);
        openMemberLayout = mDialogView.findViewById(R.id.nvd_rd_open_member_layout);
        openMemberTextView = (TextView) mDialogView.findViewById(R.id.nvd_rd_open_member_tv);
        priceMarkedView = (TextView) mDialogView.findViewById(R.id.nvd_rd_price_marked);
        priceView = (TextView) mDialogView.findViewById(R.id.nvd_rd_price);
        balanceView = (TextView) mDialogView.findViewById(R.id.nvd_rd_balance);
        buttonView = (TextView) mDialogView.findViewById(R.id.nvd_rd_btn);

        rootBgLayout = mDialogView.findViewById(R.id.nvd_root_bg_layout);
        gridView = (CustomGridView) mDialogView.findViewById(R.id.nvd_rd_gridview);

        titleLayout = (RelativeLayout) mDialogView.findViewById(R.id.nvd_rd_title_layout);
        titleView = (TextView) mDialogView.findViewById(R.id.nvd_rd_title);
        centerLayout = (LinearLayout) mDialogView.findViewById(R.id.nvd_rd_center_layout);

        // setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
        // strike-through used for the marked price.
        priceMarkedView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                                            | Paint.ANTI_ALIAS_FLAG);

        // Must run after the view lookups above, since it colours those views.
        applyTheme();

        choices.clear();
        // Choices depend on batchCount, which the count callback has already set before calling
        // showDialog.
        choices.addAll(buildChoices());

        choiceAdapter = new ChoiceAdapter();
        gridView.setAdapter(choiceAdapter);

        // Selecting index 0 also notifies the adapter and fires the first price query, so
        // choiceAdapter must exist first.
        selectChoice(0);

        // Tapping the background dismisses just like the close button, after the fade-out.
        rootBgLayout.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                fadeOutAndDismiss();
            }
        });
        openMemberLayout.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                if(listener != null){
                    listener.onOpenVip();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fadeOutAndDismiss();
            }
        });
        buttonView.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                // When coins are short the listener sends the user to recharge them. A zero price
                // downloads at once, and anything else buys the chapters.
                if (hasRechargeBalance()) {
                    if(listener != null){
                        listener.onRecharge(rechargeBalance);
                    }
                } else if (price == 0) {
                    startDownload();
                } else {
                    if(listener != null){
                        listener.onBuy();
                    }
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current choice does nothing, so no repeat price query is sent.
                if (position != selectedIndex) {
                    selectChoice(position);
                }
            }
        });

        setDialogListeners();
        showDialogAnimated();
        dialog.getWindow().setWindowAnimations(com.base.R.style.ba_alpha_PopupWindowAnimation);
    }

    /**
     * Colours the title, prices, balance, member row and button from day or night resources by
     * listener.isDaytimeMode(); with no listener nothing is coloured and the layout's own colours
     * remain.
     */
    private void applyTheme() {
        if(listener != null){
            if (listener.isDaytimeMode()) {
                titleView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_tv_title));
                pricePrefView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_tv_price));
                priceMarkedView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_tv_price));
                priceView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_tv_gd_selected));
                balanceView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_tv_price));
                openMemberTextView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_tv_open_member));
                buttonView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_tv_btn));
                titleLayout.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_title));
                centerLayout.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_center));
                openMemberLayout.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_open_member));
                buttonView.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_day_reader_download_btn));
            } else {
                titleView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_tv_title));
                pricePrefView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_tv_price));
                priceMarkedView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_tv_price));
                priceView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_tv_gd_selected));
                balanceView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_tv_price));
                openMemberTextView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_tv_open_member));
                buttonView.setTextColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_tv_btn));
                titleLayout.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_title));
                centerLayout.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_center));
                openMemberLayout.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_open_member));
                buttonView.setBackgroundColor(MainHandler.getColor(activity,
                        R.color.model_night_reader_download_btn));
            }
        }
    }

    private void showDialogAnimated() {
        // No dialog is shown for a missing or finishing activity, and the background fade-in is
        // skipped with it.
        if (activity == null || activity.isFinishing())
            return;

        dialog.show();

        Animation bgInAn = AnimationUtils.loadAnimation(activity,
                com.base.R.anim.popup_bg_alpha_in);
        bgInAn.setFillAfter(true);
        bgInAn.setDuration(130);
        rootBgLayout.startAnimation(bgInAn);
    }

    /**
     * Plays a 130 ms fade on the background and dismisses only when it ends, so the fade is seen
     * before the window closes.
     */
    private void fadeOutAndDismiss() {
        Animation bgOutAn = AnimationUtils.loadAnimation(activity, com.base.R.anim.popup_bg_alpha_out);
        bgOutAn.setFillAfter(true);
        bgOutAn.setDuration(130);
        rootBgLayout.startAnimation(bgOutAn);
        // The listener is attached after startAnimation; this still works because onAnimationEnd
        // arrives later, when the animation finishes.
        bgOutAn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 设置弹窗监听
     */
    private void setDialogListeners() {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
    }

    /**
     * 调整弹窗宽高参数
     */
    private void fillScreenParams(WindowManager.LayoutParams params) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        params.height = dm.heightPixels; // 窗口的高度
        params.width = dm.widthPixels; // 窗口的宽度

    }

    /**
     * Asks the server how many chapters follow chapterIndex. parse runs on the raw response, and
     * onSuccess hands its Integer to onBatchCountLoaded, which stores the count and shows the
     * dialog.
     */
    private void fetchBatchInfo() {
        ApiClient.request(ApiUrls.getBookAfterChapterCount(bookId, chapterIndex),
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        onBatchCountLoaded((Integer) data);
                    }

                    @Override
                    public Object parse(String originalData) {
                        return parseBatchCount(originalData);
                    }

                    public void onBatchCountLoaded(Integer innerCount) {
                        super.onSuccess(innerCount);
                        // Zero and the -1 from an empty or unparsable response both end here, with
                        // a toast and no dialog.
                        if (innerCount <= 0) {
                            ToastUtils.showRes(activity, R.string.reader_download_batch_download);
                        } else {
                            batchCount = innerCount;
                            showDialog();
                        }
                    }

                    public Integer parseBatchCount(String data) {
                        int count = -1;
                        if (!TextUtil.isEmptyOrNull(data)) {
                            try {
                                JSONObject jo = new JSONObject(data);
                                // optInt gives 0 when "dt" is missing or not a number, which the
                                // caller also treats as nothing to download.
                                count = jo.optInt("dt");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return count;
                    }
                });
    }

    /**
     * Refreshes the VIP row, then requests the price for the selected count starting at
     * chapterIndex + 1. A success redraws the price views; a failure changes nothing, so price and
     * rechargeBalance keep their earlier values.
     */
    private void queryPrice() {
        updateMemberVisibility();
        PermissionRequester.requestChapterInfo(bookId, chapterIndex + 1,
                getSelectedCount(), true, new ResultCallback<BookChapterSource>() {

                    @Override
                    public void onSuccess(BookChapterSource result) {
                        updatePriceView(result);
                    }

                    @Override
                    public void onFailure(String errorInfo) {}
                });
    }

    /**
     * Purchases the selected chapters from chapterIndex + 1 and starts their download on success.
     * isRecharge only picks the failure message: toast_recharge_success_buy_error when true,
     * toast_buy_error otherwise.
     */
    public void buy(final boolean isRecharge) {
        PermissionRequester.buyBook(bookId, chapterIndex + 1, getSelectedCount(),
                new ResultCallback<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        startDownload();
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        if (isRecharge) {
                            ToastUtils.show2(activity, activity.getString(R.string.toast_recharge_success_buy_error));
                        } else {
                            ToastUtils.show2(activity, activity.getString(R.string.toast_buy_error));
                        }
                    }
                });
    }

    /**
     * Dismisses the dialog and queues chapters chapterIndex + 1 through chapterIndex + count, so
     * chapterIndex 7 with count 10 queues chapters 8 to 17.
     */
    private void startDownload() {
        fadeOutAndDismiss();
        // True from onAddToBookShelf gives the batch-start toast; false or a missing listener
        // gives the bookshelf tip. The download is queued in both cases.
        if(listener != null ? listener.onAddToBookShelf() : false){
            ToastUtils.showRes(activity, com.base.R.string.reader_batch_download_begin);
        }else{
            ToastUtils.showRes(activity, com.base.R.string.reader_add_to_bookshelf_tips);
        }
        DownloaderManager.getInstance().addBatchDownload(activity, bookId, bookName,
                chapterIndex + 1, chapterIndex + getSelectedCount());
    }

    /**
     * Public entry that re-runs queryPrice for the current selection; it relies on showDialog
     * having bound the views.
     */
    public void loadAndShowPrice() {
        queryPrice();
    }

    private void updateMemberVisibility() {
        // VIP users do not see the open-member row.
        if (UserManager.getInstance().isVip()) {
            openMemberLayout.setVisibility(View.GONE);
        } else {
            openMemberLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePriceView(BookChapterSource info) {

        String balanceStr = null;

        // Both balance texts format the given and recharge coins; rechargeOnly picks the wording.
        if (info.rechargeOnly) {
            balanceStr = activity.getString(R.string.reader_download_only_use_recharge_coin,
                    CoinFormatter.formatGivenCoins(info.givenCoins),
                    CoinFormatter.formatRechargeCoins(info.rechargeCoins));
        } else {
            balanceStr = activity.getString(R.string.reader_download_priority_use_given_coin,
                    CoinFormatter.formatGivenCoins(info.givenCoins),
                    CoinFormatter.formatRechargeCoins(info.rechargeCoins));
        }

        // Both values are stored for the button handler, which checks rechargeBalance first and
        // then whether price is zero.
        rechargeBalance = info.needCoins;
        price = info.price;
        // The struck-through marked price shows only when it differs from the price charged, e.g.
        // marked 100 against price 80.
        if (info.markedPrice != info.price) {
            priceMarkedView.setVisibility(View.VISIBLE);
            priceMarkedView.setText(CoinFormatter.formatRechargeCoins(info.markedPrice));
        } else {
            priceMarkedView.setVisibility(View.GONE);
        }
        priceView.setText(CoinFormatter.formatRechargeCoins(info.price));
        balanceView.setText(balanceStr);
        // Button text follows the same test the click handler uses, so the label matches the
        // action taken.
        if (hasRechargeBalance()) {
            buttonView.setText(activity.getString(R.string.reader_download_recharge_download));
        } else {
            buttonView.setText(activity.getString(R.string.reader_download_buy_download));
        }
    }

    private boolean hasRechargeBalance() {
        // True when the last query reported coins still needed, e.g. needCoins 30 makes the button
        // recharge.
        return rechargeBalance > 0;
    }

    /**
     * Adds each fixed count the remaining chapters can fill, then the sentinel: batchCount 60
     * gives [10, 50, MAX_VALUE], and batchCount 5 gives only [MAX_VALUE].
     */
    private ArrayList<Integer> buildChoices() {
        ArrayList<Integer> choices = new ArrayList<Integer>();
        if (batchCount >= 10) {
            choices.add(10);
        }
        if (batchCount >= 50) {
            choices.add(50);
        }
        if (batchCount >= 100) {
            choices.add(100);
        }
        choices.add(Integer.MAX_VALUE);
        return choices;
    }

    private void selectChoice(int index) {
        // Records the index, redraws the grid highlight and re-queries the price for the new
        // count.
        selectedIndex = index;
        choiceAdapter.notifyDataSetChanged();
        queryPrice();
    }

    private int getSelectedCount() {
        // The last entry is the sentinel and maps to batchCount itself: with [10, 50, MAX_VALUE]
        // and batchCount 60, index 2 gives 60 and index 1 gives 50.
        return selectedIndex == choices.size() - 1 ? batchCount : choices.get(selectedIndex);
    }

    class ChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            View view;

            // A fresh item view is inflated on each call; the sentinel gets the
            // reader_download_text2 label instead of a number.
            int value=choices.get(position);
            view = LayoutInflater.from(activity).inflate(
                    R.layout.nv_dialog_reader_download_item, null);
            TextView tv=(TextView) view.findViewById(R.id.nvd_rdi_tv);
            if(value!=Integer.MAX_VALUE)
            tv.setText(activity.getString(R.string.reader_download_text1,String.valueOf(value)));
            else
            	tv.setText(activity.getString(R.string.reader_download_text2));
            // Only the cell at selectedIndex gets selected styling; notifyDataSetChanged in
            // selectChoice makes the old cell redraw as unselected.
            if(position==selectedIndex){
            tv.setTextColor(getSelectedTextColor());
            MainHandler.setBackground(tv,getSelectedDrawable());
            }else{
            	tv.setTextColor(getUnselectedTextColor());
                MainHandler.setBackground(tv,getUnselectedDrawable());
            }
            return view;
        }

    }
    
    /**
     * With no listener the day colour is used, whereas applyTheme sets nothing in that case; the
     * other three style getters follow the same rule.
     */
    private int getSelectedTextColor(){
        if(listener == null){
            return MainHandler.getColor(activity, R.color.model_day_reader_download_tv_gd_selected);
        }else if(listener.isDaytimeMode()){
            return MainHandler.getColor(activity, R.color.model_day_reader_download_tv_gd_selected);
        }else{
            return MainHandler.getColor(activity, R.color.model_night_reader_download_tv_gd_selected);
        }
    }
    
    private Drawable getSelectedDrawable(){
        if(listener == null){
            return MainHandler.getDrawable(
                    activity, R.drawable.model_day_reader_selected);
        }else if(listener .isDaytimeMode()){
            return MainHandler.getDrawable(
                    activity, R.drawable.model_day_reader_selected);
        }else{
            return MainHandler.getDrawable(
                    activity, R.drawable.model_night_reader_selected);
        }
    }
    
    private int getUnselectedTextColor(){
        if(listener == null){
            return MainHandler.getColor(activity, R.color.model_day_reader_download_tv_gd_unselect);
        }else if(listener.isDaytimeMode()){
            return MainHandler.getColor(activity, R.color.model_day_reader_download_tv_gd_unselect);
        }else{
            return MainHandler.getColor(activity, R.color.model_night_reader_download_tv_gd_unselect);
        }
    }
    
    private Drawable getUnselectedDrawable(){
        if(listener == null){
            return MainHandler.getDrawable(
                    activity, R.drawable.model_day_reader_unselect);
        }else if(listener .isDaytimeMode()){
            return MainHandler.getDrawable(
                    activity, R.drawable.model_day_reader_unselect);
        }else{
            return MainHandler.getDrawable(
                    activity, R.drawable.model_night_reader_unselect);
        }
    }
    
    /**
     * Host callbacks: theme mode, adding the book to the shelf (its result picks the toast in
     * startDownload), opening VIP, buying, and recharging with the shortfall taken from needCoins.
     */
    public interface DownloadDialogListener{
        public boolean isDaytimeMode();
        public boolean onAddToBookShelf();
        public void onOpenVip();
        public void onBuy();
        public void onRecharge(int needCoins);
    }
}
