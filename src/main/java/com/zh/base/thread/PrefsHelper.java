/*
 * Process-wide wrapper around one private SharedPreferences file named "IKanHotNovel". The
 * instance is created when the class loads, so AppContext must already hold a context by then.
 * Every write commits synchronously on the calling thread. Objects are stored as Base64 text of
 * Java serialization and read back by getObject.
 */
package com.zh.base.thread;

import android.content.SharedPreferences;
import android.util.Base64;

import com.zh.base.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PrefsHelper {
	SharedPreferences preferences;
	private static PrefsHelper instance;
	static {
		instance = new PrefsHelper();
	}

	private PrefsHelper() {
		preferences = AppContext.getContext().getSharedPreferences(
				"IKanHotNovel", AppContext.getContext().MODE_PRIVATE);
	}

	public static PrefsHelper getInstance() {
		return instance;
	}
	
	/**
	 * Removes key and commits at once; BidCache uses it to clear its record list.
	 */
	public void remove2(String key){
		preferences.edit().remove(key).commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defalutValue) {
		return preferences.getBoolean(key, defalutValue);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key, String defalutValue) {
		return preferences.getString(key, defalutValue);
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLong(String key, long defalutValue) {
		return preferences.getLong(key, defalutValue);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key, int defalutValue) {
		return preferences.getInt(key, defalutValue);
	}

	/**
	 * obj must be Serializable; on IOException nothing is written and the old value stays.
	 */
	public void putObject(String key, Object obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream;
		try {
			objectOutputStream = new ObjectOutputStream(baos);
			objectOutputStream.writeObject(obj);
			String userStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			putString(key, userStr);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the key is absent or its text does not deserialize; exceptions are
	 * swallowed.
	 */
	public Object getObject(String key) {
		String ui = preferences.getString(key, null);
		Object obj = null;
		if (ui != null) {
			byte[] bytes = Base64.decode(ui, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			try {
				ObjectInputStream bis = new ObjectInputStream(bais);
				obj = bis.readObject();
			} catch (Exception e) {
			}
		}
		return obj;
	}

}
