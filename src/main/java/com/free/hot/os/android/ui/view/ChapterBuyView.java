/*
 * Builds the chapter purchase panel shown in the reader by inflating a layout into itself, filling
 * prices, balance and button labels through bindData or its wrapper setChapterInfo, and
 * recolouring for day or night in applyTheme. The auto-buy choice lives in ReaderSettings as an
 * int: -1 is undecided but shown as on, 0 is off, and any other value is on. The
 * ChapterBuyListener given at construction reports which theme is active and is told about each
 * auto-buy toggle. Buy and membership clicks go to the listeners passed to the latest bindData
 * call.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.zalratec.app.reader.ReaderSettings;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.TextUtil;
import com.zh.base.thread.listener.ClickListener;

/**
 * Keeps only view references and the listener; the one persisted value, the auto-buy flag, is read
 * again from ReaderSettings on every refresh or click.
 */
public class ChapterBuyView extends LinearLayout {


    private TextView descText;
    private TextView pricePreText;
    private TextView markedPriceText;
    private TextView currentPriceText;
    private TextView balanceText, rechargeHintText;
    private TextView nextChapterText;
    private TextView buyButton, membershipButton;
    private ImageView autoBuyIcon;
    /**
     * May be null: the theme then falls back to day and toggling auto-buy sends no callback.
     */
    private ChapterBuyListener listener;

    public ChapterBuyView(Context context, ChapterBuyListener listener) {
        super(context);
        this.listener = listener;
        // The listener must be assigned before this, because initViews already draws the icon and
        // asks the listener for the theme.
        initViews();
    }

    private void initViews() {
        // With this as root the layout is attached to the panel itself, so rootView is this view
        // and the lookups below search its new children.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.nv_layout_chapter_buy, this);

        descText = (TextView) rootView.findViewById(R.id.nvl_cb_des);
        pricePreText = (TextView) rootView.findViewById(R.id.nvl_cb_price_pre);
        markedPriceText = (TextView) rootView.findViewById(R.id.nvl_cb_marked_price);
        currentPriceText = (TextView) rootView.findViewById(R.id.nvl_cb_curr_price);
        balanceText = (TextView) rootView.findViewById(R.id.nvl_cb_nv_buy_balance);
        rechargeHintText = (TextView) rootView.findViewById(R.id.nv_buy_only_use_recharge_choin);
        // The whole auto-buy row is the click target, not just its icon.
        View abBuyView = rootView.findViewById(R.id.nv_buy_auto_buy);
        autoBuyIcon = (ImageView) rootView.findViewById(R.id.nv_buy_auto_buy_iv);
        nextChapterText = (TextView) rootView.findViewById(R.id.nv_buy_auto_buy_next_chapter);
        buyButton = (TextView) rootView.findViewById(R.id.nv_buy_btn);
        membershipButton = (TextView) rootView.findViewById(R.id.nv_buy_membership);

        // setFlags replaces the paint's flags, so antialiasing is passed again alongside the
        // strike-through to keep it.
        markedPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        refreshAutoBuyIcon();

        abBuyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int autoBuy = ReaderSettings.getAutoBuyChapter();

                // Only a stored 1 turns off; both -1 and 0 become 1, so tapping while undecided
                // stores 1 and the icon stays selected.
                if (autoBuy == 1) {
                    ReaderSettings.setAutoBuyChapter(0);
                } else {
                    ReaderSettings.setAutoBuyChapter(1);
                }

                // The new value is already saved, so the host reads the updated setting in this
                // callback.
                if (listener != null) {
                    listener.onAutoBuyChanged();
                }

                refreshAutoBuyIcon();
            }
        });
    }

    /**
     * Only 0 gives the unselected icon; for example 1, 2 or -1 all show selected.
     */
    private void refreshAutoBuyIcon() {
        boolean isDayTheme = isDayTheme();
        int autoBuyChapter = ReaderSettings.getAutoBuyChapter();

        //默认（-1) 选中
        if (autoBuyChapter == -1) {
            setSelectedIcon(isDayTheme);
        } else if (autoBuyChapter == 0) {
            setUnselectedIcon(isDayTheme);
        } else {
            setSelectedIcon(isDayTheme);
        }
    }

    private void setSelectedIcon(boolean isDayTheme) {
        if (isDayTheme) {
            autoBuyIcon.setImageDrawable(MainHandler.getDrawable(getContext(), R.drawable.model_day_nv_reader_selected));
        } else {
            autoBuyIcon.setImageDrawable(MainHandler.getDrawable(getContext(), R.drawable.model_night_nv_reader_selected));
        }
    }

    /**
     * Mirrors setSelectedIcon with the day or night unchecked drawable.
     */
    private void setUnselectedIcon(boolean isDayTheme) {
        if (isDayTheme) {
            autoBuyIcon.setImageDrawable(MainHandler.getDrawable(getContext(), R.drawable.model_day_nv_reader_unselected));
        } else {
            autoBuyIcon.setImageDrawable(MainHandler.getDrawable(getContext(), R.drawable.model_night_nv_reader_unselected));
        }
    }

    /**
     * Redraws only the auto-buy icon, for when the setting or theme changed elsewhere; bound
     * prices and texts stay as they were.
     */
    public void refresh() {
        refreshAutoBuyIcon();
    }

    /**
     * Each call overwrites every text and re-registers both click handlers, so the latest call
     * decides what a click does. A null or empty markedPrice hides the struck-through price
     * entirely.
     */
    public void bindData(String markedPrice, String currentPrice,
                         String balance,
                         boolean isOnlyRecharge, boolean isPayBack,
                         boolean hideMembership,
                         final View.OnClickListener buyClickListener,
                         final View.OnClickListener membershipClickListener) {
        //标价
        if (TextUtil.isEmptyOrNull(markedPrice)) {
            markedPriceText.setVisibility(GONE);
        } else {
            markedPriceText.setVisibility(VISIBLE);
            markedPriceText.setText(markedPrice);
        }

        //当前价格
        currentPriceText.setText(currentPrice);
        //余额
        balanceText.setText(getContext().getString(R.string.nv_buy_balance, balance));

        // Picks one of two hint strings by isOnlyRecharge.
        if (isOnlyRecharge) {
            rechargeHintText.setText(getContext().getString(R.string.nv_buy_only_use_recharge_choin));
        } else {
            rechargeHintText.setText(getContext().getString(R.string.nv_buy_can_use_given_choin));
        }

        membershipButton.setVisibility(!hideMembership ? VISIBLE : GONE);

        // isPayBack swaps the button label between the recharge-and-buy text and the plain buy
        // text.
        if (isPayBack) {
            buyButton.setText(getContext().getString(R.string.nv_buy_recharge_and_buy));
        } else {
            buyButton.setText(getContext().getString(R.string.nv_buy_buy_chapter));
        }

        buyButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {

                int autoBuy = ReaderSettings.getAutoBuyChapter();
                // A purchase while auto-buy is still undecided commits it to on; a stored 0 or 1
                // is kept. No redraw is needed because -1 and 1 show the same icon.
                if (autoBuy == -1) {
                    ReaderSettings.setAutoBuyChapter(1);
                }

                if (buyClickListener != null) {
                    // Passes buyButton as the clicked view, whatever view reached onViewClick.
                    buyClickListener.onClick(buyButton);
                }
            }
        });

        membershipButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (membershipClickListener != null) {
                    membershipClickListener.onClick(membershipButton);
                }
            }
        });
    }


    /**
     * The reader screen's form of bindData: the list price and the discounted price (null when
     * there is no discount, so the list price is shown as the current one), the balance text, and
     * whether only recharged coins count, a top-up is needed and the membership button is hidden.
     */
    public void setChapterInfo(String price, String discountPrice, String balance,
                               boolean isOnlyRecharge, boolean isPayBack, boolean hideMembership,
                               View.OnClickListener buyClickListener,
                               View.OnClickListener membershipClickListener) {
        // With price "30" and discountPrice "20", the else branch shows 30 struck through and 20
        // as current.
        if (TextUtil.isEmptyOrNull(discountPrice)) {
            bindData(null, price, balance, isOnlyRecharge, isPayBack, hideMembership,
                    buyClickListener, membershipClickListener);
        } else {
            bindData(price, discountPrice, balance, isOnlyRecharge, isPayBack, hideMembership,
                    buyClickListener, membershipClickListener);
        }
    }

    /**
     * Asked on every icon refresh and theme pass, so the answer may change between calls.
     */
    private boolean isDayTheme() {
        return listener != null ? listener.checkDayTheme() : true;
    }

    /**
     * Implemented by the host screen; checkDayTheme decides which drawable and colour set the
     * panel uses.
     */
    public interface ChapterBuyListener {
        void onAutoBuyChanged();

        boolean checkDayTheme();
    }


    /**
     * Call after the reader's theme changes; it sets only colours and the buy button background,
     * so texts from bindData remain. In day mode the marked price has its own grey, while at night
     * it shares the colour of the other labels.
     */
    public void applyTheme() {
        if (isDayTheme()) {
            descText.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_33));
            pricePreText.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_33));
            markedPriceText.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_99));
            balanceText.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_33));
            rechargeHintText.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_b3));
            nextChapterText.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_auto));

            currentPriceText.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_main));
            buyButton.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_main));
            MainHandler.setBackground(buyButton, getResources().getDrawable(R.drawable.model_day_reader_btn_bg));

            membershipButton.setTextColor(getResources().getColor(R.color.model_day_nv_chapter_buy_main));


        } else {
            descText.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_33));
            pricePreText.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_33));
            markedPriceText.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_33));
            balanceText.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_33));
            rechargeHintText.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_b3));
            nextChapterText.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_auto));

            currentPriceText.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_main));
            buyButton.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_main));
            MainHandler.setBackground(buyButton, getResources().getDrawable(R.drawable.model_night_reader_btn_bg));

            membershipButton.setTextColor(getResources().getColor(R.color.model_night_nv_chapter_buy_main));
        }


        // The icon also has day and night drawables, so it is redrawn with the same theme answer.
        refreshAutoBuyIcon();
    }
}
