/*
 * Hosts a PayConfirmPage for one order: buildIntent packs the channel index, trade number, amount
 * in fen and an extra string; initData and onSaveInstanceState keep them; initContent passes them
 * to the page. Activity results are forwarded to the page so that its card flows can finish there.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.free.hot.os.android.ui.page.paypage.PayConfirmPage;

/**
 * The pay center: confirms an order (its channel, trade number and amount) on a PayConfirmPage
 * and, for a prepaid card, takes the card there.
 */
public class PayOSActivity extends BaseActivity {

    private int channelIndex;
    private String tradeNo;
    private long amountFen;
    private String extra;
    private PayConfirmPage page;

    /**
     * orderType is the channel index of the confirm page (3 to 5 are the prepaid cards); null
     * without a trade number.
     */
    public static Intent buildIntent(Context context, int orderType, String tradeNo, long amountFen, String extra) {
        // Without a trade number there is no order to confirm, so no intent is built and callers
        // must handle null.
        if (tradeNo == null || tradeNo.length() == 0) {
            return null;
        }
        Intent it = new Intent(context, PayOSActivity.class);
        it.putExtra("type", orderType);
        it.putExtra("tid", tradeNo);
        it.putExtra("amt", amountFen);
        it.putExtra("ext", extra);
        return it;
    }

    @Override
    protected void initData(Bundle bundle) {
        // A missing key reads as 0 or null, for example when the activity is started without
        // buildIntent.
        channelIndex = bundle.getInt("type");
        tradeNo = bundle.getString("tid");
        amountFen = bundle.getLong("amt");
        extra = bundle.getString("ext");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", channelIndex);
        outState.putString("tid", tradeNo);
        outState.putLong("amt", amountFen);
        outState.putString("ext", extra);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The page is created with no parent page, since it sits directly in this activity.
        page = new PayConfirmPage(this, (com.free.hot.os.android.ui.page.XBasePage) null);
        page.setOrderInfo(channelIndex, tradeNo, amountFen, null, extra);
        setContentView(page);
        // The initial title comes from the page. updateTitle lets the page change it later.
        setTitle(page.getPageTitle());
    }

    public void updateTitle(int resId) {
        setTitle(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once initContent has created the page.
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
