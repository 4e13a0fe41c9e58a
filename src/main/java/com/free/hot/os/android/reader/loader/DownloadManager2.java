/*
 * Keeps one download queue of DownloadTask records. The queue is loaded from BookDataManager when
 * first needed, and each task is written back on its own whenever it changes. addTask queues a
 * task, and start runs a single worker thread. The worker keeps asking next() for the first
 * waiting or running task and downloads it over HTTP into a ".part" file, which is renamed onto
 * savePath when complete; the worker ends when next() finds nothing. Registered listeners hear
 * progress about every 32 KiB and once at the end. The remaining public methods only forward Wo
 * and third-party chapter loading to VolumeListService and ContentManager.
 */
package com.free.hot.os.android.reader.loader;

import com.free.hot.os.android.net.download.DownloadTask;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The file download queue (book volumes, plug-ins): tasks are kept in the store's download table
 * and fetched one after another on a worker thread; listeners are told the progress of the
 * running task.
 */
public class DownloadManager2 {

    /**
     * Created when the class loads; every caller shares this one queue.
     */
    private static final DownloadManager2 instance = new DownloadManager2();

    /** Queue positions of the tasks being downloaded now (the running one first). */
    public static final List<Object> currentRequests = new ArrayList<Object>();

    /**
     * Every task queued in this process plus those read from the store, including done and failed
     * ones; guarded by this object's monitor.
     */
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    /**
     * Set to null by next() when nothing waits, so a later start() creates a new thread.
     */
    private Thread worker;
    /**
     * Becomes true only once the store has filled the list; if BookDataManager.getInstance() is
     * null, the load is tried again on the next call.
     */
    private boolean loaded;

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        return instance;
    }

    /**
     * Called only from synchronized methods (addTask, next), so the one-time load cannot run twice
     * at once.
     */
    private void loadStored() {
        if (loaded) {
            return;
        }
        BookDataManager store = BookDataManager.getInstance();
        if (store != null) {
            store.loadDownloadTasks(tasks);
            loaded = true;
        }
    }

    /** Queues the task; false when a task for the same file is already queued and not done. */
    public synchronized boolean addTask(DownloadTask task) {
        // A task without url or savePath is never queued.
        if (task == null || task.url == null || task.savePath == null) {
            return false;
        }
        loadStored();
        // Any earlier task for the same savePath that is not DONE blocks the new one, FAILED
        // included, since failed tasks stay in the list.
        for (DownloadTask t : tasks) {
            if (task.savePath.equals(t.savePath) && t.status != DownloadTask.STATUS_DONE) {
                return false;
            }
        }
        task.status = DownloadTask.STATUS_WAITING;
        tasks.add(task);
        // Persists only this task, not the whole list.
        save(task);
        return true;
    }

    public void startDownload() {
        start();
    }

    /** Starts the worker unless it is running; it stops when no task waits. */
    public synchronized void start() {
        // Checked under the lock so two callers cannot start two workers.
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadTask task;
                // The loop ends when next() returns null, and the thread then exits.
                while ((task = next()) != null) {
                    download(task);
                }
            }
        }, "DownloadManager2");
        worker.start();
    }

    public synchronized void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Scans in list order and takes the first task that is WAITING or RUNNING; a task already
     * marked RUNNING is taken again. The RUNNING mark is kept in memory only, not saved.
     */
    private synchronized DownloadTask next() {
        currentRequests.clear();
        loadStored();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = tasks.get(i);
            if (t.status == DownloadTask.STATUS_WAITING || t.status == DownloadTask.STATUS_RUNNING) {
                t.status = DownloadTask.STATUS_RUNNING;
                currentRequests.add(i);
                return t;
            }
        }
        // Cleared inside the lock, so a start() that runs after this sees no worker and starts a
        // fresh one.
        worker = null;
        return null;
    }

    /**
     * The store takes a list, so the single task is wrapped in a one-element list.
     */
    private void save(DownloadTask task) {
        BookDataManager store = BookDataManager.getInstance();
        if (store != null) {
            List<DownloadTask> one = new ArrayList<DownloadTask>();
            one.add(task);
            store.saveDownloadTasks(one);
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may remove itself
     * during the call, as DownloadTaskManager does. index is the task's position in tasks. Lengths
     * are cast to int, and totalLength stays -1 when the server sent no length.
     */
    private void notifyProgress(DownloadTask task) {
        List<DownloadListener> copy;
        int index;
        synchronized (this) {
            copy = new ArrayList<DownloadListener>(listeners);
            index = tasks.indexOf(task);
        }
        for (DownloadListener l : copy) {
            l.onProgresss(index, (int) task.downloadedLength, (int) task.totalLength);
        }
    }

    private void download(DownloadTask task) {
        HttpURLConnection conn = null;
        File target = new File(task.savePath);
        // Bytes go to a sibling ".part" file, so savePath only ever holds a complete download.
        File part = new File(task.savePath + ".part");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Each key of connParams becomes a request header carrying its string value.
            if (task.connParams != null) {
                Iterator<String> keys = task.connParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    conn.setRequestProperty(key, task.connParams.optString(key));
                }
            }
            int code = conn.getResponseCode();
            // Any status other than 200 fails the task.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the length is unknown; that -1 is what listeners
            // receive as total.
            task.totalLength = conn.getContentLength();
            // Every attempt starts again from zero; an older .part file is overwritten, not
            // resumed.
            task.downloadedLength = 0;
            task.etag = conn.getHeaderField("ETag");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                long lastNotified = 0;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    task.downloadedLength += n;
                    // Listeners are told each time at least 32768 new bytes have arrived. With
                    // full 8192-byte reads that is every fourth read: 32768, then 65536, and so
                    // on.
                    if (task.downloadedLength - lastNotified >= 32 * 1024) {
                        lastNotified = task.downloadedLength;
                        notifyProgress(task);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The old file is removed first so the rename onto savePath can take its place.
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                throw new java.io.IOException("cannot write " + task.savePath);
            }
            // DONE is set only after the rename succeeded.
            task.status = DownloadTask.STATUS_DONE;
            task.errorCode = 0;
        } catch (Exception e) {
            // Any failure (connection, HTTP status, I/O, rename) removes the partial file and
            // marks the task FAILED with errorCode -1.
            part.delete();
            task.status = DownloadTask.STATUS_FAILED;
            task.errorCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The final state is stored and reported once more, so listeners also hear about failures
        // and about files smaller than 32 KiB.
        save(task);
        notifyProgress(task);
    }

    // The Wo source's reading (BookLoader's "woReader" and the chapter pages): see VolumeListService.

    /** Opens the Wo edition of a book (its volume list); local reads the stored list. */
    public void loadBook(com.free.hot.os.android.model.nbs.NBSBookInfo book, boolean local,
                         com.free.hot.os.android.net.account.ResultCallback callback) {
        VolumeListService.loadBook(book, local, callback);
    }

    /** Gets a shelf record's Wo book ready for reading; the callback gets the record or null. */
    public void download(com.free.hot.cache.BookRecord record,
                         com.free.hot.os.android.net.account.ResultCallback callback) {
        VolumeListService.download(record, callback);
    }

    /** Fetches a chapter of a third-party book and opens it (see ContentManager.loadChapter). */
    public void loadChapter(com.free.hot.cache.TextDocument doc,
                            com.free.hot.filetype.book.shelf.BookCollectItem book,
                            com.free.hot.filetype.book.shelf.BookResult chapter, boolean isNext,
                            com.free.hot.os.android.model.AndroidKJViewer viewer,
                            com.free.hot.os.android.ui.uicontrols.LoadingDialog dialog) {
        ContentManager.getInstance().loadChapter(doc, book, chapter, isNext, viewer, dialog);
    }

    /** Fetches a Wo chapter (at list position) of the named book for reading. */
    public void loadChapter(com.free.hot.os.android.model.nbs.NBSBookVolume volume,
                            com.free.hot.os.android.net.account.ResultCallback callback, int position,
                            android.content.Context context, String bookName,
                            com.free.hot.filetype.ChapterItem chapter) {
        if (volume.bid == null) {
            // Only a missing bid is filled in; an existing one is kept.
            volume.bid = bookName; // the saver's folder when no book is open (Wo volumes carry no bid)
        }
        VolumeListService.loadChapter(volume, callback, context, chapter);
    }
}
