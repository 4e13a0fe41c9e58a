/*
 * Builds and saves a cover thumbnail for the latest reading history entry, and handles taps on
 * shelf book items by showing a local file's detail dialog or opening an online store page for
 * cloud books. refreshCover picks the latest entry and loadCover finds a cover image in the cache,
 * beside the book, or inside a UMD, KEB or EPUB file. applyCover then scales that image to the
 * default cover's size and saves it through BookDataManager. A Handler bound to the creating
 * thread's looper reacts to login messages by closing the progress dialog, showing text and
 * re-running login, while onPageShown triggers collection sync. A Listener must be set before
 * refreshCover, onPageShown or handler messages run, since they call it without a null check.
 */
package com.free.hot.os.android.ui.uicontrols.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.ReadHistory;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileStorage;
import com.free.hot.book.source.EpubBookSource;
import com.free.hot.core.filetype.book.source.KebBookSource;
import com.free.hot.core.filetype.book.source.UmdBookSource;
import com.free.hot.os.android.callback.LoadingCallback;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.domain.ThirdPartyLoginInfo;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.UserAccountApi;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.ui.activity.BitmapHelper;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.ReaderPage;
import com.free.hot.os.android.ui.uicontrols.BitmapCache;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AppSettings;

public class BookCoverPanel implements ReaderPage {
    /**
     * Default shelf cover; its bitmap's size and density set the target size of every saved cover
     * in computeCoverSize.
     */
    public static final int DEFAULT_COVER_RES = R.drawable.shelf_cover_defalt;

    private Context        context;
    Listener               listener;
    private ChoiceList     menuView;
    /**
     * Menu id passed to bind; reset to -1 whenever a menu other than book detail is selected.
     */
    private int            selectedMenu = -1;
    /**
     * Reused output holder for computeCoverSize, so applyCover creates no new size object per
     * call.
     */
    private CoverSize      coverSize    = new CoverSize();
    /**
     * Overwritten by each clicked item in onBookItemClick.
     */
    private boolean        isCloud;
    private LoadingDialog  progressDialog;

    /**
     * what 0 refreshes the view, what 1 reports a failure and rebuilds the account state, and what
     * 2 only shows a message; msg.obj must be a String for 1 and 2. Each case that closes
     * progressDialog also sets it to null, so a later message skips the dismiss.
     */
    private Handler        handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listener.refreshView();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ToastUtil2.show(context, (String) msg.obj);
                    // Replaces the shared account API with one holding a fresh NBSLoginInfo before
                    // either branch below fills it.
                    KJApplicationInfo.nbsApi = new UserAccountApi(new NBSLoginInfo());
                    // With a network, auto-login runs and, once it finishes, the book collection
                    // is requested for the logged-in user name. Offline, the saved login is
                    // restored with its token cleared, and the download directory is set for that
                    // user.
                    if (NetworkChecker.isNetworkAvailable(context)) {
                        listener.refreshView();
                        ResultCallback loadCallback = new ResultCallback() {
                            @Override
                            public void onFinished(Object userInfo) {
                                listener.refreshView();
                                String userName = KJApplicationInfo.nbsApi.getUserName();
                                BookCollectRequest.getInstance().request(context, userName, true, false);
                            }
                        };
                        KJApplicationInfo.nbsApi.autoLogin(context, (ThirdPartyLoginInfo) null, loadCallback);
                    } else {
                        NBSLoginInfo userInfo = BookDataManager.getInstance().loadLogin();
                        if (userInfo != null) {
                            userInfo.token = null;
                            KJApplicationInfo.nbsApi.setLoginInfo(userInfo);
                            String downloadDir = BookDataManager.getDownloadsDir();
                            KJApplicationInfo.nbsApi.setDownloadDir(downloadDir, userInfo.userName);
                        }
                        listener.refreshView();
                    }
                    break;
                case 2: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ToastUtil2.show(context, (String) msg.obj);
                }
                break;
                default:
                    break;
            }
        };
    };

    /**
     * Callbacks from the panel to its host: setLoading toggles a busy state and refreshView asks
     * the host to redraw after cover, login or collection state changes.
     */
    public interface Listener {
        public void setLoading(boolean isLoading);

        public void refreshView();
    }

    /**
     * Forwards loading state from a LoadingCallback to the panel's listener; panel must be
     * assigned before setLoading is called, and calls are ignored while no listener is set.
     */
    static class LoadingForwarder implements LoadingCallback {
        BookCoverPanel panel;

        @Override
        public void setLoading(boolean isLoading) {
            if (panel.listener != null) {
                panel.listener.setLoading(isLoading);
            }
        }
    }

    /**
     * The context must be an Activity, since onMenuChanged, onBookItemClick, openBookStore and
     * onPageShown cast it to one.
     */
    public BookCoverPanel(Context context) {
        this.context = context;
    }

    /**
     * Stores the menu view, selected menu id and cloud flag; the history argument is not kept.
     */
    public void bind(ReadHistory history, ChoiceList menuView, int refId, boolean isCloud) {
        this.menuView = menuView;
        this.selectedMenu = refId;
        this.isCloud = isCloud;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Any menu other than the book-detail entry clears the selected menu back to -1; the
     * book-detail entry leaves it unchanged.
     */
    public void onMenuChanged(int menu) {
        Activity activity = (Activity) context;
        if (R.string.menu_book_detail == menu) {
        } else {
            selectedMenu = -1;
        }
    }

    /**
     * A null item is ignored. Local items open a detail dialog, and cloud items open the store
     * page for the book's id only when a network and a login are both present.
     */
    public void onBookItemClick(BookItem item) {
        if (null == item) {
            return;
        }

        isCloud = item.isCloud;

        if (!isCloud) {
            showDetailDialog(item);
        }
        else {
            // Cloud items need both a network and a login; without a network the user is prompted,
            // and without a login the sign-in screen opens.
            if (!NetworkChecker.isNetworkAvailable(context)) {
                KJApplicationInfo.youNeedToOpenNet(context);
                return;
            }
            if (KJApplicationInfo.logined(context)) {
                // item.data must be a BookUrl; its numeric bookId is turned into a string and
                // passed with the fixed "cb_detail" argument to build the store URL.
                BookUrl url = (BookUrl) item.data;
                String bookStoreUrl = KJApplicationInfo.nbsApi.buildBookDetailUrl(context, Long.toString(url.bookId), "cb_detail");
                OnlineBookStoreActivity.openBookStore((Activity) context, bookStoreUrl, null, null, R.string.recent_page_book_store);
            }
        }
    }

    /**
     * Runs the same network and login checks and builds the same store URL as the cloud branch of
     * onBookItemClick, but has no null check, so item must be non-null and hold a BookUrl.
     */
    public void openBookStore(BookItem item) {
        if (!NetworkChecker.isNetworkAvailable(context)) {
            KJApplicationInfo.youNeedToOpenNet(context);
            return;
        }

        if (KJApplicationInfo.logined(context)) {
            BookUrl url = (BookUrl) item.data;
            String bookStoreUrl = KJApplicationInfo.nbsApi.buildBookDetailUrl(context, Long.toString(url.bookId), "cb_detail");

            OnlineBookStoreActivity.openBookStore((Activity) context, bookStoreUrl, null, null, R.string.recent_page_book_store);
        }
    }

    /**
     * Shows a dialog with the book's file name minus its extension as the title and its full path
     * below it; the close button dismisses the dialog.
     */
    private void showDetailDialog(BookItem item) {
        final MessageDialog dialog = new MessageDialog(context);

        final BookUrl url = (BookUrl) item.data;

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_book_detail, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvFileName = (TextView) view.findViewById(R.id.path);
        Button btnClose = (Button) view.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });

        // Only the last dot is cut, so "/books/a.b.txt" gives the title "a.b"; a name without a
        // dot is shown whole.
        String name = FileEntry.getFileName(url.fullPath);
        int pos = name.lastIndexOf('.');
        if (pos != -1) {
            name = name.substring(0, pos);
        }

        tvTitle.setText(name);
        tvFileName.setText(url.fullPath);
        dialog.setCustomView(view);
        dialog.show();
    }

    /**
     * Prefers the cloud history over the local one and makes a cover only for the latest entry;
     * refreshView is called even if no cover could be made. When both histories are null or empty,
     * nothing happens.
     */
    public void refreshCover() {
        if (KJApplicationInfo.cloudHistory != null && KJApplicationInfo.cloudHistory.getCount() > 0) {
            loadCover(KJApplicationInfo.cloudHistory.getLatest());
            listener.refreshView();
        }
        else if (KJApplicationInfo.history != null && KJApplicationInfo.history.getCount() > 0) {
            loadCover(KJApplicationInfo.history.getLatest());
            listener.refreshView();
        }
    }

    /**
     * For files, a cover is made only when none is saved yet for this book id: first from an image
     * file found by findCoverFile, then from bytes read inside UMD, KEB, EPUB or EPUB2 files. A
     * directory entry instead decodes the file at path plus subPath, whether or not a cover is
     * saved. Any Error or Exception is printed and swallowed.
     */
    private void loadCover(BookUrl url) {
        try {
            byte[] cover = null;
            boolean gray = false;
            ArchivePath path = ArchivePath.parse(url.fullPath);
            if (path == null) {
                return;
            }
            String type = null;
            String dirPath = null;
            if (path.path != null) {
                // Directories get the marker type "DIR" and a path joined from path and subPath;
                // the root "/" already ends in a slash, so "/" and "x" give "/x" rather than
                // "//x".
                if (FileStorage.isDirectory(path.path)) {
                    type = "DIR";
                    if (path.path.equalsIgnoreCase("/")) {
                        dirPath = path.path + path.subPath;
                    }
                    else {
                        dirPath = path.path + "/" + path.subPath;
                    }
                }
                else {
                    type = FileEntry.getExtension(path.path);
                }
            }
            if (type != null) {
                // An image file found by findCoverFile takes priority over an embedded cover; when
                // one is found the method returns, even if the file fails to decode.
                if (BookDataManager.getInstance().hasCover(url.bookId) == false) {
                    if (!"DIR".equalsIgnoreCase(type)) {
                        String localDir = FileEntry.getParentPath(path.path);
                        String fileName = FileEntry.getFileName(path.path);
                        String coverFile = findCoverFile(localDir, fileName, type);
                        if (coverFile != null) {
                            Bitmap bmp = BitmapCache.getInstance().loadBitmap(coverFile);
                            if (bmp != null) {
                                applyCover(url, bmp);
                            }
                            return;
                        }
                    }

                    if ("UMD".equalsIgnoreCase(type)) {
                        cover = UmdBookSource.readBytes(path.path);
                    }
                    else if ("KEB".equalsIgnoreCase(type)) {
                        cover = KebBookSource.readBytes(path.path);
                    }
                    else if ("EPUB".equalsIgnoreCase(type)) {
                        cover = EpubBookSource.readBytes(path.path);
                    }
                    else if ("EPUB2".equalsIgnoreCase(type)) {
                        gray = true;
                        cover = EpubBookSource.readBytes(path.path.substring(0, path.path.length() - 1));
                    }

                    if (cover != null) {
                        // A failed decode gives null, which makes applyCover throw a
                        // NullPointerException inside its own catch, so nothing is saved.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);

                        if (gray) {
                            Bitmap bmp = BitmapHelper.toGrayscale(bitmap);

                            // The color bitmap is recycled only when a gray copy was made;
                            // otherwise it is saved in color.
                            if (bmp != null) {
                                bitmap.recycle();
                                bitmap = bmp;
                            }
                        }
                        applyCover(url, bitmap);
                        return;
                    }

                }
                // decodeFile returns null for a directory or a non-image, and applyCover then
                // saves nothing.
                if ("DIR".equalsIgnoreCase(type) && FileStorage.exists(dirPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(dirPath);
                    applyCover(url, bitmap);
                }
            }
        }
        catch (Error e) {
            e.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks for a cover named after the book with JPG, JPEG or PNG appended, first in the cache
     * directory and then beside the book, and returns the first path that exists or null. baseName
     * drops as many trailing characters as sourceType has, so "novel.umd" with a three-letter type
     * gives "novel." and candidates such as "novel.JPG". Returns null when srcDir, srcFile or the
     * extension of srcFile is null.
     */
    public String findCoverFile(String srcDir, String srcFile, String sourceType) {
        String coverFile = null;
        String cacheDir = BookDataManager.getCacheDir();
        String fileName = FileEntry.getExtension(srcFile);
        if (srcDir == null || srcFile == null || fileName == null) {
            return null;
        }
        String baseName = srcFile.substring(0, srcFile.length() - sourceType.length());

        // search the cover in cache directory
        coverFile = FileEntry.join(cacheDir, baseName + "JPG");
        if (!FileStorage.exists(coverFile)) {
            coverFile = FileEntry.join(cacheDir, baseName + "JPEG");
            if (!FileStorage.exists(coverFile)) {
                coverFile = FileEntry.join(cacheDir, baseName + "PNG");
                if (!FileStorage.exists(coverFile)) {
                }
                else {
                    return coverFile;
                }
            }
            else {
                return coverFile;
            }
        }
        else {
            return coverFile;
        }

        // search the cover in the same directory with the book
        coverFile = FileEntry.join(srcDir, baseName + "JPG");
        if (!FileStorage.exists(coverFile)) {
            coverFile = FileEntry.join(srcDir, baseName + "JPEG");
            if (!FileStorage.exists(coverFile)) {
                coverFile = FileEntry.join(srcDir, baseName + "PNG");
                if (!FileStorage.exists(coverFile)) {
                    return null;
                }
                else {
                    return coverFile;
                }

            }
            else {
                return coverFile;
            }
        }

        // Reached only when the JPG beside the book exists.
        return coverFile;
    }

    /**
     * Scales the bitmap to the default cover size adjusted for the bitmap's density and saves it
     * under the book id. The passed bitmap and the scaled copy are both recycled in finally, so
     * callers must not use the bitmap afterwards. Failures are printed, and nothing is saved.
     */
    private void applyCover(BookUrl url, Bitmap bitmap) {
        Bitmap iconPNG = null;
        try {
            computeCoverSize(bitmap.getDensity(), coverSize);
            iconPNG = BitmapHelper.scaleBitmap(bitmap, coverSize.width, coverSize.height, true);
            if (null != iconPNG && BookDataManager.getInstance() != null) {
                // The scaled copy takes the default cover's density so it is drawn at the same
                // size as the default cover.
                iconPNG.setDensity(coverSize.density);
                BookDataManager.getInstance().saveCover(url.bookId, iconPNG);
            }
        }
        catch (Error e) {
            e.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (null != iconPNG && !iconPNG.isRecycled()) {
                iconPNG.recycle();
            }
        }
    }

    /**
     * Multiplies the default cover's pixel size by the source density divided by the default's
     * density: a 320-dpi bitmap against a 100x140 default at 160 gives a scale of 2.0, a 200x280
     * target and density 160. The int casts drop fractions.
     */
    private void computeCoverSize(int bitmapDensity, CoverSize outSize) {
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(DEFAULT_COVER_RES);
        Bitmap defaultCover = drawable.getBitmap();
        float scale = bitmapDensity / (float) defaultCover.getDensity();
        outSize.width = (int) (scale * (defaultCover.getWidth()));
        outSize.height = (int) (scale * (defaultCover.getHeight()));
        outSize.density = defaultCover.getDensity();
    }

    /**
     * Target width, height and density, filled in by computeCoverSize.
     */
    private class CoverSize {
        public int width   = 0;
        public int height  = 0;
        public int density = 0;
    }

    /**
     * Posts the check first to the decor view's queue and then to the handler, so it runs after UI
     * work already queued. For a logged-in user it refreshes if the collection changed, and
     * requests a sync when requests are pending or the settings need one; if both hold, two
     * requests are sent.
     */
    @Override
    public void onPageShown() {
        final Activity activity = (Activity) context;
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (KJApplicationInfo.logined(context)) {
                            if (BookCollectRequest.getInstance().isChanged()) {
                                // The flag is cleared before refreshing so the same change is not
                                // refreshed again the next time the page is shown.
                                BookCollectRequest.getInstance().setChanged(false);
                                listener.refreshView();
                            }
                            if (BookCollectRequest.getInstance().getPendingCount() != 0) {
                                String userName = KJApplicationInfo.nbsApi.getUserName();
                                BookCollectRequest.getInstance().request(context, userName, false, true);
                            }
                            if (AppSettings.getInstance().needsSync(context)) {
                                String userName = KJApplicationInfo.nbsApi.getUserName();
                                BookCollectRequest.getInstance().request(context, userName, false, true);
                            }
                        }
                    }
                });
            }
        });

    }
}
