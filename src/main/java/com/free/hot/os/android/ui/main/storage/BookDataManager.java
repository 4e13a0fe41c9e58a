/*
 * Keeps the reader's local data in one SQLite database and one shared preferences file, reached
 * through a single instance made by init and dropped by release. Every open runs createTables and
 * then upgrade, so tables and added columns appear on any device. Tables are kept for book files,
 * reading positions per file (URLS), bookmarks, annotations, history, per-user online shelf rows,
 * chapter lists, download tasks, themes, login and profile, messages and batch counts. Shelf
 * saving runs saveRecord, then saveUrlForShelf for the URLS and BOOKS rows, then
 * insertOrUpdateShelf or updateShelfRecord for NETBOOKSHELF. Most methods check that the database
 * is open, swallow errors and return null, false or empty values.
 */
package com.free.hot.os.android.ui.main.storage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.CharSpan;
import com.free.hot.cache.ReadHistory;
import com.free.hot.cache.SpanSet;
import com.free.hot.core.cache.settings.CommonSettings;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.cache.settings.FxSettings;
import com.free.hot.core.cache.settings.GestureSettings;
import com.free.hot.core.cache.settings.ImageSettings;
import com.free.hot.core.cache.settings.InfoAreaSettings;
import com.free.hot.core.cache.settings.LinkColors;
import com.free.hot.core.cache.settings.PageInfo;
import com.free.hot.core.cache.settings.PageSettings;
import com.free.hot.core.cache.settings.PluginSettings;
import com.free.hot.core.cache.settings.ReaderStore;
import com.free.hot.core.cache.settings.ScrollSettings;
import com.free.hot.core.cache.settings.SelectionColors;
import com.free.hot.core.cache.settings.TbSettings;
import com.free.hot.core.cache.settings.TextFormat;
import com.free.hot.core.cache.settings.TxtCommonSettings;
import com.free.hot.core.cache.settings.TypesetSettings;
import com.free.hot.core.cache.settings.UpdateTimes;
import com.free.hot.core.cache.settings.WorkArea;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileStorage;
import com.free.hot.core.filetype.book.index.ChapterIndex;
import com.free.hot.reader.filetype.text.CharClassifier;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.ThridPartyBookVolumeSet;
import com.free.hot.os.android.model.data.WoReaderDBModel;
import com.free.hot.os.android.model.nbs.NBSAdInfo;
import com.free.hot.os.android.model.nbs.NBSAdInfoSet;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.data.BookInfo;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.net.download.RequestSigner;
import com.free.hot.os.android.net.purchase.BatchDownloadCount;
import com.free.hot.os.android.net.download.DownloadTask;
import com.free.hot.os.android.net.recharge.Base64Codec;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.StringUtils;
import com.zh.base.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class BookDataManager implements ReaderStore {
    /**
     * Folder paths under external storage are computed by their getters on first use and then kept
     * as they are.
     */
    private static String rootDir;
    private static String backupDir;
    private static String fontsDir;
    public static String downloadsDir;
    private static String shelfDir;
    private static String coversDir;
    private static String cacheDir;
    private static String onlineDir;
    public static String SEPARATOR = "/";
    /**
     * Set by init and cleared by release. getInstance returns null outside that window.
     */
    private static BookDataManager instance = null;
    /**
     * Fallback location of the preferences file, built from the package name when the class loads.
     * getPrefsFilePath prefers the app's real data folder.
     */
    public static final String PREFS_PATH = "/data/data/" + AppContext.getContext().getPackageName() + "/shared_prefs/IKanHotNovel.xml";
    /**
     * Cursors below are read by position, so the order of names in each array decides which getX
     * index reads which column. Changing an order means changing the matching reads.
     */
    private static final String[] BOOKS_PATH_COLUMNS = {"_ID", "BOOKPATH", "LASTURLID"};
    private static final String[] BOOKS_WITH_BITMAP_COLUMNS = {"_ID", "BOOKPATH", "LASTURLID", "FACEBOOK3"};
    private static final String[] FENGTUI_COLUMNS = {"_ID", "BANNER_ID", "COVER", "TYPE", "GOURL", "EXTRA", "CNAME", "XID"};
    /**
     * getBookRecord reads from this array by index: 0 URLID, 1 BOOKID, 2 NETBOOKID, 3 NETRECORDID,
     * 19 ISLB, 20 DOWNCOUNT, 21 CPRS, up to 29 "dput". SQLite matches column names without regard
     * to case, so "dput" finds the column added as DPUT.
     */
    private static final String[] NETBOOKSHELF_COLUMNS = {"URLID", "BOOKID", "NETBOOKID", "NETRECORDID", "USERID", "ONLINEBOOKTYPE",
            "VOLUMEUPDATETIME", "IMAGEURL", "GROUPNAME", "ISLOCK", "ISWR", "WRVD", "UAT", "VCT", "VID", "VN", "OID",
            "ISC", "BN", "ISLB", "DOWNCOUNT", "CPRS", "MOID", "WOID", "HEID", "CHEID", "CWOID", "CWOCHID",
            "READERACCESS", "dput"};
    /**
     * Used by loadShelf, getBookUrl and findShelfRowId: 0 _ID, 1 URLID, 3 NETBOOKID, 4
     * NETRECORDID, 5 ISLB, 6 VCT, 7 CPRS, 8 MOID.
     */
    private static final String[] NETBOOKSHELF_SHORT_COLUMNS = {"_ID", "URLID", "BOOKID", "NETBOOKID", "NETRECORDID", "ISLB", "VCT", "CPRS",
            "MOID", "WOID", "HEID", "CHEID", "CWOID", "CWOCHID", "READERACCESS", "dput"};
    private static final String[] ES_COLUMN = {"ES"};
    private static final String[] CPRS_COLUMN = {"CPRS"};
    private static final String[] DOWNCOUNT_COLUMN = {"DOWNCOUNT"};
    private static final String[] URLS_COLUMNS = {"_ID", "BOOKID", "FULLPATH", "LASTREADDATE", "CHAPTERCREATEDATE",
            "LASTREADPOS", "LASTREADCONTENT", "READPERCENT"};
    private static final String[] URLS_COLUMNS_WITH_CHAPTERS = {"_ID", "BOOKID", "FULLPATH", "LASTREADDATE", "CHAPTERCREATEDATE", "LASTREADPOS",
            "LASTREADCONTENT", "CHAPTERS", "READPERCENT"};
    private static final String[] PWD_COLUMNS = {"ID", "PWD", "UNAME", "NOUSE1", "NOUSE2", "NOUSE3"};
    private static final String[] WHATNEW_COLUMNS = {"VERCODE", "VERACT", "NOUSE1", "NOUSE2", "NOUSE3"};
    private static final String[] CLOUNDMSG_COLUMNS = {"ID", "DATA", "READED", "LASTTIME", "NOUSE1", "NOUSE2", "NOUSE3", "NOUSE4"};
    private static final String[] NBS4_COLUMNS = {"DID", "UNAME", "UPWD", "UIC", "UTK", "LMODE", "NOUSE1", "NOUSE2", "NOUSE3"};
    private static final String[] USER_PROFILE_COLUMNS = {"USER_NAME", "AVATAR", "JSON_DATA", "NOUSE1", "NOUSE2", "NOUSE3", "NOUSE4",
            "NOUSE5", "ULVR", "ULVE"};
    private static final String[] ANNOTATION_COLUMNS = {"BOOKID", "URLID", "BEGINPOS", "ENDPOS", "BKC", "TC", "CONTENT", "CREATEDATE"};
    private static final String[] BOOKMARK_COLUMNS = {"BOOKID", "URLID", "POSITION", "TIME", "CONTENT", "CHAPTERINDEX", "CHPATERNAME"};
    /**
     * tableExists counts matching rows in sqlite_master with this column.
     */
    private static final String[] COUNT_COLUMN = {"COUNT(*)"};
    private static final String[] HISTORY_COLUMNS = {"_ID", "URLID", "BOOKID"};
    private static final String[] SOFTWARE_COLUMNS = {"_ID", "SOFT_VER", "SOFT_CONTENT"};
    private static final String[] DOWNLOAD_COLUMNS = {"_ID", "RES_URL", "RES_DESC", "RES_SAVE_PATH", "RES_LEN", "RES_DOWNLOAD_LEN",
            "RES_STATUS", "RES_ERR_CODE", "RES_ETAG", "RES_LAST_MODIFY", "RES_TAG", "RES_CONN_PARAMS"};
    private static final String[] THEME_COLUMNS = {"_ID", "NAME", "BKGTYPE", "BKGCOLOR", "BKGIMG", "BKGFILLMODE", "FONTCOLOR",
            "FONTSIZE", "FONTNAME", "COLGAP", "ROWGAP", "ISBOLD", "FONTSHADOW", "QUALITY", "INFOFONTSIZE",
            "PADDINGLEFT", "PADDINGTOP", "PADDINGRIGHT", "PADDINGBOTTOM", "SELTXTCOLOR", "SELBKGCOLOR", "TXTLINKCOLOR",
            "IMGLINKCOLOR", "CLKLINKCOLOR", "LINKUNDERLINE", "ANNOTXTCOLOR", "ANNOBKGCOLOR"};
    private static final String[] THEME_NAME_COLUMN = {"NAME"};
    private static final String[] UPLOAD_BOOK_COLUMNS = {"book_id", "book_name", "book_progress", "book_readtime", "book_author",
            "book_channel"};
    private static final String[] BATCH_COLUMNS = {"_id", "user_name", "book_id", "vcount", "isremember"};
    private static final String[] BOOKLIST_COLUMNS = {"CHAPTER", "BOOKID", "VOLUMENAME", "FILEEXT", "WORDS", "SIZE", "DOWNLOADTYPE",
            "VOLUMEID", "PURCHASETYPE", "HASPAY"};
    /**
     * Null after close, or when open failed. Most methods check it before use.
     */
    private SQLiteDatabase db;
    /**
     * Non-null only inside writeSettings and commitSettings. The write helpers assume it is set
     * and must not be called outside those two methods.
     */
    private SharedPreferences.Editor editor;
    /**
     * Holds the index of the last chapter that loadVolumes accepted as part of an unbroken run.
     */
    int lastChapterIndex = 0;
    private final String WOBOOK_TABLE;
    public String woBookListTable;
    private final String heBookListTable;
    private Context context;
    /**
     * Set to null by close, which makes readSettings, writeSettings and saveOrder return false
     * from then on.
     */
    private SharedPreferences prefs;

    public static BookDataManager getInstance() {
        return instance;
    }

    /**
     * Creates the instance only once. Later calls return the existing one whatever context they
     * pass. With a null context before the first init the result is null.
     */
    public static BookDataManager init(Context context) {
        if (instance == null && context != null) {
            instance = new BookDataManager(context);
        }
        return getInstance();
    }

    /**
     * Closes the database and drops the instance, so the next init opens a new one.
     */
    public static void release() {
        if (getInstance() != null) {
            getInstance().close();
            instance = null;
        }
    }

    /** Opens the store again if it was released, so that the reads that follow find it. */
    public static void refresh() {
        // When no instance exists, a new one is opened with the application context; otherwise the
        // current one is kept.
        init(AppContext.getContext());
    }

    /**
     * Opening in the constructor means every instance starts with its tables created and upgraded.
     * The preferences file is named the same as the database file without its extension.
     */
    protected BookDataManager(Context context) {
        WOBOOK_TABLE = "WOBOOK";
        woBookListTable = "WOBOOKLIST";
        heBookListTable = "HEBOOKLIST";
        this.context = context;
        this.prefs = this.context.getSharedPreferences("IKanHotNovel", Context.MODE_PRIVATE);
        this.context = context;
        this.prefs = this.context.getSharedPreferences("IKanHotNovel", Context.MODE_PRIVATE);
        open();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Only an open database is closed. When it is, context and prefs are cleared as well; a
     * database that was already closed leaves them set.
     */
    public void close() {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
            this.db = null;
            this.context = null;
            this.prefs = null;
        }
    }

    /**
     * Any open handle is closed first, so restoreData can call this to pick up a copied-in
     * database file. Tables are created before upgrade runs because upgrade alters BOOKMARK2.
     * Errors are only printed, and db can be left null.
     */
    protected void open() {
        try {
            if (this.db != null && this.db.isOpen()) {
                this.db.close();
            }
            this.db = this.context.openOrCreateDatabase("IKanHotNovel.db", Context.MODE_PRIVATE, null);
            createTables();
            upgrade();
        } catch (Error e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs only while the stored schema version is below 1, for example on a new database. It sets
     * the version to 1, empties NETBOOKSHELF and adds three BOOKMARK2 columns, and later opens
     * skip it.
     */
    protected void upgrade() {
        int version = this.db.getVersion();
        if (version < 1) {
            this.db.setVersion(1);
            if (version < 2) {
                this.db.delete("NETBOOKSHELF", null, null);
            }
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN CHAPTERINDEX LONG");
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN CHPATERNAME TEXT");
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN NETBOOKID LONG");
        }
    }

    /**
     * Uses the app's data folder from ApplicationInfo and falls back to PREFS_PATH when that
     * cannot be read.
     */
    private static String getPrefsFilePath(Context context) {
        String prefsFile = PREFS_PATH;
        try {
            String dataDir = context.getApplicationInfo().dataDir;
            if (dataDir != null) {
                prefsFile = dataDir + "/shared_prefs/IKanHotNovel.xml";
            }
        } catch (Error | Exception e1) {}
        return prefsFile;
    }

    /**
     * Copies the database file and the preferences file into the backup folder. A failed copy is
     * only logged and does not stop the other copy.
     */
    public static void backupData(Context context) throws Exception {
        if (!FileStorage.copyFile(context.getDatabasePath("IKanHotNovel.db").getAbsolutePath(), getBackupDir() + "/IKanHotNovel.db", false)) {
            Log.e("", "Backup database:IKanHotNovel.db failed");
        }
        if (!FileStorage.copyFile(getPrefsFilePath(context), getBackupDir() + "/IKanHotNovel.xml", false)) {
            Log.e("", "Backup database:IKanHotNovel.db failed");
        }
    }

    /**
     * Copies the backed-up database and then the preferences file into place. If the database copy
     * fails the preferences copy is not tried, and the method throws with a localized message. On
     * success the live instance reopens the database; in-memory preferences stay as they were
     * until reloadSettings.
     */
    public static void restoreData(Context context) throws Exception {
        String databasePath = context.getDatabasePath("IKanHotNovel.db").getAbsolutePath();
        String prefsFilePath = getPrefsFilePath(context);
        if (!FileStorage.copyFile(getBackupDir() + "/IKanHotNovel.db", databasePath, false) || !FileStorage.copyFile(getBackupDir() + "/IKanHotNovel.xml", prefsFilePath, false)) {
            throw new Exception(context.getString(R.string.err_restore_not_found_bkdir));
        } else if (getInstance() != null) {
            getInstance().open();
        }
    }

    public static boolean isExternalMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /** Files can be downloaded when the storage they go to is mounted. */
    public static boolean canDownload() {
        return isExternalMounted();
    }

    public static String getRootDir() {
        // When externalPath returns null, rootDir stays null and the next call tries again.
        if (rootDir == null) {
            rootDir = externalPath("/IKanHotNovel");
        }
        return rootDir;
    }

    public static String getBackupDir() {
        if (backupDir == null) {
            backupDir = externalPath("/IKanHotNovel") + "/Backup";
        }
        return backupDir;
    }

    public static String getFontsDir() {
        if (fontsDir == null) {
            fontsDir = externalPath("/IKanHotNovel") + "/Fonts";
        }
        return fontsDir;
    }

    /** Folder of the app's own data files (voice files of listen among them). */
    public static String getDataDir() {
        // Built fresh on every call from getRootDir.
        return getRootDir() + "/Data";
    }

    /** Folder of the voice files of listen (name.jet). */
    public static String getVoiceDir() {
        return getDataDir();
    }

    public static String getShelfDir() {
        if (shelfDir == null) {
            shelfDir = externalPath("/IKanHotNovel") + "/BookShelf";
        }
        return shelfDir;
    }

    /**
     * Returns the storage root with subPath appended, for example "/sdcard" plus "/X" gives
     * "/sdcard/X". Returns null when the storage directory is unavailable or throws.
     */
    public static String externalPath(String subPath) {
        String path = null;
        try {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (externalStorageDirectory != null) {
                path = externalStorageDirectory.getAbsolutePath() + subPath;
            }
        } catch (Exception e1) {
        }
        return path;
    }

    public static String getCoversDir() {
        if (coversDir == null) {
            coversDir = externalPath("/IKanHotNovel") + "/Covers";
        }
        return coversDir;
    }

    public static String getCacheDir() {
        if (cacheDir == null) {
            cacheDir = externalPath("/IKanHotNovel") + "/.Cache";
        }
        return cacheDir;
    }

    public static String getDownloadsDir() {
        if (downloadsDir == null) {
            downloadsDir = externalPath("/IKanHotNovel") + "/Downloads";
        }
        return downloadsDir;
    }

    public static String getOnlineDir() {
        if (onlineDir == null) {
            onlineDir = externalPath("/IKanHotNovel") + "/.Online";
        }
        return onlineDir;
    }

    /**
     * Layout: online folder, then user id, then file name. The context argument is not used in the
     * path.
     */
    public static String getOnlineFilePath(Context context, String userId, String fileName) {
        return getOnlineDir() + "/" + userId + "/" + fileName;
    }

    /**
     * Sets onlineDir the same way getOnlineDir does. For example, user "u1" and book "B" give
     * ".../.Online/u1/B.koc".
     */
    public static String getKocPath(String userId, String bookName) {
        if (onlineDir == null) {
            onlineDir = externalPath("/IKanHotNovel") + "/.Online";
        }
        return onlineDir + "/" + userId + "/" + bookName + ".koc";
    }

    /**
     * Creates the book's folder when it is missing, so a caller can write the returned chapter
     * file right away.
     */
    public static String ensureChapterPath(String userId, String bookName, int chapterIndex) {
        String folder = getBookFolder(userId, bookName);
        if (!FileStorage.isDirectory(folder)) {
            FileStorage.mkdirs(folder);
        }
        return getChapterPath(userId, bookName, chapterIndex);
    }

    public static String getBookFolder(String userId, String bookName) {
        return getOnlineDir() + "/" + userId + "/" + bookName + "/";
    }

    /**
     * For example, user "u1", book "B" and chapter 3 give ".../.Online/u1/B/B_3.koc".
     */
    public static String getChapterPath(String userId, String bookName, int chapterIndex) {
        return getOnlineDir() + "/" + userId + "/" + bookName + "/" + bookName + "_" + chapterIndex + ".koc";
    }

    /**
     * Runs on every open. Each CREATE uses IF NOT EXISTS and each ALTER swallows its own failure
     * when the column exists, so repeated runs change nothing.
     */
    public void createTables() {
        createBooksTable();
        createUrlsTable();
        createNetbookshelfTable();
        createBookmarkTable();
        createHistoryTable();
        createDownloadTable();
        createSoftwareTable();
        createThemeTable();
        createAnnotationTable();
        createNbs4Table();
        createUsersTable();
        createPwdTable();
        createWhatNewTable();
        createCloudMsgTable();
        createFengtuiTable();
        createUserProfileTable();
        createUploadBookTable();
        createBatchTable();
        createBookListTable();
        createWoBookTable();
        createWoBookListTable();
        createHeBookListTable();
    }

    /**
     * Counts rows in sqlite_master with type table and the given name. A closed database or any
     * error gives false.
     */
    private boolean tableExists(String tableName) {
        long count = 0;
        try {
            if (this.db == null || !this.db.isOpen()) {
                count = 0;
            } else {
                Cursor query = this.db.query("sqlite_master", COUNT_COLUMN, "type='table' and name=?", new String[]{tableName}, null, null, null);
                query.moveToFirst();
                count = !query.isAfterLast() ? query.getLong(0) : 0;
                query.close();
            }
        } catch (Exception | Error e1) {
        }
        return count > 0;
    }

    /**
     * Empties the local reading tables and also removes download tasks whose status is 8.
     * NETBOOKSHELF is left alone. Errors stop the remaining deletes silently.
     */
    public void clearAll() {
        try {
            this.db.delete("ANNOTATION", null, null);
            this.db.delete("BOOKMARK2", null, null);
            this.db.delete("BOOKS", null, null);
            this.db.delete("URLS", null, null);
            this.db.delete("HISTORY", null, null);
            this.db.delete("BOOKLIST", null, null);
            deleteDownloadByStatus(8);
        } catch (Exception | Error e1) {
        }
    }

    public void vacuum() {
        try {
            // VACUUM rebuilds the database file to reclaim the space freed by deletes. Failures
            // are ignored.
            this.db.execSQL("VACUUM");
        } catch (Exception | Error e1) {
        }
    }

    private boolean createBooksTable() {
        // The unique index on BOOKPATH keeps one BOOKS row per book file. Covers live in
        // FACEBOOK3, which is added afterwards.
        String sql = "CREATE TABLE IF NOT EXISTS BOOKS(" + "_ID INTEGER PRIMARY KEY autoincrement, " + "BOOKPATH TEXT, " + "LASTURLID LONG, " + "FACEBOOK BLOB NULL);";
        try {
            this.db.execSQL(sql);
            this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IX_BOOKPATH ON BOOKS(BOOKPATH);");
        } catch (Exception e2) {
            return false;
        }
        try {
            // The ALTER throws once the column exists; that failure is expected and ignored.
            this.db.execSQL("ALTER TABLE BOOKS ADD COLUMN FACEBOOK3 BLOB NULL");
        } catch (Exception e) {
        }
        return true;
    }

    public BookEntry findBookByPath(String bookPath) {
        // Single quotes are doubled so the path stays inside the SQL literal, for example O'Neil
        // becomes 'O''Neil'.
        return queryBook("BOOKPATH='" + (bookPath != null ? bookPath.replace("'", "''") : bookPath) + "'");
    }

    /**
     * Only the first matching row is read. A null selection, as used by getLastReadPath, reads the
     * first row of the table.
     */
    private BookEntry queryBook(String selection) {
        BookEntry chapter = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("BOOKS", BOOKS_PATH_COLUMNS, selection, null, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    chapter = new BookEntry();
                    chapter.id = query.getLong(0);
                    chapter.bookPath = query.getString(1);
                    chapter.lastUrlId = query.getLong(2);
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return chapter;
    }

    /**
     * An entry that is not yet started is inserted, and the new row id is stored in book.id;
     * SQLiteDatabase.insert returns -1 on failure. Otherwise the row is updated by _ID.
     */
    private boolean saveBook(BookEntry book) {
        if (book == null || !this.db.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("BOOKPATH", book.bookPath);
        values.put("LASTURLID", Long.valueOf(book.lastUrlId));
        if (!book.isStarted()) {
            book.id = this.db.insert("BOOKS", "_ID", values);
        } else {
            this.db.update("BOOKS", values, "_ID=" + Long.toString(book.id), null);
        }
        return true;
    }

    public void deleteBook(long bookId) {
        // Removes the book's rows from every per-book table. Ids of zero or below are ignored.
        if (bookId > 0 && this.db.isOpen()) {
            this.db.delete("HISTORY", "BOOKID=" + bookId, null);
            this.db.delete("BOOKMARK2", "BOOKID=" + bookId, null);
            this.db.delete("URLS", "BOOKID=" + bookId, null);
            this.db.delete("ANNOTATION", "BOOKID=" + bookId, null);
            this.db.delete("BOOKS", "_ID=" + bookId, null);
            this.db.delete("BOOKLIST", "BOOKID=" + bookId, null);
        }
    }

    /**
     * Same as clearAll, but without the download-task step and with no error handling.
     */
    public void clearAllUserData() {
        if (this.db.isOpen()) {
            this.db.delete("HISTORY", null, null);
            this.db.delete("BOOKMARK2", null, null);
            this.db.delete("URLS", null, null);
            this.db.delete("ANNOTATION", null, null);
            this.db.delete("BOOKS", null, null);
            this.db.delete("BOOKLIST", null, null);
        }
    }

    /**
     * Deletes rows of these tables whose book id appears in neither HISTORY nor NETBOOKSHELF.
     * BOOKS matches on its own _ID. An error in one table stops the tables after it.
     */
    public void cleanOrphans() {
        int i = 0;
        String[] tables = {"BOOKMARK2", "URLS", "ANNOTATION", "BOOKS"};
        String[] bookIdColumns = {"BOOKID", "BOOKID", "BOOKID", "_ID"};
        try {
            for (; i < tables.length; i++) {
                this.db.execSQL(String.format("delete from %1$s where %2$s not in (select BOOKID from HISTORY) and %2$s not in (select BOOKID from NETBOOKSHELF)", tables[i], bookIdColumns[i]));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns null when there is no blob or decoding fails.
     */
    public Bitmap getCover(long bookId) {
        Bitmap bitmap = null;
        byte[] queryCoverBytes = queryCoverBytes(bookId);
        if (queryCoverBytes != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(queryCoverBytes, 0, queryCoverBytes.length);
            } catch (Exception | Error e) {
            }
        }
        return bitmap;
    }

    public boolean hasCover(long bookId) {
        return queryCoverBytes(bookId) != null;
    }

    /**
     * Column index 3 of BOOKS_WITH_BITMAP_COLUMNS is FACEBOOK3.
     */
    private byte[] queryCoverBytes(long bookId) {
        String selection = "_ID=" + bookId;
        byte[] coverBytes = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("BOOKS", BOOKS_WITH_BITMAP_COLUMNS, selection, null, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    coverBytes = query.getBlob(3);
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return coverBytes;
    }

    /**
     * Only updates an existing BOOKS row, so it returns false when no row has that id. A null
     * bitmap writes null and clears the cover.
     */
    public boolean saveCover(long bookId, Bitmap bitmap) {
        byte[] coverBytes = null;
        boolean saved = false;
        try {
            String whereClause = "_ID=" + bookId;
            if (this.db != null && this.db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The cover is stored as PNG bytes; getCover decodes them with BitmapFactory.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    coverBytes = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                }
                contentValues.put("FACEBOOK3", coverBytes);
                if (this.db.update("BOOKS", contentValues, whereClause, null) > 0) {
                    saved = true;
                }
            }
        } catch (Exception e1) {
        }
        return saved;
    }

    private boolean createFengtuiTable() {
        try {
            String sqlHead = "CREATE TABLE IF NOT EXISTS FENGTUI(";
            this.db.execSQL(sqlHead + "_ID INTEGER PRIMARY KEY autoincrement, " + "BANNER_ID TEXT, " + "COVER TEXT, " + "TYPE TEXT, " + "GOURL TEXT, " + "EXTRA TEXT, " + "CNAME TEXT, " + "XID LONG)");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    private boolean createNetbookshelfTable() {
        try {
            String sqlHead = "CREATE TABLE IF NOT EXISTS NETBOOKSHELF(";
            // The base columns. Columns added later each get their own ALTER below, so one that
            // already exists does not stop the rest.
            this.db.execSQL(sqlHead + "_ID INTEGER PRIMARY KEY autoincrement, " + "URLID LONG, " + "BOOKID LONG, " + "NETBOOKID LONG, " + "NETRECORDID LONG, " + "USERID TEXT, " + "ONLINEBOOKTYPE TEXT, " + "VOLUMEUPDATETIME TEXT, " + "IMAGEURL TEXT, " + "GROUPNAME TEXT, " + "ISWR TEXT, " + "WRVD TEXT, " + "UAT TEXT, " + "VCT TEXT, " + "VID TEXT, " + "VN TEXT, " + "OID TEXT, " + "ISC TEXT, " + "BN TEXT, " + "ISLOCK TEXT);");
        } catch (Exception e12) {
            return false;
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN ISLB LONG");
        } catch (Exception e) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN ES LONG");
        } catch (Exception e2) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN CPRS LONG");
        } catch (Exception e3) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN MOID LONG");
        } catch (Exception e4) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN DOWNCOUNT INTEGER");
        } catch (Exception e5) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN WOID TEXT");
        } catch (Exception e6) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN HEID TEXT");
        } catch (Exception e7) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN CHEID TEXT");
        } catch (Exception e8) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN CWOID TEXT");
        } catch (Exception e9) {
        }
        try {
            // These two share one try, so READERACCESS is added only when the CWOCHID ALTER in the
            // same run succeeds.
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN  CWOCHID TEXT");
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN  READERACCESS INTEGER");
        } catch (Exception e10) {
        }
        try {
            this.db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN DPUT TEXT");
        } catch (Exception e11) {
        }
        return true;
    }

    /**
     * Updates only a shelf row that already exists for this net book and user. CPRS is set to 2
     * together with the count.
     */
    public boolean updateDownloadCount(String netBookId, String userId, int downCount) {
        boolean updated = false;
        if (netBookId != null) {
            try {
                if (this.db.isOpen()) {
                    ContentValues contentValues = new ContentValues();
                    if (netBookExists(netBookId, userId)) {
                        contentValues.put("DOWNCOUNT", Integer.valueOf(downCount));
                        contentValues.put("CPRS", Integer.valueOf(2));
                        this.db.update("NETBOOKSHELF", contentValues, "NETBOOKID=? and USERID=?", new String[]{netBookId, String.valueOf(userId)});
                        updated = true;
                    }
                }
            } catch (Error e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return updated;
    }

    /**
     * Like updateDownloadCount, but writes the record's cprs and es. The net book id comes from
     * nbsBookInfo.id.
     */
    public boolean updateBookInfo(NBSBookInfo nbsBookInfo, String userId) {
        boolean updated = false;
        if (nbsBookInfo != null) {
            try {
                if (this.db.isOpen()) {
                    ContentValues values = new ContentValues();
                    if (netBookExists(nbsBookInfo.id, userId)) {
                        values.put("CPRS", Integer.valueOf(nbsBookInfo.cprs));
                        values.put("ES", nbsBookInfo.es);
                        this.db.update("NETBOOKSHELF", values, "NETBOOKID=? and USERID=?", new String[]{nbsBookInfo.id, String.valueOf(userId)});
                        updated = true;
                    }
                }
            } catch (Error e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return updated;
    }

    /**
     * Existence check only: the selected column is not read.
     */
    public boolean netBookExists(String netBookId, String userId) {
        boolean exists = false;
        try {
            if (this.db != null && this.db.isOpen() && netBookId != null) {
                Cursor query = this.db.query("NETBOOKSHELF", DOWNCOUNT_COLUMN, "NETBOOKID=? and USERID=?", new String[]{netBookId, String.valueOf(userId)}, null, null, null);
                query.moveToFirst();
                exists = !query.isAfterLast();
                query.close();
            } else {
                exists = false;
            }
        } catch (Error | Exception e1) {
        }
        return exists;
    }

    public void clearNetBookshelf() {
        try {
            // The in-memory cloud history is emptied as well, so it does not list books the table
            // no longer holds.
            this.db.delete("NETBOOKSHELF", null, null);
            if (KJApplicationInfo.cloudHistory != null) {
                KJApplicationInfo.cloudHistory.clear();
            }
        } catch (Exception | Error e1) {
        }
    }

    /**
     * Returns an empty history for an empty user id. Rows come in insertion order (_ID asc).
     */
    public ReadHistory loadShelf(String userId) {
        ReadHistory readHistory = new ReadHistory();
        if (!StringUtils.isEmpty(userId)) {
            try {
                if (readHistory != null && this.db != null && this.db.isOpen()) {
                    Cursor query = this.db.query("NETBOOKSHELF", NETBOOKSHELF_SHORT_COLUMNS, "USERID=?", new String[]{userId}, null, null, "_ID asc");
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        long urlId = query.getLong(1);
                        long netBookId = query.getLong(3);
                        long netRecordId = query.getLong(4);
                        long newChapterFlag = query.getLong(5);
                        String vct = query.getString(6);
                        Long cprs = query.getLong(7);
                        long moid = query.getLong(8);
                        // Each shelf row is joined to its URLS row. Rows whose URLID is not
                        // positive, or whose URLS row is gone, are left out.
                        BookUrl findUrlById = urlId > 0 ? findUrlById(urlId) : null;
                        if (findUrlById != null) {
                            findUrlById.netBookId = netBookId;
                            findUrlById.netRecordId = netRecordId;
                            // ISLB is stored as 1 or 0. Any value other than 1 reads as no new
                            // chapter.
                            findUrlById.hasNewChapter = newChapterFlag == 1;
                            findUrlById.vct = vct;
                            findUrlById.cprs = cprs;
                            findUrlById.moid = moid;
                            readHistory.add(findUrlById);
                        }
                        query.moveToNext();
                    }
                    query.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
        return readHistory;
    }

    public String getShelfImageUrl(String userId, long netBookId) {
        String imageUrl = null;
        if (!StringUtils.isEmpty(userId)) {
            try {
                if (this.db != null && this.db.isOpen()) {
                    Cursor query = this.db.query("NETBOOKSHELF", new String[]{"IMAGEURL"}, "USERID=? and NETBOOKID=" + Long.toString(netBookId), new String[]{userId}, null, null, null);
                    query.moveToFirst();
                    if (!query.isAfterLast()) {
                        imageUrl = query.getString(0);
                    }
                    query.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
        return imageUrl;
    }

    /**
     * Nothing happens unless the cloud history exists and the user id is not empty.
     */
    public void saveShelfRecord(String userId, BookRecord bookRecord, boolean forceLocal) {
        if (bookRecord != null && bookRecord.url != null && KJApplicationInfo.cloudHistory != null && this.db != null && !StringUtils.isEmpty(userId)) {
            // The row is deleted first, so saveRecord always inserts a fresh one. The URL is then
            // appended to the in-memory cloud history.
            removeFromShelf(userId, bookRecord.url);
            saveRecord(userId, bookRecord, forceLocal, false);
            KJApplicationInfo.cloudHistory.add(bookRecord.url);
        }
    }

    /**
     * Like a single loadShelf row, but cprs and moid are not copied. It returns null when the
     * shelf row or its URLS row is missing.
     */
    public BookUrl getBookUrl(String userId, long netBookId) {
        BookUrl bookUrl = null;
        if (!StringUtils.isEmpty(userId)) {
            try {
                if (this.db != null && this.db.isOpen()) {
                    Cursor query = this.db.query("NETBOOKSHELF", NETBOOKSHELF_SHORT_COLUMNS, "USERID=? and NETBOOKID=" + Long.toString(netBookId), new String[]{userId}, null, null, null);
                    query.moveToFirst();
                    if (query.getCount() > 0) {
                        long urlId = query.getLong(1);
                        long storedNetBookId = query.getLong(3);
                        long netRecordId = query.getLong(4);
                        long newChapterFlag = query.getLong(5);
                        String vct = query.getString(6);
                        if (urlId > 0) {
                            bookUrl = findUrlById(urlId);
                        }
                        if (bookUrl != null) {
                            bookUrl.netBookId = storedNetBookId;
                            bookUrl.netRecordId = netRecordId;
                            bookUrl.hasNewChapter = newChapterFlag == 1;
                            bookUrl.vct = vct;
                        }
                    }
                    query.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (Error e3) {
                e3.printStackTrace();
            }
        }
        return bookUrl;
    }

    /**
     * Fills a new BookRecord from one shelf row, following the order of NETBOOKSHELF_COLUMNS.
     * USERID at index 4 is skipped, and ES is fetched with a second query.
     */
    public BookRecord getBookRecord(String userId, long netBookId) {
        BookRecord bookRecord = null;
        if (!StringUtils.isEmpty(userId)) {
            try {
                if (this.db != null && this.db.isOpen()) {
                    Cursor query = this.db.query("NETBOOKSHELF", NETBOOKSHELF_COLUMNS, "USERID=? and NETBOOKID=" + netBookId, new String[]{userId}, null, null, null);
                    query.moveToFirst();
                    if (!query.isAfterLast()) {
                        bookRecord = new BookRecord();
                        bookRecord.url.id = query.getLong(0);
                        bookRecord.url.bookId = query.getLong(1);
                        bookRecord.netBookId = query.getLong(2);
                        bookRecord.netRecordId = query.getLong(3);
                        bookRecord.onlineBookType = query.getString(5);
                        bookRecord.volumeUpdateTime = query.getString(6);
                        bookRecord.imageUrl = query.getString(7);
                        bookRecord.groupName = query.getString(8);
                        String isLock = query.getString(9);
                        // ISLOCK is text. An empty value leaves isLock at its default.
                        if (!StringUtils.isEmpty(isLock)) {
                            bookRecord.isLock = Integer.parseInt(isLock);
                        }
                        bookRecord.iswr = query.getString(10);
                        bookRecord.wrvd = query.getString(11);
                        bookRecord.uat = query.getString(12);
                        bookRecord.vct = query.getString(13);
                        bookRecord.url.vct = bookRecord.vct;
                        bookRecord.vid = query.getString(14);
                        bookRecord.vn = query.getString(15);
                        bookRecord.oid = query.getString(16);
                        bookRecord.isc = query.getString(17);
                        bookRecord.bookName = query.getString(18);
                        bookRecord.url.hasNewChapter = query.getLong(19) != 0;
                        bookRecord.es = getEs(userId, Long.toString(netBookId));
                        bookRecord.cprs = query.getLong(21);
                        bookRecord.downCount = query.getInt(20);
                        bookRecord.moid = query.getLong(22);
                        bookRecord.woid = query.getString(23);
                        bookRecord.heid = query.getString(24);
                        bookRecord.cheid = query.getString(25);
                        bookRecord.cwoid = query.getString(26);
                        bookRecord.cwochid = query.getString(27);
                        bookRecord.readerAccess = query.getInt(28);
                        bookRecord.dput = query.getLong(29);
                    }
                    query.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (Error e3) {
                e3.printStackTrace();
            }
        }
        return bookRecord;
    }

    /**
     * ES is not in NETBOOKSHELF_COLUMNS, so it is read on its own. Returns null when there is no
     * row.
     */
    public String getEs(String userId, String netBookId) {
        String es = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("NETBOOKSHELF", ES_COLUMN, "USERID=? and NETBOOKID=?", new String[]{String.valueOf(userId), String.valueOf(netBookId)}, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    es = query.getString(0);
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return es;
    }

    /**
     * Matches on the local BOOKID, not the net book id. Returns 0 when there is no row.
     */
    public int getCprs(String userId, long bookId) {
        int cprs = 0;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("NETBOOKSHELF", CPRS_COLUMN, "USERID=? and BOOKID=" + Long.toString(bookId), new String[]{String.valueOf(userId)}, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    cprs = query.getInt(0);
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return cprs;
    }

    /**
     * Keyed like getCprs. Returns 0 when there is no row or the query fails.
     */
    public int getDownCount(String userId, long bookId) {
        int downCount = 0;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("NETBOOKSHELF", DOWNCOUNT_COLUMN, "USERID=? and BOOKID=" + Long.toString(bookId), new String[]{String.valueOf(userId)}, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    downCount = query.getInt(0);
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return downCount;
    }

    /**
     * Records are saved from last to first. Returns false for a null list, an empty user id or any
     * thrown error, and true otherwise, even when single saves did nothing.
     */
    public boolean saveShelfList(String userId, List<BookRecord> list) {
        try {
            if (list != null && this.db.isOpen()) {
                if (StringUtils.isEmpty(userId)) {
                    return false;
                }
                for (int size = list.size() - 1; size >= 0; size--) {
                    BookRecord bookRecord = list.get(size);
                    if (bookRecord != null && bookRecord.cprs == 2) {
                        // For records with cprs 2, downCount is rebuilt from the cached chapter
                        // index. For example, last index 9 gives 10, and vct "7" caps it at 7. A
                        // non-numeric vct throws and ends the whole loop.
                        ChapterIndex chapterIndex = CacheFiles.loadChapterIndex(KJApplicationInfo.nbsApi.getUserId(), bookRecord.bookName, "" + bookRecord.netBookId);
                        if (chapterIndex != null) {
                            int count = chapterIndex.getChapterIndex(Long.toString(bookRecord.netBookId)) + 1;
                            if (bookRecord.vct != null && Integer.parseInt(bookRecord.vct) < count) {
                                count = Integer.parseInt(bookRecord.vct);
                            }
                            bookRecord.downCount = count;
                        } else {
                            Log.i("ShelfLog", "-------------KOC文件不存在---------------");
                        }
                    }
                    saveRecord(userId, bookRecord, false, false);
                }
                return true;
            }
            return false;
        } catch (Error e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * saveUrlForShelf first makes sure the URLS and BOOKS rows exist and fills in their ids. It
     * sets remoteNewer when the stored position is newer; then only a narrow update runs,
     * otherwise the full insert or update. saveDput decides whether an existing row's dput is
     * overwritten.
     */
    public boolean saveRecord(String userId, BookRecord bookRecord, boolean forceLocal, boolean saveDput) {
        boolean saved = false;
        if (bookRecord != null && bookRecord.url != null && this.db.isOpen() && !StringUtils.isEmpty(userId)) {
            BookUrl bookUrl = bookRecord.url;
            if (saveUrlForShelf(userId, bookUrl, forceLocal)) {
                if (bookUrl.remoteNewer) {
                    updateShelfRecord(userId, bookRecord, forceLocal, saveDput);
                } else {
                    insertOrUpdateShelf(userId, bookRecord, forceLocal, saveDput);
                }
                saved = true;
            }
        }
        return saved;
    }

    /**
     * Looks up the row by net book id and user, then builds one set of values for either case.
     */
    private void insertOrUpdateShelf(String userId, BookRecord bookRecord, boolean forceLocal, boolean saveDput) {
        if (!StringUtils.isEmpty(userId)) {
            long findShelfRowId = findShelfRowId(userId, bookRecord.url.netBookId);
            ContentValues contentValues = new ContentValues();
            // A new row gets its identity columns, the user, ISLB from the record and dput
            // unconditionally.
            if (findShelfRowId < 0) {
                contentValues.put("URLID", Long.valueOf(bookRecord.url.id));
                contentValues.put("BOOKID", Long.valueOf(bookRecord.url.bookId));
                contentValues.put("NETBOOKID", Long.valueOf(bookRecord.url.netBookId));
                contentValues.put("USERID", userId);
                if (bookRecord.url.netRecordId > -1) {
                    contentValues.put("NETRECORDID", Long.valueOf(bookRecord.url.netRecordId));
                }
                contentValues.put("VOLUMEUPDATETIME", bookRecord.volumeUpdateTime);
                if (!StringUtils.isEmpty(bookRecord.imageUrl)) {
                    contentValues.put("IMAGEURL", bookRecord.imageUrl);
                }
                contentValues.put("ISLB", Integer.valueOf(bookRecord.url.hasNewChapter ? 1 : 0));
                contentValues.put("dput", Long.valueOf(bookRecord.dput));
            } else {
                contentValues.put("URLID", Long.valueOf(bookRecord.url.id));
                contentValues.put("BOOKID", Long.valueOf(bookRecord.url.bookId));
                contentValues.put("NETBOOKID", Long.valueOf(bookRecord.url.netBookId));
                if (bookRecord.url.netRecordId > -1) {
                    contentValues.put("NETRECORDID", Long.valueOf(bookRecord.url.netRecordId));
                }
                if (!StringUtils.isEmpty(bookRecord.imageUrl)) {
                    contentValues.put("IMAGEURL", bookRecord.imageUrl);
                }
                // An existing row's ISLB changes only when isLatestChapter agrees and the save is
                // not forced local. isLatestChapter may also rewrite the record's volumeUpdateTime
                // and new-chapter flag.
                if (!forceLocal && isLatestChapter(userId, bookRecord)) {
                    contentValues.put("ISLB", Integer.valueOf(bookRecord.url.hasNewChapter ? 1 : 0));
                }
                if (!StringUtils.isEmpty(bookRecord.volumeUpdateTime)) {
                    contentValues.put("VOLUMEUPDATETIME", bookRecord.volumeUpdateTime);
                }
            }
            // Empty text fields never overwrite stored values. The fields after this block are
            // written even when null.
            if (!StringUtils.isEmpty(bookRecord.iswr)) {
                contentValues.put("ISWR", bookRecord.iswr);
            }
            if (!StringUtils.isEmpty(bookRecord.wrvd)) {
                contentValues.put("WRVD", bookRecord.wrvd);
            }
            if (!StringUtils.isEmpty(bookRecord.uat)) {
                contentValues.put("UAT", bookRecord.uat);
            }
            if (!StringUtils.isEmpty(bookRecord.vid)) {
                contentValues.put("VID", bookRecord.vid);
            }
            if (!StringUtils.isEmpty(bookRecord.vn)) {
                contentValues.put("VN", bookRecord.vn);
            }
            if (!StringUtils.isEmpty(bookRecord.oid)) {
                contentValues.put("OID", bookRecord.oid);
            }
            if (!StringUtils.isEmpty(bookRecord.isc)) {
                contentValues.put("ISC", bookRecord.isc);
            }
            if (!StringUtils.isEmpty(bookRecord.bookName)) {
                contentValues.put("BN", bookRecord.bookName);
            }
            if (!StringUtils.isEmpty(bookRecord.es)) {
                contentValues.put("ES", bookRecord.es);
            }
            contentValues.put("CPRS", Long.valueOf(bookRecord.cprs));
            contentValues.put("MOID", Long.valueOf(bookRecord.moid));
            contentValues.put("DOWNCOUNT", Integer.valueOf(bookRecord.downCount));
            contentValues.put("WOID", bookRecord.woid);
            contentValues.put("HEID", bookRecord.heid);
            contentValues.put("CHEID", bookRecord.cheid);
            contentValues.put("CWOID", bookRecord.cwoid);
            contentValues.put("CWOCHID", bookRecord.cwochid);
            if (saveDput) {
                contentValues.put("dput", Long.valueOf(bookRecord.dput));
            }
            try {
                if (findShelfRowId < 0) {
                    if (!StringUtils.isEmpty(bookRecord.vct)) {
                        contentValues.put("VCT", bookRecord.vct);
                    }
                    this.db.insert("NETBOOKSHELF", "_ID", contentValues);
                } else {
                    // On update VCT is kept as stored when cprs is 3.
                    if (bookRecord.cprs != 3 && !StringUtils.isEmpty(bookRecord.vct)) {
                        contentValues.put("VCT", bookRecord.vct);
                    }
                    this.db.update("NETBOOKSHELF", contentValues, "_ID=" + Long.toString(findShelfRowId), null);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Narrow update used when the stored position is newer: only record id, flags, update time,
     * VCT, ES, CPRS and optionally dput. Nothing is written when the row does not exist.
     */
    public void updateShelfRecord(String userId, BookRecord bookRecord, boolean forceLocal, boolean saveDput) {
        if (!StringUtils.isEmpty(userId)) {
            long findShelfRowId = findShelfRowId(userId, bookRecord.url.netBookId);
            ContentValues contentValues = new ContentValues();
            if (bookRecord.url.netRecordId > -1) {
                contentValues.put("NETRECORDID", Long.valueOf(bookRecord.url.netRecordId));
            }
            if (!forceLocal && isLatestChapter(userId, bookRecord)) {
                contentValues.put("ISLB", Integer.valueOf(bookRecord.url.hasNewChapter ? 1 : 0));
            }
            if (!StringUtils.isEmpty(bookRecord.volumeUpdateTime)) {
                contentValues.put("VOLUMEUPDATETIME", bookRecord.volumeUpdateTime);
            }
            if (!StringUtils.isEmpty(bookRecord.vct)) {
                contentValues.put("VCT", bookRecord.vct);
            }
            if (!StringUtils.isEmpty(bookRecord.es)) {
                contentValues.put("ES", bookRecord.es);
            }
            contentValues.put("CPRS", Long.valueOf(bookRecord.cprs));
            if (saveDput) {
                contentValues.put("dput", Long.valueOf(bookRecord.dput));
            }
            if (findShelfRowId > 0) {
                this.db.update("NETBOOKSHELF", contentValues, "_ID=" + Long.toString(findShelfRowId), null);
            }
        }
    }

    /**
     * Compares the incoming record with the stored row and sets hasNewChapter on the incoming one.
     * For example, stored vct "10" and incoming "12" give true. With equal counts, the result
     * follows StringUtils.timeDifference of the two update times: negative gives true; otherwise
     * the stored time is copied back and the result is false.
     */
    private boolean isLatestChapter(String userId, BookRecord bookRecord) {
        boolean isLatest = true;
        BookRecord storedRecord = getBookRecord(userId, bookRecord.url.netBookId);
        String storedUpdateTime = storedRecord.volumeUpdateTime;
        int vct = 0;
        int storedVct;
        // If either count fails to parse, both end up compared as 0 and the decision falls to the
        // update times.
        try {
            storedVct = Integer.parseInt(storedRecord.vct);
            vct = Integer.parseInt(bookRecord.vct);
        } catch (Exception e1) {
            storedVct = 0;
        }
        if (storedVct < vct) {
            bookRecord.url.hasNewChapter = true;
        } else if (!StringUtils.isEmpty(bookRecord.volumeUpdateTime)) {
            if (!StringUtils.isEmpty(storedUpdateTime)) {
                if (StringUtils.timeDifference(storedUpdateTime, bookRecord.volumeUpdateTime) < 0) {
                    bookRecord.url.hasNewChapter = true;
                } else {
                    bookRecord.volumeUpdateTime = storedUpdateTime;
                    bookRecord.url.hasNewChapter = false;
                    isLatest = false;
                }
            } else {
                isLatest = false;
            }
        } else {
            isLatest = false;
        }
        return isLatest;
    }

    /**
     * Makes sure a shelf URL has URLS and BOOKS rows. A URL that is already started is accepted as
     * it is. A URL without a path, or whose path does not parse, is refused.
     */
    private boolean saveUrlForShelf(String userId, BookUrl bookUrl, boolean forceLocal) {
        if (!bookUrl.isStarted()) {
            if (bookUrl.fullPath == null) {
                return false;
            }
            ArchivePath parse = ArchivePath.parse(bookUrl.fullPath);
            if (parse == null || parse.path == null) {
                return false;
            }
            // The shelf may already hold a position for this net book. How it is merged depends on
            // forceLocal and on which read date is newer.
            BookUrl storedUrl = getBookUrl(userId, bookUrl.netBookId);
            if (storedUrl != null) {
                if (forceLocal) {
                    bookUrl.bookId = storedUrl.bookId;
                    if (bookUrl.fullPath.equalsIgnoreCase(storedUrl.fullPath)) {
                        saveUrl(bookUrl);
                    }
                } else if (StringUtils.timeDifference(bookUrl.lastReadDate, storedUrl.lastReadDate) >= 0) {
                    bookUrl.bookId = storedUrl.bookId;
                    if (bookUrl.fullPath.equalsIgnoreCase(storedUrl.fullPath)) {
                        if (bookUrl.position != null && storedUrl.position != null && bookUrl.position.position == storedUrl.position.position) {
                            bookUrl.id = storedUrl.id;
                        } else {
                            bookUrl.id = storedUrl.id;
                            saveUrl(bookUrl);
                        }
                    }
                } else {
                    // the stored record is newer: take it over and only refresh the shelf row
                    bookUrl.bookId = storedUrl.bookId;
                    bookUrl.id = storedUrl.id;
                    bookUrl.lastReadDate = storedUrl.lastReadDate;
                    bookUrl.position = storedUrl.position;
                    bookUrl.fullPath = storedUrl.fullPath;
                    bookUrl.remoteNewer = true;
                }
            }
            // Any branch that gave the URL an id is done.
            if (bookUrl.isStarted()) {
                return true;
            }
            // A URLS row with the same path is reused. It is rewritten only when both positions
            // exist.
            BookUrl byPath = findUrlByPath(bookUrl.fullPath);
            if (byPath != null) {
                bookUrl.id = byPath.id;
                bookUrl.bookId = byPath.bookId;
                if (bookUrl.position != null && byPath.position != null) {
                    saveUrl(bookUrl);
                }
                if (bookUrl.isStarted()) {
                    return true;
                }
            }
            // Otherwise a new URLS row is inserted and linked to the BOOKS row for the archive
            // path, which is created if missing. The URL is saved again once the book id is known,
            // because BOOKS gets its id only after saveBook.
            saveUrl(bookUrl);
            BookEntry book = findBookByPath(parse.path);
            if (book == null) {
                book = new BookEntry();
                book.bookPath = parse.path;
            }
            book.lastUrlId = bookUrl.id;
            saveBook(book);
            if (bookUrl.bookId != book.id) {
                bookUrl.bookId = book.id;
                saveUrl(bookUrl);
            }
        }
        return true;
    }

    /**
     * Sets ISLB to 0 for the book. Returns true whenever the user id is set and the database is
     * open, even if the update threw.
     */
    public boolean clearLatestFlag(String userId, long netBookId) {
        boolean cleared = false;
        if (!StringUtils.isEmpty(userId) && this.db.isOpen()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ISLB", Integer.valueOf(0));
                this.db.update("NETBOOKSHELF", contentValues, "NETBOOKID=" + Long.toString(netBookId) + " and USERID=?", new String[]{userId});
            } catch (Exception e1) {
            }
            cleared = true;
        }
        return cleared;
    }

    /**
     * Returns true only when at least one row was deleted.
     */
    public boolean removeFromShelf(String userId, BookUrl bookUrl) {
        boolean success = true;
        boolean removed = false;
        if (!StringUtils.isEmpty(userId) && bookUrl != null) {
            try {
                if (this.db.isOpen()) {
                    String where = "NETBOOKID IN (" + Long.toString(bookUrl.netBookId) + ") and USERID=?";
                    removed = this.db.delete("NETBOOKSHELF", where, new String[]{userId}) <= 0 ? false : success;
                }
                return removed;
            } catch (Error e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            removed = true;
        }
        return removed;
    }

    /**
     * Builds one IN clause, for example net ids 5 and 8 give "NETBOOKID IN (5,8) and USERID=?". An
     * empty list returns false without touching the table.
     */
    public boolean removeFromShelfList(String userId, List<BookUrl> list) {
        boolean removed = false;
        if (!StringUtils.isEmpty(userId) && list != null) {
            try {
                if (list.size() >= 1 && this.db.isOpen()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("NETBOOKID IN (");
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        stringBuffer.append(list.get(i).netBookId);
                        if (i < list.size() - 1) {
                            stringBuffer.append(",");
                        }
                    }
                    stringBuffer.append(")").append(" and ").append("USERID").append("=?");
                    removed = this.db.delete("NETBOOKSHELF", stringBuffer.toString(), new String[]{userId}) > 0;
                }
            } catch (Error e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return removed;
    }

    /**
     * Returns -1 when the user id is empty, netBookId is not positive, no row matches or the query
     * fails.
     */
    private long findShelfRowId(String userId, long netBookId) {
        long rowId = -1;
        if (!StringUtils.isEmpty(userId)) {
            if (netBookId > 0) {
                try {
                    Cursor query = this.db.query("NETBOOKSHELF", NETBOOKSHELF_SHORT_COLUMNS, "NETBOOKID=" + Long.toString(netBookId) + " and USERID=?", new String[]{userId}, null, null, null);
                    query.moveToFirst();
                    rowId = !query.isAfterLast() ? query.getLong(0) : -1;
                    query.close();
                } catch (Error | Exception e1) {
                }
            } else {
                rowId = -1;
            }
        }
        return rowId;
    }

    private boolean createUrlsTable() {
        try {
            // The unique FULLPATH index keeps one position row per file path. IX_BOOKID serves
            // lookups by book.
            this.db.execSQL("CREATE TABLE IF NOT EXISTS URLS(" + "_ID INTEGER PRIMARY KEY autoincrement, " + "BOOKID LONG, " + "FULLPATH TEXT, " + "LASTREADDATE TEXT, " + "CHAPTERCREATEDATE TEXT, " + "LASTREADPOS LONG, " + "LASTREADCONTENT TEXT, " + "CHAPTERS BLOB NULL, " + "READPERCENT FLOAT NULL);");
            this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IX_FULLPATH ON URLS(FULLPATH);");
            this.db.execSQL("CREATE INDEX IF NOT EXISTS IX_BOOKID ON URLS(BOOKID);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Quotes are escaped the same way as in findBookByPath.
     */
    private BookUrl findUrlByPath(String path) {
        return queryUrl("FULLPATH='" + (path != null ? path.replace("'", "''") : path) + "'");
    }

    private BookUrl findUrlById(long urlId) {
        if (urlId > 0) {
            return queryUrl("_ID=" + urlId);
        }
        return null;
    }

    public String findFullPathLike(String pathPart) {
        String fullPath = null;
        if (pathPart != null) {
            // Matches the text anywhere in the path. A '%' or '_' inside pathPart also acts as a
            // wildcard. The first match wins.
            BookUrl queryUrl = queryUrl("FULLPATH like ?", new String[]{"%" + pathPart + "%"});
            if (queryUrl != null) {
                fullPath = queryUrl.fullPath;
            }
        }
        return fullPath;
    }

    /**
     * Maps path to local book id to the DOWNCOUNT of the current account id. Returns 0 when either
     * is missing.
     */
    public int getDownCountByPath(String path) {
        BookUrl findUrlByPath = findUrlByPath(path);
        String userId = KJApplicationInfo.nbsApi.getUserId();
        if (findUrlByPath == null || userId == null) {
            return 0;
        }
        return getDownCount(userId, findUrlByPath.bookId);
    }

    /**
     * The online book type (ONLINEBOOKTYPE of the user's shelf row: 2 or 3) of the book at path, or
     * 0 when the file is not on the shelf or its type is not a number.
     */
    public int getFileType(String path) {
        if (path == null || this.db == null || !this.db.isOpen()) {
            return 0;
        }
        // When the path has no row, the entry "0" inside the same archive path is tried instead.
        BookUrl url = findUrlByPath(path);
        if (url == null) {
            url = findUrlByPath(ArchivePath.join(ArchivePath.parse(path).path, "0"));
        }
        String userId = KJApplicationInfo.nbsApi.getUserName();
        if (url == null || StringUtils.isEmpty(userId)) {
            return 0;
        }
        int type = 0;
        try {
            Cursor query = this.db.query("NETBOOKSHELF", new String[]{"ONLINEBOOKTYPE"}, "URLID=? and USERID=?",
                    new String[]{Long.toString(url.id), userId}, null, null, null);
            if (query.moveToFirst()) {
                // A stored type that is not a number throws here and gives 0.
                type = Integer.parseInt(query.getString(0));
            }
            query.close();
        } catch (Exception e) {
            type = 0;
        }
        return type;
    }

    /**
     * Stores chapter (from 0) as the chapter read last of the user's shelf book (column OID);
     * toCloud also marks the book's cloud shelf entry changed so the next shelf sync sends it.
     */
    public boolean saveReadChapter(String netBookId, String userId, int chapter, boolean toCloud) {
        if (netBookId == null || userId == null || this.db == null || !this.db.isOpen()) {
            return false;
        }
        boolean saved = false;
        try {
            ContentValues values = new ContentValues();
            values.put("OID", Integer.toString(chapter));
            // The update is serialized on the database object, the same lock saveVolumes uses.
            synchronized (this.db) {
                saved = this.db.update("NETBOOKSHELF", values, "NETBOOKID=? and USERID=?",
                        new String[]{netBookId, userId}) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Matching cloud history entries are marked dirty even when the update changed no row.
        if (toCloud && KJApplicationInfo.cloudHistory != null) {
            for (BookUrl url : KJApplicationInfo.cloudHistory.items) {
                if (netBookId.equals(Long.toString(url.netBookId))) {
                    url.isDirty = true;
                }
            }
        }
        return saved;
    }

    public int getCprsByPath(String path) {
        BookUrl findUrlByPath = findUrlByPath(path);
        String userId = KJApplicationInfo.nbsApi.getUserId();
        if (findUrlByPath == null || userId == null) {
            return 0;
        }
        return getCprs(userId, findUrlByPath.bookId);
    }

    private BookUrl queryUrl(String selection) {
        return queryUrl(selection, null);
    }

    /**
     * Returns the first matching row, or null. The position is rebuilt from LASTREADPOS,
     * LASTREADCONTENT and READPERCENT; CHAPTERCREATEDATE is not read.
     */
    private BookUrl queryUrl(String selection, String[] args) {
        BookUrl bookUrl = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("URLS", URLS_COLUMNS, selection, args, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    bookUrl = new BookUrl();
                    bookUrl.id = query.getLong(0);
                    bookUrl.bookId = query.getLong(1);
                    bookUrl.fullPath = query.getString(2);
                    bookUrl.lastReadDate = query.getString(3);
                    bookUrl.position = new Bookmark2();
                    bookUrl.position.position = query.getLong(5);
                    bookUrl.position.setContent(query.getString(6));
                    bookUrl.position.readPercent = query.getFloat(7);
                }
                query.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } catch (Error e3) {
            e3.printStackTrace();
        }
        return bookUrl;
    }

    /**
     * bookUrl.position must be set, since its fields are read without a check. A new row's id is
     * stored back into bookUrl.id.
     */
    private boolean saveUrl(BookUrl bookUrl) {
        if (bookUrl == null || !this.db.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("FULLPATH", bookUrl.fullPath);
        values.put("BOOKID", Long.valueOf(bookUrl.bookId));
        values.put("LASTREADDATE", bookUrl.lastReadDate);
        values.put("LASTREADPOS", Long.valueOf(bookUrl.position.position));
        values.put("LASTREADCONTENT", bookUrl.position.content.toString());
        values.put("READPERCENT", Float.valueOf(bookUrl.position.readPercent));
        if (!bookUrl.isStarted()) {
            bookUrl.id = this.db.insert("URLS", "_ID", values);
        } else {
            this.db.update("URLS", values, "_ID=" + Long.toString(bookUrl.id), null);
        }
        return true;
    }

    /**
     * Stores the serialized chapter list in the URL's CHAPTERS blob. A missing row is updated
     * silently with no effect.
     */
    private boolean saveChapters(long urlId, byte[] chapterBytes) {
        if (urlId <= 0 || chapterBytes == null || !this.db.isOpen()) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("CHAPTERS", chapterBytes);
            this.db.update("URLS", values, "_ID=" + urlId, null);
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    private List<Bookmark2> loadChapters(long urlId) {
        List<Bookmark2> list = null;
        try {
            if (this.db != null && this.db.isOpen() && urlId > 0) {
                Cursor query = this.db.query("URLS", URLS_COLUMNS_WITH_CHAPTERS, "_ID=" + urlId, null, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    // Index 7 of URLS_COLUMNS_WITH_CHAPTERS is CHAPTERS. A null blob gives null,
                    // which getBookmarks turns into an empty list.
                    byte[] blob = query.getBlob(7);
                    list = blob != null ? Bookmark2.fromBytes(blob) : null;
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return list;
    }

    private boolean createPwdTable() {
        try {
            this.db.execSQL("CREATE TABLE IF NOT EXISTS PWD(" + "ID TEXT, " + "PWD TEXT, " + "UNAME TEXT, " + "NOUSE1 TEXT, " + "NOUSE2 TEXT, " + "NOUSE3 TEXT);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Keeps at most one row: the table is emptied first, so an empty or null password just clears
     * it. The value is Base64-encoded with Base64Codec.
     */
    public boolean savePassword(String password) {
        boolean saved = false;
        try {
            this.db.delete("PWD", null, null);
            if (password != null && password.length() > 0) {
                ContentValues values = new ContentValues();
                values.put("PWD", new String(Base64Codec.encode(password.getBytes())));
                this.db.insert("PWD", "PWD", values);
            }
            saved = true;
        } catch (Exception e1) {
        }
        return saved;
    }

    /**
     * Reads the first row and reverses the Base64 encoding of savePassword.
     */
    public String loadPassword() {
        String password = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("PWD", PWD_COLUMNS, null, null, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    password = query.getString(1);
                    if (password != null) {
                        password = new String(Base64Codec.decode(password));
                    }
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return password;
    }

    private boolean createWhatNewTable() {
        try {
            this.db.execSQL("CREATE TABLE IF NOT EXISTS WHATNEW(VERCODE TEXT, VERACT TEXT, " + "NOUSE1 TEXT, " + "NOUSE2 TEXT, " + "NOUSE3 TEXT);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Inserts a version/action pair only once. Returns true both when added and when already
     * present. Empty values are left out of the row.
     */
    public boolean addWhatNew(String version, String action) {
        try {
            if (!hasWhatNew(version, action)) {
                ContentValues contentValues = new ContentValues();
                if (!StringUtils.isEmpty(version)) {
                    contentValues.put("VERCODE", version);
                }
                if (!StringUtils.isEmpty(action)) {
                    contentValues.put("VERACT", action);
                }
                this.db.insert("WHATNEW", null, contentValues);
            }
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Both columns must match exactly. String.valueOf turns a null argument into the text "null".
     */
    public boolean hasWhatNew(String version, String action) {
        boolean exists = false;
        try {
            if (this.db != null && this.db.isOpen()) {
                String selection = "VERCODE=? and VERACT=?";
                Cursor query = this.db.query("WHATNEW", WHATNEW_COLUMNS, selection, new String[]{String.valueOf(version), String.valueOf(action)}, null, null, null);
                query.moveToFirst();
                exists = !query.isAfterLast();
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return exists;
    }

    /**
     * Returns true only when a row was deleted.
     */
    public boolean removeWhatNew(String version, String action) {
        try {
            if (this.db != null && this.db.isOpen()) {
                if (this.db.delete("WHATNEW", "VERCODE=? and VERACT=?", new String[]{String.valueOf(version), String.valueOf(action)}) > 0) {
                    return true;
                }
                return false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return false;
    }

    private boolean createCloudMsgTable() {
        try {
            // NOUSE1 holds the group name that all lookups below filter on.
            this.db.execSQL("CREATE TABLE IF NOT EXISTS CLOUNDMSG(ID TEXT, DATA TEXT, READED INTEGER, LASTTIME TEXT, " + "NOUSE1 TEXT, " + "NOUSE2 TEXT, " + "NOUSE3 TEXT, " + "NOUSE4 TEXT);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * A null group is refused. LASTTIME is the current time in milliseconds, stored as text.
     */
    public boolean addCloudMsg(String msgId, String data, int readFlag, String group) {
        if (group == null) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtils.isEmpty(msgId)) {
                contentValues.put("ID", msgId);
            }
            if (!StringUtils.isEmpty(data)) {
                contentValues.put("DATA", data);
            }
            if (!StringUtils.isEmpty(group)) {
                contentValues.put("NOUSE1", group);
            }
            contentValues.put("READED", Integer.valueOf(readFlag));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.insert("CLOUNDMSG", null, contentValues);
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Returns the ID of the first row of the group, or null.
     */
    public String findMsgId(String group) {
        String msgId = null;
        if (group == null) {
            return null;
        }
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("CLOUNDMSG", CLOUNDMSG_COLUMNS, "NOUSE1=?", new String[]{group}, null, null, null);
                if (query.moveToFirst()) {
                    msgId = query.getString(query.getColumnIndex("ID"));
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return msgId;
    }

    public NBSAdInfo getAdInfo(String group) {
        NBSAdInfo nBSAdInfo = null;
        if (group == null) {
            return null;
        }
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("CLOUNDMSG", CLOUNDMSG_COLUMNS, "NOUSE1=?", new String[]{group}, null, null, null);
                if (query.moveToFirst()) {
                    // DATA must be a JSON object containing every key read here. A missing key
                    // throws, and the result stays null.
                    JSONObject jSONObject = new JSONObject(query.getString(query.getColumnIndex("DATA")));
                    nBSAdInfo = new NBSAdInfo(jSONObject.getString("ctx"), jSONObject.getString("pt"), jSONObject.getString("ccu"), jSONObject.getString("ce"), jSONObject.getString("cn"), Long.parseLong(jSONObject.getString("id")), jSONObject.getString("sdtm"), jSONObject.getString("edtm"), jSONObject.getString("uptm"));
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return nBSAdInfo;
    }

    public int deleteMsg(String group) {
        int deleted = 0;
        try {
            if (this.db != null && this.db.isOpen()) {
                deleted = this.db.delete("CLOUNDMSG", "NOUSE1=?", new String[]{group});
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return deleted;
    }

    /**
     * Reads every row of the group. A row whose JSON is bad stops reading, keeping the entries
     * parsed before it.
     */
    public NBSAdInfoSet getAdInfoSet(String group) {
        if (group == null) {
            return null;
        }
        NBSAdInfoSet nBSAdInfoSet = new NBSAdInfoSet();
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("CLOUNDMSG", CLOUNDMSG_COLUMNS, "NOUSE1=?", new String[]{group}, null, null, null);
                query.moveToFirst();
                int i = 0;
                while (!query.isAfterLast()) {
                    JSONObject jSONObject = new JSONObject(query.getString(query.getColumnIndex("DATA")));
                    nBSAdInfoSet.add(new NBSAdInfo(jSONObject.getString("ctx"), jSONObject.getString("pt"), jSONObject.getString("ccu"), jSONObject.getString("ce"), jSONObject.getString("cn"), Long.parseLong(jSONObject.getString("id")), jSONObject.getString("sdtm"), jSONObject.getString("edtm"), jSONObject.getString("uptm")));
                    query.moveToNext();
                    i++;
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return nBSAdInfoSet;
    }

    /**
     * When the group's first message has a different id, a new row is added and the old one kept.
     * Only a matching id updates in place.
     */
    public boolean updateCloudMsg(String msgId, String data, int readFlag, String group) {
        if (group == null) {
            return false;
        }
        String findMsgId = findMsgId(group);
        if (findMsgId == null || !findMsgId.equals(msgId)) {
            return addCloudMsg(msgId, data, readFlag, group);
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtils.isEmpty(msgId)) {
                contentValues.put("ID", msgId);
            }
            if (!StringUtils.isEmpty(data)) {
                contentValues.put("DATA", data);
            }
            if (!StringUtils.isEmpty(group)) {
                contentValues.put("NOUSE1", group);
            }
            contentValues.put("READED", Integer.valueOf(readFlag));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.update("CLOUNDMSG", contentValues, "ID=?", new String[]{String.valueOf(findMsgId)});
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Updates the read flag and time of the message with this id in this group.
     */
    public boolean updateReaded(String msgId, int readFlag, String group) {
        if (group == null) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtils.isEmpty(msgId)) {
                contentValues.put("ID", msgId);
            }
            if (!StringUtils.isEmpty(group)) {
                contentValues.put("NOUSE1", group);
            }
            contentValues.put("READED", Integer.valueOf(readFlag));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.update("CLOUNDMSG", contentValues, "ID=? and NOUSE1=?", new String[]{String.valueOf(msgId), group});
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    private boolean createNbs4Table() {
        try {
            // Holds a single login row. NOUSE1 carries the user id.
            this.db.execSQL("CREATE TABLE IF NOT EXISTS NBS4(DID TEXT, UNAME TEXT, UPWD TEXT, UIC BLOB, UTK TEXT, LMODE INTEGER, " + "NOUSE1 TEXT, " + "NOUSE2 TEXT, " + "NOUSE3 TEXT);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Also records the user name in USERS. The table is emptied before the insert, so only the
     * latest login remains. Each non-null field is Base64-encoded; null fields stay null.
     */
    public boolean saveLogin(NBSLoginInfo nBSLoginInfo) {
        saveUserName(nBSLoginInfo);
        try {
            ContentValues contentValues = new ContentValues();
            if (nBSLoginInfo.token != null) {
                contentValues.put("UTK", new String(Base64Codec.encode(nBSLoginInfo.token.getBytes())));
            }
            contentValues.put("LMODE", Integer.valueOf(nBSLoginInfo.isDeviceLoginMode ? 1 : 0));
            if (nBSLoginInfo.userName != null) {
                contentValues.put("UNAME", new String(Base64Codec.encode(nBSLoginInfo.userName.getBytes())));
            }
            if (nBSLoginInfo.password != null) {
                contentValues.put("UPWD", new String(Base64Codec.encode(nBSLoginInfo.password.getBytes())));
            }
            if (nBSLoginInfo.userID != null) {
                contentValues.put("NOUSE1", new String(Base64Codec.encode(nBSLoginInfo.userID.getBytes())));
            }
            this.db.delete("NBS4", null, null);
            this.db.insert("NBS4", "DID", contentValues);
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    public boolean clearLogin() {
        boolean cleared = false;
        try {
            this.db.delete("NBS4", null, null);
            cleared = true;
        } catch (Exception e1) {
        }
        return cleared;
    }

    /**
     * Column 6 is NOUSE1, the user id. Every non-null field is decoded back from Base64.
     */
    public NBSLoginInfo loadLogin() {
        NBSLoginInfo nBSLoginInfo = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("NBS4", NBS4_COLUMNS, null, null, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    nBSLoginInfo = new NBSLoginInfo();
                    nBSLoginInfo.userName = query.getString(1);
                    nBSLoginInfo.password = query.getString(2);
                    nBSLoginInfo.token = query.getString(4);
                    nBSLoginInfo.isDeviceLoginMode = query.getInt(5) == 1;
                    nBSLoginInfo.userID = query.getString(6);
                    if (nBSLoginInfo.token != null) {
                        nBSLoginInfo.token = new String(Base64Codec.decode(nBSLoginInfo.token));
                    }
                    if (nBSLoginInfo.userName != null) {
                        nBSLoginInfo.userName = new String(Base64Codec.decode(nBSLoginInfo.userName));
                    }
                    if (nBSLoginInfo.password != null) {
                        nBSLoginInfo.password = new String(Base64Codec.decode(nBSLoginInfo.password));
                    }
                    if (nBSLoginInfo.userID != null) {
                        nBSLoginInfo.userID = new String(Base64Codec.decode(nBSLoginInfo.userID));
                    }
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return nBSLoginInfo;
    }

    private boolean createUsersTable() {
        try {
            this.db.execSQL("CREATE TABLE IF NOT EXISTS USERS(_ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, PASWD TEXT, REM_PASWD TEXT);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Keeps one USERS row per name, inserting or updating it. REM_PASWD stores the user info
     * modified time. A failed count query counts as no row, so the name is inserted.
     */
    public void saveUserName(NBSLoginInfo nBSLoginInfo) {
        if (nBSLoginInfo != null && !StringUtils.isEmpty(nBSLoginInfo.userName)) {
            String userName = nBSLoginInfo.userName;
            if (this.db != null && this.db.isOpen()) {
                String[] columns = {"PASWD", "REM_PASWD"};
                int rowCount = 0;
                try {
                    Cursor query = this.db.query("USERS", columns, "NAME=?", new String[]{userName}, null, null, null);
                    rowCount = query.getCount();
                    query.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("NAME", userName);
                    if (!StringUtils.isEmpty(nBSLoginInfo.getUserInfoMotdifiedTime())) {
                        contentValues.put("REM_PASWD", nBSLoginInfo.getUserInfoMotdifiedTime());
                    }
                    if (rowCount > 0) {
                        this.db.update("USERS", contentValues, "NAME=?", new String[]{userName});
                    } else {
                        this.db.insert("USERS", "_ID", contentValues);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Returns the names newest first (_ID desc), or null when there are none or on error.
     */
    public String[] getUserNames() {
        String[] userNames;
        try {
            userNames = null;
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("USERS", new String[]{"_ID", "NAME", "PASWD"}, null, null, null, null, "_ID desc");
                int count = query.getCount();
                if (count > 0) {
                    userNames = new String[count];
                    query.moveToFirst();
                    int i = 0;
                    while (!query.isAfterLast()) {
                        userNames[i] = query.getString(1);
                        i++;
                        query.moveToNext();
                    }
                    query.close();
                }
            } else {
                userNames = null;
            }
        } catch (Exception e1) {
            userNames = null;
        }
        return userNames;
    }

    private boolean createUserProfileTable() {
        boolean created = false;
        try {
            this.db.execSQL("CREATE TABLE IF NOT EXISTS USER_PROFILE(USER_NAME TEXT, AVATAR TEXT, JSON_DATA TEXT, NOUSE1 TEXT, NOUSE2 TEXT, " + "NOUSE3 TEXT, " + "NOUSE4 TEXT, " + "NOUSE5 TEXT);");
            created = true;
        } catch (Exception e2) {
        }
        try {
            this.db.execSQL("ALTER TABLE USER_PROFILE ADD COLUMN ULVR LONG");
            this.db.execSQL("ALTER TABLE USER_PROFILE ADD COLUMN ULVE TEXT");
        } catch (Exception e1) {
        }
        return created;
    }

    /**
     * Keeps one profile row per user name. Null fields keep their stored values, but vipday is
     * always written to ULVR.
     */
    public void saveUserProfile(NBSUserInfo nBSUserInfo) {
        if (nBSUserInfo != null && !StringUtils.isEmpty(nBSUserInfo.name)) {
            String userName = nBSUserInfo.name;
            if (this.db != null && this.db.isOpen()) {
                int rowCount = 0;
                try {
                    Cursor query = this.db.query("USER_PROFILE", USER_PROFILE_COLUMNS, "USER_NAME=?", new String[]{userName}, null, null, null);
                    rowCount = query.getCount();
                    query.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("USER_NAME", userName);
                    if (nBSUserInfo.avatar != null) {
                        contentValues.put("AVATAR", nBSUserInfo.avatar);
                    }
                    if (nBSUserInfo.jsonData != null) {
                        contentValues.put("JSON_DATA", nBSUserInfo.jsonData);
                    }
                    if (nBSUserInfo.userInfoModifiedTime != null) {
                        contentValues.put("NOUSE1", nBSUserInfo.userInfoModifiedTime);
                    }
                    if (nBSUserInfo.memberUnuselessTime != null) {
                        contentValues.put("ULVE", nBSUserInfo.memberUnuselessTime);
                    }
                    contentValues.put("ULVR", Integer.valueOf(nBSUserInfo.vipday));
                    if (rowCount > 0) {
                        this.db.update("USER_PROFILE", contentValues, "USER_NAME=?", new String[]{userName});
                    } else {
                        this.db.insert("USER_PROFILE", null, contentValues);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Fills the passed object in place and returns true only when a row was found.
     */
    public boolean loadUserProfile(NBSUserInfo nBSUserInfo) {
        boolean loaded = false;
        if (nBSUserInfo != null && !StringUtils.isEmpty(nBSUserInfo.name)) {
            String userName = nBSUserInfo.name;
            if (this.db != null && this.db.isOpen()) {
                try {
                    Cursor cursor = this.db.query("USER_PROFILE", USER_PROFILE_COLUMNS, "USER_NAME=?", new String[]{userName}, null, null, null);
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        nBSUserInfo.name = cursor.getString(cursor.getColumnIndex("USER_NAME"));
                        nBSUserInfo.avatar = cursor.getString(cursor.getColumnIndex("AVATAR"));
                        nBSUserInfo.jsonData = cursor.getString(cursor.getColumnIndex("JSON_DATA"));
                        nBSUserInfo.userInfoModifiedTime = cursor.getString(cursor.getColumnIndex("NOUSE1"));
                        nBSUserInfo.memberUnuselessTime = cursor.getString(cursor.getColumnIndex("ULVE"));
                        nBSUserInfo.vipday = cursor.getInt(cursor.getColumnIndex("ULVR"));
                        loaded = true;
                    }
                    cursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return loaded;
    }

    private boolean createAnnotationTable() {
        try {
            String sqlHead = "CREATE TABLE IF NOT EXISTS ANNOTATION(";
            this.db.execSQL(sqlHead + "_ID INTEGER PRIMARY KEY autoincrement, " + "BOOKID LONG, " + "URLID LONG, " + "BEGINPOS LONG, " + "ENDPOS LONG, " + "BKC INTEGER, " + "TC INTEGER, " + "CONTENT TEXT, " + "CREATEDATE TEXT);");
            this.db.execSQL("CREATE INDEX IF NOT EXISTS IX_ANNO_URLID ON ANNOTATION(URLID);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    public boolean deleteAnnotationsByUrl(long urlId) {
        if (urlId <= 0 || !this.db.isOpen()) {
            return false;
        }
        this.db.delete("ANNOTATION", "URLID=" + urlId, null);
        return true;
    }

    private SpanSet getAnnotationSet(long urlId) {
        if (urlId <= 0 || !this.db.isOpen()) {
            return null;
        }
        return queryAnnotations("URLID=" + urlId);
    }

    /**
     * Maps BEGINPOS and ENDPOS to the span range, BKC to its color and CONTENT to its text. TC is
     * not read.
     */
    private SpanSet queryAnnotations(String selection) {
        SpanSet annotationSet = null;
        try {
            if (this.db.isOpen() && selection != null) {
                annotationSet = new SpanSet();
                Cursor query = this.db.query("ANNOTATION", ANNOTATION_COLUMNS, selection, null, null, null, null);
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    CharSpan charSpan = new CharSpan();
                    charSpan.range.start = query.getLong(2);
                    charSpan.range.end = query.getLong(3);
                    charSpan.color = query.getInt(4);
                    charSpan.text = query.getString(6);
                    annotationSet.add(charSpan);
                    query.moveToNext();
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return annotationSet;
    }

    /**
     * Appends one row per span; callers delete old rows first. A null text is stored as an empty
     * string.
     */
    public boolean insertAnnotations(long bookId, long urlId, SpanSet spans) {
        if (urlId > 0 && this.db.isOpen()) {
            if (spans != null) {
                ContentValues contentValues = new ContentValues();
                for (CharSpan next : spans) {
                    contentValues.clear();
                    contentValues.put("BOOKID", Long.valueOf(bookId));
                    contentValues.put("URLID", Long.valueOf(urlId));
                    contentValues.put("BEGINPOS", Long.valueOf(next.range.start));
                    contentValues.put("ENDPOS", Long.valueOf(next.range.end));
                    contentValues.put("BKC", Integer.valueOf(next.color));
                    contentValues.put("CONTENT", next.text == null ? "" : next.text);
                    this.db.insert("ANNOTATION", "_ID", contentValues);
                }
            }
            return true;
        }
        return false;
    }

    private boolean createBookmarkTable() {
        try {
            // CHAPTERINDEX, CHPATERNAME and NETBOOKID are added by upgrade, not here.
            this.db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK2(" + "_ID INTEGER PRIMARY KEY autoincrement, " + "BOOKID LONG, " + "URLID LONG, " + "POSITION LONG, " + "TIME LONG, " + "CONTENT TEXT, " + "CREATEDATE TEXT);");
            this.db.execSQL("CREATE INDEX IF NOT EXISTS IX_BM_BOOKID ON BOOKMARK2(BOOKID);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    public boolean deleteBookmarksByNetId(long netBookId) {
        if (!this.db.isOpen()) {
            return false;
        }
        this.db.delete("BOOKMARK2", "NETBOOKID=" + netBookId, null);
        return true;
    }

    public boolean deleteBookmarksByUrl(long urlId) {
        if (urlId <= 0 || !this.db.isOpen()) {
            return false;
        }
        this.db.delete("BOOKMARK2", "URLID=" + urlId, null);
        return true;
    }

    /**
     * The same id goes into both BOOKID and NETBOOKID. Rows saved with a local book id and rows
     * saved with a net id are therefore both found by either lookup with that number.
     */
    public boolean saveBookmarks(long bookId, List<Bookmark2> list) {
        if (!this.db.isOpen()) {
            return false;
        }
        if (list != null) {
            ContentValues contentValues = new ContentValues();
            for (Bookmark2 next : list) {
                contentValues.clear();
                contentValues.put("BOOKID", Long.valueOf(bookId));
                contentValues.put("NETBOOKID", Long.valueOf(bookId));
                contentValues.put("URLID", Long.valueOf(next.urlId));
                contentValues.put("POSITION", Long.valueOf(next.position));
                contentValues.put("TIME", Long.valueOf(next.time));
                contentValues.put("CONTENT", next.content.toString());
                contentValues.put("CHAPTERINDEX", Long.valueOf(next.chapterIndex));
                contentValues.put("CHPATERNAME", next.chapterName);
                this.db.insert("BOOKMARK2", "_ID", contentValues);
            }
        }
        return true;
    }

    private List<Bookmark2> bookmarksByNetId(long netBookId) {
        if (!this.db.isOpen()) {
            return null;
        }
        // The ordering rides at the end of the selection text, giving newest first.
        return queryBookmarks("NETBOOKID=" + netBookId + " order by TIME desc");
    }

    private List<Bookmark2> bookmarksByBookId(long bookId) {
        if (!this.db.isOpen()) {
            return null;
        }
        return queryBookmarks("BOOKID=" + bookId + " order by TIME desc");
    }

    /**
     * Returns null when the database is closed, otherwise a list that may be empty.
     */
    private List<Bookmark2> queryBookmarks(String selection) {
        List<Bookmark2> list = null;
        try {
            if (this.db.isOpen() && selection != null) {
                list = new ArrayList<>();
                Cursor query = this.db.query("BOOKMARK2", BOOKMARK_COLUMNS, selection, null, null, null, null);
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    Bookmark2 bookmark2 = new Bookmark2();
                    bookmark2.urlId = query.getLong(1);
                    bookmark2.position = query.getLong(2);
                    bookmark2.time = query.getLong(3);
                    bookmark2.setContent(query.getString(4));
                    bookmark2.chapterIndex = query.getLong(5);
                    bookmark2.chapterName = query.getString(6);
                    list.add(bookmark2);
                    query.moveToNext();
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return list;
    }

    private boolean createHistoryTable() {
        boolean created = true;
        // The table is created only when sqlite_master does not already list it.
        if (!tableExists("HISTORY")) {
            String sqlHead = "CREATE TABLE IF NOT EXISTS HISTORY(";
            try {
                this.db.execSQL(sqlHead + "_ID INTEGER PRIMARY KEY autoincrement, " + "URLID LONG, " + "BOOKID LONG); ");
            } catch (Exception e2) {
                created = false;
            }
        }
        return created;
    }

    /**
     * Returns the URLID of the first history row of the book, or -1.
     */
    private long findHistoryBookId(long bookId) {
        long urlId = -1;
        if (bookId > 0) {
            try {
                Cursor query = this.db.query("HISTORY", HISTORY_COLUMNS, "BOOKID=" + bookId, null, null, null, null);
                query.moveToFirst();
                urlId = !query.isAfterLast() ? query.getLong(1) : -1;
                query.close();
            } catch (Error | Exception e1) {
            }
        } else {
            urlId = -1;
        }
        return urlId;
    }

    /**
     * Takes the first BOOKS row and follows its lastUrlId to the URL's path.
     */
    @Override
    public String getLastReadPath() {
        String path = null;
        if (this.db.isOpen()) {
            BookEntry queryBook = queryBook(null);
            if (queryBook != null) {
                BookUrl findUrlById = findUrlById(queryBook.lastUrlId);
                if (findUrlById != null) {
                    path = findUrlById.fullPath;
                }
            }
        }
        return path;
    }

    /**
     * When the path has no URLS row of its own but is a book path, it is replaced by the path of
     * that book's history URL. Otherwise the input is returned unchanged.
     */
    @Override
    public String resolvePath(String path) {
        if (this.db.isOpen() && path != null && findUrlByPath(path) == null) {
            BookEntry findBookByPath = findBookByPath(path);
            if (findBookByPath != null && findBookByPath.isStarted()) {
                long findHistoryBookId = findHistoryBookId(findBookByPath.id);
                if (findHistoryBookId >= 0) {
                    BookUrl queryUrl = queryUrl("_ID=" + findHistoryBookId);
                    if (queryUrl != null) {
                        path = queryUrl.fullPath;
                    }
                }
            }
        }
        return path;
    }

    @Override
    public Bookmark2 getLastPosition(String path) {
        if (this.db.isOpen() && path != null) {
            BookUrl findUrlByPath = findUrlByPath(path);
            if (findUrlByPath != null) {
                return findUrlByPath.position;
            }
        }
        return null;
    }

    @Override
    public List<Bookmark2> getBookmarks(String path, boolean chapters) {
        BookUrl findUrlByPath = findUrlByPath(path);
        List<Bookmark2> list = null;
        if (findUrlByPath != null) {
            // chapters selects the serialized chapter blob of the URL. Otherwise the BOOKMARK2
            // rows of the book are read. The result is never null.
            list = chapters ? loadChapters(findUrlByPath.id) : bookmarksByBookId(findUrlByPath.bookId);
        }
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public boolean replaceBookmarks(String path, boolean chapters, List<Bookmark2> list) {
        boolean saveChapters;
        BookUrl findUrlByPath = findUrlByPath(path);
        // Refuses a path without a started URL row, and a null list.
        if (findUrlByPath == null || !findUrlByPath.isStarted() || list == null) {
            return false;
        }
        for (Bookmark2 next : list) {
            next.urlId = findUrlByPath.id;
        }
        if (chapters) {
            saveChapters = saveChapters(findUrlByPath.id, Bookmark2.toBytes(list));
        } else {
            // Removes the URL's old bookmarks, then inserts the new list under the local book id.
            deleteBookmarksByUrl(findUrlByPath.id);
            saveChapters = saveBookmarks(findUrlByPath.bookId, list);
        }
        return saveChapters;
    }

    @Override
    public List<Bookmark2> getBookmarksByNetId(long netBookId) {
        List<Bookmark2> bookmarksByNetId = bookmarksByNetId(netBookId);
        return bookmarksByNetId == null ? new ArrayList<>() : bookmarksByNetId;
    }

    @Override
    public boolean replaceBookmarksByNetId(long netBookId, List<Bookmark2> list) {
        // Replaces every bookmark stored under this net id.
        deleteBookmarksByNetId(netBookId);
        return saveBookmarks(netBookId, list);
    }

    @Override
    public SpanSet getAnnotations(String path) {
        BookUrl findUrlByPath = findUrlByPath(path);
        SpanSet annotationSet = null;
        if (findUrlByPath != null) {
            annotationSet = getAnnotationSet(findUrlByPath.id);
        }
        return annotationSet == null ? new SpanSet() : annotationSet;
    }

    @Override
    public boolean saveAnnotations(String path, SpanSet spanSet) {
        BookUrl findUrlByPath = findUrlByPath(path);
        if (findUrlByPath == null || !findUrlByPath.isStarted() || spanSet == null) {
            return false;
        }
        // Replaces all annotations of the URL: old rows are deleted before the new ones are
        // inserted.
        deleteAnnotationsByUrl(findUrlByPath.id);
        return insertAnnotations(findUrlByPath.bookId, findUrlByPath.id, spanSet);
    }

    /**
     * Returns entries in table order. History rows whose URL is gone are skipped.
     */
    @Override
    public ReadHistory getHistory() {
        ReadHistory readHistory = new ReadHistory();
        if (readHistory != null) {
            try {
                if (this.db != null && this.db.isOpen()) {
                    Cursor query = this.db.query("HISTORY", HISTORY_COLUMNS, null, null, null, null, null);
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        long urlId = query.getLong(1);
                        BookUrl findUrlById = urlId > 0 ? findUrlById(urlId) : null;
                        if (findUrlById != null) {
                            readHistory.add(findUrlById);
                        }
                        query.moveToNext();
                    }
                    query.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
        return readHistory;
    }

    /**
     * Deletes by URL id, for example "URLID IN (3,9)". An empty list returns false.
     */
    public boolean removeHistory(List<BookUrl> list) {
        boolean removed = false;
        if (list != null) {
            try {
                if (list.size() >= 1 && this.db.isOpen()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("URLID IN (");
                    for (int i = 0; i < list.size(); i++) {
                        stringBuffer.append(list.get(i).id);
                        if (i < list.size() - 1) {
                            stringBuffer.append(",");
                        }
                    }
                    StringBuffer whereClause = stringBuffer.append(")");
                    removed = this.db.delete("HISTORY", whereClause.toString(), null) > 0;
                }
            } catch (Error e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return removed;
    }

    /**
     * Only URLs that are not started are stored. Each gets its URLS and BOOKS rows, linked the
     * same way saveUrlForShelf links them, and then a new HISTORY row.
     */
    public boolean saveHistory(ReadHistory readHistory) {
        try {
            if (readHistory != null && this.db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                for (BookUrl next : readHistory.items) {
                    if (!next.isStarted() && next.fullPath != null) {
                        ArchivePath parse = ArchivePath.parse(next.fullPath);
                        if (parse != null && parse.path != null) {
                            BookUrl findUrlByPath = findUrlByPath(next.fullPath);
                            if (findUrlByPath != null) {
                                next.id = findUrlByPath.id;
                                next.bookId = findUrlByPath.bookId;
                            }
                            saveUrl(next);
                            BookEntry findBookByPath = findBookByPath(parse.path);
                            if (findBookByPath == null) {
                                findBookByPath = new BookEntry();
                                findBookByPath.bookPath = parse.path;
                            }
                            findBookByPath.lastUrlId = next.id;
                            saveBook(findBookByPath);
                            if (next.bookId != findBookByPath.id) {
                                next.bookId = findBookByPath.id;
                                saveUrl(next);
                            }
                            contentValues.clear();
                            contentValues.put("URLID", Long.valueOf(next.id));
                            contentValues.put("BOOKID", Long.valueOf(next.bookId));
                            this.db.insert("HISTORY", "_ID", contentValues);
                        }
                    }
                }
                return true;
            }
            return false;
        } catch (Error e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    private boolean createSoftwareTable() {
        boolean created = false;
        try {
            this.db.execSQL("CREATE TABLE IF NOT EXISTS SOFTWARE(" + "_ID INTEGER PRIMARY KEY autoincrement, " + "SOFT_VER INTEGER, " + "SOFT_CONTENT BLOB);");
            created = true;
        } catch (Exception e1) {
        }
        return created;
    }

    private boolean createDownloadTable() {
        try {
            String sqlHead = "CREATE TABLE IF NOT EXISTS DOWNLOAD_TASKS32(";
            this.db.execSQL(sqlHead + "_ID INTEGER PRIMARY KEY autoincrement, " + "RES_URL TEXT, " + "RES_DESC TEXT, " + "RES_SAVE_PATH TEXT, " + "RES_LEN LONG, " + "RES_DOWNLOAD_LEN LONG, " + "RES_STATUS INTEGER, " + "RES_ERR_CODE INTEGER, " + "RES_ETAG TEXT, " + "RES_LAST_MODIFY TEXT, " + "RES_TAG TEXT, " + "RES_CONN_PARAMS TEXT); ");
            this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IX_FULLPATH ON DOWNLOAD_TASKS32(RES_STATUS);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    public boolean deleteDownloadTask(DownloadTask task) {
        if (task == null || task.isNew()) {
            return false;
        }
        this.db.delete("DOWNLOAD_TASKS32", "_ID=" + Long.toString(task.id), null);
        return true;
    }

    public boolean deleteDownloadByStatus(int status) {
        try {
            this.db.delete("DOWNLOAD_TASKS32", "RES_STATUS=" + Integer.toString(status), null);
            return true;
        } catch (Exception | Error e1) {
            return false;
        }
    }

    public boolean loadDownloadTasks(List<DownloadTask> list) {
        return queryDownloadTasks(null, list);
    }

    public void saveDownloadTasks(List<DownloadTask> list) {
        if (list != null) {
            for (DownloadTask task : list) {
                saveDownloadTask(task);
            }
        }
    }

    /**
     * Appends every stored task to list. A closed database adds nothing but still returns true.
     */
    protected boolean queryDownloadTasks(String selection, List<DownloadTask> list) {
        if (this.db == null || !this.db.isOpen()) {
            return true;
        }
        Cursor query = this.db.query("DOWNLOAD_TASKS32", DOWNLOAD_COLUMNS, selection, null, null, null, null);
        query.moveToFirst();
        while (!query.isAfterLast()) {
            // The constructor takes url, save path and description, in that order, from columns 1,
            // 3 and 2.
            DownloadTask task = new DownloadTask(query.getString(1), query.getString(3), query.getString(2));
            task.totalLength = query.getInt(4);
            task.downloadedLength = query.getInt(5);
            task.status = query.getInt(6);
            task.errorCode = query.getInt(7);
            task.etag = query.getString(8);
            task.id = query.getInt(0);
            try {
                // RES_TAG's "cls_name" decides how the tag is rebuilt. A parse failure leaves tag
                // and connection parameters unset but still adds the task.
                JSONObject jSONObject = new JSONObject(query.getString(10));
                String className = jSONObject.getString("cls_name");
                if (className.equalsIgnoreCase("NBSBookVolume")) {
                    task.tag = NBSBookVolume.fromJSON(jSONObject);
                } else if (className.equalsIgnoreCase("BookInfo")) {
                    task.tag = BookInfo.fromJSON(jSONObject);
                }
                task.setConnParams(new JSONObject(query.getString(11)));
            } catch (Exception | Error e1) {
            }
            list.add(task);
            query.moveToNext();
        }
        query.close();
        return true;
    }

    /**
     * Only the two known tag types are serialized. New tasks take their id from the insert, and a
     * failed insert's -1 is stored as 0.
     */
    protected boolean saveDownloadTask(DownloadTask downloadTask) {
        if (downloadTask == null || this.db == null || !this.db.isOpen()) {
            return false;
        }
        boolean saved = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("RES_URL", downloadTask.url);
            contentValues.put("RES_DESC", downloadTask.desc);
            contentValues.put("RES_SAVE_PATH", downloadTask.savePath);
            contentValues.put("RES_LEN", Long.valueOf(downloadTask.totalLength));
            contentValues.put("RES_DOWNLOAD_LEN", Long.valueOf(downloadTask.downloadedLength));
            contentValues.put("RES_STATUS", Integer.valueOf(downloadTask.status));
            contentValues.put("RES_ERR_CODE", Integer.valueOf(downloadTask.errorCode));
            contentValues.put("RES_ETAG", downloadTask.etag);
            try {
                if (downloadTask.tag instanceof NBSBookVolume) {
                    contentValues.put("RES_TAG", ((NBSBookVolume) downloadTask.tag).toJSON());
                } else if (downloadTask.tag instanceof BookInfo) {
                    contentValues.put("RES_TAG", ((BookInfo) downloadTask.tag).toJSONString());
                }
                if (downloadTask.connParams != null) {
                    contentValues.put("RES_CONN_PARAMS", downloadTask.getConnParamsJson());
                }
            } catch (Exception | Error e1) {
            }
            if (downloadTask.isNew()) {
                downloadTask.id = this.db.insert("DOWNLOAD_TASKS32", "_ID", contentValues);
                if (downloadTask.id < 0) {
                    downloadTask.id = 0;
                }
            } else {
                this.db.update("DOWNLOAD_TASKS32", contentValues, "_ID=" + Long.toString(downloadTask.id), null);
            }
            return true;
        } catch (Exception e2) {
            return saved;
        }
    }

    private boolean createThemeTable() {
        boolean created = true;
        // Like HISTORY, the table is created only when sqlite_master does not list it.
        if (!tableExists("THEME")) {
            try {
                String sqlHead = "CREATE TABLE IF NOT EXISTS THEME(";
                this.db.execSQL(sqlHead + "_ID INTEGER PRIMARY KEY autoincrement, " + "NAME  TEXT, " + "BKGTYPE INTEGER, " + "BKGCOLOR INTEGER, " + "BKGIMG  TEXT, " + "BKGFILLMODE INTEGER, " + "FONTCOLOR INTEGER, " + "FONTSIZE INTEGER, " + "FONTNAME  TEXT, " + "COLGAP INTEGER, " + "ROWGAP INTEGER, " + "ISBOLD INTEGER, " + "FONTSHADOW INTEGER, " + "QUALITY INTEGER, " + "INFOFONTSIZE INTEGER, " + "PADDINGLEFT INTEGER, " + "PADDINGTOP INTEGER, " + "PADDINGRIGHT INTEGER, " + "PADDINGBOTTOM INTEGER, " + "SELTXTCOLOR INTEGER, " + "SELBKGCOLOR INTEGER, " + "TXTLINKCOLOR INTEGER, " + "IMGLINKCOLOR INTEGER, " + "CLKLINKCOLOR INTEGER, " + "LINKUNDERLINE INTEGER, " + "ANNOTXTCOLOR INTEGER, " + "ANNOBKGCOLOR INTEGER);");
            } catch (Exception | Error e1) {
                created = false;
            }
        }
        return created;
    }

    /**
     * NAME, INFOFONTSIZE and ANNOTXTCOLOR are not read into the style. Errors return the themes
     * parsed so far.
     */
    @Override
    public List<DisplayStyle> getThemes() {
        List<DisplayStyle> themes = new LinkedList<>();
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("THEME", THEME_COLUMNS, null, null, null, null, null);
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    DisplayStyle displayStyle = new DisplayStyle();
                    displayStyle.id = query.getLong(0);
                    displayStyle.background.useImage = query.getInt(2) == 1;
                    displayStyle.background.color = query.getInt(3);
                    displayStyle.background.imagePath = query.getString(4);
                    displayStyle.background.fillMode = query.getInt(5);
                    displayStyle.font.color = query.getInt(6);
                    displayStyle.font.size = query.getInt(7);
                    displayStyle.font.fontName = query.getString(8);
                    displayStyle.font.colGap = query.getInt(9);
                    displayStyle.font.rowGap = query.getInt(10);
                    displayStyle.font.bold = query.getInt(11) == 1;
                    displayStyle.font.shadow = query.getInt(12) == 1;
                    displayStyle.font.quality = query.getInt(13);
                    displayStyle.padding.left = query.getInt(15);
                    displayStyle.padding.top = query.getInt(16);
                    displayStyle.padding.right = query.getInt(17);
                    displayStyle.padding.bottom = query.getInt(18);
                    displayStyle.selectionColors.selTextColor = query.getInt(19);
                    displayStyle.selectionColors.selBkgColor = query.getInt(20);
                    displayStyle.linkColors.textColor = query.getInt(21);
                    displayStyle.linkColors.imageColor = query.getInt(22);
                    displayStyle.linkColors.clickedColor = query.getInt(23);
                    displayStyle.linkColors.underline = query.getInt(24) == 1;
                    displayStyle.selectionColors.annoBkgColor = query.getInt(26);
                    themes.add(displayStyle);
                    query.moveToNext();
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return themes;
    }

    @Override
    public boolean deleteTheme(long themeId) {
        if (themeId <= 0 || !this.db.isOpen()) {
            return false;
        }
        this.db.delete("THEME", "_ID=" + themeId, null);
        return true;
    }

    /**
     * The preferences object is fetched again, for example after restoreData replaced the file.
     * This happens only when prefs is still set, that is, before close.
     */
    public boolean reloadSettings(DocSetting docSetting) {
        if (this.prefs != null) {
            this.prefs = null;
            this.prefs = this.context.getSharedPreferences("IKanHotNovel", Context.MODE_PRIVATE);
        }
        return readSettings(docSetting);
    }

    public boolean hasPrefsFile() {
        return FileStorage.exists(getPrefsFilePath(this.context));
    }

    /**
     * Order matters: readCommonSettings resets the gestures before readTxtSettings loads them, and
     * day and night screen light default to the common value read first.
     */
    @Override
    public boolean readSettings(DocSetting docSetting) {
        if (this.prefs == null) {
            return false;
        }
        readCommonSettings(docSetting);
        readTxtSettings(docSetting);
        readDaytimeSettings(docSetting);
        readNightSettings(docSetting);
        readPicSettings(docSetting);
        readHtmlSettings(docSetting);
        readUpdateTimes(docSetting);
        return true;
    }

    /**
     * All groups go through one editor and one commit, so they are saved together.
     */
    @Override
    public boolean writeSettings(DocSetting docSetting) {
        if (this.prefs == null) {
            return false;
        }
        this.editor = this.prefs.edit();
        writeCommonSettings(docSetting);
        writeTxtSettings(docSetting);
        writeDaytimeSettings(docSetting);
        writeNightSettings(docSetting);
        writePicSettings(docSetting);
        writeHtmlSettings(docSetting);
        writeUpdateTimes(docSetting);
        this.editor.commit();
        this.editor = null;
        return true;
    }

    /**
     * Writes only the update times, and only when the preferences file already exists.
     */
    public boolean commitSettings(DocSetting docSetting) {
        boolean committed = false;
        if (getInstance() != null && getInstance().hasPrefsFile() && this.prefs != null) {
            this.editor = this.prefs.edit();
            writeUpdateTimes(docSetting);
            committed = this.editor.commit();
            this.editor = null;
        }
        return committed;
    }

    /**
     * Values written with writeInt are stored as strings and must be read with readInt. Values
     * written with putInt must be read with getInt; SharedPreferences throws ClassCastException
     * when the stored type does not match.
     */
    private void writeCommonSettings(DocSetting docSetting) {
        CommonSettings commonSettings = docSetting.common;
        writeInt("sys_set_common_screen_mode", commonSettings.screenMode);
        writeInt("sys_set_common_screen_orientation", commonSettings.orientation);
        writeInt("sys_set_common_keep_screen_on", commonSettings.keepScreenOn);
        writeInt("sys_set_common_screen_light1", commonSettings.screenLight);
        writeInt("sys_set_common_auto_save_secs", commonSettings.autoSaveSecs);
        this.editor.putBoolean("sys_set_common_show_last_read", commonSettings.showLastRead);
        this.editor.putBoolean("sys_set_show_sys_caption", commonSettings.showSysCaption);
        this.editor.putBoolean("sys_set_show_quit_dlg1", commonSettings.showQuitDialog);
        this.editor.putBoolean("sys_set_read_hide_right", docSetting.readSetting.hideRight);
        this.editor.putBoolean("sys_set_layout_hide_close_bottom", docSetting.layoutSetting.hideCloseBottom);
        this.editor.putString("sys_txt_def_tool", commonSettings.txtDefTool);
        this.editor.putString("sys_pic_def_tool", commonSettings.picDefTool);
        writeInt("sys_set_screen_reading_mode", commonSettings.readingMode);
        WorkArea workArea = docSetting.workArea;
        this.editor.putInt("sys_set_workarea_margin_top_v2", workArea.marginTop);
        this.editor.putInt("sys_set_workarea_margin_bottom_v2", workArea.marginBottom);
        this.editor.putInt("sys_set_workarea_margin_left_v2", workArea.marginLeft);
        this.editor.putInt("sys_set_workarea_margin_right_v2", workArea.marginRight);
        FxSettings fxSettings = docSetting.fx;
        this.editor.putBoolean("sys_set_enable_sound_fx", fxSettings.soundFx);
        writeInt("sys_set_txt_page_fx_type", fxSettings.txtPage.type);
        writeInt("sys_set_pic_page_fx_type", fxSettings.picPage.type);
        writeInt("sys_set_file_change_fx_type", fxSettings.fileChange.type);
        writeInt("sys_set_navigate_fx_type", fxSettings.navigate.type);
        // A single duration is saved, taken from the text page effect; readCommonSettings applies
        // it to all effects through setDuration.
        writeInt("sys_set_fx_duration", fxSettings.txtPage.duration);
        InfoAreaSettings infoAreaSettings = docSetting.infoArea;
        this.editor.putInt("sys_set_infoarea_font_size", infoAreaSettings.fontSize);
        this.editor.putBoolean("sys_set_infoarea_show_bettery_icon", infoAreaSettings.showBatteryIcon);
        TbSettings tbSettings = docSetting.toolbars;
        writeInt("sys_set_txt_tb_1", tbSettings.txt[0]);
        writeInt("sys_set_txt_tb_2", tbSettings.txt[1]);
        writeInt("sys_set_txt_tb_3", tbSettings.txt[2]);
        writeInt("sys_set_txt_tb_4", tbSettings.txt[3]);
        writeInt("sys_set_txt_tb_5", tbSettings.txt[4]);
        writeInt("sys_set_pic_tb_1", tbSettings.pic[0]);
        writeInt("sys_set_pic_tb_2", tbSettings.pic[1]);
        writeInt("sys_set_pic_tb_3", tbSettings.pic[2]);
        writeInt("sys_set_pic_tb_4", tbSettings.pic[3]);
        writeInt("sys_set_pic_tb_5", tbSettings.pic[4]);
        writeInt("sys_set_html_tb_1", tbSettings.html[0]);
        writeInt("sys_set_html_tb_2", tbSettings.html[1]);
        writeInt("sys_set_html_tb_3", tbSettings.html[2]);
        writeInt("sys_set_html_tb_4", tbSettings.html[3]);
        writeInt("sys_set_html_tb_5", tbSettings.html[4]);
        PluginSettings pluginSettings = docSetting.plugins;
        this.editor.putBoolean("sys_set_plugin_pdf", pluginSettings.pdf);
        this.editor.putBoolean("sys_set_plugin_comic", pluginSettings.comic);
        this.editor.putBoolean("sys_set_plugin_mx", pluginSettings.mx);
        this.editor.putBoolean("sys_set_plugin_voice", pluginSettings.voice);
    }

    private void writeTxtSettings(DocSetting docSetting) {
        ScrollSettings scrollSettings = docSetting.txt.scroll;
        writeInt("txt_set_scroll_mode", scrollSettings.mode);
        this.editor.putInt("txt_set_scroll_timing", scrollSettings.timing);
        this.editor.putInt("txt_set_scroll_speed", scrollSettings.speed);
        TxtCommonSettings txtCommonSettings = docSetting.txt;
        this.editor.putBoolean("txt_set_common_show_summary", txtCommonSettings.showSummary);
        this.editor.putBoolean("txt_set_common_search_from_begin", txtCommonSettings.searchFromBegin);
        this.editor.putBoolean("txt_set_common_auto_next_file", txtCommonSettings.autoNextFile);
        this.editor.putBoolean("txt_set_common_keep_last_line", txtCommonSettings.keepLastLine);
        // The default charset is a static of CharClassifier, not a field of docSetting.
        this.editor.putString("txt_set_common_def_charset_name", CharClassifier.defaultCharsetName);
        writeInt("sys_set_common_reading_cache", docSetting.common.readingCache);
        TypesetSettings typesetSettings = docSetting.typeset;
        this.editor.putBoolean("txt_set_typeset_indent", typesetSettings.indent);
        writeInt("txt_set_typeset_zip_blank", typesetSettings.zipBlank);
        this.editor.putBoolean("txt_set_typeset_work_break", typesetSettings.wordBreak);
        this.editor.putBoolean("txt_set_typeset_combine_break_line", typesetSettings.combineBreakLine);
        this.editor.putBoolean("txt_set_typeset_vertical_mode", typesetSettings.verticalMode);
        writeInt("txt_set_typeset_chinese_covert_mode", typesetSettings.chineseConvertMode);
        GestureSettings gestureSettings = docSetting.gestures;
        writeInt("txt_set_gesture_l2r_v2", gestureSettings.l2r);
        writeInt("txt_set_gesture_t2b", gestureSettings.t2b);
        writeInt("txt_set_gesture_show_menu", gestureSettings.showMenu);
        writeInt("txt_set_gesture_clk", gestureSettings.click);
        writeInt("txt_set_gesture_clk_interval", gestureSettings.clickInterval);
        writeInt("txt_set_gesture_lt2lb", gestureSettings.lt2lb);
        writeInt("txt_set_gesture_rt2rb", gestureSettings.rt2rb);
        this.editor.putBoolean("txt_set_gesture_mulpt_zoom", gestureSettings.multiPointZoom);
        PageInfo pageInfo = docSetting.txtTheme.background;
        this.editor.putInt("txt_set_theme_bkg_color_v2", pageInfo.color);
        writeInt("txt_set_theme_bkg_color_fill_mode_v2", pageInfo.fillMode);
        this.editor.putBoolean("txt_set_theme_bkg_use_img_v2", pageInfo.useImage);
        // The image path is saved only while an image is used.
        this.editor.putString("txt_set_theme_bkg_img_v2", pageInfo.useImage ? pageInfo.imagePath : null);
        TextFormat textFormat = docSetting.txtTheme.font;
        this.editor.putBoolean("txt_set_theme_font_bold", textFormat.bold);
        this.editor.putBoolean("txt_set_theme_font_anti_flicker", textFormat.antiFlicker);
        this.editor.putBoolean("txt_set_theme_font_shadow", textFormat.shadow);
        this.editor.putString("txt_set_theme_font_name", textFormat.fontName);
        writeInt("txt_set_theme_font_render_quality", textFormat.quality);
        this.editor.putInt("txt_set_theme_font_size_v2", textFormat.size);
        this.editor.putInt("txt_set_theme_font_row_gap", textFormat.rowGap);
        this.editor.putInt("txt_set_theme_font_color_v2", textFormat.color);
        LinkColors linkColors = docSetting.txtTheme.linkColors;
        this.editor.putInt("txt_set_theme_link_tc", linkColors.textColor);
        this.editor.putInt("txt_set_theme_link_ic", linkColors.imageColor);
        this.editor.putInt("txt_set_theme_link_cc", linkColors.clickedColor);
        SelectionColors selectionColors = docSetting.txtTheme.selectionColors;
        this.editor.putInt("txt_set_theme_sel_bkc", selectionColors.selBkgColor);
        this.editor.putInt("txt_set_theme_sel_tc", selectionColors.selTextColor);
        this.editor.putInt("txt_set_theme_anno_bkc", selectionColors.annoBkgColor);
        this.editor.putLong("txt_set_theme_cur_sel", docSetting.txtTheme.id);
        this.editor.putInt("txt_set_kb_vol_up", docSetting.txtKeys.volUpKey);
        this.editor.putInt("txt_set_kb_vol_down", docSetting.txtKeys.volDownKey);
    }

    private void writeDaytimeSettings(DocSetting docSetting) {
        PageInfo pageInfo = docSetting.dayTheme.background;
        this.editor.putInt("daytime_txt_set_theme_bkg_color_v2", pageInfo.color);
        writeInt("daytime_txt_set_theme_bkg_color_fill_mode_v2", pageInfo.fillMode);
        this.editor.putBoolean("daytime_txt_set_theme_bkg_use_img_v2", pageInfo.useImage);
        this.editor.putString("daytime_txt_set_theme_bkg_img_v2", pageInfo.useImage ? pageInfo.imagePath : null);
        TextFormat textFormat = docSetting.dayTheme.font;
        this.editor.putBoolean("daytime_txt_set_theme_font_bold", textFormat.bold);
        this.editor.putBoolean("daytime_txt_set_theme_font_anti_flicker", textFormat.antiFlicker);
        this.editor.putBoolean("daytime_txt_set_theme_font_shadow", textFormat.shadow);
        this.editor.putString("daytime_txt_set_theme_font_name", textFormat.fontName);
        writeInt("daytime_txt_set_theme_font_render_quality", textFormat.quality);
        this.editor.putInt("daytime_txt_set_theme_font_size_v2", textFormat.size);
        this.editor.putInt("daytime_txt_set_theme_font_row_gap", textFormat.rowGap);
        this.editor.putInt("daytime_txt_set_theme_font_color_v2", textFormat.color);
        LinkColors linkColors = docSetting.dayTheme.linkColors;
        this.editor.putInt("daytime_txt_set_theme_link_tc", linkColors.textColor);
        this.editor.putInt("daytime_txt_set_theme_link_ic", linkColors.imageColor);
        this.editor.putInt("daytime_txt_set_theme_link_cc", linkColors.clickedColor);
        SelectionColors selectionColors = docSetting.dayTheme.selectionColors;
        this.editor.putInt("daytime_txt_set_theme_sel_bkc", selectionColors.selBkgColor);
        this.editor.putInt("daytime_txt_set_theme_sel_tc", selectionColors.selTextColor);
        this.editor.putInt("daytime_txt_set_theme_anno_bkc", selectionColors.annoBkgColor);
        this.editor.putInt("daytime_screenlight", docSetting.dayTheme.screenLight);
    }

    private void writeNightSettings(DocSetting docSetting) {
        PageInfo pageInfo = docSetting.nightTheme.background;
        // The "neight_" prefix must match the keys readNightSettings reads.
        this.editor.putInt("neight_txt_set_theme_bkg_color_v2", pageInfo.color);
        writeInt("neight_txt_set_theme_bkg_color_fill_mode_v2", pageInfo.fillMode);
        this.editor.putBoolean("neight_txt_set_theme_bkg_use_img_v2", pageInfo.useImage);
        this.editor.putString("neight_txt_set_theme_bkg_img_v2", pageInfo.useImage ? pageInfo.imagePath : null);
        TextFormat textFormat = docSetting.nightTheme.font;
        this.editor.putBoolean("neight_txt_set_theme_font_bold", textFormat.bold);
        this.editor.putBoolean("neight_txt_set_theme_font_anti_flicker", textFormat.antiFlicker);
        this.editor.putBoolean("neight_txt_set_theme_font_shadow", textFormat.shadow);
        this.editor.putString("neight_txt_set_theme_font_name", textFormat.fontName);
        writeInt("neight_txt_set_theme_font_render_quality", textFormat.quality);
        this.editor.putInt("neight_txt_set_theme_font_size_v2", textFormat.size);
        this.editor.putInt("neight_txt_set_theme_font_row_gap", textFormat.rowGap);
        this.editor.putInt("neight_txt_set_theme_font_color_v2", textFormat.color);
        LinkColors linkColors = docSetting.nightTheme.linkColors;
        this.editor.putInt("neight_txt_set_theme_link_tc", linkColors.textColor);
        this.editor.putInt("neight_txt_set_theme_link_ic", linkColors.imageColor);
        this.editor.putInt("neight_txt_set_theme_link_cc", linkColors.clickedColor);
        SelectionColors selectionColors = docSetting.nightTheme.selectionColors;
        this.editor.putInt("neight_txt_set_theme_sel_bkc", selectionColors.selBkgColor);
        this.editor.putInt("neight_txt_set_theme_sel_tc", selectionColors.selTextColor);
        this.editor.putInt("neight_txt_set_theme_anno_bkc", selectionColors.annoBkgColor);
        this.editor.putInt("neight_screenlight", docSetting.nightTheme.screenLight);
    }

    private void writePicSettings(DocSetting docSetting) {
        ImageSettings imageSettings = docSetting.pic;
        writeInt("pic_set_open_mode", imageSettings.openMode);
        writeInt("pic_set_align_mode", imageSettings.alignMode);
        this.editor.putBoolean("pic_set_comic_mode", imageSettings.comicMode);
    }

    private void writeHtmlSettings(DocSetting docSetting) {
        PageSettings pageSettings = docSetting.html;
        this.editor.putBoolean("html_set_auto_fit_screen_width", pageSettings.autoFitScreenWidth);
        this.editor.putBoolean("html_set_block_network_image", pageSettings.blockNetworkImage);
        this.editor.putBoolean("html_set_is_text_mode", pageSettings.textMode);
        this.editor.putBoolean("html_set_show_zoom_controls", pageSettings.showZoomControls);
        this.editor.putInt("html_set_scale", pageSettings.scale);
    }

    /**
     * These timestamps are stored as longs and read back with getLong.
     */
    private void writeUpdateTimes(DocSetting docSetting) {
        UpdateTimes updateTimes = docSetting.updateTimes;
        this.editor.putLong("update_time", updateTimes.updateTime);
        this.editor.putLong("shelf_show_mode", updateTimes.shelfShowMode);
        this.editor.putLong("check_notification_time", updateTimes.checkNotificationTime);
        this.editor.putLong("enter_bookstore_time", updateTimes.enterBookstoreTime);
        this.editor.putLong("check_upload_book_time", updateTimes.checkUploadBookTime);
    }

    /**
     * The default screen light comes from the current brightness. For example, 0.4 gives 40, and
     * an unavailable brightness stays -1. It does not come from the value already in
     * commonSettings.
     */
    private void readCommonSettings(DocSetting docSetting) {
        CommonSettings commonSettings = docSetting.common;
        float brightness = -1.0f;
        try {
            brightness = NetworkChecker.getBrightness((Activity) this.context);
        } catch (Exception | Error e1) {
        }
        int defaultScreenLight = (int) (brightness == -1.0f ? -1.0d : (double) (100.0f * brightness));
        commonSettings.screenMode = readInt("sys_set_common_screen_mode", commonSettings.screenMode);
        commonSettings.orientation = readInt("sys_set_common_screen_orientation", commonSettings.orientation);
        commonSettings.keepScreenOn = readInt("sys_set_common_keep_screen_on", commonSettings.keepScreenOn);
        commonSettings.screenLight = readInt("sys_set_common_screen_light1", defaultScreenLight);
        commonSettings.autoSaveSecs = readInt("sys_set_common_auto_save_secs", commonSettings.autoSaveSecs);
        commonSettings.showLastRead = this.prefs.getBoolean("sys_set_common_show_last_read", commonSettings.showLastRead);
        commonSettings.showSysCaption = this.prefs.getBoolean("sys_set_show_sys_caption", commonSettings.showSysCaption);
        commonSettings.showQuitDialog = this.prefs.getBoolean("sys_set_show_quit_dlg1", commonSettings.showQuitDialog);
        docSetting.readSetting.hideRight = this.prefs.getBoolean("sys_set_read_hide_right", docSetting.readSetting.hideRight);
        docSetting.layoutSetting.hideCloseBottom = this.prefs.getBoolean("sys_set_layout_hide_close_bottom",
                docSetting.layoutSetting.hideCloseBottom);
        commonSettings.txtDefTool = this.prefs.getString("sys_txt_def_tool", commonSettings.txtDefTool);
        commonSettings.picDefTool = this.prefs.getString("sys_pic_def_tool", commonSettings.picDefTool);
        commonSettings.readingMode = readInt("sys_set_screen_reading_mode", 0);
        // The gestures are reset here so that readTxtSettings loads its saved values on top of the
        // defaults.
        docSetting.gestures.reset();
        WorkArea workArea = docSetting.workArea;
        workArea.marginTop = this.prefs.getInt("sys_set_workarea_margin_top_v2", workArea.marginTop);
        workArea.marginBottom = this.prefs.getInt("sys_set_workarea_margin_bottom_v2", workArea.marginBottom);
        workArea.marginLeft = this.prefs.getInt("sys_set_workarea_margin_left_v2", workArea.marginLeft);
        workArea.marginRight = this.prefs.getInt("sys_set_workarea_margin_right_v2", workArea.marginRight);
        FxSettings fxSettings = docSetting.fx;
        fxSettings.soundFx = this.prefs.getBoolean("sys_set_enable_sound_fx", fxSettings.soundFx);
        fxSettings.txtPage.type = readInt("sys_set_txt_page_fx_type", fxSettings.txtPage.type);
        fxSettings.picPage.type = readInt("sys_set_pic_page_fx_type", fxSettings.picPage.type);
        fxSettings.navigate.type = readInt("sys_set_navigate_fx_type", fxSettings.navigate.type);
        fxSettings.fileChange.type = readInt("sys_set_file_change_fx_type", fxSettings.fileChange.type);
        // The effect types just read are applied through the setters. The duration defaults to 400
        // when it was never saved.
        fxSettings.setTxtPageFx(fxSettings.txtPage.type);
        fxSettings.setPicPageFx(fxSettings.picPage.type);
        fxSettings.setNavigateFx(fxSettings.navigate.type);
        fxSettings.setDuration(readInt("sys_set_fx_duration", 400));
        InfoAreaSettings infoAreaSettings = docSetting.infoArea;
        infoAreaSettings.fontSize = this.prefs.getInt("sys_set_infoarea_font_size", infoAreaSettings.fontSize);
        infoAreaSettings.showBatteryIcon = this.prefs.getBoolean("sys_set_infoarea_show_bettery_icon", infoAreaSettings.showBatteryIcon);
        TbSettings tbSettings = docSetting.toolbars;
        tbSettings.txt[0] = readInt("sys_set_txt_tb_1", tbSettings.txt[0]);
        tbSettings.txt[1] = readInt("sys_set_txt_tb_2", tbSettings.txt[1]);
        tbSettings.txt[2] = readInt("sys_set_txt_tb_3", tbSettings.txt[2]);
        tbSettings.txt[3] = readInt("sys_set_txt_tb_4", tbSettings.txt[3]);
        tbSettings.txt[4] = readInt("sys_set_txt_tb_5", tbSettings.txt[4]);
        tbSettings.pic[0] = readInt("sys_set_pic_tb_1", tbSettings.pic[0]);
        tbSettings.pic[1] = readInt("sys_set_pic_tb_2", tbSettings.pic[1]);
        tbSettings.pic[2] = readInt("sys_set_pic_tb_3", tbSettings.pic[2]);
        tbSettings.pic[3] = readInt("sys_set_pic_tb_4", tbSettings.pic[3]);
        tbSettings.pic[4] = readInt("sys_set_pic_tb_5", tbSettings.pic[4]);
        tbSettings.html[0] = readInt("sys_set_html_tb_1", tbSettings.html[0]);
        tbSettings.html[1] = readInt("sys_set_html_tb_2", tbSettings.html[1]);
        tbSettings.html[2] = readInt("sys_set_html_tb_3", tbSettings.html[2]);
        tbSettings.html[3] = readInt("sys_set_html_tb_4", tbSettings.html[3]);
        tbSettings.html[4] = readInt("sys_set_html_tb_5", tbSettings.html[4]);
        PluginSettings pluginSettings = docSetting.plugins;
        pluginSettings.pdf = this.prefs.getBoolean("sys_set_plugin_pdf", pluginSettings.pdf);
        pluginSettings.comic = this.prefs.getBoolean("sys_set_plugin_comic", pluginSettings.comic);
        pluginSettings.mx = this.prefs.getBoolean("sys_set_plugin_mx", pluginSettings.mx);
        pluginSettings.voice = this.prefs.getBoolean("sys_set_plugin_voice", pluginSettings.voice);
    }

    private void readTxtSettings(DocSetting docSetting) {
        boolean imageMissing = false;
        ScrollSettings scrollSettings = docSetting.txt.scroll;
        scrollSettings.mode = readInt("txt_set_scroll_mode", scrollSettings.mode);
        scrollSettings.timing = this.prefs.getInt("txt_set_scroll_timing", scrollSettings.timing);
        scrollSettings.speed = this.prefs.getInt("txt_set_scroll_speed", scrollSettings.speed);
        TxtCommonSettings txtCommonSettings = docSetting.txt;
        txtCommonSettings.showSummary = this.prefs.getBoolean("txt_set_common_show_summary", txtCommonSettings.showSummary);
        txtCommonSettings.searchFromBegin = this.prefs.getBoolean("txt_set_common_search_from_begin", txtCommonSettings.searchFromBegin);
        docSetting.common.readingCache = readInt("sys_set_common_reading_cache", 0);
        txtCommonSettings.autoNextFile = this.prefs.getBoolean("txt_set_common_auto_next_file", txtCommonSettings.autoNextFile);
        txtCommonSettings.keepLastLine = this.prefs.getBoolean("txt_set_common_keep_last_line", txtCommonSettings.keepLastLine);
        CharClassifier.defaultCharsetName = this.prefs.getString("txt_set_common_def_charset_name", CharClassifier.defaultCharsetName);
        TypesetSettings typesetSettings = docSetting.typeset;
        typesetSettings.indent = this.prefs.getBoolean("txt_set_typeset_indent", typesetSettings.indent);
        typesetSettings.zipBlank = readInt("txt_set_typeset_zip_blank", typesetSettings.zipBlank);
        typesetSettings.chineseConvertMode = readInt("txt_set_typeset_chinese_covert_mode", typesetSettings.chineseConvertMode);
        typesetSettings.wordBreak = this.prefs.getBoolean("txt_set_typeset_work_break", typesetSettings.wordBreak);
        typesetSettings.combineBreakLine = this.prefs.getBoolean("txt_set_typeset_combine_break_line", typesetSettings.combineBreakLine);
        typesetSettings.verticalMode = this.prefs.getBoolean("txt_set_typeset_vertical_mode", typesetSettings.verticalMode);
        GestureSettings gestureSettings = docSetting.gestures;
        gestureSettings.l2r = readInt("txt_set_gesture_l2r_v2", gestureSettings.l2r);
        gestureSettings.t2b = readInt("txt_set_gesture_t2b", gestureSettings.t2b);
        gestureSettings.showMenu = readInt("txt_set_gesture_show_menu", gestureSettings.showMenu);
        gestureSettings.click = readInt("txt_set_gesture_clk", gestureSettings.click);
        gestureSettings.clickInterval = readInt("txt_set_gesture_clk_interval", gestureSettings.clickInterval);
        gestureSettings.lt2lb = readInt("txt_set_gesture_lt2lb", gestureSettings.lt2lb);
        gestureSettings.rt2rb = readInt("txt_set_gesture_rt2rb", gestureSettings.rt2rb);
        gestureSettings.multiPointZoom = this.prefs.getBoolean("txt_set_gesture_mulpt_zoom", gestureSettings.multiPointZoom);
        PageInfo pageInfo = docSetting.txtTheme.background;
        pageInfo.fillMode = readInt("txt_set_theme_bkg_color_fill_mode_v2", pageInfo.fillMode);
        pageInfo.color = this.prefs.getInt("txt_set_theme_bkg_color_v2", pageInfo.color);
        pageInfo.useImage = this.prefs.getBoolean("txt_set_theme_bkg_use_img_v2", pageInfo.useImage);
        if (pageInfo.useImage) {
            pageInfo.imagePath = this.prefs.getString("txt_set_theme_bkg_img_v2", pageInfo.imagePath);
            // the background image is missing: fall back to the default background
            if (pageInfo.imagePath == null || pageInfo.builtInImageIndex() == -1 && !FileStorage.exists(pageInfo.imagePath)) {
                imageMissing = true;
            }
        }
        TextFormat textFormat = docSetting.txtTheme.font;
        textFormat.bold = this.prefs.getBoolean("txt_set_theme_font_bold", textFormat.bold);
        textFormat.quality = readInt("txt_set_theme_font_render_quality", textFormat.quality);
        textFormat.fontName = this.prefs.getString("txt_set_theme_font_name", textFormat.fontName);
        textFormat.antiFlicker = this.prefs.getBoolean("txt_set_theme_font_anti_flicker", textFormat.antiFlicker);
        textFormat.shadow = this.prefs.getBoolean("txt_set_theme_font_shadow", textFormat.shadow);
        textFormat.size = this.prefs.getInt("txt_set_theme_font_size_v2", textFormat.size);
        textFormat.rowGap = this.prefs.getInt("txt_set_theme_font_row_gap", textFormat.rowGap);
        textFormat.color = this.prefs.getInt("txt_set_theme_font_color_v2", textFormat.color);
        if (imageMissing) {
            docSetting.txtTheme.resetBackground(1);
        }
        LinkColors linkColors = docSetting.txtTheme.linkColors;
        linkColors.textColor = this.prefs.getInt("txt_set_theme_link_tc", linkColors.textColor);
        linkColors.imageColor = this.prefs.getInt("txt_set_theme_link_ic", linkColors.imageColor);
        linkColors.clickedColor = this.prefs.getInt("txt_set_theme_link_cc", linkColors.clickedColor);
        SelectionColors selectionColors = docSetting.txtTheme.selectionColors;
        selectionColors.selBkgColor = this.prefs.getInt("txt_set_theme_sel_bkc", selectionColors.selBkgColor);
        selectionColors.selTextColor = this.prefs.getInt("txt_set_theme_sel_tc", selectionColors.selTextColor);
        selectionColors.annoBkgColor = this.prefs.getInt("txt_set_theme_anno_bkc", selectionColors.annoBkgColor);
        docSetting.txtTheme.id = this.prefs.getLong("txt_set_theme_cur_sel", docSetting.txtTheme.id);
        docSetting.txtKeys.volUpKey = this.prefs.getInt("txt_set_kb_vol_up", docSetting.txtKeys.volUpKey);
        docSetting.txtKeys.volDownKey = this.prefs.getInt("txt_set_kb_vol_down", docSetting.txtKeys.volDownKey);
        // Picture volume keys always follow the text ones.
        docSetting.picKeys.volUpKey = docSetting.txtKeys.volUpKey;
        docSetting.picKeys.volDownKey = docSetting.txtKeys.volDownKey;
    }

    private void readDaytimeSettings(DocSetting docSetting) {
        PageInfo pageInfo = docSetting.dayTheme.background;
        boolean imageMissing = false;
        pageInfo.fillMode = readInt("daytime_txt_set_theme_bkg_color_fill_mode_v2", pageInfo.fillMode);
        pageInfo.color = this.prefs.getInt("daytime_txt_set_theme_bkg_color_v2", pageInfo.color);
        pageInfo.useImage = this.prefs.getBoolean("daytime_txt_set_theme_bkg_use_img_v2", pageInfo.useImage);
        if (pageInfo.useImage) {
            pageInfo.imagePath = this.prefs.getString("daytime_txt_set_theme_bkg_img_v2", pageInfo.imagePath);
            if (pageInfo.imagePath == null || pageInfo.builtInImageIndex() == -1 && !FileStorage.exists(pageInfo.imagePath)) {
                imageMissing = true;
            }
        }
        TextFormat textFormat = docSetting.dayTheme.font;
        textFormat.bold = this.prefs.getBoolean("daytime_txt_set_theme_font_bold", textFormat.bold);
        textFormat.quality = readInt("daytime_txt_set_theme_font_render_quality", textFormat.quality);
        textFormat.fontName = this.prefs.getString("daytime_txt_set_theme_font_name", textFormat.fontName);
        textFormat.antiFlicker = this.prefs.getBoolean("daytime_txt_set_theme_font_anti_flicker", textFormat.antiFlicker);
        textFormat.shadow = this.prefs.getBoolean("daytime_txt_set_theme_font_shadow", textFormat.shadow);
        textFormat.size = this.prefs.getInt("daytime_txt_set_theme_font_size_v2", textFormat.size);
        textFormat.rowGap = this.prefs.getInt("daytime_txt_set_theme_font_row_gap", textFormat.rowGap);
        textFormat.color = this.prefs.getInt("daytime_txt_set_theme_font_color_v2", textFormat.color);
        // The day theme falls back with resetBackground(1); the night theme below uses
        // resetBackground(0).
        if (imageMissing) {
            docSetting.dayTheme.resetBackground(1);
        }
        LinkColors linkColors = docSetting.dayTheme.linkColors;
        linkColors.textColor = this.prefs.getInt("daytime_txt_set_theme_link_tc", linkColors.textColor);
        linkColors.imageColor = this.prefs.getInt("daytime_txt_set_theme_link_ic", linkColors.imageColor);
        linkColors.clickedColor = this.prefs.getInt("daytime_txt_set_theme_link_cc", linkColors.clickedColor);
        SelectionColors selectionColors = docSetting.dayTheme.selectionColors;
        selectionColors.selBkgColor = this.prefs.getInt("daytime_txt_set_theme_sel_bkc", selectionColors.selBkgColor);
        selectionColors.selTextColor = this.prefs.getInt("daytime_txt_set_theme_sel_tc", selectionColors.selTextColor);
        selectionColors.annoBkgColor = this.prefs.getInt("daytime_txt_set_theme_anno_bkc", selectionColors.annoBkgColor);
        // When no day value was saved, the common screen light read earlier is used.
        docSetting.dayTheme.screenLight = this.prefs.getInt("daytime_screenlight", docSetting.common.screenLight);
    }

    private void readNightSettings(DocSetting docSetting) {
        PageInfo pageInfo = docSetting.nightTheme.background;
        pageInfo.fillMode = readInt("neight_txt_set_theme_bkg_color_fill_mode_v2", pageInfo.fillMode);
        pageInfo.color = this.prefs.getInt("neight_txt_set_theme_bkg_color_v2", pageInfo.color);
        pageInfo.useImage = this.prefs.getBoolean("neight_txt_set_theme_bkg_use_img_v2", pageInfo.useImage);
        boolean imageMissing = false;
        if (pageInfo.useImage) {
            pageInfo.imagePath = this.prefs.getString("neight_txt_set_theme_bkg_img_v2", pageInfo.imagePath);
            if (pageInfo.imagePath == null || pageInfo.builtInImageIndex() == -1 && !FileStorage.exists(pageInfo.imagePath)) {
                imageMissing = true;
            }
        }
        TextFormat textFormat = docSetting.nightTheme.font;
        textFormat.bold = this.prefs.getBoolean("neight_txt_set_theme_font_bold", textFormat.bold);
        textFormat.quality = readInt("neight_txt_set_theme_font_render_quality", textFormat.quality);
        textFormat.fontName = this.prefs.getString("neight_txt_set_theme_font_name", textFormat.fontName);
        textFormat.antiFlicker = this.prefs.getBoolean("neight_txt_set_theme_font_anti_flicker", textFormat.antiFlicker);
        textFormat.shadow = this.prefs.getBoolean("neight_txt_set_theme_font_shadow", textFormat.shadow);
        textFormat.size = this.prefs.getInt("neight_txt_set_theme_font_size_v2", textFormat.size);
        textFormat.rowGap = this.prefs.getInt("neight_txt_set_theme_font_row_gap", textFormat.rowGap);
        textFormat.color = this.prefs.getInt("neight_txt_set_theme_font_color_v2", textFormat.color);
        if (imageMissing) {
            docSetting.nightTheme.resetBackground(0);
        }
        LinkColors linkColors = docSetting.nightTheme.linkColors;
        linkColors.textColor = this.prefs.getInt("neight_txt_set_theme_link_tc", linkColors.textColor);
        linkColors.imageColor = this.prefs.getInt("neight_txt_set_theme_link_ic", linkColors.imageColor);
        linkColors.clickedColor = this.prefs.getInt("neight_txt_set_theme_link_cc", linkColors.clickedColor);
        SelectionColors selectionColors = docSetting.nightTheme.selectionColors;
        selectionColors.selBkgColor = this.prefs.getInt("neight_txt_set_theme_sel_bkc", selectionColors.selBkgColor);
        selectionColors.selTextColor = this.prefs.getInt("neight_txt_set_theme_sel_tc", selectionColors.selTextColor);
        selectionColors.annoBkgColor = this.prefs.getInt("neight_txt_set_theme_anno_bkc", selectionColors.annoBkgColor);
        docSetting.nightTheme.screenLight = this.prefs.getInt("neight_screenlight", docSetting.common.screenLight);
    }

    private void readPicSettings(DocSetting docSetting) {
        ImageSettings imageSettings = docSetting.pic;
        // The stored int is narrowed to byte.
        imageSettings.openMode = (byte) readInt("pic_set_open_mode", imageSettings.openMode);
        imageSettings.alignMode = (byte) readInt("pic_set_align_mode", imageSettings.alignMode);
        imageSettings.comicMode = this.prefs.getBoolean("pic_set_comic_mode", imageSettings.comicMode);
    }

    private void readHtmlSettings(DocSetting docSetting) {
        PageSettings pageSettings = docSetting.html;
        pageSettings.autoFitScreenWidth = this.prefs.getBoolean("html_set_auto_fit_screen_width", pageSettings.autoFitScreenWidth);
        pageSettings.blockNetworkImage = this.prefs.getBoolean("html_set_block_network_image", pageSettings.blockNetworkImage);
        pageSettings.textMode = this.prefs.getBoolean("html_set_is_text_mode", pageSettings.textMode);
        pageSettings.showZoomControls = this.prefs.getBoolean("html_set_show_zoom_controls", pageSettings.showZoomControls);
        pageSettings.scale = this.prefs.getInt("html_set_scale", pageSettings.scale);
    }

    private void readUpdateTimes(DocSetting docSetting) {
        UpdateTimes updateTimes = docSetting.updateTimes;
        updateTimes.updateTime = this.prefs.getLong("update_time", updateTimes.updateTime);
        updateTimes.shelfShowMode = this.prefs.getLong("shelf_show_mode", updateTimes.shelfShowMode);
        updateTimes.checkNotificationTime = this.prefs.getLong("check_notification_time", updateTimes.checkNotificationTime);
        // When it was never saved, the bookstore entry time defaults to now.
        updateTimes.enterBookstoreTime = this.prefs.getLong("enter_bookstore_time", System.currentTimeMillis());
        updateTimes.checkUploadBookTime = this.prefs.getLong("check_upload_book_time", 0);
    }

    /**
     * Returns null when the preferences name or the key is empty. Otherwise returns the stored
     * string or defaultValue.
     */
    public static String getPref(Context context, String prefsName, String key, String defaultValue) {
        if (StringUtils.isEmpty(prefsName) || StringUtils.isEmpty(key)) {
            return null;
        }
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Keeps the order of the books on the shelf (their ids, as the reading history holds them,
     * comma separated) in the preferences, per account token ("shelf_order_" + token).
     */
    public boolean saveOrder(String token) {
        if (this.prefs == null) {
            return false;
        }
        // The ids come in the order getHistory returns them, for example "4,7,12". An empty
        // history stores an empty string, and a null token gives the key "shelf_order_".
        StringBuilder order = new StringBuilder();
        for (BookUrl url : getHistory().items) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(url.id);
        }
        return this.prefs.edit().putString("shelf_order_" + (token == null ? "" : token), order.toString()).commit();
    }

    /**
     * Returns false without writing when the name or key is empty. Otherwise returns the commit
     * result.
     */
    public static boolean setPref(Context context, String prefsName, String key, String value) {
        if (StringUtils.isEmpty(prefsName) || StringUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static String getPhone(Context context) {
        // Returns an empty string when no phone number is stored.
        return context.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("phone", "");
    }

    public static boolean savePhone(Context context, String phone) {
        SharedPreferences.Editor edit = context.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
        edit.putString("phone", phone);
        return edit.commit();
    }

    public static boolean isListMode(Context context, boolean defaultValue) {
        return context.getSharedPreferences("shelfstyle", Context.MODE_PRIVATE).getBoolean("islist", defaultValue);
    }

    /**
     * The value is stored as a string. A non-numeric value throws NumberFormatException here, and
     * readSettings does not catch it.
     */
    private int readInt(String key, int defaultValue) {
        return Integer.parseInt(this.prefs.getString(key, Integer.toString(defaultValue)));
    }

    private void writeInt(String key, int value) {
        this.editor.putString(key, Integer.toString(value));
    }

    private boolean readBool(String key, boolean defaultValue) {
        return Boolean.parseBoolean(this.prefs.getString(key, Boolean.toString(defaultValue)));
    }

    private void writeBool(String key, boolean value) {
        this.editor.putString(key, Boolean.toString(value));
    }

    private boolean createUploadBookTable() {
        try {
            this.db.execSQL("CREATE TABLE IF NOT EXISTS upload_book(" + "book_id INTEGER PRIMARY KEY autoincrement, " + "book_name TEXT, " + "book_progress TEXT, " + "book_readtime TEXT, " + "book_author TEXT, " + "book_channel TEXT);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * book_name holds the path and book_progress the read percent as text. A value that does not
     * parse stops reading, keeping the rows before it.
     */
    public ReadHistory loadUploadBooks() {
        ReadHistory readHistory = new ReadHistory();
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("upload_book", UPLOAD_BOOK_COLUMNS, null, null, null, null, null);
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    BookUrl bookUrl = new BookUrl();
                    bookUrl.position = new Bookmark2();
                    bookUrl.id = query.getInt(0);
                    bookUrl.fullPath = query.getString(1);
                    bookUrl.position.readPercent = Float.parseFloat(query.getString(2));
                    bookUrl.lastReadDate = query.getString(3);
                    readHistory.add(bookUrl);
                    query.moveToNext();
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return readHistory;
    }

    public void addUploadBook(BookUrl bookUrl) {
        if (bookUrl != null && this.db.isOpen()) {
            ContentValues contentValues = new ContentValues();
            String progress = Float.toString(bookUrl.position.readPercent);
            contentValues.put("book_name", bookUrl.fullPath);
            contentValues.put("book_progress", progress);
            contentValues.put("book_readtime", bookUrl.lastReadDate);
            this.db.insert("upload_book", "book_id", contentValues);
        }
    }

    /**
     * The row is chosen by bookUrl.id, matched against book_id.
     */
    public void updateUploadBook(BookUrl bookUrl) {
        if (bookUrl != null && this.db.isOpen()) {
            ContentValues contentValues = new ContentValues();
            String progress = Float.toString(bookUrl.position.readPercent);
            contentValues.put("book_name", bookUrl.fullPath);
            contentValues.put("book_progress", progress);
            contentValues.put("book_readtime", bookUrl.lastReadDate);
            this.db.update("upload_book", contentValues, "book_id=" + Long.toString(bookUrl.id), null);
        }
    }

    private boolean createBatchTable() {
        try {
            this.db.execSQL("CREATE TABLE IF NOT EXISTS batch_download_count(" + "_id INTEGER PRIMARY KEY autoincrement, " + "user_name TEXT, " + "book_id LONG, " + "vcount LONG, " + "isremember LONG);");
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Returns a fresh BatchDownloadCount when nothing matches: reading the empty cursor throws,
     * and the exception is caught.
     */
    public BatchDownloadCount getRemainInfo(String userName, long bookId) {
        BatchDownloadCount bookBatchCount = new BatchDownloadCount();
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("batch_download_count", BATCH_COLUMNS, "user_name=? and book_id=" + Long.toString(bookId), new String[]{userName}, null, null, null);
                if (query != null) {
                    query.moveToFirst();
                    bookBatchCount.vcount = query.getLong(3);
                    bookBatchCount.isRemember = query.getLong(4);
                    query.close();
                }
            }
        } catch (Exception e1) {
        }
        return bookBatchCount;
    }

    /**
     * Chooses between insert and update by the matched row's _id. When no row matches, reading the
     * empty cursor throws, i becomes -1 and a new row is inserted.
     */
    public void saveBatchCount(String userName, long bookId, long vcount, long isRemember) {
        int i;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("batch_download_count", BATCH_COLUMNS, "user_name=? and book_id=" + Long.toString(bookId), new String[]{userName}, null, null, null);
                if (query != null) {
                    query.moveToFirst();
                    i = query.getInt(0);
                    query.close();
                } else {
                    i = -1;
                }
            } else {
                i = -1;
            }
        } catch (Exception e1) {
            i = -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_name", userName);
        contentValues.put("book_id", Long.valueOf(bookId));
        contentValues.put("vcount", Long.valueOf(vcount));
        contentValues.put("isremember", Long.valueOf(isRemember));
        try {
            if (i < 0) {
                this.db.insert("batch_download_count", "_id", contentValues);
            } else {
                this.db.update("batch_download_count", contentValues, "_id=" + Long.toString(i), null);
            }
        } catch (Exception e2) {
        }
    }

    public void deleteBatch(String userName, long bookId) {
        if (!StringUtils.isEmpty(userName)) {
            try {
                if (this.db != null && this.db.isOpen()) {
                    this.db.delete("batch_download_count", "user_name=? and book_id=" + Long.toString(bookId), new String[]{userName});
                }
            } catch (Exception e1) {
            }
        }
    }

    public void deleteBatchByUser(String userName) {
        if (!StringUtils.isEmpty(userName)) {
            try {
                if (this.db != null && this.db.isOpen()) {
                    this.db.delete("batch_download_count", "user_name=?", new String[]{userName});
                }
            } catch (Exception e1) {
            }
        }
    }

    private boolean createBookListTable() {
        boolean z = true;
        if (!tableExists("BOOKLIST")) {
            String str = "CREATE TABLE IF NOT EXISTS BOOKLIST(";
            try {
                this.db.execSQL(str + "_ID INTEGER PRIMARY KEY autoincrement, " + "USERID TEXT, " + "BOOKID LONG, " + "CHAPTER INTEGER, " + "VOLUMENAME TEXT, " + "FILEEXT TEXT, " + "WORDS INTEGER, " + "SIZE INTEGER, " + "DOWNLOADTYPE INTEGER, " + "VOLUMEID TEXT, " + "HASPAY INTEGER, " + "PURCHASETYPE INTEGER); ");
            } catch (Exception e2) {
                z = false;
            }
        }
        return z;
    }

    /**
     * Marks a chapter paid only when its HASPAY is 0, unless force is set. A chapter with no row
     * reads as -1 and is left alone.
     */
    public void markPaid(String bookId, String uid, int chapterindex, boolean force) {
        try {
            if (bookId != null && this.db.isOpen() && (force || getVolumePaid(bookId, uid, chapterindex) == 0)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("HASPAY", Integer.valueOf(1));
                String str = "BOOKID=? and USERID=? and CHAPTER=" + chapterindex;
                this.db.update("BOOKLIST", contentValues, str, new String[]{bookId, String.valueOf(uid)});
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Reads chapters from start on, in chapter order, up to count of them when count is positive.
     * It stops at the first gap and deletes the rows after it. For example, start 5 with stored
     * chapters 5, 6 and 8 returns 5 and 6 and deletes chapter 8 onward.
     */
    public NBSBookVolumeSet loadVolumes(String netBookId, String userId, int start, int count) {
        NBSBookVolumeSet nBSBookVolumeSet = new NBSBookVolumeSet();
        this.lastChapterIndex = 0;
        try {
            if (this.db != null && this.db.isOpen() && netBookId != null) {
                String str3 = "BOOKID=? and USERID=? and CHAPTER >= " + start + " order by CHAPTER asc";
                String str4 = count > 0 ? str3 + " limit " + count : str3;
                Cursor query = this.db.query("BOOKLIST", BOOKLIST_COLUMNS, str4, new String[]{netBookId, String.valueOf(userId)}, null, null, null);
                query.moveToFirst();
                this.lastChapterIndex = start - 1;
                while (!query.isAfterLast()) {
                    NBSBookVolume nBSBookVolume = new NBSBookVolume();
                    nBSBookVolume.index = query.getInt(0);
                    nBSBookVolume.name = query.getString(2);
                    nBSBookVolume.extName = query.getString(3);
                    nBSBookVolume.word = query.getInt(4);
                    nBSBookVolume.size = query.getInt(5);
                    nBSBookVolume.downloadType = query.getInt(6);
                    nBSBookVolume.id = query.getString(7);
                    nBSBookVolume.purchaseType = query.getInt(8);
                    nBSBookVolume.iscp = query.getInt(9);
                    // a gap in the chapter sequence: drop everything after the last continuous chapter
                    if (this.lastChapterIndex != nBSBookVolume.index - 1) {
                        deleteVolumesAfter(netBookId, this.lastChapterIndex);
                        break;
                    }
                    nBSBookVolumeSet.add(nBSBookVolume);
                    this.lastChapterIndex = nBSBookVolume.index;
                    query.moveToNext();
                }
                query.close();
                return nBSBookVolumeSet;
            }
        } catch (Error e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return nBSBookVolumeSet;
    }

    /**
     * Returns the HASPAY value, column 9, of the chapter, or -1 when there is no row or on error.
     */
    public int getVolumePaid(String bookId, String uid, int chapter) {
        int i = -1;
        try {
            if (this.db != null && this.db.isOpen() && bookId != null) {
                Cursor query = this.db.query("BOOKLIST", BOOKLIST_COLUMNS, "BOOKID=? and USERID=? and CHAPTER='" + chapter + "'", new String[]{bookId, String.valueOf(uid)}, null, null, null);
                query.moveToFirst();
                i = !query.isAfterLast() ? query.getInt(9) : -1;
                query.close();
            } else {
                i = -1;
            }
        } catch (Error | Exception e1) {
        }
        return i;
    }

    /**
     * Returns the number of chapter rows of the book for the user; a non-positive id gives 0.
     */
    public int countVolumes(int netBookId, String userId) {
        int count = 0;
        try {
            if (this.db != null && this.db.isOpen() && netBookId > 0) {
                Cursor query = this.db.query("BOOKLIST", BOOKLIST_COLUMNS, "BOOKID=" + netBookId + " and USERID=?", new String[]{String.valueOf(userId)}, null, null, null);
                query.moveToFirst();
                count = !query.isAfterLast() ? query.getCount() : 0;
                query.close();
            } else {
                count = 0;
            }
        } catch (Error | Exception e1) {
        }
        return count;
    }

    public void deleteVolumesByBook(String netBookId) {
        if (netBookId != null && this.db.isOpen()) {
            this.db.delete("BOOKLIST", "BOOKID=?", new String[]{netBookId});
        }
    }

    /**
     * Deletes every chapter above index for this book, for all users.
     */
    public void deleteVolumesAfter(String netbookid, int index) {
        if (netbookid != null && this.db.isOpen()) {
            this.db.delete("BOOKLIST", "BOOKID=? and CHAPTER>" + index, new String[]{netbookid});
        }
    }

    /**
     * When no book was opened yet, defaults to the storage root followed by "/".
     */
    public static String getLastLocalBook(Context context) {
        return context.getSharedPreferences("lastlocalbook", Context.MODE_PRIVATE).getString("bookpath", externalPath("/"));
    }

    public static boolean setLastLocalBook(Context context, String bookPath) {
        SharedPreferences.Editor edit = context.getSharedPreferences("lastlocalbook", Context.MODE_PRIVATE).edit();
        edit.putString("bookpath", bookPath);
        return edit.commit();
    }

    private boolean createWoBookTable() {
        String sql = "CREATE TABLE IF NOT EXISTS WOBOOK(" + "_ID INTEGER PRIMARY KEY autoincrement, " + "CNTINDEX TEXT, " + "CHAPTERALLINDEX TEXT, " + "VOLUMEALLINDEX TEXT, " + "CHAPTERSENO LONG NULL);";
        try {
            this.db.execSQL(sql);
        } catch (Exception e2) {
            return false;
        }
        try {
            // Both ALTERs sit in one try, so BOOKID is added only in a run where BEGINCHARPTER is
            // added too.
            this.db.execSQL("ALTER TABLE WOBOOK ADD COLUMN BEGINCHARPTER LONG");
            this.db.execSQL("ALTER TABLE WOBOOK ADD COLUMN BOOKID TEXT");
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Looks a row up by CNTINDEX and returns null when there is none.
     */
    public WoReaderDBModel findWoBook(String chapterindex) {
        WoReaderDBModel woReaderDBModel = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query(WOBOOK_TABLE, new String[]{"CNTINDEX", "CHAPTERALLINDEX", "VOLUMEALLINDEX", "CHAPTERSENO", "BEGINCHARPTER"}, "CNTINDEX=?", new String[]{String.valueOf(chapterindex)}, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    woReaderDBModel = new WoReaderDBModel();
                    woReaderDBModel.cntindex = query.getString(0);
                    woReaderDBModel.chapterallindex = query.getString(1);
                    woReaderDBModel.volumeallindex = query.getString(2);
                    woReaderDBModel.chapterseno = query.getLong(3);
                    woReaderDBModel.begincharpter = query.getLong(4);
                }
                query.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return woReaderDBModel;
    }

    public void updateReaderAccess(String uid, long netBookid, int readerAccess) {
        try {
            if (this.db != null && this.db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                String whereClause = "USERID=? and NETBOOKID=" + Long.toString(netBookid);
                contentValues.put("READERACCESS", Integer.valueOf(readerAccess));
                this.db.update("NETBOOKSHELF", contentValues, whereClause, new String[]{String.valueOf(uid)});
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
    }

    public void updateVct(String uid, long netBookid, int vct) {
        try {
            if (this.db != null && this.db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                String whereClause = "USERID=? and NETBOOKID=" + Long.toString(netBookid);
                // VCT is declared TEXT, so SQLite stores this integer as text, matching the other
                // writers.
                contentValues.put("VCT", Integer.valueOf(vct));
                this.db.update("NETBOOKSHELF", contentValues, whereClause, new String[]{String.valueOf(uid)});
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
    }

    public void clearWoBook(String netBookId) {
        try {
            if (this.db != null && this.db.isOpen()) {
                // Empties the whole table; the argument does not narrow the delete.
                this.db.delete(WOBOOK_TABLE, null, null);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Chapters that already have a row (getVolumePaid is not -1) only have their HASPAY updated,
     * and only when iscp is set. New chapters are inserted with every field. Returns true once the
     * database is open, whatever the single writes did.
     */
    public boolean saveVolumes(String netBookId, String uid, NBSBookVolumeSet volumeset, boolean iscp) {
        try {
            boolean z = false;
            if (netBookId == null || !this.db.isOpen()) {
                return z;
            }
            if (volumeset != null) {
                ContentValues contentValues = new ContentValues();
                for (NBSBookVolume bookVolume : volumeset) {
                    contentValues.clear();
                    if (-1 != getVolumePaid(netBookId, uid, bookVolume.index)) {
                        if (iscp) {
                            // With iscp set, purchase type 2 takes HASPAY from the chapter's own
                            // iscp, 1 or 0. Other purchase types leave HASPAY as stored.
                            if (bookVolume.purchaseType == 2 && bookVolume.iscp == 1) {
                                contentValues.put("HASPAY", Integer.valueOf(1));
                            } else if (bookVolume.purchaseType == 2 && bookVolume.iscp == 0) {
                                contentValues.put("HASPAY", Integer.valueOf(0));
                            }
                        }
                        if (contentValues.size() > 0) {
                            String str2 = "BOOKID=? and USERID=? and CHAPTER=" + bookVolume.index;
                            synchronized (this.db) {
                                this.db.update("BOOKLIST", contentValues, str2, new String[]{netBookId, String.valueOf(uid)});
                            }
                        }
                        Log.i("BookList", "" + bookVolume.index);
                        continue;
                    }
                    contentValues.put("USERID", uid);
                    contentValues.put("BOOKID", netBookId);
                    contentValues.put("CHAPTER", Integer.valueOf(bookVolume.index));
                    contentValues.put("VOLUMENAME", bookVolume.name);
                    contentValues.put("FILEEXT", bookVolume.extName);
                    contentValues.put("WORDS", Integer.valueOf(bookVolume.word));
                    contentValues.put("SIZE", Integer.valueOf(bookVolume.size));
                    contentValues.put("DOWNLOADTYPE", Integer.valueOf(bookVolume.downloadType));
                    contentValues.put("VOLUMEID", bookVolume.id);
                    contentValues.put("PURCHASETYPE", Integer.valueOf(bookVolume.purchaseType));
                    if (iscp) {
                        if (bookVolume.purchaseType == 2 && bookVolume.iscp == 1) {
                            contentValues.put("HASPAY", Integer.valueOf(1));
                        } else if (bookVolume.purchaseType == 2 && bookVolume.iscp == 0) {
                            contentValues.put("HASPAY", Integer.valueOf(0));
                        }
                    } else {
                        contentValues.put("HASPAY", Integer.valueOf(0));
                    }
                    synchronized (this.db) {
                        this.db.insert("BOOKLIST", "_ID", contentValues);
                    }
                }
            }
        } catch (Error e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    private boolean createWoBookListTable() {
        String tableHead = this.woBookListTable + "(";
        String sql = "CREATE TABLE IF NOT EXISTS " + tableHead + "CNTINDEX TEXT, VOLUMELIST TEXT, CHARGENUMS INTEGER, BOOKID TEXT );";
        boolean created = false;
        try {
            this.db.execSQL(sql);
            created = true;
        } catch (Exception e1) {
        }
        return created;
    }

    /**
     * Updates the row only when it exists and upadte is set, and inserts when it is missing. An
     * existing row with upadte false is left as it is. An update never changes BOOKID or
     * CHARGENUMS.
     */
    public void saveWoBookList(String cntindex, String volumelist, String netBookId, boolean upadte, long chargenums) {
        if (hasWoBookList(cntindex) && upadte) {
            ContentValues contentValues = new ContentValues();
            if (!StringUtils.isEmpty(cntindex)) {
                contentValues.put("CNTINDEX", cntindex);
            }
            if (!StringUtils.isEmpty(volumelist)) {
                contentValues.put("VOLUMELIST", volumelist);
            }
            try {
                String whereClause = "CNTINDEX=?";
                long updatedRows = this.db.update(this.woBookListTable, contentValues, whereClause, new String[]{String.valueOf(cntindex)});
                System.out.println(updatedRows);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (!hasWoBookList(cntindex)) {
            ContentValues contentValues = new ContentValues();
            if (!StringUtils.isEmpty(cntindex)) {
                contentValues.put("CNTINDEX", cntindex);
            }
            if (!StringUtils.isEmpty(volumelist)) {
                contentValues.put("VOLUMELIST", volumelist);
            }
            contentValues.put("BOOKID", netBookId);
            contentValues.put("CHARGENUMS", Long.valueOf(chargenums));
            try {
                long insert = this.db.insert(this.woBookListTable, null, contentValues);
                System.out.println(insert);
            } catch (Exception e2) {
                e2.getStackTrace();
            }
        }
    }

    public boolean hasWoBookList(String cntindex) {
        boolean exists = false;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query(this.woBookListTable, new String[]{"CNTINDEX"}, "CNTINDEX=?", new String[]{String.valueOf(cntindex)}, null, null, null);
                query.moveToFirst();
                exists = !query.isAfterLast();
                query.close();
            } else {
                exists = false;
            }
        } catch (Error | Exception e1) {
        }
        return exists;
    }

    /**
     * Returns null when no row holds a volume list. Otherwise the stored JSON is parsed into an
     * NBSBookVolumeSet together with the charge count.
     */
    @SuppressLint("NewApi")
    public ThridPartyBookVolumeSet getThirdPartyVolumes(String cntindex) {
        int chargeNums = 0;
        ThridPartyBookVolumeSet thridPartyBookVolumeSet = null;
        String volumeList = "";
        if (this.db != null && this.db.isOpen()) {
            String selection = "CNTINDEX=?";
            String[] columns = {"VOLUMELIST", "CHARGENUMS"};
            Cursor query = this.db.query(this.woBookListTable, columns, selection, new String[]{String.valueOf(cntindex)}, null, null, null);
            query.moveToFirst();
            if (!query.isAfterLast()) {
                volumeList = query.getString(0);
                chargeNums = query.getInt(1);
            } else {
                chargeNums = 0;
                volumeList = "";
            }
            query.close();
        }
        if (!StringUtils.isEmpty(volumeList)) {
            thridPartyBookVolumeSet = new ThridPartyBookVolumeSet();
            thridPartyBookVolumeSet.SetBookVolumLists(RequestSigner.fromJson(volumeList, NBSBookVolumeSet.class));
            thridPartyBookVolumeSet.setNum(chargeNums);
        }
        return thridPartyBookVolumeSet;
    }

    /**
     * Returns an empty string when no row matches.
     */
    @SuppressLint("NewApi")
    public String getVolumeList(String cntindex) {
        String volumeList = "";
        if (this.db != null && this.db.isOpen()) {
            Cursor query = this.db.query(this.woBookListTable, new String[]{"VOLUMELIST", "CHARGENUMS"}, "CNTINDEX=?", new String[]{String.valueOf(cntindex)}, null, null, null);
            query.moveToFirst();
            volumeList = !query.isAfterLast() ? query.getString(0) : "";
            query.close();
        }
        return volumeList;
    }

    private boolean createHeBookListTable() {
        String sql = "CREATE TABLE IF NOT EXISTS HEBOOKLIST(" + "_ID INTEGER PRIMARY KEY autoincrement, " + "BID TEXT, " + "BOOKID TEXT, " + "CHARGENUMS INTEGER, " + "VOLUMELIST TEXT); ";
        boolean created = false;
        try {
            this.db.execSQL(sql);
            created = true;
        } catch (Exception e1) {
        }
        return created;
    }

    /**
     * Same pattern as saveWoBookList, keyed by BID.
     */
    public void saveHeBookList(String bid, String volumelist, int chargenums, String bookid, boolean update) {
        if (hasHeBookList(bid) && update) {
            ContentValues contentValues = new ContentValues();
            if (!StringUtils.isEmpty(bid)) {
                contentValues.put("BID", bid);
            }
            if (!StringUtils.isEmpty(volumelist)) {
                contentValues.put("VOLUMELIST", volumelist);
            }
            try {
                String whereClause = "BID=?";
                long updatedRows = this.db.update("HEBOOKLIST", contentValues, whereClause, new String[]{String.valueOf(bid)});
                System.out.println(updatedRows);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (!hasHeBookList(bid)) {
            ContentValues contentValues = new ContentValues();
            if (!StringUtils.isEmpty(bid)) {
                contentValues.put("BID", bid);
            }
            if (!StringUtils.isEmpty(volumelist)) {
                contentValues.put("VOLUMELIST", volumelist);
            }
            contentValues.put("BOOKID", bookid);
            contentValues.put("CHARGENUMS", Integer.valueOf(chargenums));
            try {
                long insert = this.db.insert("HEBOOKLIST", null, contentValues);
                System.out.println(insert);
            } catch (Exception e2) {
                e2.getStackTrace();
            }
        }
    }

    public boolean hasHeBookList(String bid) {
        boolean exists = false;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("HEBOOKLIST", new String[]{"BID"}, "BID=?", new String[]{String.valueOf(bid)}, null, null, null);
                query.moveToFirst();
                exists = !query.isAfterLast();
                query.close();
            } else {
                exists = false;
            }
        } catch (Error | Exception e1) {
        }
        return exists;
    }

    /**
     * Same as getThirdPartyVolumes, read from HEBOOKLIST by BID.
     */
    @SuppressLint("NewApi")
    public ThridPartyBookVolumeSet getHeVolumes(String bid) {
        int chargeNums = 0;
        ThridPartyBookVolumeSet thridPartyBookVolumeSet = null;
        String volumeList = "";
        if (this.db != null && this.db.isOpen()) {
            String selection = "BID=?";
            String[] columns = {"VOLUMELIST", "CHARGENUMS"};
            Cursor query = this.db.query("HEBOOKLIST", columns, selection, new String[]{String.valueOf(bid)}, null, null, null);
            query.moveToFirst();
            if (!query.isAfterLast()) {
                volumeList = query.getString(0);
                chargeNums = query.getInt(1);
            } else {
                chargeNums = 0;
                volumeList = "";
            }
            query.close();
        }
        if (!StringUtils.isEmpty(volumeList)) {
            thridPartyBookVolumeSet = new ThridPartyBookVolumeSet();
            thridPartyBookVolumeSet.SetBookVolumLists(RequestSigner.fromJson(volumeList, NBSBookVolumeSet.class));
            thridPartyBookVolumeSet.setNum(chargeNums);
        }
        return thridPartyBookVolumeSet;
    }

    /**
     * Compares each local record with its stored shelf row. If the stored dput is 0, or is not
     * below the local one, the stored row takes the local moid, vct and dput. If the local dput is
     * larger, for example 150 against stored 100, the local record is returned in the result list
     * and the stored row is saved again without changing dput.
     */
    public List<BookRecord> mergeShelf(String userName, List<BookRecord> local) {
        List<BookRecord> stale = new ArrayList<>();
        for (BookRecord bookRecord : local) {
            BookRecord storedRecord = getBookRecord(userName, bookRecord.netBookId);
            if (storedRecord != null) {
                long dput = storedRecord.dput;
                if (dput != 0) {
                    if (bookRecord.dput > dput) {
                        stale.add(bookRecord);
                        refreshRecord(userName, storedRecord, false);
                        continue;
                    }
                    storedRecord.dput = bookRecord.dput;
                    storedRecord.moid = bookRecord.moid;
                    storedRecord.vct = bookRecord.vct;
                    refreshRecord(userName, storedRecord, true);
                    continue;
                }
                storedRecord.moid = bookRecord.moid;
                storedRecord.vct = bookRecord.vct;
                storedRecord.dput = bookRecord.dput;
                refreshRecord(userName, storedRecord, true);
            }
        }
        return stale;
    }

    /**
     * Runs on a new thread: for each record it deletes the chapter rows, the cached book folder
     * and the index file, then saves the record again with its dput. The callback also runs on
     * that thread.
     */
    public void clearBooks(final List<BookRecord> records, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = KJApplicationInfo.nbsApi.getUserId();
                for (BookRecord bookRecord : records) {
                    BookDataManager.this.db.delete("BOOKLIST", "BOOKID=?", new String[]{Long.toString(bookRecord.netBookId)});
                    String bookPath = CacheFiles.getBookDir(BookDataManager.this.context, uid, bookRecord.bookName);
                    String indexPath = CacheFiles.getIndexFile(BookDataManager.this.context, uid, bookRecord.bookName);
                    File file = new File(bookPath);
                    if (file.exists()) {
                        FileStorage.deleteAllFile(file);
                        DebugLog.debug("Cleaner", "---------call deleteAllFile result----------" + FileStorage.deleteAllFile(file));
                    }
                    File indexFile = new File(indexPath);
                    if (indexFile.exists()) {
                        indexFile.delete();
                        DebugLog.debug("Cleaner", "---------call file.delete() result----------" + indexFile.delete());
                    }
                    BookDataManager.this.refreshRecord(uid, bookRecord, true);
                }
                if (callback != null) {
                    callback.onFinished(null);
                }
            }
        }).start();
    }

    /**
     * For records with cprs 2, downCount is recomputed from the cached chapter index, capped by
     * vct, as in saveShelfList. The record is then saved with fstClearAll as saveDput. Returns
     * false on any thrown error.
     */
    public boolean refreshRecord(String userId, BookRecord bookRecord, boolean fstClearAll) {
        if (bookRecord != null) {
            try {
                if (bookRecord.cprs == 2) {
                    ChapterIndex chapterIndex = CacheFiles.loadChapterIndex(KJApplicationInfo.nbsApi.getUserId(), bookRecord.bookName, "" + bookRecord.netBookId);
                    if (chapterIndex != null) {
                        int count = chapterIndex.getChapterIndex(Long.toString(bookRecord.netBookId)) + 1;
                        bookRecord.downCount = bookRecord.vct != null && Integer.parseInt(bookRecord.vct) < count ? Integer.parseInt(bookRecord.vct) : count;
                    } else {
                        Log.i("ShelfLog", "-------------KOC文件不存在---------------");
                    }
                }
            } catch (Error e1) {
                e1.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
        try {
            saveRecord(userId, bookRecord, false, fstClearAll);
            return true;
        } catch (Error e12) {
            e12.printStackTrace();
            return false;
        } catch (Exception e22) {
            e22.printStackTrace();
            return false;
        }
    }
}
