package com.free.hot.os.android.reader.loader;

import android.os.Handler;
import android.os.Looper;

import com.free.hot.cache.ViewerCallback;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Viewers waiting for the whole-book file (cprs 3) of the book being opened: when DownloadManager2
 * has it on the device, the waiting viewer's loading dialog is closed.
 */
public class DownloadTaskManager implements DownloadListener {

    private static final DownloadTaskManager instance = new DownloadTaskManager();

    private final Map<BookShelfManager, ViewerCallback> waiting = new HashMap<BookShelfManager, ViewerCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadTaskManager() {
    }

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public synchronized void addCallback(BookShelfManager manager, ViewerCallback callback) {
        if (manager == null || callback == null) {
            return;
        }
        waiting.put(manager, callback);
        DownloadManager2.getInstance().addListener(this);
    }

    @Override
    public void onProgresss(int index, int progress, int total) {
        synchronized (this) {
            Iterator<Map.Entry<BookShelfManager, ViewerCallback>> it = waiting.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BookShelfManager, ViewerCallback> e = it.next();
                NBSBookInfo book = e.getKey().getBookInfo();
                if (book != null && e.getKey().isDownloaded(book.id)) {
                    it.remove();
                    close(e.getValue());
                }
            }
            if (!waiting.isEmpty()) {
                return;
            }
        }
        DownloadManager2.getInstance().removeListener(this);
    }

    private void close(final ViewerCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog dialog = callback.getLoadingDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
