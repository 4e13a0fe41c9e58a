/*
 * Asks the user to confirm logging out in a centered dialog three quarters of the screen wide.
 * show opens the window and then lays out the reused view. Confirm posts an event tagged "logout"
 * on the default EventBus, and cancel does nothing more; both then close the dialog.
 */
package com.free.hot.os.android.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.base.R;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import org.simple.eventbus.EventBus;

/**
 * @desc 退出登录操作弹窗
 */
public class LogoutDialog  extends AlertDialog {
    private View view;
    private boolean initialized = false;
    private Context context;
    private LayoutInflater inflater;
    private Button cancelButton;
    private Button confirmButton;

    public LogoutDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public LogoutDialog(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    private void setupViews() {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_dialog_logout, null);
        }

        // 这里使用的是修改View。Window对象中自身的属性
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The context must be an Activity for this cast. A 1080-pixel screen gives 1080 * 3 / 4 =
        // 810 pixels by integer division.
        p.width = NetworkChecker.getScreenWidth((Activity)context) * 3 / 4;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialogWindow);

        setCanceledOnTouchOutside(true);

        setContentView(view);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public void show() {
        if (!initialized) {
            initialized = true;
        }
        // Shown before setupViews so this layout replaces the AlertDialog's default content.
        super.show();
        setupViews();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cancel falls through to the shared dismiss. Confirm first posts a BaseEventNew
            // carrying the int 1 under the "logout" tag, so only subscribers registered for that
            // tag receive it.
            if (id == R.id.btn_cancel) {
            } else if (id == R.id.btn_confirm) {
                // 发出退出登录通知
                EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "logout");
            }
            LogoutDialog.this.dismiss();
        }
    };
}
