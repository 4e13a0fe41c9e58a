/*
 * Offers paid options for a chapter, labelled with prices from a HeBookContent: an order row, ten
 * chapters, twenty chapters, plus a cancel row. showBuy stores the content and result callback,
 * then lays out the reused view and hides any option whose message is empty. Choosing an option
 * shows a shared loading dialog, clears ReaderSession.enabled and requests baseUrl plus that
 * option's URL. On success the loading dialog closes and the ResultCallback receives the data; on
 * failure a toast appears instead. The purchase dialog itself closes right after the request is
 * issued.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.os.android.model.data.HeBookContent;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.reader.loader.LoadCallback;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.reader.loader.VolumeService;
import com.free.hot.os.android.util.StringUtils;

/**
 * @desc 文章购买操作界面
 */
public class ChapterBuyDialog2 extends AlertDialog {
    private boolean shown;
    private Context context;
    private LayoutInflater inflater;

    private View view;
    private TextView orderButton;
    private TextView buyTenButton;
    private TextView buyTwentyButton;
    private LinearLayout orderLayout;
    private LinearLayout buyTenLayout;
    private LinearLayout buyTwentyLayout;
    private LinearLayout cancelLayout;

    private ResultCallback callback;
    private HeBookContent bookContent;
    /**
     * Read from VolumeService once, when the instance is created, and prefixed to every relative
     * URL from bookContent.
     */
    private String baseUrl = VolumeService.heWapUrl();

    public ChapterBuyDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // With this and setCanceledOnTouchOutside(false), neither the back key nor an outside tap
        // closes the dialog; only a row tap does.
        setCancelable(false);// 设置这个对话框不能用“取消”按钮消除。
    }

    public ChapterBuyDialog2(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    public void showBuy(HeBookContent bookContent, ResultCallback callback) {
        if (!shown) {
            shown = true;
        }
        super.show();
        // setupViews reads bookContent right away, so both fields are stored before it runs.
        this.bookContent = bookContent;
        this.callback = callback;

        setupViews();
    }

    private void setupViews() {
        if (view == null) {
            view = inflater.inflate(R.layout.dlg_heread_chapterbuy, null);
        }

        // 这里使用的是修改View。Window对象中自身的属性
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);

        setCanceledOnTouchOutside(false);

        setContentView(view);

        orderButton = (TextView) view.findViewById(R.id.orderBtn);
        buyTenButton = (TextView) view.findViewById(R.id.buyTenBtn);
        buyTwentyButton = (TextView) view.findViewById(R.id.buyTwentyBtn);

        orderLayout = (LinearLayout) view.findViewById(R.id.layout1);
        buyTenLayout = (LinearLayout) view.findViewById(R.id.layout2);
        buyTwentyLayout = (LinearLayout) view.findViewById(R.id.layout3);
        cancelLayout = (LinearLayout) view.findViewById(R.id.layout4);

        orderLayout.setOnClickListener(clickListener);
        buyTenLayout.setOnClickListener(clickListener);
        buyTwentyLayout.setOnClickListener(clickListener);
        cancelLayout.setOnClickListener(clickListener);

        String orderMsg = bookContent.getOrderMsg();
        String buyTenMsg = bookContent.getBuyTenMsg();
        String buyTwentyMsg = bookContent.getBuyTwentyMsg();

        if (StringUtils.isEmpty(orderMsg)) {
            orderLayout.setVisibility(View.GONE);
        } else {
            // An order message that mentions the book's price labels the row as a whole-book
            // purchase; any other order message labels it as a single chapter. Both labels show
            // getMarketPrice() followed by the yuan sign.
            if (orderMsg.contains("本书价格")) {
                orderButton.setText("购买整本 " + bookContent.getMarketPrice()
                        + "元");
            } else {
                orderButton.setText("购买一章 " + bookContent.getMarketPrice()
                        + "元");
            }
        }

        if (StringUtils.isEmpty(buyTenMsg)) {
            buyTenLayout.setVisibility(View.GONE);
        } else {
            buyTenButton.setText("购买十章 " + bookContent.getTenPrice() + "元");
        }

        if (StringUtils.isEmpty(buyTwentyMsg)) {
            buyTwentyLayout.setVisibility(View.GONE);
        } else {
            buyTwentyButton.setText("购买二十章 " + bookContent.getTwentyPrice()
                    + "元");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Held by the listener rather than the dialog, so it outlives this dialog's dismissal and
        // is shared by every click and the callbacks those clicks create.
        LoadingDialog loadingDialog;

        @Override
        public void onClick(View v) {
            // A new callback is made per click. Both paths close and clear the loading dialog, so
            // the next click builds a fresh one.
            LoadCallback callback = new LoadCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissLoading();
                        loadingDialog = null;
                    }
                    if (ChapterBuyDialog2.this.callback != null) {
                        ChapterBuyDialog2.this.callback.onFinished(data);
                    }
                }

                @Override
                public void onFailure(Object data) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissLoading();
                        loadingDialog = null;
                    }
                    // On failure the caller's ResultCallback is not invoked.
                    Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                }
            };
            int id = v.getId();
            // 取消按钮-关闭弹窗
            if (id != R.id.layout4) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context, true);
                    loadingDialog.setLoadingText("章节加载中...");
                }
                loadingDialog.showLoading();
                ReaderSession.enabled=false;
            }else {
                ReaderSession.enabled=true;
            }
            // Cancel matches none of these branches and sends no request.
            if (R.id.layout1 == id) {
                VolumeService.request(baseUrl+ bookContent.getOrderUrl(), callback);
            } else if (R.id.layout2 == id) {
                VolumeService.request(baseUrl+ bookContent.getBuyTenUrl(), callback);
            } else if (R.id.layout3 == id) {
                VolumeService.request(baseUrl+ bookContent.getBuyTwentyUrl(), callback);
            }
            // Closes immediately; the request result arrives later through the callback above.
            ChapterBuyDialog2.this.dismiss();
        }
    };
}
