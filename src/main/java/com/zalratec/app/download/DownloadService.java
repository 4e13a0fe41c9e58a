/*
 * Runs batch chapter downloads as an Android service and keeps stored BatchDownloadInfo rows,
 * in-memory engines and broadcasts in step. Commands arrive as intents in onStart and become
 * numbered messages for a HandlerThread, so the active and paused engine lists are changed only by
 * methods that ServiceHandler dispatches. At most QUEUE_CAPACITY engines are active. Resuming or
 * restarting a task pauses the oldest active one to waiting when the queue is full, while a new
 * task that finds no slot is saved as waiting. A finished, released, user-paused or deleted task
 * lets the newest waiting row start. Engine and provider callbacks are posted back as messages,
 * and each state change is saved before it is broadcast with the info and its id.
 */
package com.zalratec.app.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.zalratec.app.download.impl.BatchDownloadProvider;
import com.zalratec.app.download.impl.WorkerDownloadEngine;
import com.zalratec.app.download.core.ChapterListenerAdapter;
import com.zalratec.app.download.core.ChapterTask;
import com.zalratec.app.download.core.DownloadEngine;
import com.zalratec.app.download.core.DownloadProvider;
import com.zalratec.app.download.core.EngineListener;
import com.zalratec.app.permission.PermissionUtil;
import com.zh.base.thread.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class DownloadService extends Service {

    // 引擎队列容量
    private static final int QUEUE_CAPACITY = 1;
    // 工作线程
    private HandlerThread workerThread;
    // 消息处理器
    private ServiceHandler handler;
    /**
     * Guards restoreDownloads so rows are reset and resumed once per service instance, even if the
     * start message arrives again.
     */
    private boolean initialized;
    // 活动中的任务
    private List<DownloadEngine> activeTasks = new LinkedList<>();
    // 挂起的任务
    private List<DownloadEngine> pausedTasks = new LinkedList<>();

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        // Must come before any postMessage: the handler is created here, and the restore message
        // it queues is handled before this intent's command because both go to the same looper in
        // order.
        startWorker();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("DownloadService.add".equals(action)) {
            BatchDownloadInfo info = (BatchDownloadInfo) intent.getSerializableExtra("info");
            if (info != null) {
                postMessage(11, info);
            }
            return;
        }
        // Delete, pause, resume and restart all need the row id; without the extra the default -1
        // turns the intent into a no-op, as does an unknown action.
        long id = intent.getLongExtra("id", -1);
        if (id == -1) {
            return;
        }
        if ("DownloadService.delete".equals(action)) {
            postMessage(14, id);
        } else if ("DownloadService.pause".equals(action)) {
            postMessage(12, id);
        } else if ("DownloadService.resume".equals(action)) {
            postMessage(13, id);
        } else if ("DownloadService.restart".equals(action)) {
            postMessage(15, id);
        }
    }

    /**
     * Hands work to the worker thread; obj is the BatchDownloadInfo for 11 and a boxed long id for
     * 12 to 15, matching the casts in handleMessage.
     */
    private void postMessage(int what, Object obj) {
        android.os.Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Shutdown runs on the worker thread after commands already queued, so engines are stopped
        // and their rows saved before the thread quits.
        handler.sendEmptyMessage(2);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 启动线程
    private void startWorker() {
        // Repeated onStart calls reuse one thread and handler; shutdown nulls workerThread, so a
        // later call builds a fresh pair.
        if (workerThread != null) {
            return;
        }
        workerThread = new HandlerThread("download");
        workerThread.start();
        handler = new ServiceHandler(workerThread.getLooper());
        handler.sendEmptyMessage(1);
    }

    // 接收消息: 1 启动, 2 销毁, 11-15 任务命令, 21 引擎释放, 22 任务完成, 31-38 保存并广播
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Codes 31 to 38 save the info and then broadcast it; 35 (provider start) is
            // broadcast as a start, like 37.
            switch (msg.what) {
                case 1:
                    restoreDownloads();
                    break;
                // Messages 11 to 15 come from onStart, 21 and 22 from ProviderMessenger, and 32,
                // 33, 35, 36 and 38 from BroadcastListener.
                case 11:
                    startTask((BatchDownloadInfo) msg.obj);
                    break;
                case 12:
                    stopTaskById(((long) msg.obj), false);
                    break;
                case 13:
                    resumeTaskById(((long) msg.obj));
                    break;
                case 14:
                    deleteTask((long) msg.obj);
                    break;
                case 15:
                    restartTask((long) msg.obj);
                    break;
                case 21:
                    onTaskReleased(((DownloadEngine) msg.obj));
                    break;
                case 22:
                    onTaskFinished(((DownloadEngine) msg.obj));
                    break;
                case 31:
                    saveAndNotify((BatchDownloadInfo) msg.obj, "DownloadService.notify_state");
                    break;
                case 32:
                    saveAndNotify((BatchDownloadInfo) msg.obj, "DownloadService.notify_progress");
                    break;
                case 33:
                    saveAndNotify((BatchDownloadInfo) msg.obj, "DownloadService.notify_error");
                    break;
                case 34:
                    saveAndNotify((BatchDownloadInfo) msg.obj, "DownloadService.notify_progress");
                    break;
                case 36:
                    saveAndNotify((BatchDownloadInfo) msg.obj, "DownloadService.notify_error");
                    break;
                case 35:
                case 37:
                    saveAndNotify((BatchDownloadInfo) msg.obj, "DownloadService.notify_start");
                    break;
                case 38:
                    saveAndNotify((BatchDownloadInfo) msg.obj, "DownloadService.notify_finish");
                    break;
                case 2:
                    shutdown();
                    break;
            }
        }
    }

    // 还原下载任务
    private void restoreDownloads() {
        // Order matters: the start query looks only at states 0 and 3, so rows left in state 2
        // must be moved to 3 first or they would never restart.
        if (initialized) {
            return;
        }
        initialized = true;
        markInterruptedAsWaiting();
        startWaitingDownloads();
    }

    // 将意外中断的下载任务(状态2)改为等待中(状态3)
    private void markInterruptedAsWaiting() {
        // No engine survives a process restart, so a row still in state 2 here was cut off; this
        // update is not filtered by owner, unlike the query that follows.
        ContentValues values = new ContentValues();
        values.put("state", 3);
        String whereClause = String.format("state = %s", 2);
        DataSupport.updateAll(BatchDownloadInfo.class, values, whereClause);
    }

    // 开始等待中的下载任务
    private void startWaitingDownloads() {
        // Fetches the current user's rows in state 0 or 3, newest startTime first, capped at the
        // free slots; with capacity 1 and an empty queue that is at most one row. User-paused (4)
        // and finished (10) rows are not picked.
        List<BatchDownloadInfo> list = DataSupport
                .where("owner = ? AND (state = ? OR state = ?)", PermissionUtil.getCurrentUsername(), String.valueOf(0), String.valueOf(3))
                .order("startTime desc")
                .limit(QUEUE_CAPACITY - activeTasks.size())
                .find(BatchDownloadInfo.class);
        // Each loop pass takes one row only when obtainIdleTask returns an engine; when it returns
        // null no slot is free and the rest stay waiting.
        while (!list.isEmpty()) {
            DownloadEngine engine = obtainIdleTask();
            if (engine != null) {
                BatchDownloadInfo info = list.remove(0);
                info.setState(2);
                DownloadProvider provider = createDownloadChain(info);
                engine.submit(provider);
                engine.start();
                notifyStateChanged(info);
            } else {
                break;
            }
        }
    }

    // 关闭服务
    private void shutdown() {
        // Both lists are emptied so no engine keeps running after the looper stops; quit drops
        // messages still queued, such as late engine callbacks.
        stopAll(activeTasks);
        stopAll(pausedTasks);
        workerThread.quit();
        workerThread = null;
    }

    // 停止队列中所有任务
    private void stopAll(List<DownloadEngine> tasks) {
        // Removing through the iterator lets the list be emptied while it is walked. A running row
        // (2) is saved as waiting (3) so it is picked up next time; other states, such as a user
        // pause (4), are saved unchanged.
        Iterator<DownloadEngine> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            DownloadEngine engine = iterator.next();
            engine.stop();
            iterator.remove();
            BatchDownloadInfo info = engine.getProvider().getBatchInfo();
            if (info.getState() == 2) {
                info.setState(3);
            }
            notifyStateChanged(info);
        }
    }

    // 开始下载
    private void startTask(BatchDownloadInfo info) {
        // obtainIdleTask already puts the new engine in activeTasks, so the slot is taken before
        // start. The start time is stamped only when isSaved is false, so a stored row keeps its
        // earlier stamp and its place in the newest-first order. With no slot the row is saved in
        // state 0 and started later by startWaitingDownloads.
        DownloadEngine engine = obtainIdleTask();
        if (!info.isSaved()) {
            info.setStartTime(System.currentTimeMillis());
        }
        if (engine != null) {
            DownloadProvider provider = createDownloadChain(info);
            // State 2 is saved before submit, so the row is stored before the engine starts and
            // any provider event can fire.
            info.setState(2);
            notifyStateChanged(info);
            engine.submit(provider);
            engine.start();
        } else {
            info.setState(0);
            notifyStateChanged(info);
        }
    }

    // 停止下载
    private void stopTaskById(long id, boolean waiting) {
        // Only active engines are searched, so pausing a queued or already paused task changes
        // nothing. Message 12 passes waiting false, giving state 4, which startWaitingDownloads
        // never queries, so the task stays paused until resumed; the freed slot then goes to the
        // newest waiting row.
        DownloadEngine engine = findTask(activeTasks, id);
        stopTask(engine, waiting);
        if (!waiting) {
            startWaitingDownloads();
        }
    }

    // 停止下载
    private void stopTask(DownloadEngine engine, boolean waiting) {
        // Pauses rather than stops, so the engine and its provider survive in pausedTasks. waiting
        // true, from pauseFirstActive, saves state 3 so the row can be started again; false saves
        // 4. A null engine from a failed lookup is ignored.
        if (engine != null) {
            BatchDownloadInfo info = engine.getProvider().getBatchInfo();
            if (waiting) {
                info.setState(3);
            } else {
                info.setState(4);
            }
            notifyStateChanged(info);
            engine.pause();
            pausedTasks.add(engine);
            activeTasks.remove(engine);
        }
    }

    // 恢复下载
    private void resumeTask(DownloadEngine engine) {
        // The row is saved as 2 first, then pauseFirstActive frees a slot if the queue is full, so
        // the resumed engine joins activeTasks without passing QUEUE_CAPACITY. For example, with A
        // active and B paused, resuming B leaves A paused in state 3 and B active.
        if (engine != null) {
            BatchDownloadInfo info = engine.getProvider().getBatchInfo();
            info.setState(2);
            notifyStateChanged(info);
            pauseFirstActive();
            engine.resume();
            pausedTasks.remove(engine);
            activeTasks.add(engine);
        }
    }

    // 恢复下载
    private void resumeTaskById(long id) {
        // Three cases in order: an already active engine keeps running and is only reordered; a
        // paused engine is resumed in place; otherwise the row is read from the database and
        // started with a new engine. An id found nowhere is ignored.
        DownloadEngine engine = findTask(activeTasks, id);
        if (engine != null) {
            // 将引擎放置到队列最后面
            activeTasks.remove(engine);
            activeTasks.add(engine);
            return;
        }
        engine = findTask(pausedTasks, id);
        if (engine != null) {
            resumeTask(engine);
            return;
        }
        // Reached when no engine in memory holds the id, for example for a stored row after a
        // restart; pauseFirstActive runs first so startTask finds a free slot.
        BatchDownloadInfo info = DataSupport.find(BatchDownloadInfo.class, id);
        if (info != null) {
            pauseFirstActive();
            startTask(info);
        }

    }

    /**
     * Matches each engine's saved database id, the same id that broadcasts carry, and returns the
     * first match or null.
     */
    private DownloadEngine findTask(List<DownloadEngine> where, long id) {
        for (DownloadEngine engine : where) {
            BatchDownloadInfo info = engine.getProvider().getBatchInfo();
            if (info.savedId() == id) {
                return engine;
            }
        }
        return null;
    }

    // 删除任务
    private void deleteTask(long id) {
        // Engines are stopped and dropped from both lists before the row goes. The info is loaded
        // first so the delete broadcast can still carry it and its id; a missing row is neither
        // deleted nor broadcast, but the freed slot is refilled either way.
        removeTask(activeTasks, id);
        removeTask(pausedTasks, id);
        BatchDownloadInfo info = DataSupport.find(BatchDownloadInfo.class, id);
        if (info != null) {
            DataSupport.delete(BatchDownloadInfo.class, id);
            broadcastInfo("DownloadService.notify_delete", info);
        }
        startWaitingDownloads();
    }

    // 移除任务
    private void removeTask(List<DownloadEngine> where, long id) {
        // Stops instead of pausing, since the engine is not kept; an id with no engine leaves the
        // list unchanged.
        DownloadEngine engine = findTask(where, id);
        if (engine != null) {
            engine.stop();
            where.remove(engine);
        }
    }

    // 重新下载
    private void restartTask(long id) {
        // Old engines for the id are stopped and discarded so the download starts over on a new
        // engine. reset is saved and broadcast before startTask, and pauseFirstActive makes room
        // so startTask gets a slot; a row that no longer exists is skipped.
        removeTask(activeTasks, id);
        removeTask(pausedTasks, id);
        BatchDownloadInfo info = DataSupport.find(BatchDownloadInfo.class, id);
        if (info != null) {
            pauseFirstActive();
            info.reset();
            saveAndNotify(info, "DownloadService.notify_state");
            startTask(info);
        }
    }

    // 暂停第一个下载任务
    private void pauseFirstActive() {
        // Acts only when the queue is full. The engine at index 0, the longest active unless
        // resumeTaskById reordered it, is paused with waiting true so its row becomes 3; removing
        // it here makes the remove inside stopTask a no-op.
        if (hasActiveTask()) {
            DownloadEngine engine = activeTasks.remove(0);
            stopTask(engine, true);
        }
    }

    // 任务完成
    private void onTaskFinished(DownloadEngine engine) {
        // Reached through message 22 when an engine reports ready. A finish time already stored is
        // kept. Only an engine still active starts a waiting row; if nothing is left active,
        // stopSelf ends the service, which leads to onDestroy and shutdown.
        BatchDownloadInfo info = engine.getProvider().getBatchInfo();
        info.setState(10);
        if (info.getFinishTime() == 0) {
            info.setFinishTime(System.currentTimeMillis());
        }
        notifyStateChanged(info);
        if (activeTasks.remove(engine)) {
            startWaitingDownloads();
        }
        if (activeTasks.isEmpty()) {
            Logger.logDebug("DownloadService", "stop service");
            stopSelf();
        }
    }

    // 引擎释放(被停止或出错): 空出的位置给等待中的任务
    private void onTaskReleased(DownloadEngine engine) {
        // Like onTaskFinished but the row is left as last saved. An engine no longer in
        // activeTasks, for example one already moved to pausedTasks, does not start another row.
        if (activeTasks.remove(engine)) {
            startWaitingDownloads();
        }
        if (activeTasks.isEmpty()) {
            stopSelf();
        }
    }

    // 队列是否有活动的任务
    private boolean hasActiveTask() {
        // True only when every slot is taken; with capacity 1 that means one active engine.
        return activeTasks.size() >= QUEUE_CAPACITY;
    }

    // 获取空闲的执行引擎
    private DownloadEngine obtainIdleTask() {
        // Never reuses an engine: each free slot gets a new WorkerDownloadEngine, added to
        // activeTasks at once so the slot counts as taken even before submit. Its
        // ProviderMessenger routes engine callbacks to this handler. Returns null when full.
        if (activeTasks.size() < QUEUE_CAPACITY) {
            DownloadEngine engine = new WorkerDownloadEngine();
            engine.setListener(new ProviderMessenger());
            activeTasks.add(engine);
            return engine;
        }
        return null;
    }

    /**
     * One BroadcastListener takes both chapter and provider events, so its speed map covers the
     * whole batch.
     */
    private DownloadProvider createDownloadChain(BatchDownloadInfo info) {
        DownloadProvider provider = new BatchDownloadProvider(info);
        BroadcastListener listener = new BroadcastListener(provider);
        provider.addChapterListener(listener);
        provider.addProviderListener(listener);
        return provider;
    }

    /**
     * Saving first means receivers that reread the row see the new state, and a new row has its
     * stored id before it is broadcast.
     */
    private void saveAndNotify(BatchDownloadInfo info, String action) {
        info.save();
        broadcastInfo(action, info);
    }

    // 通知任务状态改变
    private void notifyStateChanged(BatchDownloadInfo info) {
        saveAndNotify(info, "DownloadService.notify_state");
    }

    // 发送广播
    private void broadcastInfo(String action, BatchDownloadInfo info) {
        // Does not save, so onChapterStart and deleteTask broadcast without writing the row.
        Intent intent = new Intent(action);
        intent.putExtra("info", info);
        intent.putExtra("id", info.savedId());
        sendBroadcast(intent);
        Logger.logDebug("DownloadService", String.format("notifyInfoChanged: %s", action));
    }

    // 通知消息
    private class ProviderMessenger implements EngineListener {
        /**
         * Engine callbacks only post messages, so onTaskFinished and onTaskReleased run on the
         * worker thread with every other list change.
         */
        @Override
        public void onEngineReady(DownloadEngine engine) {
            android.os.Message msg = handler.obtainMessage(22, engine);
            handler.sendMessage(msg);
        }

        @Override
        public void onEngineReleased(DownloadEngine engine) {
            android.os.Message msg = handler.obtainMessage(21, engine);
            handler.sendMessage(msg);
        }
    }

    // 广播通知
    private class BroadcastListener extends ChapterListenerAdapter {

        private DownloadProvider provider;
        /**
         * Latest speed per chapter index in progress; entries are dropped on completion or failure
         * so the summed speed covers only live chapters.
         */
        private Map<Integer, Long> chapterSpeeds;

        BroadcastListener(DownloadProvider provider) {
            this.provider = provider;
            this.chapterSpeeds = new HashMap<>();
        }

        @Override
        public void onProviderStart(DownloadProvider provider) {
            // 35 is saved and broadcast as a start.
            postNotification(35);
        }

        @Override
        public void onProviderError(DownloadProvider provider) {
            postNotification(36);
        }

        @Override
        public void onProviderFinished(DownloadProvider provider) {
            postNotification(38);
        }

        @Override
        public void onChapterStart(ChapterTask chapter) {
            // Broadcast straight from the calling thread without saving, unlike the provider and
            // completion events that go through postNotification.
            BatchDownloadInfo info = provider.getBatchInfo();
            broadcastInfo("DownloadService.notify_state", info);
        }

        @Override
        public void onChapterProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed) {
            // Replaces this chapter's last speed and sums every entry; for example chapter 3 at
            // 120 and chapter 4 at 80 give a speed extra of 200. Progress is never saved.
            chapterSpeeds.put(chapter.getIndex(), speed);
            long allSpeeds = 0;
            for (long itemSpeed : chapterSpeeds.values()) {
                allSpeeds += itemSpeed;
            }
            Intent intent = new Intent("DownloadService.notify_speed");
            BatchDownloadInfo info = provider.getBatchInfo();
            intent.putExtra("info", info);
            intent.putExtra("speed", allSpeeds);
            intent.putExtra("id", info.savedId());
            sendBroadcast(intent);
        }

        @Override
        public void onChapterComplete(ChapterTask chapter) {
            // A null chapter leaves the map as is; the save and broadcast still happen.
            if (chapter != null) {
                chapterSpeeds.remove(chapter.getIndex());
            }
            postNotification(32);
        }

        @Override
        public void onChapterFailed(ChapterTask chapter, Throwable e) {
            if (chapter != null) {
                chapterSpeeds.remove(chapter.getIndex());
            }
            postNotification(33);
        }

        /**
         * Posts the provider's current info to the worker handler, where saveAndNotify saves it
         * and sends the broadcast chosen by the code.
         */
        private void postNotification(int what) {
            BatchDownloadInfo info = provider.getBatchInfo();
            postMessage(what, info);
        }
    }
}
