/*
 * Centered prompt asking the user to rate the app. It offers to open the app market, open
 * feedback, stop showing the prompt, or simply close. The first three choices each log an
 * analytics label, write "no" to the SHOULD_SHOW_GUIDE_DIALOG preference and dismiss. The close
 * button only dismisses.
 */
package com.free.hot.novel.newversion.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.R;
import com.free.hot.novel.newversion.activity.FeedbackActivity;
import com.zh.base.thread.DeviceUtils;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.PrefsHelper;

/**
 * 评论弹窗
 */

public class CommentGuideDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    public CommentGuideDialog(Context context) {
        super(context, R.style.BaseDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ikan.novel.R.layout.nv_dialog_comment_guide);
        initView();
    }

    private void initView() {
        findViewById(com.ikan.novel.R.id.parent_rl).setOnClickListener(this);
        findViewById(com.ikan.novel.R.id.comment_tv).setOnClickListener(this);
        findViewById(com.ikan.novel.R.id.comment_canael).setOnClickListener(this);
        findViewById(com.ikan.novel.R.id.dismiss_btn).setOnClickListener(this);
        ((TextView) findViewById(com.ikan.novel.R.id.always_dismiss_tv)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(com.ikan.novel.R.id.always_dismiss_tv).setOnClickListener(this);
        // Back does nothing here, and show() also disables outside touches, so the user closes the
        // dialog through its buttons.
        setCancelable(false);
    }

    @Override
    public void show() {
        setCanceledOnTouchOutside(false);
        super.show();
        // These attributes are applied after super.show(). They center the dialog at full width
        // and content height, remove the decor padding and set the enter and exit animation style.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
        this.getWindow().setWindowAnimations(com.ikan.novel.R.style.dialog_anim); // 添加动画
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ikan.novel.R.id.comment_tv:
                //发送评论
                Analytics.getInstance().trackRuteUsGuideDialog("去评论");
                // The market is opened before the preference is written and the dialog dismissed.
                DeviceUtils.openAppMarket(mContext);
                PrefsHelper.getInstance().putString("SHOULD_SHOW_GUIDE_DIALOG", "no");
                dismiss();
                break;
            case com.ikan.novel.R.id.comment_canael:
                //提交反馈
                Analytics.getInstance().trackRuteUsGuideDialog("反馈");
                PrefsHelper.getInstance().putString("SHOULD_SHOW_GUIDE_DIALOG", "no");
                mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
                dismiss();
                break;
            case com.ikan.novel.R.id.always_dismiss_tv:
                //再也不出现
                Analytics.getInstance().trackRuteUsGuideDialog("再也不出现");
                PrefsHelper.getInstance().putString("SHOULD_SHOW_GUIDE_DIALOG", "no");
                dismiss();
                break;
            // A plain close logs nothing and leaves the SHOULD_SHOW_GUIDE_DIALOG preference
            // untouched.
            case com.ikan.novel.R.id.dismiss_btn:
                //取消弹窗
                dismiss();
                break;
        }
    }
}
