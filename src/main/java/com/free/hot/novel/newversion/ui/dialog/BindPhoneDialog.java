/*
 * Shows a cancelable prompt asking the user to bind a phone number, and constructing the object
 * builds and shows it straight away. Confirm dismisses the dialog, records "Yes" with Analytics
 * and opens BindPhoneActivity through ActivityLauncher. Cancel records "No" and only dismisses.
 */
package com.free.hot.novel.newversion.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.free.hot.novel.newversion.activity.BindPhoneActivity;
import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.ikan.novel.R;
import com.zh.base.thread.Analytics;

public class BindPhoneDialog {

    /**
     * No further call is needed after construction, because the constructor already shows the
     * dialog.
     */
    public BindPhoneDialog(Activity activity) {
        initView(activity);
    }

    private void initView(Activity activity) {
        View v = LayoutInflater.from(activity).inflate(
                R.layout.nv_dialog_bindphone, null);
        final Dialog dialog = new Dialog(activity, com.base.R.style.CustomDialog);
        dialog.setContentView(v);
        // Tapping outside or pressing back also closes the dialog, and neither button's analytics
        // event is recorded in that case.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        TextView nvd_exit_ok = (TextView) v.findViewById(R.id.nvd_exit_ok);
        TextView nvd_exit_cancel = (TextView) v.findViewById(R.id.nvd_exit_cancel);
        nvd_exit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Analytics.getInstance().trackBindPhoneDialog("Yes");
                ActivityLauncher.start(activity, new Intent(activity, BindPhoneActivity.class));
            }
        });
        nvd_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackBindPhoneDialog("No");
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
