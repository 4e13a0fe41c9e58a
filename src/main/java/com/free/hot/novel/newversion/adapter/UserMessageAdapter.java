/*
 * Builds the rows of a user profile screen from a list of MessageItem values and turns taps on
 * them into screen launches, analytics events or a clear-cache dialog. RecyclerView calls
 * getItemViewType to pick one of five layouts for a position, then onCreateViewHolder to build
 * that layout's holder, then onBindViewHolder to fill it. onBindViewHolder reads live account
 * state from UserManager each time a row is bound, so a row shows that state only as of its last
 * bind. Row taps pass the item's id string to handleAction, which holds all id-based navigation.
 * Taps on the header's settings icon and on the coin tiles start their screens directly instead.
 */
package com.free.hot.novel.newversion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.BindPhoneActivity;
import com.free.hot.novel.newversion.activity.CheckInActivity;
import com.free.hot.novel.newversion.activity.ExpensesRecordActivity;
import com.free.hot.novel.newversion.activity.FeedbackActivity;
import com.free.hot.novel.newversion.activity.HistoryRechargeActivity;
import com.free.hot.novel.newversion.activity.ReadHistoryActivity;
import com.free.hot.novel.newversion.activity.SettingActivity;
import com.free.hot.novel.newversion.activity.UserInfoActivity;
import com.free.hot.novel.newversion.adapter.model.MessageItem;
import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.free.hot.novel.newversion.image.CacheCleaner;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.manager.RewardManager;
import com.ikan.novel.R;
import com.zalratec.app.download.ui.DownloadManageActivity;
import com.zalratec.app.ui.pay.VipActivity;
import com.zalratec.app.ui.pay.WalletActivity;
import com.zh.base.dialog.ClearCacheDialog;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.DialogView;
import com.zh.base.thread.DeviceUtils;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.TextUtil;
import com.zh.base.thread.listener.ClickListener;

import java.util.List;

/**
 * Adapter for the user profile list: one row per MessageItem, whose type (0 to 4) picks the layout
 * and whose id string picks what a tap does. The list is held by reference and never copied,
 * so a change to it needs a notify call before the RecyclerView sees it.
 */
public class UserMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row order follows this list: the same index is read by getItemViewType, onBindViewHolder and
     * getItemCount, so the list must not change size between a notify call and the next layout
     * pass.
     */
    private List<MessageItem> items;
    /**
     * Used to show toasts, resolve colors, strings and drawables, start screens and attach the
     * clear-cache dialog; layouts are inflated from the parent's context instead.
     */
    private Context context;

    public UserMessageAdapter(Context context, List<MessageItem> items) {
        this.context = context;
        this.items = items;

    }

    /**
     * Inflates with attachToRoot false, because RecyclerView adds the item view itself. Since
     * getItemViewType only returns 0 to 4, one branch always runs and the holder is never left
     * null. The tags set on the type 2 and type 4 views are not read anywhere in this class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_message_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_message, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_message_deliver, parent, false);
            view.setTag(2);
            holder = new DeliverViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_bind_phone, parent, false);
            holder = new BindPhoneViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_coins, parent, false);
            view.setTag(4);
            holder = new CoinsViewHolder(view);
        }
        return holder;
    }


    /**
     * The four instanceof checks are separate ifs, and each holder class matches only its own. A
     * DeliverViewHolder matches none of them, so a type-2 row keeps its inflated layout unchanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listeners below can capture it; each bind replaces the listeners, so
        // a recycled row routes taps with the id of the item it now shows.
        final MessageItem item = items.get(position);
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).iconView.setImageResource(item.getIcon());
            ((ItemViewHolder) holder).summaryView.setText(item.getTitle());
            ((ItemViewHolder) holder).root.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    handleAction(item.getId());
                }
            });
            // Both visibilities are set in every branch because holders are recycled: without
            // this, an arrow hidden for an "account" row would stay hidden when the same view is
            // later bound to a plain row.
            switch (item.getId()) {
                case "account":
                    ((ItemViewHolder) holder).descView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).arrowView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).descView.setText(R.string.user_message_recharge);
                    break;
                case "member":
                    ((ItemViewHolder) holder).descView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).arrowView.setVisibility(View.GONE);
                    // The label is chosen from VIP status at bind time; after that status changes,
                    // the row keeps the old text until it is bound again.
                    if (UserManager.getInstance().isVip()) {
                        ((ItemViewHolder) holder).descView.setText(R.string.user_message_renewfee);
                    } else {
                        ((ItemViewHolder) holder).descView.setText(R.string.user_message_open);
                    }
                    break;
                default:
                    ((ItemViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).descView.setVisibility(View.GONE);
                    break;
            }
        }
        // Only the root gets a listener; the row has no text bound here, so its content comes
        // entirely from the layout.
        if (holder instanceof BindPhoneViewHolder) {
            ((BindPhoneViewHolder) holder).root.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    handleAction(item.getId());
                }
            });
        }
        // The three figures come from UserManager on every bind: the sign-in count fills the
        // voucher tile, recharge coins fill the currency tile, and today's coins fill the sign-in
        // tile only when today's check-in is not yet done.
        if (holder instanceof CoinsViewHolder) {
            ((CoinsViewHolder) holder).tokenVoucherView.setText(String.valueOf(UserManager.getInstance().getSignInCount()));
            ((CoinsViewHolder) holder).readingCurrencyView.setText(String.valueOf(UserManager.getInstance().getRechargeCoins()));
            // Already checked in: the red dot is hidden, the sign-in figure is blanked and greyed,
            // and the action label changes. Otherwise the dot shows with today's coin amount in
            // the highlight color.
            if (UserManager.getInstance().isCheckedInToday()) {
                ((CoinsViewHolder) holder).signInView.setText("");
                ((CoinsViewHolder) holder).signInView.setTextColor(ContextCompat.getColor(context, R.color
                        .user_message_sign_in_no));
                ((CoinsViewHolder) holder).redDot.setVisibility(View.GONE);
                ((CoinsViewHolder) holder).signGoView.setText(context.getString(R.string.user_message_qiandao));

            } else {
                ((CoinsViewHolder) holder).redDot.setVisibility(View.VISIBLE);
                ((CoinsViewHolder) holder).signInView.setText(String.valueOf(UserManager.getInstance().getTodayCoins()));
                ((CoinsViewHolder) holder).signInView.setTextColor(ContextCompat.getColor(context, R.color.user_message_sign_in));
                ((CoinsViewHolder) holder).signGoView.setText(context.getString(R.string.user_message_weiqiandao));

            }
            ((CoinsViewHolder) holder).readingCurrencyLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Without a network the wallet screen is not started; the user sees a toast
                    // and nothing else happens.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, WalletActivity.class);
                    ActivityLauncher.start(context, intent);
                }
            });
            ((CoinsViewHolder) holder).signInLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Unlike the other two tiles, this one has no network check. When the user has
                    // not yet checked in, it claims the daily reward through RewardManager instead
                    // of opening a screen; the tile itself keeps its old values until the row is
                    // bound again.
                    if (UserManager.getInstance().isCheckedInToday()) {
                        Intent intent = new Intent(context, CheckInActivity.class);
                        ActivityLauncher.start(context, intent);
                    } else {
                        RewardManager.claimDailyReward(context);
                    }

                }
            });
            ((CoinsViewHolder) holder).tokenVoucherLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Opens the same check-in screen as a signed-in tap on the sign-in tile, but
                    // only when a network is available.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, CheckInActivity.class);
                    ActivityLauncher.start(context, intent);
                }
            });
        }
        // The name shown is the nickname, or the user name when the nickname is null or empty; for
        // example, an empty nickname with user name "reader01" shows "reader01".
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).nickNameView.setText(TextUtil.isEmptyOrNull(UserManager.getInstance().getNickName()) ? UserManager.getInstance().getUserName() : UserManager.getInstance().getNickName());
            ((HeaderViewHolder) holder).settingView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    ActivityLauncher.start(context, new Intent(context, SettingActivity.class));
                }
            });
            // The avatar is loaded from the user's image URL into the header icon on every bind.
            ImageLoader.loadDefault(((HeaderViewHolder) holder).iconView, UserManager.getInstance().getUserImgUrl());
            ((HeaderViewHolder) holder).root.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Header taps go through handleAction, so the header item's id must be
                    // "header" to open the user info screen with its network check.
                    handleAction(item.getId());
                }
            });
            // Only two exact gender values pick an icon: one shows the boy drawable, the other the
            // girl drawable, and any other value hides the icon.
            if (UserManager.getInstance().getUserType().equals("男")) {
                ((HeaderViewHolder) holder).sexView.setImageResource(R.drawable.ic_boy);
            } else if (UserManager.getInstance().getUserType().equals("女")) {
                ((HeaderViewHolder) holder).sexView.setImageResource(R.drawable.btn_girl);
            } else {
                ((HeaderViewHolder) holder).sexView.setVisibility(View.GONE);
            }
            // Both branches set a drawable to the right of the nickname with 4 px padding; only
            // the drawable and the visibility of the separate VIP icon differ between VIP and
            // non-VIP users.
            if (UserManager.getInstance().isVip()) {
                ((HeaderViewHolder) holder).vipIconView.setVisibility(View.VISIBLE);
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_vip);
                ((HeaderViewHolder) holder).nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                ((HeaderViewHolder) holder).nickNameView.setCompoundDrawablePadding(4);

            } else {
                ((HeaderViewHolder) holder).vipIconView.setVisibility(View.INVISIBLE);
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_vip0);
                ((HeaderViewHolder) holder).nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                ((HeaderViewHolder) holder).nickNameView.setCompoundDrawablePadding(4);


            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so an empty list gives no rows and no bind calls.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 0, so a type outside 0 to 4 falls back to the header layout; for example, type
        // 7 gives view type 0 and is bound as a header.
        int type = 0;
        switch (items.get(position).getType()) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
        }
        return type;
    }


    /**
     * Caches the header's child views so they are looked up once per holder and not on every bind.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public ImageView arrowView;
        public TextView nickNameView;
        public ImageView iconView;
        public ImageView sexView;
        public ImageView settingView;
        public ImageView vipIconView;

        /**
         * Each lookup uses an id from the header layout; a missing id would leave the field null
         * and fail later, when onBindViewHolder uses it.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView.findViewById(R.id.root);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow_iv);
            nickNameView = (TextView) itemView.findViewById(R.id.nick_name_tv);
            iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            sexView = (ImageView) itemView.findViewById(R.id.sex_iv);
            settingView = (ImageView) itemView.findViewById(R.id.setting_iv);
            vipIconView = (ImageView) itemView.findViewById(R.id.icon_vip_iv);
        }
    }

    /**
     * Used for type-1 rows: an icon, a title, and either an arrow or a short description on the
     * right, chosen per item id in onBindViewHolder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public ImageView iconView;
        public TextView summaryView;
        public ImageView arrowView;
        public TextView descView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView.findViewById(R.id.root);
            iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            summaryView = (TextView) itemView.findViewById(R.id.summary_tv);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow_iv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
        }
    }

    /**
     * Holds the type-2 layout; the deliver view is looked up here, but onBindViewHolder writes
     * nothing to it.
     */
    private class DeliverViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout deliverLayout;

        public DeliverViewHolder(View itemView) {
            super(itemView);
            deliverLayout = (LinearLayout) itemView.findViewById(R.id.deliver);
        }
    }

    /**
     * Type-3 row: the root is the only view used, and its tap goes to handleAction with the item's
     * id.
     */
    private class BindPhoneViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;

        public BindPhoneViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
        }
    }

    /**
     * Type-4 row: three tappable tiles (voucher, currency, sign-in), each with its own text; the
     * sign-in tile also has a red dot and an action label.
     */
    private class CoinsViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout tokenVoucherLayout;
        public RelativeLayout readingCurrencyLayout;
        public RelativeLayout signInLayout;
        public TextView tokenVoucherView;
        public TextView readingCurrencyView;
        public TextView signInView;
        public ImageView redDot;
        public TextView signGoView;

        public CoinsViewHolder(View itemView) {
            super(itemView);
            tokenVoucherLayout = (RelativeLayout) itemView.findViewById(R.id.token_voucher_rl);
            readingCurrencyLayout = (RelativeLayout) itemView.findViewById(R.id.reading_currency_rl);
            signInLayout = (RelativeLayout) itemView.findViewById(R.id.sign_in_rl);
            tokenVoucherView = (TextView) itemView.findViewById(R.id.token_voucher_tv);
            readingCurrencyView = (TextView) itemView.findViewById(R.id.reading_currency_tv);
            signInView = (TextView) itemView.findViewById(R.id.sign_in_tv);
            redDot = (ImageView) itemView.findViewById(R.id.red_dot);
            signGoView = (TextView) itemView.findViewById(R.id.sign_go_tv);
        }
    }

    /**
     * Maps an item id to its action. Most cases first check the network and return after a toast,
     * so nothing is tracked or started offline; history, clean, setting and download skip that
     * check. An id with no case does nothing.
     */
    private void handleAction(String action) {
        switch (action) {
            case "history":
                ActivityLauncher.start(context, new Intent(context, ReadHistoryActivity.class));
                Analytics.getInstance().trackUserMessageClick("阅读历史");
                break;

            // Unlike the other cases, this one starts the screen first and then records the click
            // event.
            case "header":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, UserInfoActivity.class);
                ActivityLauncher.start(context, intent);

                Analytics.getInstance().trackUserMessageClick("个人中心");
                break;

            case "bindphone":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Analytics.getInstance().trackUserMessageClick("绑定手机");
                ActivityLauncher.start(context, new Intent(context, BindPhoneActivity.class));
                break;

            case "feedback":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Analytics.getInstance().trackUserMessageClick("用户反馈");
                Intent intent1 = new Intent(context, FeedbackActivity.class);
                // Tells the feedback screen which entry point opened it; this adapter always
                // passes "setting".
                intent1.putExtra("from_activity", "setting");
                ActivityLauncher.start(context, intent1);
                break;

            case "rate":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Analytics.getInstance().trackUserMessageClick("五星好评");
                DeviceUtils.openAppMarket(context);
                break;

            // The click is tracked as soon as the dialog is requested, before the user confirms or
            // cancels.
            case "clean":
                Analytics.getInstance().trackUserMessageClick("清除缓存");
                // The dialog comes from DialogFactory and is cast to ClearCacheDialog; it is
                // attached to the context, given its callback, and only then shown.
                ClearCacheDialog dialog = (ClearCacheDialog) DialogFactory.create(12);
                dialog.attach(context);
                dialog.getDialogView()
                        .setCallback(new DialogView.DialogCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.toast_setting_clean_start_cache),
                                        Toast.LENGTH_SHORT).show();
                                CacheCleaner.clearCache();
                            }
                        });
                dialog.show();
                break;
            // Leads to the same screen as the header's settings icon, but unlike that icon it also
            // records a click event.
            case "setting":
                Analytics.getInstance().trackUserMessageClick("更多设置");
                ActivityLauncher.start(context, new Intent(context, SettingActivity.class));
                break;
            // Both "account" and "member" rows show a description instead of an arrow. Their taps
            // need a network and lead to payment screens: the wallet here, the VIP screen in the
            // next case.
            case "account":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Analytics.getInstance().trackUserMessageClick("我的钱包");
                ActivityLauncher.start(context, new Intent(context, WalletActivity.class));
                break;
            case "member":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Analytics.getInstance().trackUserMessageClick("我的会员");
                ActivityLauncher.start(context, new Intent(context, VipActivity.class));
                break;
            // The two history cases below follow the same pattern: network check, click event,
            // then the records screen.
            case "consume_history":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Analytics.getInstance().trackUserMessageClick("消费记录");
                ActivityLauncher.start(context, new Intent(context, ExpensesRecordActivity.class));
                break;
            case "recharge_history":
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Analytics.getInstance().trackUserMessageClick("充值记录");
                ActivityLauncher.start(context, new Intent(context, HistoryRechargeActivity.class));
                break;
            // No network check here, so the download management screen opens offline too.
            case "download":
                Analytics.getInstance().trackUserMessageClick("批量缓存");
                ActivityLauncher.start(context, new Intent(context, DownloadManageActivity.class));
                break;

        }
    }

}
