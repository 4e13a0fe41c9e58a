/*
 * loadBuildInBooks asks the server for the preset shelf asynchronously through ApiClient and
 * passes the parsed rows to the caller's optional callback. importBuildInBooks reads the bundled
 * asset on the calling thread instead and saves each entry through BookShelfDao. Both paths share
 * parseList, so the asset must have the same reply shape as the server. A failure to read or parse
 * gives an empty list, not an error.
 */
package com.zh.base.readermodule.bookshelf;

import android.content.Context;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The books a new shelf starts with: the server's preset shelf, or when that cannot be had, the
 * preset list bundled in the app's assets (assets/buildin_books.json, the server's reply format;
 * nothing is imported when the app bundles none).
 */
public class BuildInBooksLoader {

    private static final String BUNDLED_LIST = "buildin_books.json";

    public interface LoadCallback {
        void onStart();

        void onLoaded(List<BookShelfList> bookList);

        void onFailure();
    }

    /**
     * callback may be null; the request still runs and its result is discarded.
     */
    public static void loadBuildInBooks(final LoadCallback callback) {
        ApiClient.request(ApiUrls.getBookShelfPreset(UserManager.getInstance().getToken()),
                new ResponseCallback<List<BookShelfList>>() {

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public List<BookShelfList> parse(String body) {
                        // parseList never returns null and turns bad bodies into an empty list.
                        return parseList(body);
                    }

                    @Override
                    public void onSuccess(List<BookShelfList> result) {
                        super.onSuccess(result);
                        if (callback != null) {
                            // The null guard hands on an empty list if result is null, so onLoaded
                            // never sees null.
                            callback.onLoaded(result != null ? result : new ArrayList<BookShelfList>());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        if (callback != null) {
                            // The code and message are not passed on; the caller learns only that
                            // loading failed.
                            callback.onFailure();
                        }
                    }
                });
    }

    /** Puts the bundled preset books on the current user's shelf. */
    public static void importBuildInBooks(Context context) {
        if (context == null) {
            return;
        }
        // The whole asset is read into memory. If the asset is missing, an IOException ends the
        // method without touching the shelf.
        String json;
        InputStream in = null;
        try {
            in = context.getAssets().open(BUNDLED_LIST);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop stops at end of stream, when read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8, so the asset must be saved in that encoding.
            json = out.toString("UTF-8");
        } catch (IOException e) {
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        List<BookShelfList> books = parseList(json);
        // fromJson sets no loginUsername, so these rows reach saveOrUpdate without one.
        for (BookShelfList book : books) {
            BookShelfDao.saveOrUpdate(book);
        }
    }

    /** A reply {"st":1,"dt":[shelf entries]}; an empty list for anything else. */
    private static List<BookShelfList> parseList(String body) {
        // Returned as it is on every early exit, so callers never get null.
        List<BookShelfList> result = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(body);
            // Any st other than 1, including a missing st, which reads as 0, means no books.
            if (response.optInt("st") != 1) {
                return result;
            }
            JSONArray array = response.optJSONArray("dt");
            if (array == null) {
                return result;
            }
            for (int i = 0; i < array.length(); i++) {
                BookShelfList book = BookShelfList.fromJson(array.optJSONObject(i));
                if (book != null) {
                    result.add(book);
                }
            }
        } catch (JSONException e) {
            // Only the top-level parse can throw here, so an error always means an empty list.
            e.printStackTrace();
        }
        return result;
    }
}
