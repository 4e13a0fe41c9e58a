/*
 * Builds a scrollable typesetting panel whose toggles and blank-line chooser read and write
 * controller.setting.typeset. The toggles are filled from the settings before their listener is
 * attached, so opening the page changes nothing. Most toggles only store the new value, but
 * vertical mode also refreshes the controller, and a new blank-line count fires a work-area size
 * event for document type 1. The blank-line count is kept as zipBlank, which is one less than its
 * list index.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;

public class TypeSettingPage extends ScrollView implements android.view.View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {
    private ViewerController controller;

    private ToggleButton indentToggle;
    private ToggleButton wordBreakToggle;
    private ToggleButton combineBreakLineToggle;
    private View blankLineCountView;
    private TextView blankLineCountDesc;
    private ToggleButton verticalToggle;

    public TypeSettingPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        initView(context);
    }

    protected void initView(Context context) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the attached parent lets the findViewById calls below resolve at
        // once.
        inflater.inflate(R.layout.page_type_setting, this, true);

        indentToggle = (ToggleButton) this.findViewById(R.id.indent);
        indentToggle.setChecked(controller.setting.typeset.indent);
        indentToggle.setOnCheckedChangeListener(this);

        combineBreakLineToggle = (ToggleButton) this
                .findViewById(R.id.combine_break_line);
        combineBreakLineToggle.setChecked(controller.setting.typeset.combineBreakLine);
        combineBreakLineToggle.setOnCheckedChangeListener(this);

        wordBreakToggle = (ToggleButton) this.findViewById(R.id.word_break);
        wordBreakToggle.setChecked(controller.setting.typeset.wordBreak);
        wordBreakToggle.setOnCheckedChangeListener(this);

        verticalToggle = (ToggleButton) this.findViewById(R.id.vertical);
        verticalToggle.setChecked(controller.setting.typeset.verticalMode);
        verticalToggle.setOnCheckedChangeListener(this);

        // blankLineCountView is the clickable row, and blankLineCountDesc shows the current
        // choice.
        blankLineCountDesc = (TextView) this.findViewById(R.id.blank_line_count_desc);
        blankLineCountView = this.findViewById(R.id.blank_line_count);
        blankLineCountView.setOnClickListener(this);
        Resources res = context.getResources();
        // A stored zipBlank of -1 shows entry 0 and a value of 2 shows entry 3. If the index falls
        // past the array, the label keeps whatever text the layout gives it.
        String[] desc = res.getStringArray(R.array.sys_set_typeset_blank_count_title);
        // the list entry index is the skip count plus one
        if (desc != null
                && controller.setting.typeset.zipBlank + 1 < desc.length) {
            blankLineCountDesc.setText(desc[controller.setting.typeset.zipBlank + 1]);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The first three toggles only store their value, and nothing here redraws.
        if (indentToggle == buttonView) {
            controller.setting.typeset.indent = isChecked;
        } else if (combineBreakLineToggle == buttonView) {
            controller.setting.typeset.combineBreakLine = isChecked;
        } else if (wordBreakToggle == buttonView) {
            controller.setting.typeset.wordBreak = isChecked;
        } else if (verticalToggle == buttonView) {
            // Only the vertical toggle calls controller.refresh(true, null) after storing its
            // value.
            controller.setting.typeset.verticalMode = isChecked;
            controller.refresh(true, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (blankLineCountView == v) {
            final MessageDialog settingDialog = new MessageDialog(getContext());
            settingDialog.setTitle(R.string.txt_set_typeset_skip_blank_count);
            // Preselects the entry for the stored count, using the same plus-one index.
            settingDialog.setSingleChoiceItems(
                    R.array.sys_set_typeset_blank_count_title,
                    controller.setting.typeset.zipBlank + 1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Resources res = getContext().getResources();
                            String[] desc = res
                                    .getStringArray(R.array.sys_set_typeset_blank_count_title);
                            // Picking entry 0 stores -1 and picking entry 3 stores 2. The label
                            // follows only when the index lies inside the array.
                            controller.setting.typeset.zipBlank = which - 1;
                            if (desc != null && which < desc.length) {
                                blankLineCountDesc.setText(desc[which]);
                            }
                            // Only document type 1 gets a work-area size event after the count
                            // changes; other types just keep the new setting, and the dialog then
                            // closes on the first pick.
                            if (controller.getDocType() == 1) {
                                controller.fireChangeWorkAreaSizeEvent(null);
                            }
                            dialog.dismiss();
                        }
                    });
            settingDialog.setNegativeButton(R.string.ok, null);
            settingDialog.clearDimFlags();
            settingDialog.show();
        }
    }
}
