/*
 * Talks to the Wo source on VolumeService's single request thread and hands results to
 * ResultCallback on the main thread. Each request first makes sure ReaderSession holds an access
 * token, then fetches JSON. Volume pages are merged with the list the session already has and
 * written back to the session, and optionally to BookDataManager. A chapter either goes to
 * ContentManager or leads to the WoWebWap order page. loadBook and download build on loadVolumes;
 * loadChapter stands on its own.
 */
package com.free.hot.os.android.reader.loader;

import android.content.Context;
import android.content.Intent;

import com.free.hot.cache.BookRecord;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.os.android.model.data.ThridPartyBookVolumeSet;
import com.free.hot.os.android.model.data.WoReaderDBModel;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.net.account.RequestProgress;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.activity.WoWebWap;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Wo source: its access token for the app, a book's volume list (page by page, kept in the
 * session and the store) and its chapters. A chapter the user has not bought is sold on the Wo
 * source's order page (WoWebWap).
 */
public class VolumeListService {

    /**
     * Loads page pageNo (from 1, pageSize volumes) of the volume list of the Wo book cntindex. The
     * page goes after the first offset volumes already in the session; the callback gets the whole
     * list so far (NBSBookVolumeSet), or null when it could not be had. With save the list is
     * stored under the book (netBookId).
     */
    public static void loadVolumes(final String cntindex, String bookCode, String bookName, final String pageNo,
                                   final int pageSize, final String netBookId, final ResultCallback callback,
                                   final boolean save, final int total, final int offset,
                                   final RequestProgress progress) {
        // Shown on the caller's thread and dismissed on the main thread once the answer is in.
        if (progress != null) {
            progress.show();
        }
        VolumeService.execute(new Runnable() {
            @Override
            public void run() {
                NBSBookVolumeSet result = null;
                try {
                    // If the token request fails, the exception gives a null result. If it answers
                    // without a token, the request is sent with an empty accesstoken.
                    ensureToken();
                    JSONObject json = new JSONObject(VolumeService.get(VolumeService.woApiUrl()
                            + "/volumes?cntindex=" + VolumeService.enc(cntindex) + "&pageno="
                            + VolumeService.enc(pageNo) + "&pagesize=" + pageSize + "&accesstoken="
                            + VolumeService.enc(ReaderSession.getAccessToken())));
                    NBSBookVolumeSet set = new NBSBookVolumeSet();
                    // The merged list keeps the first offset volumes of the session's list and
                    // appends the new page. For example, offset 200 with page 2 of 200 gives the
                    // old 0..199 followed by up to 200 new ones; offset 0 drops the old list.
                    ThridPartyBookVolumeSet known = ReaderSession.getThirdPartyVolumes(cntindex);
                    if (known != null && known.getBookVolumList() != null) {
                        NBSBookVolumeSet old = known.getBookVolumList();
                        for (int i = 0; i < offset && i < old.size(); i++) {
                            set.add(old.get(i));
                        }
                    }
                    JSONArray list = json.getJSONArray("volumes");
                    for (int i = 0; i < list.length(); i++) {
                        NBSBookVolume v = NBSBookVolume.fromJSON(list.getJSONObject(i));
                        // Each volume is tagged with the book's cntindex, which loadChapter later
                        // sends as the book key.
                        v.cntindex = cntindex;
                        set.add(v);
                    }
                    // The server's "total" is used if present; otherwise the larger of the
                    // caller's total and the merged size.
                    int count = json.optInt("total", Math.max(total, set.size()));
                    ThridPartyBookVolumeSet volumes = new ThridPartyBookVolumeSet();
                    volumes.SetBookVolumLists(set);
                    volumes.setNum(count);
                    // The session's list is replaced by the merged one before anything is stored.
                    ReaderSession.setThirdPartyVolumes(volumes);
                    if (save) {
                        BookDataManager store = BookDataManager.getInstance();
                        store.saveWoBookList(cntindex, ReaderSession.getGson().toJson(set), netBookId,
                                store.hasWoBookList(cntindex), count);
                    }
                    result = set;
                } catch (Exception e) {
                    result = null;
                }
                final NBSBookVolumeSet answer = result;
                VolumeService.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (callback != null) {
                            callback.onFinished(answer);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the Wo edition of a book (book.woid): makes it the session's current Wo book and loads
     * the first page of its volume list (local: the stored list).
     */
    public static void loadBook(NBSBookInfo book, boolean local, ResultCallback callback) {
        // The session's current book is switched before loading, and stays switched even if the
        // load fails.
        WoReaderDBModel model = new WoReaderDBModel();
        model.cntindex = book.woid;
        ReaderSession.setWoReaderBook(model);
        ReaderSession.setCurrentBookId(book.id);
        // The local path runs on the caller's thread and calls back at once with the stored list
        // or null; the network path is asynchronous.
        if (local) {
            ThridPartyBookVolumeSet stored = BookDataManager.getInstance().getThirdPartyVolumes(book.woid);
            if (stored != null) {
                ReaderSession.setThirdPartyVolumes(stored);
            }
            if (callback != null) {
                callback.onFinished(stored == null ? null : stored.getBookVolumList());
            }
            return;
        }
        // First page of 200 volumes from offset 0, stored under book.id.
        loadVolumes(book.woid, null, book.name, "1", 200, book.id, callback, true, 0, 0, null);
    }

    /** Gets a shelf record's Wo book ready for reading; the callback gets the record, or null. */
    public static void download(final BookRecord record, final ResultCallback callback) {
        loadBook(record.toBookInfo(), false, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // readerAccess becomes 1 only on success; the callback receives the record itself,
                // not the volume list.
                if (result != null) {
                    record.readerAccess = 1;
                }
                if (callback != null) {
                    callback.onFinished(result != null ? record : null);
                }
            }
        });
    }

    /**
     * Fetches a chapter of the Wo book. Its text is kept on the device and the callback gets null;
     * a chapter to be bought opens the Wo order page and the callback gets "gowap"; a failure gives
     * "error".
     */
    public static void loadChapter(final NBSBookVolume volume, final ResultCallback callback,
                                   final Context context, final ChapterItem chapter) {
        VolumeService.execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                JSONObject json = null;
                try {
                    ensureToken();
                    json = new JSONObject(VolumeService.get(VolumeService.woApiUrl() + "/content?cntindex="
                            + VolumeService.enc(volume.cntindex) + "&chapterallindex="
                            + VolumeService.enc(volume.id) + "&accesstoken="
                            + VolumeService.enc(ReaderSession.getAccessToken())));
                    String content = json.optString("content", null);
                    // Android's optString turns a JSON null into the text "null", so isNull is
                    // also checked to keep that text from being saved as the chapter.
                    if (content != null && !json.isNull("content")) {
                        // Saved on the request thread, before the callback runs.
                        ContentManager.getInstance().saveContent(content, volume, chapter);
                        answer = null;
                    } else {
                        answer = "gowap";
                    }
                } catch (Exception e) {
                    answer = "error";
                }
                final String result = answer;
                // The answer JSON supplies the order page's extras; it is read only for "gowap",
                // and in that case it is never null.
                final JSONObject order = json;
                VolumeService.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("gowap".equals(result) && context != null) {
                            Intent intent = new Intent(context, WoWebWap.class);
                            intent.putExtra("flag", 0);
                            intent.putExtra("cntindex", volume.cntindex);
                            intent.putExtra("chapterallindex", volume.id);
                            intent.putExtra("volumeallindex", order.optString("volumeallindex", ""));
                            intent.putExtra("chapterseno", order.optString("chapterseno", ""));
                            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to
                            // start an activity.
                            if (!(context instanceof android.app.Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                        // The callback gets null, "gowap" or "error"; the order page opens only
                        // when a context was given.
                        if (callback != null) {
                            callback.onFinished(result);
                        }
                    }
                });
            }
        });
    }

    /** Asks the Wo source for the app's access token once per session (on the request thread). */
    private static void ensureToken() throws Exception {
        // With a token already in the session, no extra request is made.
        if (ReaderSession.getAccessToken() != null) {
            return;
        }
        JSONObject json = new JSONObject(VolumeService.get(VolumeService.woApiUrl() + "/token?appid="
                + VolumeService.enc(ReaderSession.getWoAppId())));
        String token = json.optString("accessToken", null);
        // Without an "accessToken" in the answer nothing is stored and no exception is thrown, so
        // the next request asks again.
        if (token != null) {
            ReaderSession.setAccessToken(token);
            ReaderSession.setWoOnline(true);
        }
    }
}
