/*
 * Wraps a FileObserver on the public Pictures/Screenshots folder and forwards each finished write
 * there to one listener on the main thread. start begins watching only once; after stop, a later
 * start builds a fresh observer. Events arrive on the observer's own thread and are reposted
 * through the main-looper Handler.
 */
package com.zh.base.share;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Watches the screenshot folder while the reader is open and reports each picture written there
 * (on the main thread), so a screenshot of the page can be offered for sharing.
 */
public class FileWatcher {

    public interface PathListener {
        void onFileChanged(String path);
    }

    private final File dir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FileObserver observer;
    private PathListener listener;

    private FileWatcher(File dir) {
        this.dir = dir;
    }

    public static FileWatcher create(Context context) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new FileWatcher(new File(pictures, "Screenshots"));
    }

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (observer != null) {
            return;
        }
        // CLOSE_WRITE fires when a file opened for writing is closed, so the picture is complete
        // when it is reported. path is relative to dir, which is why it is joined below.
        observer = new FileObserver(dir.getAbsolutePath(), FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path == null) {
                    return;
                }
                final String fullPath = new File(dir, path).getAbsolutePath();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, so one set or cleared in
                        // between is the one that gets called.
                        if (listener != null) {
                            listener.onFileChanged(fullPath);
                        }
                    }
                });
            }
        };
        observer.startWatching();
    }

    public void stop() {
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
        // Removes reports still queued for the main thread, so none reaches the listener after
        // stop.
        handler.removeCallbacksAndMessages(null);
    }
}
