/*
 * Builds a settings-style user page as a RecyclerView list of MessageItem rows and keeps it in
 * step with the account. Construction inflates the layout, starts an account refresh, creates the
 * backing list and adapter, then attaches a divider decoration and fills the list through setData.
 * The rows depend on phone binding and rating state, so when the refresh succeeds the list is
 * cleared and rebuilt. After that rebuild, one of a sign-in dialog, a daily reward claim or a
 * daily message is chosen. refreshUI repeats the rebuild on demand, while refreshData only redraws
 * the rows already there.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.accountsystem.utils.DimenUtils;
import com.free.hot.novel.newversion.activity.CheckInActivity;
import com.free.hot.novel.newversion.adapter.UserMessageAdapter;
import com.free.hot.novel.newversion.adapter.model.MessageItem;
import com.free.hot.novel.newversion.adapter.model.MessageItemBuilder;
import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.free.hot.novel.newversion.manager.DailyMessageHelper;
import com.free.hot.novel.newversion.manager.RewardManager;
import com.ikan.novel.R;
import com.zh.base.dialog.ConfirmDialog;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.SignInDialog;
import com.zh.base.thread.DeviceUtils;
import com.zh.base.thread.PrefsHelper;
import com.zh.base.widget.DividerItemDecoration2;

import java.util.ArrayList;
import java.util.List;

public class MainUserMessagePage extends LinearLayout {

    private RecyclerView mRecyclerView;
    private UserMessageAdapter mAdapter;
    /**
     * Created once in initModule and handed to the adapter; every rebuild clears and refills this
     * same instance before notifying the adapter.
     */
    private List<MessageItem> mList;
    private Context mContext;

    /**
     * Row ids used by the list; every separator row shares the id "deliver", so an id does not
     * identify a separator uniquely.
     */
    public final static String USER_MESSAGE_ID_DELIVER = "deliver";
    public final static String USER_MESSAGE_ID_BAND_PHONE = "bindphone";
    public final static String USER_MESSAGE_ID_COINS = "coins";
    public final static String USER_MESSAGE_ID_HEADER = "header";
    public final static String USER_MESSAGE_ID_ACCOUNT = "account";
    public final static String USER_MESSAGE_ID_MEMBER = "member";
    public final static String USER_MESSAGE_ID_RECHARGE_HISTORY = "recharge_history";
    public final static String USER_MESSAGE_ID_CONSUME_HISTORY = "consume_history";
    public final static String USER_MESSAGE_ID_HISTORY = "history";
    public final static String USER_MESSAGE_ID_DOWNLOAD = "download";
    public final static String USER_MESSAGE_ID_CLEAN = "clean";
    public final static String USER_MESSAGE_ID_RATE = "rate";
    public final static String USER_MESSAGE_ID_FEEDBACK = "feedback";
    public final static String USER_MESSAGE_ID_MORE_SETTING = "setting";

    /**
     * View type codes set on each MessageItem: header, normal entry with icon and title,
     * separator, phone-binding prompt and coin summary; TYPE_DELIVER is also handed to the divider
     * decoration.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_ITEM = 1;
    public final static int TYPE_DELIVER = 2;
    public final static int TYPE_BAND_PHONE = 3;
    public final static int TYPE_COINS = 4;

    public MainUserMessagePage(Context context) {
        super(context);
        initView();
    }

    /**
     * The account refresh starts before initModule creates mList and mAdapter, and its success
     * callback uses both, so it relies on the result arriving after construction has finished.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.nv_activity_user_message, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initUserData();
        initModule();
        initController();
    }

    private void initModule() {
        mContext = getContext();
        mList = new ArrayList<>();
        mAdapter = new UserMessageAdapter(mContext, mList);
    }

    private void initController() {
        Drawable deliverDrawable = ContextCompat.getDrawable(mContext, R.drawable.message_deliver);
        // The decoration receives the separator type, the drawable and two sizes converted from dp
        // to pixels, 50 dp and 15 dp.
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(mContext, deliverDrawable, TYPE_DELIVER, DimenUtils.dpToPx(50), DimenUtils.dpToPx(15)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        // First fill; mList is still empty here, which setData requires because it only appends.
        setData();
    }

    /**
     * The refresh result is handled only on success: the list is rebuilt and the sign-in or daily
     * dialog is considered. A failed refresh changes nothing on this page.
     */
    private void initUserData() {
        AccountClient.getInstance().refreshUserInfo(new StatusCallback() {
            @Override
            public void onFailure(String response) {
            }

            @Override
            public void onSuccess() {
                // Clearing first keeps rows from being appended a second time; setData already
                // notifies at its end, so the next notify only repeats it.
                mList.clear();
                setData();
                mAdapter.notifyDataSetChanged();
                // The dialog choice runs only after fresh account data is in, since it reads
                // sign-in coins and limited state from AccountClient.
                initFirstSignInDialog();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 初始化弹框
     */
    private void initFirstSignInDialog() {
        // At most one branch runs, checked in order: positive sign-in coins show the sign-in
        // dialog, else limited state claims the daily reward directly, else the daily message
        // shows unless the saved flag is false, and the flag counts as true when it was never
        // written.
        if (AccountClient.getInstance().getSignInCoins() > 0) {
            final SignInDialog signInDialog = (SignInDialog) DialogFactory
                    .create(11);
            signInDialog.attach(mContext);
            // The message is only the coin count as text, for example 20 becomes "20".
            signInDialog.getConfirmDialog().setMessage(
                    String.valueOf(AccountClient.getInstance().getSignInCoins()));
            signInDialog.getConfirmDialog().setListener(
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ActivityLauncher.start(mContext, new Intent(mContext, CheckInActivity.class));
                        }

                        @Override
                        public void onCancel() {
                            // Dismissing still leads somewhere: a user not yet checked in today
                            // has the daily reward claimed, while one already checked in is sent
                            // to the check-in screen as on confirm.
                            if (!UserManager.getInstance().isCheckedInToday()) {
                                RewardManager.claimDailyReward(mContext);
                            } else {
                                ActivityLauncher.start(mContext, new Intent(mContext, CheckInActivity.class));
                            }
                        }
                    });
            signInDialog.show();

        } else if (AccountClient.getInstance().isInLimitedState()) {
            RewardManager.claimDailyReward(mContext);
        } else if (PrefsHelper.getInstance().getBoolean("TODAY_IS_SHOW_DAILY_MESSAGE_DIALOG", true)) {
            DailyMessageHelper.showDailyMessage(mContext);
        }
    }

    /**
     * Redraws the current rows without rebuilding them, so rows that should appear or vanish
     * (phone now bound, rating allowed) only change after refreshUI.
     */
    public void refreshData() {
        mAdapter.notifyDataSetChanged();
    }


    public void refreshUI() {
        mList.clear();
        setData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends rows in a fixed order without clearing, so callers must empty mList first. Fifteen
     * rows are always added: header, coins, account, member, recharge history, consume history,
     * reading history, download, clean and feedback, plus five separators. The phone-binding row
     * after the header and the rate row before feedback are conditional, so the list holds 15, 16
     * or 17 rows; an unbound phone with rating allowed gives 17.
     */
    private void setData() {
        MessageItem headerItem = new MessageItemBuilder().setType(TYPE_HEADER).setId(USER_MESSAGE_ID_HEADER).build();
        mList.add(headerItem);

        // Shown only while the user has no bound phone.
        if (!UserManager.getInstance().isPhoneBound()) {
            MessageItem bandphoneItem = new MessageItemBuilder().setType(TYPE_BAND_PHONE).setId(USER_MESSAGE_ID_BAND_PHONE).build();
            mList.add(bandphoneItem);
        }

        MessageItem coinsItem = new MessageItemBuilder().setType(TYPE_COINS).setId(USER_MESSAGE_ID_COINS).build();
        mList.add(coinsItem);


        MessageItem deliverItem0 = new MessageItemBuilder().setType(TYPE_DELIVER).setId(USER_MESSAGE_ID_DELIVER).build();
        mList.add(deliverItem0);

        MessageItem accountItem = new MessageItemBuilder().setIcon(R.drawable.ic_history_account).setTitle(mContext.getString(R.string.user_message_account)).setType(TYPE_ITEM)
                .setId(USER_MESSAGE_ID_ACCOUNT).build();
        mList.add(accountItem);

        MessageItem vipItem = new MessageItemBuilder().setIcon(R.drawable.ic_item_vip).setTitle(mContext.getString(R.string.user_message_member))
                .setType(TYPE_ITEM).setId(USER_MESSAGE_ID_MEMBER).build();
        mList.add(vipItem);

        MessageItem deliverItem = new MessageItemBuilder().setType(TYPE_DELIVER).setId(USER_MESSAGE_ID_DELIVER).build();
        mList.add(deliverItem);

        MessageItem rechargeHistoryItem = new MessageItemBuilder().setType(TYPE_ITEM)
                .setId(USER_MESSAGE_ID_RECHARGE_HISTORY).setTitle(mContext.getString(R.string.recharge_history_title))
                .setIcon(R.drawable.ic_recharge).build();
        mList.add(rechargeHistoryItem);

        MessageItem moneyItem = new MessageItemBuilder().setType(TYPE_ITEM).setId(USER_MESSAGE_ID_CONSUME_HISTORY)
                .setTitle(mContext.getString(R.string.user_message_money)).setIcon(R.drawable.ic_record).build();
        mList.add(moneyItem);


        MessageItem readerHistoryItem = new MessageItemBuilder().setIcon(R.drawable.ic_history)
                .setTitle(mContext.getString(R.string.user_message_history)).setType(TYPE_ITEM).setId(USER_MESSAGE_ID_HISTORY).build();
        mList.add(readerHistoryItem);

        MessageItem deliverItem2 = new MessageItemBuilder().setType(TYPE_DELIVER).setId(USER_MESSAGE_ID_DELIVER).build();
        mList.add(deliverItem2);

        MessageItem downloadItem = new MessageItemBuilder().setIcon(R.drawable.ic_me_download).setTitle(mContext.getString(R.string.reader_download_title))
                .setType(TYPE_ITEM).setId(USER_MESSAGE_ID_DOWNLOAD).build();
        mList.add(downloadItem);

        MessageItem cleanItem = new MessageItemBuilder().setIcon(R.drawable.ic_clean).setTitle(mContext.getString(R.string.user_message_clean))
                .setType(TYPE_ITEM).setId(USER_MESSAGE_ID_CLEAN).build();
        mList.add(cleanItem);

        MessageItem deliverItem3 = new MessageItemBuilder().setType(TYPE_DELIVER).setId(USER_MESSAGE_ID_DELIVER).build();
        mList.add(deliverItem3);


        // Whether the rate entry is added is decided by DeviceUtils on every rebuild, so it can
        // appear or vanish between rebuilds.
        if (DeviceUtils.shouldShowRate(mContext)) {
            MessageItem praiseItem = new MessageItemBuilder().setIcon(R.drawable.ic_praise).setTitle(mContext.getString(R.string.user_message_rate))
                    .setType(TYPE_ITEM).setId(USER_MESSAGE_ID_RATE).build();
            mList.add(praiseItem);
        }

        MessageItem feedbackItem = new MessageItemBuilder().setIcon(R.drawable.ic_opinion).setTitle(mContext.getString(R.string.user_message_feedback))
                .setType(TYPE_ITEM).setId(USER_MESSAGE_ID_FEEDBACK).build();
        mList.add(feedbackItem);

        MessageItem deliverItem4 = new MessageItemBuilder().setType(TYPE_DELIVER).setId(USER_MESSAGE_ID_DELIVER).build();
        mList.add(deliverItem4);

        mAdapter.notifyDataSetChanged();
    }

}
