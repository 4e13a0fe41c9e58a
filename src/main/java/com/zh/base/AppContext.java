/*
 * Application subclass that stores the application context in a static field at startup. It then
 * runs app-wide setup in a fixed order: server settings, the LitePal database, then the crash
 * handler.
 */
package com.zh.base;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * The application: holds the app context for the code that has none at hand (preferences,
 * bookshelf, request parameters read it in their static initialisers).
 */
public class AppContext extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		// Stored first because the later setup steps and static initialisers read getContext();
		// until this line runs, it returns null.
		context = getApplicationContext();
		// points every base URL at the server named by the server.url setting
		com.free.hot.novel.newversion.api.ServerSetting.apply();
		LitePal.initialize(this);
		// debug builds write uncaught exceptions to the crash log
		com.free.hot.novel.newversion.image.CrashHandler.getInstance().init(this);
		super.onCreate();
	}

	public static Context getContext() {
		return context;
	}
}
