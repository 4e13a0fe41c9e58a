/*
 * Builds the shelf's pop-up menus as AlertDialog item lists and keeps the one showing in a static
 * field, so opening another menu, or calling dismiss, closes it first. The book menu either shows
 * a book's details or removes the book from the stored history, the in-memory history and the
 * shelf. It then reports the chosen entry's string id to the listener. The bookmark menu is a
 * separate BookmarkManagerDialog and is not tracked.
 */
package com.free.hot.os.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.BookItem;

import java.util.ArrayList;
import java.util.List;

import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.ui.view.BookmarkManagerDialog;

/** The small pop-up menus of the lists. */
public final class PopupMenus {

    private PopupMenus() {
    }

    /** The shelf menu now showing, closed by dismiss(). */
    private static Dialog current;

    /** Closes the shelf menu now showing, if any. */
    public static void dismiss() {
        // The field is cleared even when the dialog was already closed by a tap, so it never
        // points at an old menu.
        if (current != null) {
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }

    /**
     * The menu of a shelf book: its details (name and file) or deleting it from the shelf (the
     * reading history and the shelf table). The listener gets the string id of the entry done.
     */
    public static void showBookMenu(final Context context, final BookItem item, final AdInfoMsgListener listener) {
        dismiss();
        // Entries map by position: which 0 is the details entry and which 1 is the delete entry.
        // The titles come from the same array, so labels and actions stay aligned.
        final int[] menuIds = {R.string.menu_book_detail, R.string.recent_page_delete};
        CharSequence[] titles = new CharSequence[menuIds.length];
        for (int i = 0; i < menuIds.length; i++) {
            titles[i] = context.getString(menuIds[i]);
        }
        current = new AlertDialog.Builder(context)
                .setTitle(item.title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes and forgets the menu first, so current is null while the chosen
                        // action runs.
                        dismiss();
                        int menu = menuIds[which];
                        // Only a BookUrl item carries a path. Any other data shows item.info as
                        // its details and makes delete do nothing.
                        BookUrl url = item.data instanceof BookUrl ? (BookUrl) item.data : null;
                        if (menu == R.string.menu_book_detail) {
                            new AlertDialog.Builder(context)
                                    .setTitle(item.title)
                                    .setMessage(url == null ? item.info : url.fullPath)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else if (url != null) {
                            // The removal calls take a list, so the one book is wrapped in a
                            // single-item list.
                            List<BookUrl> urls = new ArrayList<BookUrl>();
                            urls.add(url);
                            BookDataManager.getInstance().removeHistory(urls);
                            // The in-memory history, when loaded, is updated too, so it matches
                            // the stored history.
                            if (KJApplicationInfo.history != null) {
                                KJApplicationInfo.history.items.remove(url);
                            }
                            ReadHistoryData.getInstance().removeFromBookShelf(urls);
                        }
                        if (listener != null) {
                            // Called for both entries, even when delete had no BookUrl to remove.
                            listener.onMessage(Integer.valueOf(menu));
                        }
                    }
                })
                .create();
        current.show();
    }

    /** The menu of the shelf's trailing "add book" cell: one entry, going to the book city. */
    public static void showAddBookMenu(Context context, final View.OnClickListener listener) {
        dismiss();
        current = new AlertDialog.Builder(context)
                .setItems(new CharSequence[] {context.getString(R.string.base_dialog_to_book_city)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    // Passes a null view, so the listener must not rely on its
                                    // argument.
                                    listener.onClick(null);
                                }
                            }
                        })
                .create();
        current.show();
    }

    /** The bookmark menu (delete one, delete all); the listener gets the id of the row tapped. */
    public static void show(Context context, AdInfoMsgListener listener) {
        // This dialog is not stored in current, so dismiss() does not close it.
        BookmarkManagerDialog dialog = new BookmarkManagerDialog(context);
        dialog.setActionListener(listener);
        dialog.show();
    }
}
