package com.free.hot.os.android.reader.loader;

import android.content.Context;

import com.free.hot.cache.BookRecord;
import com.free.hot.cache.Document;
import com.free.hot.cache.TextDocument;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookCollectItemFactory;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.HeBookContent;
import com.free.hot.os.android.model.data.HeReaderConfigInfo;
import com.free.hot.os.android.model.data.ThridPartyBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.RequestProgress;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.view.ChapterBuyDialog2;
import com.free.hot.reader.filetype.format.document.DocumentHandle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The He source: signs the user in (the source knows a phone by its network; otherwise it asks for
 * a verification SMS, sent through ReaderSession), loads a book's volume list into the session and
 * the store, and keeps the chapter texts the source gives on the device.
 */
public class ContentManager {

    private static ContentManager instance;

    /** Progress dialog of the page whose request is running; closed when the request ends. */
    private RequestProgress request;

    /** Number and text of the verification SMS the source asked for at the last login check. */
    private String smsNumber;
    private String smsText;

    private ContentManager() {
    }

    public static synchronized ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    public void setRequest(RequestProgress request) {
        this.request = request;
    }

    /**
     * Asks the source whether its session has a user. onSuccess gets the user's name, or null when
     * nobody is signed in (the SMS to sign in with is then remembered).
     */
    public void checkLogin(final LoadCallback callback) {
        checkLogin(null, callback);
    }

    private void checkLogin(final String phoneNumber, final LoadCallback callback) {
        VolumeService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = VolumeService.heWapUrl() + "/checklogin?appid="
                            + VolumeService.enc(ReaderSession.getHeAppId());
                    if (phoneNumber != null) {
                        url += "&msisdn=" + VolumeService.enc(phoneNumber);
                    }
                    JSONObject json = new JSONObject(VolumeService.get(url));
                    String user = null;
                    if (json.optInt("login", 0) == 1) {
                        user = json.optString("user", "");
                        smsNumber = null;
                        smsText = null;
                    } else {
                        smsNumber = json.optString("smsNumber", null);
                        smsText = json.optString("smsText", null);
                    }
                    VolumeService.deliver(callback, true, user);
                } catch (Exception e) {
                    VolumeService.deliver(callback, false, e.getMessage());
                }
            }
        });
    }

    /**
     * Signs the user in to the source. When the source does not know the user it asks for a
     * verification SMS, which is sent; the sign-in is then checked when the SMS has gone out
     * (VerifyReceiver tells the pages). The callback is told when the check (or the SMS) is done,
     * with null, so that what does not need a user (the volume list) can go on.
     */
    public void login(final Context context, final RequestProgress progress, final ResultCallback callback) {
        login(context, progress, null, callback);
    }

    private void login(final Context context, final RequestProgress progress, String phoneNumber,
                       final ResultCallback callback) {
        if (progress != null) {
            progress.show();
        }
        checkLogin(phoneNumber, new LoadCallback() {
            @Override
            public void onSuccess(Object user) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (user != null) {
                    ReaderSession.setHeOnline(true);
                    VerifyReceiver.setVerifyState(100);
                } else {
                    ReaderSession.setHeOnline(false);
                    if (smsNumber != null && smsText != null && context != null) {
                        ReaderSession.sendSms(smsNumber, smsText, context, null);
                    }
                }
                if (callback != null) {
                    callback.onFinished(null);
                }
            }

            @Override
            public void onFailure(Object reason) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (callback != null) {
                    callback.onFinished(null);
                }
            }
        });
    }

    /**
     * The source gave no chapter because its session has no user: signs in again (by SMS when the
     * source asks for it). The listener gets null when the chapter can be asked for again, or an
     * error when the source cannot be reached.
     *
     * @param phoneNumber number to sign in with; null lets the source know the phone by its network
     */
    public void requestAccess(final Context context, final ResultListener listener, String phoneNumber) {
        final RequestProgress progress = request;
        if (progress != null) {
            progress.show();
        }
        checkLogin(phoneNumber, new LoadCallback() {
            @Override
            public void onSuccess(Object user) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (user != null) {
                    ReaderSession.setHeOnline(true);
                    VerifyReceiver.setVerifyState(100);
                } else if (smsNumber != null && smsText != null) {
                    ReaderSession.setHeOnline(false);
                    ReaderSession.sendSms(smsNumber, smsText, context, null);
                } else {
                    if (listener != null) {
                        listener.onFinished("error");
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFinished(null);
                }
            }

            @Override
            public void onFailure(Object reason) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (listener != null) {
                    listener.onFailed(new NBSError(-1, reason == null ? null : reason.toString()));
                }
            }
        });
    }

    /** Reads the source's reader configuration. */
    public void fetchConfig(final LoadCallback callback) {
        VolumeService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = VolumeService.get(VolumeService.heWapUrl() + "/config?appid="
                            + VolumeService.enc(ReaderSession.getHeAppId()));
                    VolumeService.deliver(callback, true,
                            ReaderSession.getGson().fromJson(text, HeReaderConfigInfo.class));
                } catch (Exception e) {
                    VolumeService.deliver(callback, false, e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the volume list of the book's He edition (book.heid): count chapters from start (1 =
     * first) in the given order. local reads the stored list instead of asking the source. The list
     * is put in the session (ReaderSession.getThirdPartyVolumesByBid) and, with save, in the store;
     * the callback gets the NBSBookVolumeSet, or null when it could not be had.
     */
    public void loadVolumes(final NBSBookInfo book, final String order, final String start, final String count,
                            final boolean save, final boolean local, final ResultCallback callback,
                            final RequestProgress progress) {
        if (local) {
            ThridPartyBookVolumeSet stored = BookDataManager.getInstance().getHeVolumes(book.heid);
            if (stored != null) {
                ReaderSession.setThirdPartyVolumesByBid(stored);
            }
            if (callback != null) {
                callback.onFinished(stored == null ? null : stored.getBookVolumList());
            }
            return;
        }
        if (progress != null) {
            progress.show();
        }
        VolumeService.execute(new Runnable() {
            @Override
            public void run() {
                NBSBookVolumeSet result = null;
                try {
                    String text = VolumeService.get(VolumeService.heWapUrl() + "/volumes?bid="
                            + VolumeService.enc(book.heid) + "&order=" + VolumeService.enc(order)
                            + "&start=" + VolumeService.enc(start) + "&count=" + VolumeService.enc(count));
                    JSONObject json = new JSONObject(text);
                    JSONArray list = json.getJSONArray("volumes");
                    NBSBookVolumeSet set = new NBSBookVolumeSet();
                    for (int i = 0; i < list.length(); i++) {
                        NBSBookVolume v = NBSBookVolume.fromJSON(list.getJSONObject(i));
                        v.bid = book.heid;
                        set.add(v);
                    }
                    int total = json.optInt("total", set.size());
                    ThridPartyBookVolumeSet volumes = new ThridPartyBookVolumeSet();
                    volumes.SetBookVolumLists(set);
                    volumes.setNum(total);
                    ReaderSession.setThirdPartyVolumesByBid(volumes);
                    if (save) {
                        BookDataManager store = BookDataManager.getInstance();
                        store.saveHeBookList(book.heid, ReaderSession.getGson().toJson(set), total, book.id,
                                store.hasHeBookList(book.heid));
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
     * Gets the book of a shelf record ready for reading from the source: signs in is done by the
     * caller; loads and stores the volume list and marks the record as read through the He source.
     * The callback gets the record, or null when the list could not be had.
     */
    public void download(final BookRecord record, final ResultCallback callback) {
        final NBSBookInfo book = record.toBookInfo();
        loadVolumes(book, "asc", "1", "20", true, false, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    record.readerAccess = 2;
                }
                if (callback != null) {
                    callback.onFinished(result != null ? record : null);
                }
            }
        }, null);
    }

    /**
     * Fetches a chapter of a third-party (source type 3) book through the source's chapter service
     * (flow state 1: Wo, else He; the source's book ids are those of the book being opened, else
     * of its shelf record) and opens it in the reader once it is on the device (isNext: the
     * chapter after the current one, else the one before). The wait dialog is closed when the
     * fetch ends; a He chapter to be bought shows the source's buy dialog, after which the chapter
     * is fetched again.
     */
    public void loadChapter(final TextDocument doc, BookCollectItem book, final com.free.hot.filetype.book.shelf.BookResult chapter,
                            final boolean isNext, final com.free.hot.os.android.model.AndroidKJViewer viewer,
                            final com.free.hot.os.android.ui.uicontrols.LoadingDialog dialog) {
        if (doc == null || book == null || chapter == null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }
        final NBSBookVolume volume = new NBSBookVolume();
        volume.index = chapter.index;
        volume.id = chapter.chapterId;
        volume.name = chapter.chapterName;
        NBSBookInfo info = BookShelfManager.getInstance().getCurrentBook();
        if (info == null || !book.bookId.equals(info.id)) {
            info = BookCollectItemFactory.toBookInfo(book); // its shelf record, with the source ids
        }
        volume.cntindex = info.woid;
        volume.bid = info.heid;
        final Context context = viewer == null ? KJApplicationInfo.appContext : viewer.getActivity();
        final String bookName = book.sourceId;
        ResultCallback done = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // null: the text is on the device; buy terms: the buy dialog; "gowap" (order page
                // opened) and "error" open nothing
                if (result == null) {
                    chapter.local = true;
                    if (isNext) {
                        doc.loadNextChapter();
                    } else {
                        doc.loadPrevChapter(true, 106);
                    }
                } else if (result instanceof HeBookContent) {
                    final ResultCallback again = this;
                    new ChapterBuyDialog2(context).showBuy((HeBookContent) result, new ResultCallback() {
                        @Override
                        public void onFinished(Object bought) {
                            loadChapter(volume, again, bookName);
                        }
                    });
                }
            }
        };
        if (ReaderSession.getFlowState() == 1) {
            VolumeListService.loadChapter(volume, done, context, chapter);
        } else {
            loadChapter(volume, done, bookName);
        }
    }

    /**
     * Fetches a chapter of the He book (volume.bid, chapter volume.id) and keeps its text on the
     * device as a chapter of the book named bookName; the callback gets null then, the source's buy
     * terms (HeBookContent) for a chapter to be bought, or "error" when the source gave no text (no
     * user, no answer).
     */
    public void loadChapter(final NBSBookVolume volume, final ResultCallback callback, final String bookName) {
        VolumeService.fetchContent(volume.bid, volume.id, ReaderSession.getHeAppId(), new LoadCallback() {
            @Override
            public void onSuccess(Object result) {
                String content = result instanceof HeBookContent ? ((HeBookContent) result).getContent() : null;
                if (content != null) {
                    saveContent(content, volume.index, bookName);
                }
                if (callback != null) {
                    callback.onFinished(content != null ? null : result instanceof HeBookContent
                            && ((HeBookContent) result).getShowName() != null ? result : "error");
                }
            }

            @Override
            public void onFailure(Object reason) {
                if (callback != null) {
                    callback.onFinished("error");
                }
            }
        });
    }

    /**
     * Keeps a chapter text the source gave, as the chapter file of the open book (where
     * CacheFiles.isCached looks), so the reader opens it from the device.
     */
    public void saveContent(String content, NBSBookVolume volume, ChapterItem chapter) {
        if (content == null || volume == null) {
            return;
        }
        String bookName = null;
        Document doc = KJApplicationInfo.doc;
        if (doc instanceof TextDocument && ((TextDocument) doc).getBookInfo() instanceof DocumentHandle) {
            BookCollectItem item = ((DocumentHandle) ((TextDocument) doc).getBookInfo()).getCollectItem();
            if (item != null) {
                bookName = item.sourceId;
            }
        }
        if (bookName == null) {
            bookName = volume.bid;
        }
        saveContent(content, volume.index, bookName);
    }

    /** Keeps a chapter text as chapter index (from 0) of the book whose files are named bookName. */
    public void saveContent(String content, int index, String bookName) {
        String userId = KJApplicationInfo.nbsApi.getUserName();
        File file = new File(BookDataManager.getChapterPath(userId, bookName, index));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
