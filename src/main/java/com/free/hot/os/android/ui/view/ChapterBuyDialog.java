/*
 * Shows a bottom-anchored dialog for buying chapters of a book: it shows the price, the coin
 * balances and the purchase choices, then either sends a pay request or opens recharge. show()
 * calls super.show() and then setupView, which inflates the layout, wires listeners and runs
 * loadData; loadData copies buyInfo and payInfo into fields, then builds the option grid and
 * prices it. Choosing an option sets selectedChapters and recalculates prices through calcPrices.
 * The pay button runs payOrRecharge, which sends a PayRequest through PaymentSender or launches
 * RechargeActivity. In the recharge case it registers a receiver, so a later book-recharge
 * broadcast retries the purchase without the balance check.
 */
package com.free.hot.os.android.ui.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.listener.DlgDismissListener;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookPromotion;
import com.free.hot.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.free.hot.os.android.net.charge.BookBuyInfo;
import com.free.hot.os.android.net.payment.PaymentSender;
import com.free.hot.os.android.net.download.PayRequest;
import com.free.hot.os.android.ui.activity.ApplyMemberActivity;
import com.free.hot.os.android.ui.activity.RechargeActivity;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.StringUtils;

import java.util.ArrayList;

/**
 * Serves as its own dismiss, click and grid-item listener, so all button, grid and dismiss events
 * arrive at the methods below.
 */
public class ChapterBuyDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fallback free flag and date taken from buyInfo; updatePayType reads them only when payInfo
     * is null, otherwise payInfo.freeflag and payInfo.freedate win.
     */
    public int freeFlag;
    public String expireDate;
    /**
     * Set to 1, 2 or 3 by updatePayType together with expireDate, then copied into every
     * PayRequest built here.
     */
    public int payType;
    public String freeDate;
    /**
     * One entry of Integer.MAX_VALUE that every reader clamps to remainingChapters, so the single
     * option means all remaining chapters.
     */
    final int optionChapters[] = new int[]{Integer.MAX_VALUE};
    private Context context;
    private LayoutInflater inflater;

    private View contentView;
    private ImageView closeButton;
    private TextView titleView;
    private GridViewForScrollView gridView;
    private TextView priceView, discountView, downTipsView, rechargeCoinView, rewardCoinView;
    private CheckBox autoPayCheck;
    private Button applyMemberButton, payButton;
    private TextView memberTipsView;
    private FrameLayout nightView;
    private OptionAdapter gridAdapter;

    private String bookName = "";
    private ArrayList<BuyOption> options = new ArrayList<BuyOption>();
    private boolean shown;
    private DlgDismissListener dismissListener;
    /**
     * Set by the member and close buttons but not by pay, and reported to the dismiss listener.
     */
    private boolean actionTaken;
    private NBSChapterBatchPayInfo payInfo;
    private BookBuyInfo buyInfo;

    private NBSBookPromotion promotion = null;
    private BroadcastReceiver payReceiver;
    /**
     * Static so the static sender and every dialog instance share it; volatile because the
     * recharge thread in payOrRecharge writes it while broadcasts read it on the main thread.
     */
    private static volatile boolean bookRechargePending;
    /**
     * Chapter count for the next pay request; stays MAX_VALUE until resetSelectedChapters copies
     * remainingChapters.
     */
    private int selectedChapters = Integer.MAX_VALUE;

    //变量
    private int remainingChapters = Integer.MAX_VALUE;
    /**
     * Subtracted from the total to get remainingChapters, and passed to getKilocharMoney for
     * priced-by-length books.
     */
    private int boughtChapters;
    private boolean isWholeBook;
    private boolean isMember;
    /**
     * True when the buyInfo flag is 0, not 1.
     */
    private boolean isVipPurchasable;
    private boolean hasVipPrivilege;
    private String bookFormat = "";
    /**
     * Values above 1 show the cache reminder row; 2 and 3 also choose its title text.
     */
    private int buyType;
    //缓存相关
    private TextView cacheTextView;
    private LinearLayout cacheRemindLayout;

    public ChapterBuyDialog(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    public ChapterBuyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setDismissListener(DlgDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Must be called before show(): setupChoiceList reads buyInfo without a null check, and a null
     * payInfo hides the balances and makes every price 0.
     */
    public void setPayInfo(NBSChapterBatchPayInfo pi, BookBuyInfo buyInfo) {
        payInfo = pi;
        this.buyInfo = buyInfo;
    }

    /**
     * Runs on every show after super.show(); contentView is inflated once and reused, but view
     * lookups, listeners and loadData repeat each time.
     */
    private void setupView() {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dlg_recharge_chapterbuy, null);
        }
        // Full width, content height, pinned to the bottom with a slide animation; the empty
        // BitmapDrawable replaces the theme's window background.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);

        View headNew = contentView.findViewById(R.id.head_new);
        titleView = (TextView) headNew.findViewById(R.id.tv_title);
        gridView = (GridViewForScrollView) headNew.findViewById(R.id.gv_list);
        closeButton = (ImageView) contentView.findViewById(R.id.close);
        priceView = (TextView) contentView.findViewById(R.id.dingyue);
        discountView = (TextView) contentView.findViewById(R.id.discount_label);
        downTipsView = (TextView) contentView.findViewById(R.id.down_tips);
        rechargeCoinView = (TextView) contentView.findViewById(R.id.chongzhi_coin);
        rewardCoinView = (TextView) contentView.findViewById(R.id.jiangli_coin);
        autoPayCheck = (CheckBox) contentView.findViewById(R.id.auto_pay_check);
        applyMemberButton = (Button) contentView.findViewById(R.id.apply_member);
        payButton = (Button) contentView.findViewById(R.id.pay_recharge);
        memberTipsView = (TextView) contentView.findViewById(R.id.member_tips);
        //缓存相关
        cacheTextView = (TextView) contentView.findViewById(R.id.tv_cacheText);
        cacheRemindLayout = (LinearLayout) contentView.findViewById(R.id.ll_cacheRemid);
        //夜间模式
        nightView = (FrameLayout) contentView.findViewById(R.id.night_view);

        closeButton.setOnClickListener(this);
        applyMemberButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        this.setOnDismissListener(this);

        //数据加载
        loadData();
        // 夜间模式
        showNightView();
        // Must run after loadData, because it needs remainingChapters and buyInfo.
        setupChoiceList(contentView);
    }

    /**
     * One row of the choice list: the text shown and the chapter count paid for when it is tapped.
     */
    private class ChoiceItem {
        String label;
        int count;

        public ChoiceItem(String label, int count) {
            this.label = label;
            this.count = count;
        }
    }

    /**
     * Inflates a fresh row for every position; getItem and getItemId return fixed values, and the
     * click handler reads the captured items list instead.
     */
    private class ChoiceAdapter extends BaseAdapter {
        ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();

        public ChoiceAdapter(ArrayList<ChoiceItem> items) {
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dlg_recharge_chapterbuy_item, null);
            TextView tv = (TextView) view.findViewById(R.id.drc_item_tv);
            tv.setText(items.get(position).label);
            return view;
        }
    }

    private void setupChoiceList(View c) {
        int count;

        // optionChapters[0] is MAX_VALUE, so count becomes remainingChapters. For example, 120
        // remaining gives three rows (50, 120 and the book total), and 30 remaining gives two
        // rows.
        if (optionChapters[0] > remainingChapters) {
            count = remainingChapters;
        } else {
            count = optionChapters[0];
        }

        final ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();
        if (count >= 50) {
            items.add(new ChoiceItem("后面50章", 50));
        }
        items.add(new ChoiceItem("后面全部", count));
        items.add(new ChoiceItem("整本缓存" + buyInfo.getTotalChapters(), buyInfo.getTotalChapters()));

        ListView lv = (ListView) c.findViewById(R.id.drc_lv);
        lv.setAdapter(new ChoiceAdapter(items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = items.get(position).count;
                // A count of 0 or less, such as when nothing remains, is ignored, so no request
                // goes out.
                if (count > 0) {
                    payChapters(count);
                }
            }
        });
    }

    /**
     * Fills the request from chapters, the auto-pay checkbox, payType and expireDate, sets e to 0
     * and c to "amt", and sends it without any price or balance check before closing.
     */
    private void payChapters(int chapters) {
        PayRequest request = new PayRequest();
        request.f = chapters;
        request.g = autoPayCheck.isChecked();
        request.h = payType;
        request.i = expireDate;
        request.e = 0;
        request.c = "amt";

        PaymentSender.send(context, true, request);
        dismiss();
    }

    /**
     * Order matters: promotion must be bound before bindBuyInfo calls hasVipPrivilegeCheck.
     * bindBuyInfo must set remainingChapters and bookFormat before the options are built. isMember
     * and freeFlag must be set before updatePayType.
     */
    private void loadData() {
        bindPromotion();
        bindBuyInfo();
        resetSelectedChapters();
        updatePayType();
    }

    /**
     * Free books (flag 1) get type 3 with the free date. Members, and users with no VIP days, get
     * type 1 with a far-future date. Only a non-member with VIP days on a non-free book gets type
     * 2 with the member expiry.
     */
    public void updatePayType() {
        try {
            int flage = AppSettings.getInstance().getUserInfo().vipday;
            // Example: isMember false, vipday 10 and freeflag 0 make every test false, so the else
            // branch picks type 2.
            if (isMember || flage <= 0 || (payInfo != null ? payInfo.freeflag == 1 : freeFlag == 1)) {
                if ((payInfo != null ? payInfo.freeflag != 1 : freeFlag != 1)) {
                    payType = 1;
                    expireDate = "3000-01-01";
                } else {
                    payType = 3;
                    expireDate = payInfo != null ? payInfo.freedate : freeDate;
                }
            } else {
                payType = 2;
                expireDate = AppSettings.getInstance().getUserInfo().memberUnuselessTime;
            }
        } catch (Exception e) {
            // Any exception while reading user info falls back to the type 1 defaults.
            payType = 1;
            expireDate = "3000-01-01";
        }
    }

    /**
     * Any other buyType leaves the cache text as the layout set it.
     */
    private void showCacheTitle() {
        if (buyType == 2) {
            String memberText = context.getResources().getString(R.string.cache_title_vip);
            cacheTextView.setText(memberText);
        }
        if (buyType == 3) {
            String timeText = context.getResources().getString(R.string.cache_title_free);
            cacheTextView.setText(timeText);
        }
    }

    private void resetSelectedChapters() {
        // The comparison always holds for an int, so selectedChapters becomes remainingChapters.
        selectedChapters = remainingChapters <= Integer.MAX_VALUE ? remainingChapters : Integer.MAX_VALUE;
        setupOptionsByFormat();
    }

    private void setupOptionsByFormat() {
        // Fixed-layout formats (epub, epub2, kea, keb, cbz) skip the grid and only show a price.
        // Other formats build the grid, and buildOptions' selectOption(0) prices it. bookFormat
        // defaults to "", so equalsIgnoreCase is never called on null.
        if (bookFormat.equalsIgnoreCase("epub") || bookFormat.equalsIgnoreCase("kea")
                || bookFormat.equalsIgnoreCase("keb") || bookFormat.equalsIgnoreCase("cbz")
                || bookFormat.equalsIgnoreCase("epub2")) {
            refreshPrices();
        } else {
            buildOptions();
        }
    }

    /**
     * With a null buyInfo the fields keep their defaults, including remainingChapters at
     * MAX_VALUE, and only the view toggles below run.
     */
    private void bindBuyInfo() {
        if (buyInfo != null) {
            bookName = buyInfo.getBookName();
            freeFlag = buyInfo.getFreeFlag();
            freeDate = buyInfo.getFreeDate();
            buyType = buyInfo.getBuyType();
            boughtChapters = buyInfo.getBoughtChapters();
            // For example, 300 total with 20 bought leaves 280.
            remainingChapters = buyInfo.getTotalChapters() - boughtChapters;
            bookFormat = buyInfo.getBookFormat() != null ? buyInfo.getBookFormat() : "";
            isWholeBook = buyInfo.isWholeBook();
            isMember = buyInfo.getMemberFlag() == 1 ? true : false;
            isVipPurchasable = buyInfo.getVipPurchasableFlag() == 0 ? true : false;
            hasVipPrivilege = buyInfo.hasVipPrivilege();
        }
        //payInfo
        if (payInfo == null) {
            rechargeCoinView.setVisibility(View.GONE);
            rewardCoinView.setVisibility(View.GONE);
        } else {
            rechargeCoinView.setVisibility(View.VISIBLE);
            rewardCoinView.setVisibility(View.VISIBLE);
            rechargeCoinView.setText("充值书币余额：" + StringUtils.formatThousands(payInfo.cashBalance) + "书币");
            rewardCoinView.setText("奖励书币余额：" + StringUtils.formatThousands(payInfo.couponBalance) + "书币");
            //不能用奖励币
            if (payInfo.iamtpay == 1) {
                rewardCoinView.setText(context.getString(R.string.recharge_wholebuy_jiangli_no));
                rewardCoinView.setTextColor(context.getResources().getColor(R.color.text_color_3));
            }
        }
        //Member
        if (hasVipPrivilegeCheck()) {
            applyMemberButton.setVisibility(View.GONE);
            memberTipsView.setVisibility(View.GONE);
        } else if (!isMember && isVipPurchasable) {
            memberTipsView.setText(context.getString(R.string.member_buy_tips));
        }
        //缓存相关
        if (buyType > 1) {
            cacheRemindLayout.setVisibility(View.VISIBLE);
            showCacheTitle();
        } else {
            cacheRemindLayout.setVisibility(View.GONE);
        }

        // A whole-book purchase hides the chapter grid and auto-pay; a chapter purchase hides the
        // download tips instead.
        if (isWholeBook) {
            gridView.setVisibility(View.GONE);
            autoPayCheck.setVisibility(View.GONE);
            String str = "<font color='#333333'>您将购买</font>" + "<font color='#3a627e'>《"
                    + bookName + "》</font>";
            titleView.setText(Html.fromHtml(str));
        } else {
            // Without cancelable, neither the back key nor the outside touch set earlier closes
            // the dialog; only the buttons or a payment close it.
            setCancelable(false);
            String str = "<font color='#333333'>您将从 </font>" + "<font color='#3a627e'>" + bookName
                    + "</font><font color='#333333'> 开始购买</font>";
            titleView.setText(Html.fromHtml(str));
            downTipsView.setVisibility(View.GONE);
        }

    }

    private void bindPromotion() {
        // The null test is on payInfo.promotion, but the stored value is getVipCard(); any
        // non-null result turns on VIP pricing through hasVipPrivilegeCheck.
        if (payInfo != null && payInfo.promotion != null) {
            promotion = payInfo.getVipCard();
        }
    }

    /**
     * Makes one BuyOption per optionChapters entry. Entries at or past calcOptionCount get the
     * placeholder label that selectOption refuses and the adapter greys out. Options are appended
     * to the list, the adapter is installed, and the first option is selected, which also prices
     * it.
     */
    private void buildOptions() {
        int resign = calcOptionCount(optionChapters);
        BuyOption option;
        int count = optionChapters.length;
        for (int i = 0; i < count; i++) {
            option = new BuyOption();
            if (i < resign) {
                int chapter;
                if (optionChapters[i] > remainingChapters) {
                    chapter = remainingChapters;
                } else {
                    chapter = optionChapters[i];
                }

                // One chapter gets the single-chapter label, and larger counts embed the number
                // (280 gives a label containing 280); afterBuyFlag 3 switches both to the
                // alternative wording.
                if (chapter == 1) {
                    option.label = "单章购买";
                    // 购买后1章命名
                    if (buyInfo != null) {
                        if (3 == buyInfo.getAfterBuyFlag()) {
                            option.label = "购买后1章";
                        }
                    }
                } else {
                    option.label = "购买" + chapter + "章";
                    if (buyInfo != null) {
                        if (3 == buyInfo.getAfterBuyFlag()) {
                            option.label = "购买后" + chapter + "章";
                        }
                    }
                }
            } else {
                option.label = "不支持该选项";
            }


            options.add(option);
        }

        gridAdapter = new OptionAdapter();
        gridView.setAdapter(gridAdapter);

        selectOption(0);
    }

    /**
     * Example: 450 remaining gives 450/8*4 = 224, plus 2 because 450 % 8 = 2, so 226; 150
     * remaining gives 4. With the one-entry optionChapters the final cap makes the result 1 for
     * every input.
     */
    private int calcOptionCount(int[] optionChapters) {
        int count = 1;
        if (remainingChapters / 200 >= 1) {
            count = remainingChapters / 8 * 4;
            if (remainingChapters % 8 > 100) {
                count += 4;
            } else {
                if (remainingChapters % 8 > 30) {
                    count += 3;
                } else {
                    count += 2;
                }
            }
        } else {
            if (remainingChapters > 100) {
                count = 4;
            } else if (remainingChapters > 30) {
                count = 3;
            } else if (remainingChapters > 1) {
                count = 2;
            }
        }

        return count > optionChapters.length ? optionChapters.length : count;
    }

    /**
     * super.show() runs before setupView, so setContentView and the view lookups happen on a
     * showing dialog; the global dialog-showing flag set here is cleared in onDismiss.
     */
    @Override
    public void show() {
        if (!shown) {
            shown = true;
        }
        AppSettings.getInstance().setDialogShowing(true);
        super.show();
        setupView();
    }

    private void registerPayReceiver(String action) {
        // Drops any earlier receiver first; failures such as the one thrown for an
        // already-unregistered receiver are swallowed.
        if (payReceiver != null)
            try {
                context.unregisterReceiver(payReceiver);
                payReceiver = null;
            } catch (Exception e) {
            } catch (Error e) {
            }
        payReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // A book-recharge broadcast is acted on only if sendBookRechargeBroadcast set
                    // the pending flag since registration, and the flag is cleared so it fires
                    // once.
                    if ("ChargingActivity.paybook.recharge".equals(action)) {
                        if (!bookRechargePending) {
                            return;
                        }
                        bookRechargePending = false;
                    }
                    // The close broadcast detaches this receiver without paying.
                    if ("ChargingActivity.payvip.xclose".equals(action)) {
                        ChapterBuyDialog.this.context.unregisterReceiver(payReceiver);
                        payReceiver = null;
                        return;
                    }
                    if (payReceiver != null) {
                        // Either recharge action unregisters the receiver, making the retry
                        // one-shot.
                        if ("ChargingActivity.payvip.recharge".equals(action) ||
                                "ChargingActivity.paybook.recharge".equals(action)) {
                            ChapterBuyDialog.this.context.unregisterReceiver(payReceiver);
                            payReceiver = null;
                        }
                    }
                    if ("ChargingActivity.paybook.recharge".equals(action)) {
                        // Retries with checkMoney false, so the request is sent even if the
                        // balance still looks short.
                        payOrRecharge(false);
                    } else if ("ChargingActivity.payvip.recharge".equals(action)) {
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        filter.addAction("ChargingActivity.payvip.xclose");
        // Cleared before registering, so only a book-recharge broadcast sent after this point
        // triggers the retry.
        bookRechargePending = false;
        context.registerReceiver(payReceiver, filter);
    }

    /**
     * Sets the shared pending flag and then broadcasts within this package; the order lets the
     * receiver see the flag set.
     */
    public static void sendBookRechargeBroadcast(Context context) {
        bookRechargePending = true;
        Intent intent = new Intent("ChargingActivity.paybook.recharge");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendVipRechargeBroadcast(Context context) {
        Intent intent = new Intent("ChargingActivity.payvip.recharge");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Reaches any dialog's receiver still registered in this package and makes it unregister
     * through its close branch.
     */
    private void sendCloseBroadcast(Context context) {
        Intent intent = new Intent("ChargingActivity.payvip.xclose");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * calcPrices puts the VIP price at index 1 and the regular price at index 2.
     */
    private int getCurrentPrice() {
        int[] prices = calcPrices(payInfo);
        return hasVipPrivilegeCheck() ? prices[1] : prices[2];
    }

    /**
     * checkMoney is true from the pay button and false from the post-recharge retry.
     */
    private void payOrRecharge(boolean checkMoney) {
        NBSBookPromotion monthlyFreeCard = null;

        //购买参数填充
        PayRequest request = new PayRequest();
        request.f = selectedChapters;
        request.g = autoPayCheck.isChecked();
        request.h = payType;
        request.i = expireDate;

        // Non-fixed formats with no payInfo and at least one chapter send with e set to 0 and no
        // balance check; with payInfo null in a fixed format nothing is sent.
        if (!bookFormat.equalsIgnoreCase("epub") && !bookFormat.equalsIgnoreCase("epub2")
                && !bookFormat.equalsIgnoreCase("kea") && !bookFormat.equalsIgnoreCase("keb")
                && !bookFormat.equalsIgnoreCase("cbz") && payInfo == null && selectedChapters >= 1) {
            request.e = 0;
            request.c = "amt";

            PaymentSender.send(context, true, request);
            dismiss();
        } else if (payInfo != null) {
            int price = getCurrentPrice();
            // Example: cash 100, coupon 50, price 120. With iamtpay 0 the usable money is 150, so
            // the purchase goes through; with iamtpay 1 it is 100, so the user goes to recharge.
            int currentMoney = payInfo.cashBalance + payInfo.couponBalance;
            //判断是否不能用奖励购买
            if (payInfo.iamtpay == 1) {
                currentMoney = payInfo.cashBalance;
            }
            if (checkMoney && currentMoney < price) {
                // Runs off the main thread so the 500 ms wait lets the close broadcast detach any
                // old receiver before the new one is registered.
                new Thread() {
                    public void run() {
                        sendCloseBroadcast(context);
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                        registerPayReceiver("ChargingActivity.paybook.recharge");
                    }
                }.start();
                // Opens recharge with the usable balance and the price; onClick then dismisses
                // this dialog.
                RechargeActivity.launch(context, currentMoney, null,
                        price);
            } else {
                if (promotion != null) {
                    monthlyFreeCard = promotion;
                }
                // Here e carries the computed price, and a promotion adds its pmid and upmid as
                // strings.
                request.e = price;
                request.c = "amt";

                if (monthlyFreeCard != null) {
                    request.b = Integer.toString(monthlyFreeCard.pmid);
                    request.d = Integer.toString(monthlyFreeCard.upmid);
                }

                PaymentSender.send(context, true, request);
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppSettings.getInstance().setDialogShowing(false);
        if (dismissListener != null) {
            dismissListener.onDlgDismiss(actionTaken);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.apply_member) {
            Intent intent = new Intent(context, ApplyMemberActivity.class);
            context.startActivity(intent);
            actionTaken = true;
        } else if (id == R.id.close) {
            actionTaken = true;
        } else if (id == R.id.pay_recharge) {
            payOrRecharge(true);
        }

        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectOption(position);
    }

    /**
     * The placeholder label is rejected before any state changes. Otherwise only the tapped option
     * gets selected "1", the grid redraws, selectedChapters is clamped, and prices are
     * recalculated.
     */
    private void selectOption(int position) {
        int size = options.size();
        if (options.get(position).label.equalsIgnoreCase("不支持该选项")) {
            return;
        }
        for (int i = 0; i < size; i++) {
            options.get(i).selected = i == position ? "1" : "0";
        }

        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        if (position >= 0 && position < optionChapters.length) {
            // For example, MAX_VALUE against 280 remaining gives 280.
            selectedChapters = optionChapters[position] > remainingChapters ? remainingChapters : optionChapters[position];
        }

        refreshPrices();
    }

    /**
     * Returns five ints where index 1 is the VIP price and index 2 the regular price. With no
     * payInfo both are 0 and index 0 holds selectedChapters.
     */
    private int[] calcPrices(NBSChapterBatchPayInfo payInfo) {
        int[] result = new int[5];
        if (payInfo == null) {
            result[0] = selectedChapters;
            result[1] = 0;
            result[2] = 0;
            result[3] = 0;
        } else {
            if ("book".equalsIgnoreCase(payInfo.bookType)
                    && (!bookFormat.equalsIgnoreCase("epub") && !bookFormat.equalsIgnoreCase("epub2")
                    && !bookFormat.equalsIgnoreCase("kea") && !bookFormat.equalsIgnoreCase("keb")
                    && !bookFormat.equalsIgnoreCase("cbz"))) {
                // Whole-book pricing for a "book" type in a non-fixed format depends on the
                // selected and remaining chapters.
                result = payInfo.getWholeBookMoney(selectedChapters, remainingChapters);
            } else if ("book".equalsIgnoreCase(payInfo.bookType)
                    && (bookFormat.equalsIgnoreCase("epub") || bookFormat.equalsIgnoreCase("epub2")
                    || bookFormat.equalsIgnoreCase("cbz") || bookFormat.equalsIgnoreCase("keb") || bookFormat
                    .equalsIgnoreCase("kea"))) {
                // Fixed-layout formats of a "book" type get a single whole-book price with no
                // chapter input.
                result = payInfo.getEpubWholeBookMoney();
            } else {
                // Other book types fill the preallocated result in place, using the bought and
                // selected chapters.
                payInfo.getKilocharMoney(boughtChapters, selectedChapters, result);
            }
        }
        return result;
    }

    private void refreshPrices() {
        int[] result = calcPrices(payInfo);
        updatePrices(result);
    }

    /**
     * Shows the regular price, or for VIP the VIP price. When the two differ it shows the old
     * price struck through followed by the VIP price in red, then labels the pay button.
     */
    private void updatePrices(int[] result) {
        priceView.setText(hasVipPrivilegeCheck() == false ? result[2] + "书币" : result[1] + "书币");
        if (hasVipPrivilegeCheck()) {
            if (result[2] == result[1]) {
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                if (result[1] == 0) {
                    discountView.setText(R.string.recharge_wholebuy_free);
                }

                String oldPrice = String.valueOf(result[2]) + "书币";
                String newPrice = String.valueOf(result[1]) + "书币";
                SpannableString sp = new SpannableString(oldPrice + " " + newPrice);
                sp.setSpan(new StrikethroughSpan(), 0, oldPrice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Example: old "100" plus its two-character suffix has length 5, so the
                // strikethrough covers 0 to 5 and red covers 5 to 10, taking in the space and the
                // new price.
                sp.setSpan(new ForegroundColorSpan(Color.RED), oldPrice.length(), (oldPrice + newPrice).length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(sp);
            }
        } else {
            discountView.setVisibility(View.GONE);
        }

        if (payInfo != null) {
            // The label switches to recharge_wholebuy_buy when the applicable price exceeds the
            // usable money (cash only when iamtpay is 1), matching the test payOrRecharge uses.
            int resid = R.string.recharge_wholebuy_charge;
            if (payInfo.iamtpay == 1) {
                //不可以使用奖励币
                int money = payInfo.cashBalance;
                if (hasVipPrivilegeCheck()) {
                    resid = result[1] > money ? R.string.recharge_wholebuy_buy : resid;
                } else {
                    resid = result[2] > money ? R.string.recharge_wholebuy_buy : resid;
                }
            } else {
                int money = payInfo.cashBalance + payInfo.couponBalance;
                if (hasVipPrivilegeCheck()) {
                    resid = result[1] > money ? R.string.recharge_wholebuy_buy : resid;
                } else {
                    resid = result[2] > money ? R.string.recharge_wholebuy_buy : resid;
                }
            }

            payButton.setText(context.getString(resid));
        }
    }

    /**
     * selected holds "1" or "0" as a string; the adapter compares it to "1".
     */
    public class BuyOption {
        String label;
        String selected = "0";
    }

    /**
     * Backs the option grid straight from the shared options list, so notifyDataSetChanged after
     * selectOption redraws the selection.
     */
    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder vh = null;
            // Reuses recycled cells through the tag holder and inflates only when convertView is
            // null.
            if (convertView == null) {
                vh = new OptionViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.order_select_gridtem, null);
                vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);

                vh.titleView = (TextView) convertView.findViewById(R.id.tv_main_title);
                convertView.setTag(vh);
            } else {
                vh = (OptionViewHolder) convertView.getTag();
            }

            BuyOption option = (BuyOption) options.get(position);
            if (option != null) {
                vh.titleView.setText(option.label);
                // Normal options toggle between the selected and plain frames; the placeholder is
                // disabled, greyed and drawn with its own frame.
                if (!option.label.equals("不支持该选项")) {
                    vh.layout.setEnabled(true);
                    if (option.selected.equals("1")) {
                        vh.layout.setBackgroundResource(R.drawable.buy_kuang_sel);
                    } else {
                        vh.layout.setBackgroundResource(R.drawable.buy_kuang);
                    }
                } else {
                    vh.layout.setEnabled(false);
                    vh.titleView.setTextColor(context.getResources().getColor(R.color.text_color_3));
                    vh.layout.setBackgroundResource(R.drawable.buy_kuang_no);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches a grid cell's title and frame so recycled cells skip findViewById.
     */
    public class OptionViewHolder {
        TextView titleView;
        LinearLayout layout;
    }

    private void showNightView() {
        // Only ever shows the overlay; when the check is false, visibility stays as the layout
        // defines it.
        if (KJApplicationInfo.getDayOrNeightMode()) {
            nightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * VIP pricing applies when a promotion was bound or buyInfo grants the privilege; it decides
     * which price is shown, charged and compared with the balance.
     */
    private boolean hasVipPrivilegeCheck() {
        return (promotion != null || hasVipPrivilege);
    }
}
