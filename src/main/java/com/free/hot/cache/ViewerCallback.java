/*
 * Closes the loading dialog when a download finishes and opens the book. The screen stores its
 * loading dialog here. onDownloaded dismisses that dialog if it is still showing, then asks the
 * viewer to open BookShelfManager.readPath, so that path must be set before the download
 * completes.
 */
package com.free.hot.cache;

import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

/**
 * Waits for an online book the viewer asked to open while it is being downloaded; holds the
 * loading dialog shown meanwhile so the screen can dismiss it, and opens the book in the viewer
 * once it is on the device.
 */
public class ViewerCallback {
    private final ViewerController viewer;
    private LoadingDialog loadingDialog;

    public ViewerCallback(ViewerController viewer) {
        this.viewer = viewer;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(LoadingDialog dialog) {
        this.loadingDialog = dialog;
    }

    /** The book is on the device: closes the dialog and opens the file the viewer asked for. */
    public void onDownloaded() {
        // A dialog that is missing or already closed is skipped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        viewer.openFile(BookShelfManager.readPath);
    }
}
