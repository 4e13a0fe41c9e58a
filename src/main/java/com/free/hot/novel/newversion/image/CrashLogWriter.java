/*
 * Writes one throwable's stack trace to a new timestamped file in a crash folder under
 * getFilesDir. Null input, a folder that cannot be created, or a write error all end without
 * throwing, at most with a log line.
 */
package com.free.hot.novel.newversion.image;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a file under the app's files directory
 * (crash/crash_yyyyMMdd_HHmmss.log), for debug builds.
 */
public class CrashLogWriter {

    private static final String TAG = CrashLogWriter.class.getSimpleName();

    public static void write(Context context, Throwable ex) {
        if (context == null || ex == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "crash");
        // If the folder is missing and mkdirs fails, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device locale. Names have one-second
        // resolution, so a second crash in the same second overwrites the first file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            // PrintWriter records write errors instead of throwing, so only opening the file can
            // reach the catch.
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "error : ", e);
        } finally {
            // Closing in finally releases the file even if printStackTrace throws.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
