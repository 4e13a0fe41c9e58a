package com.zh.base;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app context for the code that has none at hand (preferences,
 * bookshelf, request parameters read it in their static initialisers).
 */
public class AppContext extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		context = getApplicationContext();
		super.onCreate();
	}

	public static Context getContext() {
		return context;
	}
}
