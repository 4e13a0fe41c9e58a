/*
 * Nickname input dialog. onBuild shows the input line and keeps it in the controller. The
 * controller's setListener forwards the confirm and cancel taps to a listener from the listener
 * package. The typed text is read through getInputView; the window closes on either tap before the
 * listener runs.
 */
package com.zh.base.dialog;

import android.content.Context;
import android.widget.EditText;

import com.zh.base.R;
import com.zh.base.dialog.listener.DialogListener;

/**
 * An input line for a new nickname with confirm and cancel.
 */
public class NicknameDialog extends BaseDialog {

    public class Controller {
        private EditText inputView;

        /**
         * Needs an attached dialog, because it sets the callback on the current window; after
         * another attach it must be called again.
         */
        public void setListener(final DialogListener listener) {
            getDialogView().setCallback(new DialogView.DialogCallback() {
                @Override
                public void onConfirm() {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        public EditText getInputView() {
            return inputView;
        }
    }

    private final Controller controller = new Controller();

    @Override
    protected void onBuild(DialogView view, Context context) {
        view.setTitle(context.getString(R.string.base_dialog_nickname_title));
        view.setMessage(null);
        controller.inputView = view.showInput(context.getString(R.string.base_dialog_nickname_hint));
    }

    public Controller getController() {
        return controller;
    }
}
