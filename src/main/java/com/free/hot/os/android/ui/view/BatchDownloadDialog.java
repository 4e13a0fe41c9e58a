/*
 * Installs a main-looper handler in the shared static batchChapterHandler, so the most recently
 * created instance receives all download messages. It keeps one ProgressDialog, reused across
 * opens, and drops it once progress reaches the total; after that, progress messages are ignored
 * until the next open.
 */
package com.free.hot.os.android.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.free.hot.os.android.model.KJApplicationInfo;

/**
 * The progress of a batch chapter download. Made for a screen, it takes the messages the
 * downloader sends to KJApplicationInfo.batchChapterHandler: what 0 opens the dialog for chapters
 * arg1 to arg2, what 1 moves it to the count in obj, and it closes when all are done.
 */
public class BatchDownloadDialog {
    private final Context context;
    private ProgressDialog dialog;
    private int total;

    public BatchDownloadDialog(Context context) {
        this.context = context;
        KJApplicationInfo.batchChapterHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    open(msg.arg1, msg.arg2);
                } else if (msg.what == 1 && msg.obj instanceof Integer) {
                    advance((Integer) msg.obj);
                }
            }
        };
    }

    private void open(int start, int end) {
        // Example: chapters 5 to 14 give a total of 10, and a reversed range is raised to 1.
        total = end - start + 1;
        if (total < 1) {
            total = 1;
        }
        try {
            // Reused while it exists, so a new range only resets the message, maximum and
            // progress.
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(true);
            }
            dialog.setMessage("正在下载第" + start + "-" + end + "章");
            dialog.setMax(total);
            dialog.setProgress(0);
            dialog.show();
        } catch (Exception e) {
            // the screen is gone
            dialog = null;
        }
    }

    private void advance(int done) {
        // Progress that arrives with no open dialog is dropped.
        if (dialog == null) {
            return;
        }
        dialog.setProgress(done);
        // done counts finished chapters, so reaching total means the whole range is done.
        if (done >= total) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            dialog = null;
        }
    }
}
