package com.free.hot.cache;

import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

/**
 * Waits for an online book the viewer asked to open while it is being downloaded; holds the
 * loading dialog shown meanwhile so the screen can dismiss it.
 */
public class ViewerCallback {
    private LoadingDialog loadingDialog;

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(LoadingDialog dialog) {
        this.loadingDialog = dialog;
    }
}
