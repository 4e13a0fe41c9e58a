/*
 * Supplies OptionDialog with its title and three option strings; the index reported on selection
 * is the position in this array, 0 to 2.
 */
package com.zh.base.dialog;

import com.zh.base.R;

/**
 * Options: three age groups, youngest first.
 */
public class AgeDialog extends OptionDialog {

    @Override
    protected int getTitleRes() {
        return R.string.base_dialog_age_title;
    }

    @Override
    protected int[] getOptionRes() {
        return new int[]{R.string.base_dialog_age_1, R.string.base_dialog_age_2, R.string.base_dialog_age_3};
    }
}
