package com.free.hot.os.android.util;

import android.content.Context;

import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.ui.view.BookmarkManagerDialog;

/** The small pop-up menus of the lists. */
public final class PopupMenus {

    private PopupMenus() {
    }

    /** The bookmark menu (delete one, delete all); the listener gets the id of the row tapped. */
    public static void show(Context context, AdInfoMsgListener listener) {
        BookmarkManagerDialog dialog = new BookmarkManagerDialog(context);
        dialog.setActionListener(listener);
        dialog.show();
    }
}
