/*
 * Process-wide singleton whose isEnabled reports whether network-dependent reader features can
 * run: true only for a non-null context with a network available.
 */
package com.free.hot.os.android.util;

import android.content.Context;

import com.free.hot.os.android.ui.main.storage.NetworkChecker;

/**
 * Features of the reader that depend on the device's state: the online update (command 197)
 * needs a network.
 */
public final class ReaderFeatures {

    private static final ReaderFeatures INSTANCE = new ReaderFeatures();

    private ReaderFeatures() {
    }

    public static ReaderFeatures getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(Context context) {
        return context != null && NetworkChecker.isNetworkAvailable(context);
    }
}
