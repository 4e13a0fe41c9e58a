/*
 * Runs a picture-based check before a whole-book purchase: it loads one prompt picture and four
 * answer pictures from URLs in a HeWholeBuyContent and shows the book's price. Tapping an answer
 * picture shows a shared loading dialog, clears ReaderSession.enabled and requests baseUrl plus
 * that answer's submit URL plus urlSuffix. Success closes the loading dialog and passes the data
 * to the ResultCallback; failure shows a toast. The delete text only sets ReaderSession.enabled,
 * and every tap closes the dialog.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.os.android.model.data.HeWholeBuyContent;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.reader.loader.LoadCallback;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.reader.loader.VolumeService;
import com.free.hot.os.android.ui.uicontrols.WebImageView;
import com.free.hot.os.android.util.StringUtils;

/**
 * @desc 整本购买验证码弹窗
 */
public class WholeBuyDialog extends AlertDialog {
    private boolean shown;

    private Context context;
    private LayoutInflater inflater;
    private View view;
    private TextView priceText;
    private WebImageView verifyCodeImage;
    private WebImageView answerImage1;
    private WebImageView answerImage2;
    private WebImageView answerImage3;
    private WebImageView answerImage4;
    private TextView deleteText;

    private ResultCallback callback;
    private HeWholeBuyContent content;
    /**
     * Taken from VolumeService when the instance is created and prefixed to every picture and
     * submit URL.
     */
    private String baseUrl = VolumeService.heWapUrl();
    /**
     * Appended to every submit URL, e.g. a submit URL "x?id=3" becomes baseUrl +
     * "x?id=3&no_remind=true".
     */
    private String urlSuffix = "&no_remind=true";

    public WholeBuyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Together with setCanceledOnTouchOutside(false), this stops the back key and outside taps
        // from closing the dialog; only a tap on an answer or on the delete text does.
        setCancelable(false);// 设置这个对话框不能用“取消”按钮消除。
    }

    public WholeBuyDialog(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    public void showWholeBuy(HeWholeBuyContent content, ResultCallback callback) {
        if (!shown) {
            shown = true;
        }
        super.show();
        // Stored before setupViews, which reads content immediately to build the picture URLs.
        this.content = content;
        this.callback = callback;

        setupViews();
    }

    private void setupViews() {
        if (view == null) {
            view = inflater.inflate(R.layout.dlg_heread_validatedcode, null);
        }

        // 这里使用的是修改View。Window对象中自身的属性
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);

        setCanceledOnTouchOutside(false);

        setContentView(view);

        priceText = (TextView) view.findViewById(R.id.price);
        verifyCodeImage = (WebImageView) view.findViewById(R.id.verifyCodePic);
        answerImage1 = (WebImageView) view.findViewById(R.id.answerCodePic1);
        answerImage2 = (WebImageView) view.findViewById(R.id.answerCodePic2);
        answerImage3 = (WebImageView) view.findViewById(R.id.answerCodePic3);
        answerImage4 = (WebImageView) view.findViewById(R.id.answerCodePic4);

        deleteText = (TextView) view.findViewById(R.id.imgDelete);

        answerImage1.setOnClickListener(clickListener);
        answerImage2.setOnClickListener(clickListener);
        answerImage3.setOnClickListener(clickListener);
        answerImage4.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);

        verifyCodeImage.loadImageAsync(
                baseUrl + content.getVerifyCodePicUrl(), 160);
        // The answer list needs at least four entries or get throws IndexOutOfBoundsException.
        // Entry n supplies only its own numbered getter, e.g. entry 0 gives getPicUrl1 here and
        // getSubmitUrl1 on click.
        answerImage1.loadImageAsync(
                baseUrl + content.getAnswerList().get(0).getPicUrl1(), 160);
        answerImage2.loadImageAsync(
                baseUrl + content.getAnswerList().get(1).getPicUrl2(), 160);
        answerImage3.loadImageAsync(
                baseUrl + content.getAnswerList().get(2).getPicUrl3(), 160);
        answerImage4.loadImageAsync(
                baseUrl + content.getAnswerList().get(3).getPicUrl4(), 160);

        // When the market price is empty, the price text keeps whatever the layout or an earlier
        // show put there.
        if (!StringUtils.isEmpty(content.getMarketPrice())) {
            priceText.setText("该书按本收费：" + content.getMarketPrice() + "元");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Kept on the listener and shared across taps and the callbacks they create. It is cleared
        // after each request finishes, so the next tap makes a new one.
        LoadingDialog loadingDialog;

        @Override
        public void onClick(View v) {
            LoadCallback callback = new LoadCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissLoading();
                        loadingDialog = null;
                    }
                    if (WholeBuyDialog.this.callback != null) {
                        WholeBuyDialog.this.callback.onFinished(data);
                    }
                }

                @Override
                public void onFailure(Object data) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissLoading();
                        loadingDialog = null;
                    }
                    Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                }
            };
            int id = v.getId();
            // 取消按钮-关闭弹窗
            if (id != R.id.imgDelete) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context, true);
                    loadingDialog.setLoadingText("章节加载中...");
                }
                loadingDialog.showLoading();
                ReaderSession.enabled=false;
            }else {
                ReaderSession.enabled=true;
            }
            // The index and the getter move together, so the third picture submits entry 2's
            // getSubmitUrl3.
            if (R.id.answerCodePic1 == id) {
                VolumeService.request(baseUrl
                        + content.getAnswerList().get(0).getSubmitUrl1()
                        + urlSuffix, callback);
            } else if (R.id.answerCodePic2 == id) {
                VolumeService.request(baseUrl
                        + content.getAnswerList().get(1).getSubmitUrl2()
                        + urlSuffix, callback);
            } else if (R.id.answerCodePic3 == id) {
                VolumeService.request(baseUrl
                        + content.getAnswerList().get(2).getSubmitUrl3()
                        + urlSuffix, callback);
            } else if (R.id.answerCodePic4 == id) {
                VolumeService.request(baseUrl
                        + content.getAnswerList().get(3).getSubmitUrl4()
                        + urlSuffix, callback);
            }
            // Closes right after starting the request; the loading dialog and the callbacks carry
            // on without it.
            WholeBuyDialog.this.dismiss();
        }
    };
}
