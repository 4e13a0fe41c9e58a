/*
 * Holds viewers that wait for a book to be on the device, keyed by their BookShelfManager.
 * addCallback records the viewer, subscribes to DownloadManager2 and starts a chapter load. Both
 * DownloadManager2 progress reports and a finished chapter load arrive at onProgresss. That method
 * asks each waiting manager isDownloaded, posts onDownloaded to the main thread for every ready
 * one, and unsubscribes once nobody waits.
 */
package com.free.hot.os.android.reader.loader;

import android.os.Handler;
import android.os.Looper;

import com.free.hot.cache.ViewerCallback;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.net.account.ResultCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Viewers waiting for the book being opened (cprs 3: a third-party source) to be on the device:
 * its chapter is asked of the book's source, and when it (or DownloadManager2's file) is on the
 * device the waiting viewer closes its loading dialog and opens it.
 */
public class DownloadTaskManager implements DownloadListener {

    private static final DownloadTaskManager instance = new DownloadTaskManager();

    /**
     * Guarded by this object's monitor; one callback per manager, so a second addCallback for the
     * same manager replaces the first.
     */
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
        // The manager's book info must not be null here, since loadChapter reads its vols.
        loadChapter(manager.getBookInfo());
    }

    /**
     * Asks the book's source (flow state 1: Wo, else He) for the chapter the viewer opens (the
     * volume of BookShelfManager.readPath); once it is kept, the waiting viewer opens it.
     */
    private void loadChapter(NBSBookInfo book) {
        // A volume matches when its index, written as a decimal string, equals the path's subPath;
        // for example subPath "3" matches index 3. If several match, the last one wins.
        ArchivePath path = ArchivePath.parse(BookShelfManager.readPath);
        NBSBookVolume volume = null;
        for (NBSBookVolume v : book.vols) {
            if (Integer.toString(v.index).equals(path.subPath)) {
                volume = v;
            }
        }
        // With no matching volume nothing is fetched, and the viewer waits until a
        // DownloadManager2 report finds the book downloaded.
        if (volume == null) {
            return;
        }
        ResultCallback done = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // -1 is not a queue position; the call only triggers the check of waiting viewers.
                onProgresss(-1, 0, 0);
            }
        };
        if (ReaderSession.getFlowState() == 1) {
            DownloadManager2.getInstance().loadChapter(volume, done, volume.index, KJApplicationInfo.appContext,
                    book.name, null);
        } else {
            ContentManager.getInstance().loadChapter(volume, done, book.name);
        }
    }

    @Override
    public void onProgresss(int index, int progress, int total) {
        synchronized (this) {
            // Entries are removed through the iterator so the map can change while it is being
            // walked.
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
        // Reached only when no viewer is left; a later addCallback subscribes again.
        DownloadManager2.getInstance().removeListener(this);
    }

    /**
     * Posted so onDownloaded always runs on the main thread, whether the caller is the download
     * worker or the main thread.
     */
    private void close(final ViewerCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloaded();
            }
        });
    }
}
