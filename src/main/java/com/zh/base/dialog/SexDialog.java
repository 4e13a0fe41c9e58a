/*
 * Supplies OptionDialog with its title and two option strings; the reported position, 0 or 1,
 * follows this array's order.
 */
package com.zh.base.dialog;

import com.zh.base.R;

/**
 * Options: 0 male, 1 female.
 */
public class SexDialog extends OptionDialog {

    @Override
    protected int getTitleRes() {
        return R.string.base_dialog_sex_title;
    }

    @Override
    protected int[] getOptionRes() {
        return new int[]{R.string.base_dialog_sex_male, R.string.base_dialog_sex_female};
    }
}
