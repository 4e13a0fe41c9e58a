/*
 * Centered message dialog with a remote image, a text body and up to two buttons; the confirm
 * button routes to a BookItem through BookCityOnClickDispatcher. Callers pass the image URL, text
 * and button labels through the constructors. onCreate inflates the layout, and initView binds
 * those values, starts a spinning loading indicator and loads the image, hiding the spinner once
 * the image is ready. Each button logs its own analytics label before dismissing.
 */
package com.free.hot.novel.newversion.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.zh.base.module.BookItem;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.TextUtil;

public class DailyMessageDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String okStr;
    private String cancelStr;
    private String content;
    private String imgUrl;

    private TextView mOkTv, mCancelTv, mDesTv;
    private ImageView mImgIv, mLoadingIv, mDismissIv;

    /**
     * Starts as a new empty BookItem. Only the six-argument constructor replaces it with the
     * caller's item.
     */
    private BookItem bookTO = new BookItem();

    /**
     * With this constructor the image URL and all texts stay null. The text views then get null
     * text, and the image loader is given a null URL.
     */
    public DailyMessageDialog(Context context) {
        super(context, com.base.R.style.BaseDialog);
        mContext = context;
    }

    public DailyMessageDialog(Context context, String imgUrl, String content, String cancelStr, String okStr) {
        super(context, com.base.R.style.BaseDialog);
        mContext = context;
        this.imgUrl = imgUrl;
        this.content = content;
        this.cancelStr = cancelStr;
        this.okStr = okStr;
    }

    /**
     * Same as the five-argument form, but it also sets the item that the confirm button opens.
     */
    public DailyMessageDialog(Context context, String imgUrl, String content, String cancelStr, String okStr, BookItem to) {
        super(context, com.base.R.style.BaseDialog);
        mContext = context;
        this.imgUrl = imgUrl;
        this.content = content;
        this.cancelStr = cancelStr;
        this.okStr = okStr;
        bookTO = to;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ikan.novel.R.layout.nv_dialog_daily_message);
        initView();
    }

    @Override
    public void show() {
        setCanceledOnTouchOutside(false);
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
        this.getWindow().setWindowAnimations(com.ikan.novel.R.style.dialog_anim); // 添加动画
    }

    private void initView() {
        // Back closes the dialog, but show() turns off outside-touch cancelling, so tapping
        // outside does nothing.
        setCancelable(true);
        mLoadingIv = (ImageView) findViewById(com.ikan.novel.R.id.loading_iv);
        mDismissIv = (ImageView) findViewById(com.ikan.novel.R.id.dismiss_btn);
        mDismissIv.setOnClickListener(this);
        mOkTv = (TextView) findViewById(com.ikan.novel.R.id.ok_btn);
        mOkTv.setOnClickListener(this);
        mCancelTv = (TextView) findViewById(com.ikan.novel.R.id.cancal_btn);
        mCancelTv.setOnClickListener(this);
        mDesTv = (TextView) findViewById(com.ikan.novel.R.id.content_tv);
        mImgIv = (ImageView) findViewById(com.ikan.novel.R.id.title_iv);
        // An empty or null cancel label hides the cancel button completely. The label is still
        // assigned to the hidden view afterwards.
        if (TextUtil.isEmptyOrNull(cancelStr)) {
            mCancelTv.setVisibility(View.GONE);
        }
        mCancelTv.setText(cancelStr);
        mDesTv.setText(content);
        mOkTv.setText(okStr);

        Animation loadAnima = AnimationUtils.loadAnimation(mContext, com.ikan.novel.R.anim.totate);
        // The linear interpolator makes the spinner turn at constant speed instead of easing in
        // and out on every cycle.
        loadAnima.setInterpolator(new LinearInterpolator());
        mLoadingIv.startAnimation(loadAnima);
        ImageLoader.loadUrlWithListener(imgUrl, mImgIv, new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure in its normal way. The spinner
                // keeps turning, because only onResourceReady stops it.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Stops and hides the spinner once the image arrives. Returning false leaves it to
                // Glide to put the drawable into mImgIv.
                mLoadingIv.clearAnimation();
                mLoadingIv.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ikan.novel.R.id.ok_btn:
                //跳转
                Analytics.getInstance().trackDailyMessageDialog("去看看");
                // Dispatches the item with the context the dialog was created with, then closes
                // the dialog.
                BookCityOnClickDispatcher.dispatch(mContext, bookTO);
                dismiss();
                break;
            case com.ikan.novel.R.id.dismiss_btn:
                //取消弹窗
                Analytics.getInstance().trackDailyMessageDialog("底部叉");
                dismiss();
                break;
            case com.ikan.novel.R.id.cancal_btn:
                //取消弹窗
                Analytics.getInstance().trackDailyMessageDialog("取消");
                dismiss();
                break;
        }
    }
}
