/*
 * Installs itself as the process-wide uncaught exception handler in debug builds only, and writes
 * each crash through CrashLogWriter. init must run with a context before a crash so the log writer
 * receives one.
 */
package com.free.hot.novel.newversion.image;

import android.content.Context;
import android.util.Log;

import com.zh.base.thread.DebugUtils;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
	
	public static final String TAG = CrashHandler.class.getSimpleName();
	Context context;
	private UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = new CrashHandler();
	
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}
	public void init(Context context) {
		if(DebugUtils.isDebug()) {
			this.context = context;
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		} else {
			CrashLogWriter.write(context, ex);
			return true;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true for every non-null throwable, so the previous handler runs
		// only for a null one. Otherwise the thread sleeps 3000 ms after the log is written.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
		}
	}

}
