/*
 * show builds a titled two-item list and maps the tapped position to a source constant for the
 * ResultCallback. setCallback must be called before the tap for the choice to be reported.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.base.R;
import com.free.hot.os.android.net.account.ResultCallback;

/**
 * Asks which third-party source a book that both sources carry is read from. The callback gets
 * the choice as an Integer: 1 for the Wo source, 2 for the He source. Nothing is reported when the
 * dialog is cancelled.
 */
public class SourceDialog {

    public static final int SOURCE_WO = 1;
    public static final int SOURCE_HE = 2;

    private final Context context;
    private ResultCallback callback;

    public SourceDialog(Context context) {
        this.context = context;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void show() {
        CharSequence[] items = new CharSequence[]{
                context.getText(R.string.sources_wo_reader),
                context.getText(R.string.sources_he_reader)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.sources_choose_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Without a callback the tap only closes the dialog.
                        if (callback != null) {
                            // Position 0 maps to SOURCE_WO and any other position to SOURCE_HE, so
                            // the item order in show must stay wo first, then he.
                            callback.onFinished(which == 0 ? SOURCE_WO : SOURCE_HE);
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }
}
