/*
 * Turns a reader's chapter into an NBSBookVolume and hands it to the legacy API on a new thread,
 * then posts a toast to the main thread. The toast follows once the call returns, whatever its
 * outcome, and only while the document is still open, so a reader closed in the meantime sees
 * nothing.
 */
package com.free.hot.os.android.net.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.TextDocument;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;

/**
 * Downloads one chapter (volume) of a shelf book that is being cached whole, for the reader that
 * reached it before it was cached: the chapter is queued through the legacy API's volume download
 * (KJApplicationInfo.nbsApi.downloadBookVolume, which blocks while it resolves the address, so it
 * runs on its own thread) and the reader is told that the book is downloading.
 */
public class ChapterDownloadTask {
    private final BookResult chapter;
    private final BookRecord record;
    private final TextDocument doc;
    private final Context context;

    public ChapterDownloadTask(BookResult chapter, BookRecord record, TextDocument doc, Context context) {
        this.chapter = chapter;
        this.record = record;
        this.doc = doc;
        this.context = context;
    }

    public void start() {
        // Without a chapter or record there is nothing to request, so start quietly does nothing.
        if (chapter == null || record == null) {
            return;
        }
        final NBSBookVolume volume = new NBSBookVolume();
        volume.index = chapter.index;
        volume.id = chapter.chapterId;
        volume.name = chapter.chapterName;
        // The volume takes the book id as text: netBookId becomes its decimal string.
        volume.bid = Long.toString(record.netBookId);
        new Thread() {
            @Override
            public void run() {
                KJApplicationInfo.nbsApi.downloadBookVolume(context, record.toBookInfo(), volume);
                // Toasts must be shown from the main thread, hence the post; if downloadBookVolume
                // throws, the thread ends before this and no toast appears.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && doc != null && doc.isOpen()) {
                            Toast.makeText(context, R.string.book_in_download, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }
}
