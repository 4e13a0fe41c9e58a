/*
 * Each static factory builds a new dialog, applies title, message, indeterminate mode,
 * cancelability and cancel listener, then shows it and returns it so the caller can dismiss it
 * later. Every public factory ends in the six-argument show, differing only in which arguments it
 * fixes.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The "please wait" dialog of long work (search, chapter generation, loading): a spinning
 * ProgressDialog with a message. The static factories make it and show it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        // Short form: spinning indicator, not cancelable, no cancel listener.
        return show(context, title, message, true, false, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
                                     boolean indeterminate, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        // A null title leaves the title unset.
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /** A dialog the user may cancel (back key), telling cancelListener. */
    public static LoadingDialog showCancelable(Context context, CharSequence title, CharSequence message,
                                               boolean indeterminate, boolean cancelable,
                                               DialogInterface.OnCancelListener cancelListener) {
        // Whether the back key cancels still depends on the cancelable argument, exactly as in
        // show.
        return show(context, title, message, indeterminate, cancelable, cancelListener);
    }

    public static LoadingDialog showProgress(Context context, CharSequence title, CharSequence message,
                                             boolean indeterminate, boolean cancelable) {
        // Only the cancel listener is fixed, to null, so a cancel closes the dialog without
        // telling anyone.
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static LoadingDialog create(Context context, CharSequence title, CharSequence message,
                                       boolean indeterminate, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
        // This also shows the dialog before returning it, like every factory here.
        return show(context, title, message, indeterminate, cancelable, cancelListener);
    }
}
