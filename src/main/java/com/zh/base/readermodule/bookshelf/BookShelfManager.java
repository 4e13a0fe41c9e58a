/*
 * Coordinates bookshelf traffic between the server and the local store in BookShelfDao.
 * syncBookShelf fetches the online shelf, merges it into the database and hands the server list to
 * the caller. It falls back to the local list when the request fails or the body does not parse.
 * The upload, update and delete calls build form parameters and treat a response as successful
 * only when its JSON "st" equals 1. Only then do they touch the local database, and only when
 * their flag allows it. Results go back through small callback interfaces, or, for the tagged
 * upload, through a stored boolean preference.
 */
package com.zh.base.readermodule.bookshelf;

import android.content.Context;

import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.task.TaskManager;
import com.zh.base.AppContext;
import com.zh.base.thread.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfManager {

    public interface SyncCallback {
        void onStart();
        void onLoaded(List<BookShelfList> list);
    }

    public interface UploadCallback {
        void onStart();
        void onSuccess();
        void onFailure();
    }

    public interface DeleteCallback {
        void onStart();
        void onSuccess();
        void onFailure();
    }

    public interface ReadRecordCallback {
        void onStart();
        void onSuccess();
        void onFailure();
    }

    /**
     * Built eagerly when the class loads; the constructor ignores the context it receives.
     */
    private static BookShelfManager instance = new BookShelfManager(AppContext.getContext());

    private BookShelfManager(Context context) {
    }

    public static BookShelfManager getInstance() {
        return instance;
    }

    /**
     * Whatever happens, success or failure, the callback's onLoaded receives a list.
     */
    public void syncBookShelf(final SyncCallback callback) {
        ApiClient.request(ApiUrls.getOnlineBookShelf(), new ResponseCallback<List<BookShelfList>>() {

            @Override
            public List<BookShelfList> parse(String responseBody) {
                return parseBookShelfList(responseBody);
            }

            @Override
            public void onSuccess(List<BookShelfList> result) {

                super.onSuccess(result);

                // A null result means parseBookShelfList rejected the body. Local rows are
                // returned unchanged and syncWithServer is skipped, so nothing is deleted.
                if (result == null) {
                    List<BookShelfList> localBookShelves = BookShelfDao.findAll();
                    if (callback != null) {
                        callback.onLoaded(localBookShelves);
                    }
                    return;
                }

                // The list is sorted before it is merged and before the caller receives it.
                BookShelfList.sortBookShelfList(result);

                // The caller then gets the server list, not the local rows re-read after the
                // merge.
                BookShelfDao.syncWithServer(result);

                if (callback != null) {
                    callback.onLoaded(result);
                }
            }

            @Override
            public void onFailure(final int code, final String message) {

                super.onFailure(code, message);

                // On a network or server failure the database is read and returned as it stands.
                List<BookShelfList> localBookShelves = BookShelfDao.findAll();

                if (callback != null) {
                    callback.onLoaded(localBookShelves);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

        });
    }

    /**
     * Same as the three-argument form with saveToLocal set to true.
     */
    public void uploadReadRecord(BookShelfList list, UploadCallback callback) {
        uploadReadRecord(list, callback, true);
    }

    public void uploadReadRecord(final BookShelfList list, final UploadCallback callback, final boolean saveToLocal) {

        String url = ApiUrls.addOnlineBookShelf();
        // A new formatter is made on each call, so no formatter is shared between threads. It
        // formats in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        RequestParams requestParams = new RequestParams();
        // Sends six values under short keys: the formatted read time, book id, chapter oid,
        // chapter index, chapter name and txtpos.
        requestParams.put("lrt", simpleDateFormat.format(new Date(list.getReadTimeMillis())))
                .put("bkid", String.valueOf(list.getBookId()))
                .put("lrbk", String.valueOf(list.getChapterOid()))
                .put("lrboi", String.valueOf(list.getChapterIndex()))
                .put("lrbon", list.getChapterName())
                .put("lrop", String.valueOf(list.getTxtpos()));

        ApiClient.request(url, requestParams, new ResponseCallback<Boolean>() {

            @Override
            public Boolean parse(String responseBody) {

                // This task submission runs on every parsed response, whether or not "st" reports
                // success.
                TaskManager.getInstance().submitTasks(105);

                return isSuccessResponse(responseBody);
            }

            @Override
            public void onSuccess(Boolean result) {

                super.onSuccess(result);

                // The local save happens only after the server accepted the record. With
                // saveToLocal false, the database is left alone even on success.
                if (result && saveToLocal) {
                    BookShelfDao.saveOrUpdate(list);
                }

                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }

            // Transport failures never write locally; they only report onFailure.
            @Override
            public void onFailure(final int code, final String message) {
                super.onFailure(code, message);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

        });

    }

    /**
     * Same as the three-argument form with deleteLocal set to true.
     */
    public void deleteBooks(long[] bookIds, DeleteCallback callback) {
        deleteBooks(bookIds, callback, true);
    }

    public void deleteBooks(final long[] bookIds, final DeleteCallback callback, final boolean deleteLocal) {

        // A null or empty array returns at once, and no callback method is called.
        if (bookIds == null || bookIds.length == 0) {
            return;
        }

        RequestParams requestParams = new RequestParams();

        StringBuilder connector = new StringBuilder();

        // Joins the ids with semicolons and no trailing separator. Example: {3, 7, 9} becomes
        // "3;7;9".
        for (int i = 0; i < bookIds.length; i++) {
            connector.append(bookIds[i]);
            if (i != (bookIds.length - 1)) {
                connector.append(";");
            }
        }

        requestParams.put("bkid", connector.toString());

        ApiClient.request(ApiUrls.deleteOnlineBookShelf(), requestParams, new ResponseCallback<Boolean>(){

            @Override
            public Boolean parse(String responseBody) {
                return isSuccessResponse(responseBody);
            }

            @Override
            public void onSuccess(Boolean result) {

                super.onSuccess(result);

                // Each id, including its files and caches, is deleted locally only after the
                // server confirmed the whole batch.
                if (result && deleteLocal) {
                    for (int i = 0; i < bookIds.length; i++) {
                        BookShelfDao.deleteByBookId(bookIds[i]);
                    }
                }

                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(final int code, final String message) {
                super.onFailure(code, message);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

        });

    }

    /**
     * Sends the same parameters as uploadReadRecord but to the update URL, and it has no task
     * submission in parse.
     */
    public void updateReadRecord(final BookShelfList list, final ReadRecordCallback callback, final boolean saveToLocal) {

        String url = ApiUrls.updateOnlineBookShelf();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        RequestParams requestParams = new RequestParams();
        requestParams.put("lrt", simpleDateFormat.format(new Date(list.getReadTimeMillis())))
                .put("bkid", String.valueOf(list.getBookId()))
                .put("lrbk", String.valueOf(list.getChapterOid()))
                .put("lrboi", String.valueOf(list.getChapterIndex()))
                .put("lrbon", list.getChapterName())
                .put("lrop", String.valueOf(list.getTxtpos()));

        ApiClient.request(url, requestParams, new ResponseCallback<Boolean>() {

            @Override
            public Boolean parse(String responseBody) {
                return isSuccessResponse(responseBody);
            }

            @Override
            public void onSuccess(Boolean result) {

                super.onSuccess(result);

                if (result && saveToLocal) {
                    BookShelfDao.saveOrUpdate(list);
                }

                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }

            }

            @Override
            public void onFailure(final int code, final String message) {
                super.onFailure(code, message);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

        });

    }

    /**
     * Fire-and-forget variant with no callback. The outcome is stored as a boolean preference
     * under the given tag, and callers read it later.
     */
    public void uploadReadRecordWithTag(final BookShelfList list, final boolean saveToLocal, final String tag) {

        String url = ApiUrls.updateOnlineBookShelf();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        RequestParams requestParams = new RequestParams();
        requestParams.put("lrt", simpleDateFormat.format(new Date(list.getReadTimeMillis())))
                .put("bkid", String.valueOf(list.getBookId()))
                .put("lrbk", String.valueOf(list.getChapterOid()))
                .put("lrboi", String.valueOf(list.getChapterIndex()))
                .put("lrbon", list.getChapterName())
                .put("lrop", String.valueOf(list.getTxtpos()));

        ApiClient.request(url, requestParams, new ResponseCallback<Boolean>() {

            @Override
            public Boolean parse(String responseBody) {
                return isSuccessResponse(responseBody);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Boolean result) {

                super.onSuccess(result);

                if (result && saveToLocal) {
                    BookShelfDao.saveOrUpdate(list);
                }

                // Stores true only when "st" was 1; a parsed response with any other value stores
                // false.
                PrefsHelper.getInstance().putBoolean(tag, result);

            }

            @Override
            public void onFailure(final int code, final String message) {
                super.onFailure(code, message);
                // Network or server failures also store false under the tag, so the preference
                // always holds the latest outcome.
                PrefsHelper.getInstance().putBoolean(tag, false);
            }

        });

    }

    /**
     * Gives false for malformed JSON and for a missing "st", because optInt then defaults to 0.
     * Example: {"st":1} gives true, while {"st":0} gives false.
     */
    private boolean isSuccessResponse(String responseBody) {

        boolean result = false;

        try {
            JSONObject response = new JSONObject(responseBody);
            if (response == null) {
                return result;
            }
            result = (response.optInt("st") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when the body is malformed or "st" is not 1. Entries that
     * fromJson rejects are skipped.
     */
    private List<BookShelfList> parseBookShelfList(String responseBody) {

        // An "st" of 1 with no "dt" array returns this empty list, not null, so the sync path
        // deletes every local book that has a positive id.
        List<BookShelfList> result = new ArrayList<>();

        try {
            JSONObject response = new JSONObject(responseBody);
            int requestResult = response.optInt("st");
            if (requestResult == 1) {
                JSONArray dataArray = response.optJSONArray("dt");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each element goes through fromJson; a missing or non-object element
                        // yields null from optJSONObject.
                        BookShelfList bookShelfList = BookShelfList.fromJson(dataArray.optJSONObject(i));
                        if (bookShelfList != null) {
                            result.add(bookShelfList);
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Static, unlike isInBookShelf; both look the book up for the current user only.
     */
    public static BookShelfList getBookShelfById(long bookId){
        BookShelfList list = BookShelfDao.findByBookId(bookId);
        return list;
    }

    public boolean isInBookShelf(long bookId) {
        BookShelfList list = BookShelfDao.findByBookId(bookId);
        return (list != null);
    }

}
