/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.sqliteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.zlibrary.core.config.ZLConfig;

/** Keeps option values in the app's private preferences file "fbreader_config". */
public final class ZLSQLiteConfig extends ZLConfig {

    private final SharedPreferences prefs;

    public ZLSQLiteConfig(Context context) {
        // Unlike FBReaderJ's class of this name, which uses an SQLite database, values go to
        // SharedPreferences under group:name keys.
        prefs = context.getSharedPreferences("fbreader_config", Context.MODE_PRIVATE);
    }

    private static String key(String group, String name) {
        return group + ":" + name;
    }

    @Override
    public String getValue(String group, String name, String defaultValue) {
        return prefs.getString(key(group, name), defaultValue);
    }

    @Override
    public void setValue(String group, String name, String value) {
        prefs.edit().putString(key(group, name), value).apply();
    }

    @Override
    public void unsetValue(String group, String name) {
        prefs.edit().remove(key(group, name)).apply();
    }
}
