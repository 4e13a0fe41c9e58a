/*
 * A ConfirmDialog with a fixed title and message; listeners and showing go through the parent.
 */
package com.zh.base.dialog;

import com.zh.base.R;

/**
 * Asks before the cached chapters and pictures are removed.
 */
public class ClearCacheDialog extends ConfirmDialog {

    public ClearCacheDialog() {
        super(R.string.base_dialog_clear_cache_title, R.string.base_dialog_clear_cache_message);
    }
}
