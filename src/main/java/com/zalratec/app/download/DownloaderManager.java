/*
 * Provides a process-wide singleton that sends commands to DownloadService and also runs its own
 * batch queue. Task commands and new batches go to DownloadService as intents, while
 * handleBatchDownload runs a BatchDownloadProvider here on a single WorkerDownloadEngine and
 * queues further providers until the engine reports ready. Chapter and provider events are wrapped
 * and posted to a main-looper handler, which calls every registered DownloadListener2 and, when a
 * batch finishes, shows a toast with the book name. downloadSingleChapter is separate: each call
 * gets its own engine and reports to a ChapterCallback.
 */
package com.zalratec.app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zalratec.app.download.impl.BatchDownloadProvider;
import com.zalratec.app.download.impl.ProviderWrapper;
import com.zalratec.app.download.impl.SingleChapterProvider;
import com.zalratec.app.download.impl.WorkerDownloadEngine;
import com.zalratec.app.download.core.ChapterListenerAdapter;
import com.zalratec.app.download.core.ChapterTask;
import com.zalratec.app.download.core.DownloadEngine;
import com.zalratec.app.download.core.DownloadProvider;
import com.zalratec.app.download.core.EngineListener;
import com.zalratec.app.permission.BookChapterSource;
import com.zh.base.AppContext;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfDao;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.base.thread.Logger;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.TextUtil;
import com.zh.base.thread.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloaderManager {

    /**
     * Created at class load; ManagerHandler names the main looper itself, so the thread that first
     * loads the class does not matter.
     */
    private static DownloaderManager instance = new DownloaderManager();

    /**
     * Changed only by messages 1 and 2 and walked only in handler methods, all on the main thread.
     */
    private List<DownloadListener2> listeners;
    private ManagerHandler handler;
    /**
     * Providers waiting for the engine, taken first in, first out by executeNextProvider.
     */
    private List<DownloadProvider> waitingProviders;
    /**
     * Holds at most one engine, since obtainIdleEngine creates one only while the list is empty.
     */
    private List<DownloadEngine> engines;
    private EngineListener engineListener;

    private DownloaderManager() {
        this.listeners = new ArrayList<>();
        this.handler = new ManagerHandler();
        this.waitingProviders = new LinkedList<>();
        this.engines = new LinkedList<>();
        // Shared by the managed engine; ready leads to message 32, which hands the engine the next
        // waiting provider.
        this.engineListener = new EngineListener() {
            @Override
            public void onEngineReady(DownloadEngine engine) {
                handler.sendMessage(handler.obtainMessage(32, engine));
            }

            @Override
            public void onEngineReleased(DownloadEngine engine) {
                handler.sendMessage(handler.obtainMessage(31, engine));
            }
        };
    }

    public static DownloaderManager getInstance() {
        return instance;
    }

    /**
     * Static and outside the queue: the engine is neither added to engines nor given
     * engineListener, so it runs beside any batch and nothing is scheduled after it. With a null
     * callback the chapter still downloads but nothing is reported.
     */
    public static void downloadSingleChapter(BookChapterSource source, ChapterCallback callback) {
        Logger.logDebug("DownloaderManager", "downloadSingleChapter");
        DownloadProvider provider = new ProviderWrapper(new SingleChapterProvider(source));
        DownloadEngine engine = new WorkerDownloadEngine();
        if (callback != null) {
            BatchCallbackAdapter adapter = new BatchCallbackAdapter(callback);
            provider.addProviderListener(adapter);
            provider.addChapterListener(adapter);
        }
        engine.submit(provider);
        engine.start();
    }

    // 删除任务
    public void deleteTask(Context context, long id) {
        sendServiceCommand(context, "DownloadService.delete", id);
    }

    // 暂停任务
    public void pauseTask(Context context, long id) {
        sendServiceCommand(context, "DownloadService.pause", id);
    }

    // 继续下载
    public void resumeTask(Context context, long id) {
        sendServiceCommand(context, "DownloadService.resume", id);
    }

    // 重新下载
    public void restartTask(Context context, long id) {
        sendServiceCommand(context, "DownloadService.restart", id);
    }

    // 发送服务命令给下载服务
    private void sendServiceCommand(Context context, String action, long id) {
        // startService creates the service if needed and delivers this intent to its onStart,
        // which reads the action and the id extra.
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(action);
        intent.putExtra("id", id);
        context.startService(intent);
    }

    // 添加批量下载
    public void addBatchDownload(Context context, long bookId, String bookName, int startIndex, int endIndex) {
        // The info is built here from the book and chapter range and serialized into the intent;
        // DownloadService sets its start time and state.
        Intent intent = new Intent(context, DownloadService.class);
        BatchDownloadInfo info = new BatchDownloadInfo(bookId, bookName, startIndex, endIndex);
        intent.putExtra("info", info);
        intent.setAction("DownloadService.add");
        context.startService(intent);
    }

    // 处理批量下载
    private void handleBatchDownload(BatchDownloadInfo info) {

        // Listeners are attached before the provider reaches an engine, so its start event is not
        // missed.
        Logger.logDebug("DownloaderManager", "handleBatchDownload");
        DownloadProvider provider = new BatchDownloadProvider(info);
        ManagerChapterListener chapterListener = new ManagerChapterListener(provider);
        provider.addProviderListener(chapterListener);
        provider.addChapterListener(chapterListener);
        DownloadEngine engine = obtainIdleEngine();
        if (engine != null) {
            engine.submit(provider);
            engine.start();
        } else {
            // A queued provider gets onBatchStart now through message 10 and again through message
            // 21 when it really starts.
            waitingProviders.add(provider);
            // 排队中的批量下载也先通知监听器
            handler.sendMessage(handler.obtainMessage(10, provider));
        }
    }

    // 获取空闲的执行引擎
    private DownloadEngine obtainIdleEngine() {
        // The first call creates the only engine; after that the same engine is returned only
        // while isBusy is false, otherwise null. For example, a second batch added while the first
        // runs gets null and waits in waitingProviders.
        if (engines.size() < 1) {
            DownloadEngine engine = new WorkerDownloadEngine();
            engine.setListener(engineListener);
            engines.add(engine);
            return engine;
        }
        for (DownloadEngine engine : engines) {
            if (!engine.isBusy()) {
                return engine;
            }
        }
        return null;
    }

    // 执行下个provider
    private void executeNextProvider(DownloadEngine engine) {
        Logger.logDebug("DownloaderManager", "executeNextProvider");
        // Does nothing when the queue is empty or no engine is given; otherwise the oldest waiting
        // provider goes to the engine that just reported ready.
        if (!waitingProviders.isEmpty()) {
            if (engine != null) {
                DownloadProvider provider = waitingProviders.remove(0);
                engine.submit(provider);
                engine.start();
            }
        }
    }

    // 主线程消息: 1/2 监听器增删, 3 批量下载, 10-22 下载通知, 31/32 引擎状态
    private class ManagerHandler extends Handler {
        /**
         * Bound to the main looper, so listener calls and list changes run on the main thread in
         * posting order.
         */
        ManagerHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    listeners.add((DownloadListener2) msg.obj);
                    break;
                case 2:
                    listeners.remove(msg.obj);
                    break;
                case 3:
                    handleBatchDownload((BatchDownloadInfo) msg.obj);
                    break;
                case 10:
                    notifyBatchStart((DownloadProvider) msg.obj);
                    break;
                case 11:
                    notifyBatchProgress((ChapterResult) msg.obj);
                    break;
                case 12:
                    notifySingleProgress((ChapterProgress) msg.obj);
                    break;
                case 13:
                    notifyBatchComplete((DownloadProvider) msg.obj);
                    break;
                case 21:
                    notifyProviderStart((DownloadProvider) msg.obj);
                    break;
                case 22:
                    notifyProviderFinished((DownloadProvider) msg.obj);
                    break;
                case 31:
                    onEngineReleased((DownloadEngine) msg.obj);
                    break;
                case 32:
                    onEngineReady((DownloadEngine) msg.obj);
                    break;
            }
        }
    }

    private void onEngineReleased(DownloadEngine engine) {
    }

    private void onEngineReady(DownloadEngine engine) {
        executeNextProvider(engine);
    }

    // 通知批量下载开始
    private void notifyProviderStart(DownloadProvider provider) {
        Logger.logDebug("DownloaderManager", String.format("notifyProviderStart: %d", provider.getId()));
        notifyBatchStart(provider);
    }

    // 通知下载任务完成
    private void notifyProviderFinished(DownloadProvider provider) {
        // Listeners hear onBatchComplete first; then the provider id is used as a book id to find
        // the title for the toast.
        notifyBatchComplete(provider);
        Logger.logDebug("DownloaderManager", String.format("notifyProviderFinished: %d", provider.getId()));
        notifyCacheComplete(provider.getId());
    }

    // 通知缓存完成
    private void notifyCacheComplete(long bookId) {
        // The bookshelf table is checked first and the unadded table only when it has no row, so a
        // shelf row with an empty name gives no toast.
        BookShelfList info = BookShelfDao.findByBookId(bookId);
        if (info != null) {
            if (!TextUtil.isEmptyOrNull(info.getBookname())) {
                showCachedToast(info.getBookname());
            }
        } else {
            UnAddedBookShelfList bookInfo = UnAddedBookShelfDao.findByBookId(bookId);
            if (bookInfo != null && !TextUtil.isEmptyOrNull(bookInfo.getBookname())) {
                showCachedToast(bookInfo.getBookname());
            }
        }
    }

    // toast提示缓存完成
    private void showCachedToast(final String bookName) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show2(AppContext.getContext(), String.format("“%s”已缓存完毕", bookName));
            }
        });
    }

    // 通知开始下载
    private void notifyBatchStart(DownloadProvider provider) {
        // Reports the provider's total count as it is when the message is handled.
        Logger.logDebug("DownloaderManager", String.format("notifyBatchStart: %d", provider.getId()));
        for (DownloadListener2 listener : listeners) {
            listener.onBatchStart(provider.getId(), provider.getTotalCount());
        }
    }

    // 通知批量下载进度更新
    private void notifyBatchProgress(ChapterResult result) {
        // Finished and total counts are read from the provider when the message is handled, not
        // when the chapter ended, so a later chapter may already be counted.
        for (DownloadListener2 listener : listeners) {
            listener.onBatchProgress(result.provider.getId(), result.chapter.getIndex(), result.succeeded, result.provider.getFinishedCount(), result.provider.getTotalCount());
        }
        Logger.logDebug("DownloaderManager", String.format("notifyBatchProgress: %d, %d, %s", result.provider.getId(), result.chapter.getIndex(), result.succeeded));
    }

    // 通知单章下载进度更新
    private void notifySingleProgress(ChapterProgress result) {
        // A contentLength of 0 gives a percent of 0; for example 512 of 2048 bytes gives 25.
        long percent = result.totalBytes > 0 ? result.downloadedBytes * 100 / result.totalBytes : 0;
        for (DownloadListener2 listener : listeners) {
            listener.onSingleProgress(result.provider.getId(), result.chapter.getIndex(), percent, result.totalBytes);
        }
        Logger.logDebug("DownloaderManager", String.format("notifySingleProgress: %d, %d, %s", result.provider.getId(), result.chapter.getIndex(), percent));
    }

    // 通知批量下载完成
    private void notifyBatchComplete(DownloadProvider provider) {
        for (DownloadListener2 listener : listeners) {
            // Listeners hear about completion for every provider; a failed batch reports its
            // failed count.
            listener.onBatchComplete(provider.getId(), provider.getFailedCount(), provider.getTotalCount());
        }
        Logger.logDebug("DownloaderManager", String.format("notifyBatchComplete: %d, %d, %s", provider.getId(), provider.getFinishedCount(), provider.getTotalCount()));
    }

    /**
     * Turns engine callbacks into main-thread messages: each callback only posts, carrying the
     * provider and, where needed, a snapshot object.
     */
    private class ManagerChapterListener extends ChapterListenerAdapter {

        /**
         * Kept because chapter callbacks do not carry their provider; it is paired with each
         * chapter in the posted payload.
         */
        private DownloadProvider provider;

        ManagerChapterListener(DownloadProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onChapterProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed) {
            // Byte counts are copied into ChapterProgress now, so the percent reflects this event
            // even when handled later.
            handler.sendMessage(handler.obtainMessage(12, new ChapterProgress(provider, chapter, bytesRead, contentLength)));
        }

        @Override
        public void onProviderStart(DownloadProvider provider) {
            handler.sendMessage(handler.obtainMessage(21, provider));
        }

        @Override
        public void onProviderError(DownloadProvider provider) {
            // A failed provider still reaches listeners through onBatchComplete.
            handler.sendMessage(handler.obtainMessage(13, provider));
        }

        @Override
        public void onProviderFinished(DownloadProvider provider) {
            Logger.logDebug("DownloaderManager", String.format("onProviderFinish: %d", provider.getId()));
            handler.sendMessage(handler.obtainMessage(22, provider));

        }

        @Override
        public void onChapterComplete(ChapterTask chapter) {
            Logger.logDebug("DownloaderManager", String.format("onChapterDownloadComplete: %d", chapter.getId()));
            // Completion and failure share message 11 and differ only in the succeeded flag.
            handler.sendMessage(handler.obtainMessage(11, new ChapterResult(provider, chapter, true)));
        }

        @Override
        public void onChapterFailed(ChapterTask chapter, Throwable e) {
            Logger.logDebug("DownloaderManager", String.format("onChapterDownloadFailed: %d", chapter.getId()));
            handler.sendMessage(handler.obtainMessage(11, new ChapterResult(provider, chapter, false)));
        }
    }

    /**
     * Payload for message 11, pairing one chapter with its provider and outcome.
     */
    private class ChapterResult {
        // 下载提供者
        DownloadProvider provider;
        // 任务
        ChapterTask chapter;
        // true表示成功，false表示失败
        boolean succeeded;

        ChapterResult(DownloadProvider provider, ChapterTask chapter, boolean succeeded) {
            this.provider = provider;
            this.chapter = chapter;
            this.succeeded = succeeded;
        }
    }

    /**
     * Payload for message 12, holding the byte counts of one progress event.
     */
    private class ChapterProgress {
        // 下载提供者
        DownloadProvider provider;
        // 任务
        ChapterTask chapter;
        // 已下载字节数
        long downloadedBytes;
        // 总字节数
        long totalBytes;

        ChapterProgress(DownloadProvider provider, ChapterTask chapter, long bytesRead, long contentLength) {
            this.provider = provider;
            this.chapter = chapter;
            downloadedBytes = bytesRead;
            totalBytes = contentLength;
        }
    }

    // 批量下载回调
    private static class BatchCallbackAdapter extends ChapterListenerAdapter {

        /**
         * downloadSingleChapter builds this adapter only for a non-null callback; every method
         * still checks for null.
         */
        private ChapterCallback callback;
        // 为true时尚未通知完成
        private boolean completionNotified;

        BatchCallbackAdapter(ChapterCallback callback) {
            this.callback = callback;
            // Starts true, and the first of onChapterComplete or onProviderFinished clears it, so
            // onComplete is called at most once per adapter.
            this.completionNotified = true;
        }

        @Override
        public void onProviderFinished(DownloadProvider provider) {
            if (callback == null || !completionNotified) {
                return;
            }
            completionNotified = false;
            callback.onComplete();
        }

        @Override
        public void onChapterStart(ChapterTask chapter) {
            if (callback == null) {
                return;
            }
            // Called on each chapter start, without checking the completion flag.
            callback.onProgress();
        }

        @Override
        public void onChapterComplete(ChapterTask chapter) {
            if (callback == null || !completionNotified) {
                return;
            }
            completionNotified = false;
            callback.onComplete();
        }

        @Override
        public void onChapterFailed(ChapterTask chapter, Throwable e) {
            if (callback == null) {
                return;
            }
            // Not gated by the completion flag, so onError can come after onComplete.
            callback.onError();
        }
    }

}
