/*
 * A process-wide counter. setValveTime arms it with a threshold in seconds, and start and stop
 * bracket each stretch in the reader. stop adds the stretch and, once the threshold is reached,
 * reports task 103 to TaskManager and disarms. All methods synchronize on the single instance.
 * SystemClock.elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
 */
package com.free.hot.task.reading;

import android.os.SystemClock;

import com.free.hot.task.TaskManager;

/**
 * Counts the time spent in the reader for the reading task (task 103): the reader starts and
 * stops it, and once the time read reaches the task's valve time (seconds) the task is reported.
 * A valve time of 0 means there is no reading task to count for.
 */
public class ReadingTimer {

    private static final int READING_TASK = 103;

    private static final ReadingTimer instance = new ReadingTimer();

    private long valveTimeSeconds;
    private long readMillis;
    /**
     * -1 means not running; calling start twice keeps the first start time.
     */
    private long startedAt = -1;

    private ReadingTimer() {
    }

    public static ReadingTimer getInstance() {
        return instance;
    }

    public synchronized void setValveTime(long valveTime) {
        valveTimeSeconds = valveTime;
        // Disarming drops the time already counted, while a new positive valve keeps it.
        if (valveTime <= 0) {
            readMillis = 0;
        }
    }

    /** The reader came to the front. */
    public synchronized void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /** The reader left the front; the time read so far is added up. */
    public synchronized void stop() {
        if (startedAt < 0) {
            return;
        }
        // Time also adds up while unarmed. A valve of 300 s needs 300,000 ms, so two 200-second
        // stretches report at the second stop.
        readMillis += SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1;
        if (valveTimeSeconds > 0 && readMillis >= valveTimeSeconds * 1000L) {
            // Cleared before reporting, so each arming submits the task at most once.
            valveTimeSeconds = 0;
            readMillis = 0;
            TaskManager.getInstance().submitTasks(READING_TASK);
        }
    }
}
