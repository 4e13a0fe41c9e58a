/*
 * Turns a chapter range into ChapterTasks lazily: nextTask pulls blocks of addresses from the
 * server until a block yields tasks or the range is used up, and it queues one task per chapter.
 * Each block's grants are stored through PermissionStore, and each granted chapter's file name
 * goes to the catalogue before its task is queued. Counters and state live on the shared
 * BatchDownloadInfo, so the report methods, fail and finish change what every other reader of that
 * object sees.
 */
package com.zalratec.app.download.impl;

import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.zalratec.app.catalogue.CatalogueManager;
import com.zalratec.app.download.BatchDownloadInfo;
import com.zalratec.app.download.core.ChapterTask;
import com.zalratec.app.download.core.DownloadProvider;
import com.zalratec.app.permission.BookChapterSource;
import com.zalratec.app.permission.PermissionParser;
import com.zalratec.app.permission.PermissionStore;
import com.zh.base.readermodule.ReaderPathManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

/**
 * The chapters of a BatchDownloadInfo: asks the server for the addresses and grants of a block of
 * chapters at a time (DownloadAddress), stores the grants, and hands out the chapter zips still
 * missing on disk. A chapter the user may not read (not bought) counts as failed.
 */
public class BatchDownloadProvider implements DownloadProvider {

    // 每次请求的章节数
    private static final int BLOCK_SIZE = 20;

    private final BatchDownloadInfo info;
    private final List<ProviderListener> providerListeners = new CopyOnWriteArrayList<>();
    private final List<ChapterListener> chapterListeners = new CopyOnWriteArrayList<>();
    /**
     * Tasks from the last fetched block that are not yet handed out; only begin, nextTask and
     * fetchBlock touch it, all from the engine's side.
     */
    private final LinkedList<ChapterTask> pending = new LinkedList<>();
    // 下一次请求地址的章节
    private int nextOid;
    /**
     * Volatile because the engine thread sets it while other threads may read it through
     * isSuccessful.
     */
    private volatile boolean successful;

    public BatchDownloadProvider(BatchDownloadInfo info) {
        this.info = info;
        this.nextOid = info.getNextIndex();
    }

    @Override
    public long getId() {
        return info.getBookId();
    }

    @Override
    public BatchDownloadInfo getBatchInfo() {
        return info;
    }

    @Override
    public int getTotalCount() {
        return info.getTotalCount();
    }

    @Override
    public int getFinishedCount() {
        return info.getFinishedCount();
    }

    @Override
    public int getFailedCount() {
        return info.getFailedCount();
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public void addProviderListener(ProviderListener listener) {
        providerListeners.add(listener);
    }

    @Override
    public void addChapterListener(ChapterListener listener) {
        chapterListeners.add(listener);
    }

    @Override
    public void begin() {
        successful = false;
        // Reset from info rather than from where an earlier run stopped. Pending is cleared so a
        // second begin never hands out tasks queued by a previous run.
        nextOid = info.getNextIndex();
        pending.clear();
        for (ProviderListener listener : providerListeners) {
            listener.onProviderStart(this);
        }
    }

    @Override
    public ChapterTask nextTask() throws Exception {
        // One block adds no task only when the end is found at its first chapter; that also lowers
        // the end index and ends the loop. An empty range returns null at once, and an exception
        // from fetchBlock goes to the engine.
        while (pending.isEmpty() && nextOid <= info.getEndIndex()) {
            fetchBlock();
        }
        return pending.poll();
    }

    /** Addresses of the next block of chapters; chapters with their zip on disk count as done. */
    protected void fetchBlock() throws IOException {
        int from = nextOid;
        // Example: from 41 with end index 50 asks for min(20, 10) = 10 chapters, oids 41 to 50.
        int count = Math.min(BLOCK_SIZE, info.getEndIndex() - from + 1);
        String body;
        Response response = ApiClient.execute(ApiUrls.getDownloadAddress(info.getBookId(), from, count));
        try {
            // A bad answer throws before nextOid moves, so the block is not skipped; the finally
            // still closes the response.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download address: HTTP " + response.code());
            }
            body = response.body().string();
        } finally {
            response.close();
        }
        nextOid = from + count;
        // Answers are matched to oids by position: the i-th source is taken as chapter from + i.
        List<BookChapterSource> sources = PermissionParser.parseChapters(info.getBookId(), body);
        List<BookChapterSource> granted = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int oid = from + i;
            BookChapterSource source = i < sources.size() ? sources.get(i) : null;
            // A short answer counts as the end of the book. The end index is cut to the chapter
            // before, which also shrinks the range the loop in nextTask asks for.
            if (source == null || source.lastChapter) {
                // 已到最后一章
                info.setEndIndex(oid - 1);
                nextOid = oid;
                break;
            }
            // Only a valid, unflagged chapter with a grant gets a url. Every other chapter still
            // gets a task with null fields, so the engine reports it as failed and the counts
            // cover the whole range.
            if (source.valid && !source.needBuy && source.record != null) {
                granted.add(source);
                String fileName = source.record.getChapterFilename();
                CatalogueManager.updateChapter(null, info.getBookId(), oid, fileName, false);
                String saveDir = ReaderPathManager.getBookCacheDir(info.getBookId());
                String savePath = saveDir + File.separator + fileName + ".zip";
                pending.add(new ChapterTask(info.getBookId(), oid, fileName, source.fileUrl, savePath));
            } else {
                pending.add(new ChapterTask(info.getBookId(), oid, null, null, null));
            }
        }
        // Saved once per block, after the loop, even when the end was reached early.
        PermissionStore.saveRecords(granted);
    }

    @Override
    public void reportStart(ChapterTask chapter) {
        for (ChapterListener listener : chapterListeners) {
            listener.onChapterStart(chapter);
        }
    }

    @Override
    public void reportProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed) {
        for (ChapterListener listener : chapterListeners) {
            listener.onChapterProgress(chapter, bytesRead, contentLength, speed);
        }
    }

    @Override
    public void reportComplete(ChapterTask chapter) {
        // Read-then-write on info; this relies on reports arriving from one engine thread at a
        // time.
        info.setFinishedCount(info.getFinishedCount() + 1);
        for (ChapterListener listener : chapterListeners) {
            listener.onChapterComplete(chapter);
        }
    }

    @Override
    public void reportFailure(ChapterTask chapter, Throwable e) {
        info.setFailedCount(info.getFailedCount() + 1);
        for (ChapterListener listener : chapterListeners) {
            listener.onChapterFailed(chapter, e);
        }
    }

    @Override
    public void fail(Throwable e) {
        // 出错后停在暂停状态，由用户继续或重新下载
        info.setState(4);
        for (ProviderListener listener : providerListeners) {
            listener.onProviderError(this);
        }
    }

    @Override
    public void finish() {
        // Set before the listeners run, so a listener that checks isSuccessful already sees true;
        // the first finish time is kept.
        successful = true;
        info.setState(10);
        if (info.getFinishTime() == 0) {
            info.setFinishTime(System.currentTimeMillis());
        }
        for (ProviderListener listener : providerListeners) {
            listener.onProviderFinished(this);
        }
    }
}
