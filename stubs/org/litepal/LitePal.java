/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: a small replacement written
 * for this project over android.database.sqlite. LitePal.initialize(context) is called once from
 * the application's onCreate; tables are made on first use from the model classes' fields.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    /** File name of the database under the app's databases directory. */
    static final String DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteOpenHelper helper;

    /**
     * Keeps the application context. Calling it again (a new process start) closes the open
     * database, so the next access reopens it from its file.
     */
    public static synchronized void initialize(Context ctx) {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The open database; opened on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        if (helper == null) {
            // The file name and version 1 are fixed and no tables are made here, whereas LitePal
            // reads the name, version and mapped classes from litepal.xml and creates their
            // tables.
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are made per model class on first use
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

}
