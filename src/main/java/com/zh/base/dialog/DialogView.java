/*
 * Wraps an Android Dialog inflated from one layout shared by all the base dialogs. The constructor
 * fixes the mode and default button texts and wires both buttons once. Each tap first closes the
 * window, then calls the current callback, choosing the method pair by mode. The input line and
 * option list stay hidden until showInput or setOptions reveals them. show skips a finishing
 * activity and a window already on screen, and dismiss skips one already closed.
 */
package com.zh.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zh.base.R;

/**
 * The dialog window the base dialogs share: a title, a message, an optional input line or option
 * list, and two buttons. In confirm mode the buttons report onConfirm/onCancel; in exit mode (the
 * reader's back-key dialog) they report onAddToShelf/onExit.
 */
public class DialogView {

    /** Receives the button taps; override the pair the dialog's mode uses. */
    public static abstract class DialogCallback {
        /**
         * Every method is empty, so a subclass overrides only the pair its mode uses and the
         * others do nothing.
         */
        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onExit() {
        }

        public void onAddToShelf() {
        }
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputView;
    private final LinearLayout optionsLayout;
    private final Button positiveButton;
    private final Button negativeButton;
    private final boolean exitMode;
    /**
     * Read when a button is tapped, not when it is wired, so it can be set or replaced at any time
     * before the tap; while it is null, taps only close the window.
     */
    private DialogCallback callback;

    DialogView(Context context, boolean exitMode) {
        this.context = context;
        this.exitMode = exitMode;
        dialog = new Dialog(context);
        // Must come before setContentView, because window features have to be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent because the dialog window becomes its parent in setContentView.
        View root = LayoutInflater.from(context).inflate(R.layout.base_dialog_view, null);
        dialog.setContentView(root);
        titleView = (TextView) root.findViewById(R.id.base_dialog_title);
        messageView = (TextView) root.findViewById(R.id.base_dialog_message);
        inputView = (EditText) root.findViewById(R.id.base_dialog_input);
        optionsLayout = (LinearLayout) root.findViewById(R.id.base_dialog_options);
        positiveButton = (Button) root.findViewById(R.id.base_dialog_positive);
        negativeButton = (Button) root.findViewById(R.id.base_dialog_negative);
        if (exitMode) {
            positiveButton.setText(R.string.base_dialog_add_to_shelf);
            negativeButton.setText(R.string.base_dialog_exit);
        } else {
            positiveButton.setText(R.string.base_dialog_confirm);
            negativeButton.setText(R.string.base_dialog_cancel);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before the callback lets the callback open another dialog or finish the
                // activity without this window staying up.
                dismiss();
                if (callback != null) {
                    // The mode is final and fixed at construction, so one window never switches
                    // between the two callback pairs.
                    if (DialogView.this.exitMode) {
                        callback.onAddToShelf();
                    } else {
                        callback.onConfirm();
                    }
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    if (DialogView.this.exitMode) {
                        callback.onExit();
                    } else {
                        callback.onCancel();
                    }
                }
            }
        });
    }

    Context getContext() {
        return context;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the view, so it takes no space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    void setButtonTexts(CharSequence positive, CharSequence negative) {
        positiveButton.setText(positive);
        negativeButton.setText(negative);
    }

    /** Shows the input line and returns it. */
    EditText showInput(CharSequence hint) {
        inputView.setHint(hint);
        inputView.setVisibility(View.VISIBLE);
        return inputView;
    }

    /**
     * Replaces the buttons by a list of options; a tap closes the dialog and reports the index.
     */
    void setOptions(CharSequence[] options, final OptionClick click) {
        // Cleared first, so a second call replaces the list instead of doubling it.
        optionsLayout.removeAllViews();
        for (int i = 0; i < options.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.base_dialog_option, optionsLayout, false);
            item.setText(options[i]);
            // Copied to a final local so each listener keeps its own index; with three options,
            // the taps report 0, 1 and 2.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes before reporting, as the buttons do; click must not be null.
                    dismiss();
                    click.onClick(position);
                }
            });
            optionsLayout.addView(item);
        }
        optionsLayout.setVisibility(View.VISIBLE);
        // With options shown, only the second button stays. It is relabelled as cancel but still
        // reports onCancel or onExit according to the mode.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setText(R.string.base_dialog_cancel);
    }

    interface OptionClick {
        void onClick(int position);
    }

    void setOnDismissListener(Dialog.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /** Not shown once the activity it belongs to is finishing. */
    public void show() {
        // Showing a dialog for a finishing activity can fail with a window token error, so it is
        // skipped; a context that is not an activity is always tried.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Prevents showing the window twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
