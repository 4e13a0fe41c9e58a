/*
 * Option list dialog. Subclasses give a title and option string ids, and onBuild turns them into
 * texts and shows them as the list. A tap reports its index to the controller's listener, which is
 * read at tap time, so it can be set before or after attaching.
 */
package com.zh.base.dialog;

import android.content.Context;

import com.zh.base.dialog.option.OptionListener;

/**
 * A titled list of options; tapping one closes the dialog and reports its index.
 */
public abstract class OptionDialog extends BaseDialog {

    public class Controller {
        private OptionListener optionListener;

        public void setOptionListener(OptionListener listener) {
            optionListener = listener;
        }
    }

    private final Controller controller = new Controller();

    protected abstract int getTitleRes();

    protected abstract int[] getOptionRes();

    @Override
    protected void onBuild(DialogView view, Context context) {
        view.setTitle(context.getString(getTitleRes()));
        view.setMessage(null);
        int[] res = getOptionRes();
        CharSequence[] options = new CharSequence[res.length];
        for (int i = 0; i < res.length; i++) {
            options[i] = context.getString(res[i]);
        }
        view.setOptions(options, new DialogView.OptionClick() {
            @Override
            public void onClick(int position) {
                // With no listener set, a tap only closes the dialog.
                if (controller.optionListener != null) {
                    controller.optionListener.onOptionSelected(position);
                }
            }
        });
    }

    public Controller getController() {
        return controller;
    }
}
