/*
 * Overrides show and dismiss to swallow window errors, and routes both request endings, timeout
 * and finish, through that dismiss, so the dialog can be closed any number of times without error.
 * The cancelled flag is set by the back key or by setCancelled. Pages read it through isCancelled
 * and the request reads it through shouldCancel.
 */
package com.free.hot.os.android.net.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.base.R;

/**
 * The "please wait" dialog shown while a request to a book source runs. Cancelling it (back key)
 * marks the request as cancelled, so a late answer is not acted on by pages that check
 * isCancelled(). As the watcher of a legacy API request (ApiErrorHandler) it closes when the
 * request ends or times out, and a cancelled dialog cancels the request.
 */
public class RequestProgress extends ProgressDialog implements ApiErrorHandler {

    /** How long a legacy API request it watches may take, in milliseconds. */
    private static final int TIMEOUT = 30000;

    /**
     * Stays true after a cancel until setCancelled(false) is called.
     */
    private boolean cancelled;

    public RequestProgress(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        // A touch outside never cancels, so only the back key can do it when cancelable is true.
        setCanceledOnTouchOutside(false);
        // The wait text is set once here; callers may replace it through setMessage.
        setMessage(context.getText(R.string.please_wait));
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void show() {
        try {
            // A failed show leaves the dialog hidden but does not throw.
            super.show();
        } catch (Exception e) {
            // the page that asked is gone
        }
    }

    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            // the window is already gone
        }
    }

    @Override
    public int getTimeout() {
        // Every request it watches gets the same 30000 milliseconds, which is 30 seconds.
        return TIMEOUT;
    }

    @Override
    public void onTimeout() {
        // Goes through the overridden dismiss, so a timeout after the dialog has already closed
        // does nothing.
        dismiss();
    }

    @Override
    public boolean shouldCancel() {
        return cancelled;
    }

    @Override
    public void onFinish() {
        dismiss();
    }
}
