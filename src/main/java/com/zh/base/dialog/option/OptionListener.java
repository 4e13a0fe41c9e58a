/*
 * Receives the zero-based index of the tapped option, as OptionDialog reports it.
 */
package com.zh.base.dialog.option;

/**
 * The option picked in an option dialog, by its index in the list shown.
 */
public interface OptionListener {
    void onOptionSelected(int position);
}
