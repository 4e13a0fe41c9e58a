package com.free.hot.os.android.ui.uicontrols.fragment;

import com.free.hot.os.android.callback.LoadingCallback;

/**
 * Forwards loading state to the panel's listener; nothing happens while no listener is set. panel
 * must be assigned before use.
 */
class BookCoverPanel$1 implements LoadingCallback {
    BookCoverPanel panel;

    @Override
    public void setLoading(boolean isLoading) {
        if (panel.listener != null) {
            panel.listener.setLoading(isLoading);
        }
    }
}
