/*
 * Turns book data, mostly a JSON string whose first "dt" element describes one volume, into shelf
 * entries, downloads, orders, recharges and reader or activity launches. Most open paths end in
 * the reader with the request code 102, either through openInKingReader or through openRecordBook
 * after the book is placed in BookShelfManager. Shared state spans calls: the static flags
 * readingPending and pendingCount, the totalVolumes field written by attachVolumes and read by
 * readBook, ReaderSession's flow state, and RechargeHolder. chargeBookCoins stores a channel in
 * RechargeHolder, and rechargeFromJson later fires and clears it. Network callbacks may arrive off
 * the main thread, so toasts and dialogs go through the main-looper handler.
 */
package com.free.hot.os.android.net.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.Bookmark2;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookCollectItemFactory;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserProfileManageService;
import com.free.hot.os.android.model.data.ThridPartyBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.request.ApiRequester;
import com.free.hot.os.android.net.charge.BookBuyInfo;
import com.free.hot.os.android.net.request.BookOrderSender;
import com.free.hot.os.android.net.charge.BookRemainInfo;
import com.free.hot.os.android.net.charge.ChapterDownloader;
import com.free.hot.os.android.net.request.DownloadQueue;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.RechargeHolder;
import com.free.hot.os.android.net.recharge.RechargeManager;
import com.free.hot.os.android.net.recharge.RechargeOrder;
import com.free.hot.os.android.net.recharge.sms.ChargeInfo;
import com.free.hot.os.android.net.recharge.sms.SMSChargingActivity;
import com.free.hot.os.android.net.recharge.sms.SmsRechargeManager;
import com.free.hot.os.android.reader.loader.BookLoader;
import com.free.hot.os.android.reader.loader.ContentManager;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.ui.activity.ApplyMemberActivity;
import com.free.hot.os.android.ui.activity.ChapterAcitvity;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.activity.SearchWapActivity;
import com.free.hot.os.android.ui.activity.UserInfoEditActivity;
import com.free.hot.os.android.ui.activity.UserOSActivity;
import com.free.hot.os.android.ui.activity.WebBookListActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.view.BookInfoDialog2;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.IntentFactory;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.util.VolumeCache;
import com.zh.base.thread.Logger;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍打开、下载、收藏及充值等操作的实现
 */
public class BookActionHelper{
    /**
     * Many methods cast this to Activity to start activities or launch the reader, so most entry
     * points need an Activity context.
     */
    private Context context;
    private DownloadQueue downloader;
    private BookLoader purchaser;
    private BookOpenListener listener;
    private BookOrderSender orderSender;
    private Handler handler;
    private ApiRequester requester;
    /**
     * Set to true, and pendingCount is raised, when a book is read or added before
     * BookShelfManager has loaded, or before a record exists; this class only writes them.
     */
    public static boolean readingPending = false;
    public static int pendingCount = 0;
    public static String perfectCommentId;
    
    /**
     * The Handler is bound to the main looper, so posts from download and network callbacks run on
     * the UI thread; the loader is the shared BookLoader singleton.
     */
    public BookActionHelper(Context context){
    	this.context = context;
    	handler = new Handler(context.getMainLooper());
    	downloader = new DownloadQueue(context);
        requester = new ApiRequester(context);
    	orderSender = new BookOrderSender(context);
    	purchaser = BookLoader.getInstance();
    }
    
    /**
     * An empty or malformed JSON string, or one whose "dt" array is empty, gives a null book, and
     * nothing happens.
     */
    public final void openFromJson(String json){
    	//从json字符串里获取bookinfo对象
    	NBSBookInfo bookInfo = parseBookInfo(json);
    	if(bookInfo==null){
    		return;
    	}
        openBook(bookInfo);
    }
    
    /**
     * Only books with cprs 3 use the stored record, through openBookWithRecord; every other book
     * resets the flow state to 0 and goes straight to readBook.
     */
    public final void openBook(NBSBookInfo bookInfo){
    	String passport = KJApplicationInfo.nbsApi.getUserName();
        BookRecord record = BookDataManager.getInstance().getBookRecord(
        		passport, Long.parseLong(bookInfo.id));
       
        if (bookInfo.cprs == 3) {
            openBookWithRecord(bookInfo, record);
        } else {
            ReaderSession.setFlowState(0);
          //加入书架，然后打开
            readBook(bookInfo);
        }
    }
    
    @SuppressLint("NewApi")
	public void openBookWithRecord(
    		final NBSBookInfo book, final BookRecord record){
    	// Created up front, but used only on the branch that loads through the purchaser; the
    	// direct branch leaves it unshown.
    	final LoadingDialog dialog = new LoadingDialog(context, true);
        // A nonzero readerAccess means access was granted earlier, so its value becomes the flow
        // state and the book opens without a server request.
        if (record != null && record.readerAccess != 0) {
        	ReaderSession.setFlowState(record.readerAccess);
			readBook(book);
		} else {
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					// Any non-null result counts as success; on null the dialog is dismissed and a
					// failure toast is shown.
					boolean success =(result != null);
					if (success) {
						finishOpenAfterLoad(book, dialog);
					} else {
						dialog.dismissLoading();
						Toast.makeText(context, "请求服务器失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			purchaser.openBook(book, dialog, context, callback);
		}
        
    }
	private void finishOpenAfterLoad(final NBSBookInfo book,
			final LoadingDialog dialog) {
		// attachVolumes replaces the volume list only for cprs 3 books with cached third-party
		// volumes, and it also sets totalVolumes, which readBook then reads.
		final NBSBookInfo bookInfo = attachVolumes(book);
            readBook(bookInfo);
			if (dialog != null && dialog.isShowingLoading()) {
	                dialog.dismissLoading();
	        }
	}

    @SuppressLint("NewApi")
	public void downloadThenRead(final Context context, final NBSBookInfo bookInfo, 
            BookRecord record, final long bookId, final ResultListener listener, 
            final boolean noReader, final LoadingDialog dialog){
        // The parameter context shadows the field, but openRecordBook uses the field context to
        // launch the reader.
        ResultCallback callback = new ResultCallback() {
                @Override
                public void onFinished(Object result) {
                    // Only a BookRecord result opens the book; the dialog is dismissed in every
                    // case, including a failed download.
                    if (result != null && result instanceof BookRecord) {
                        BookRecord downloadedRecord = (BookRecord) result;
                        openRecordBook(downloadedRecord, 
                            bookId, listener, noReader);
                    }
                    if (dialog != null && dialog.isShowingLoading()) {
                        dialog.dismissLoading();
                    }
                }
        }; 
        purchaser.openBookWithDownload(dialog, context, bookInfo, record, callback);
    }
    
    /**
     * 加入书架后继续翻书
     */
	public void readBook(NBSBookInfo bookInfo) {
		String passport = KJApplicationInfo.nbsApi.getUserName();	
		// Assumes vols is non-empty; an empty list throws here.
		NBSBookVolume v = bookInfo.vols.get(0);
		BookRecord record = BookDataManager.getInstance().getBookRecord(passport, Long.parseLong(bookInfo.id));
	    // A book already on the shelf opens from its record only when the requested volume is
	    // index 0; any later volume goes through the shelf setup below.
	    if(record!=null&&v.index==0){//云书架存在
	    	openCloudBook(context, Long.parseLong(bookInfo.id), null,false);
	    }else{//云书架不存在，先加入进去
	    	if(!BookShelfManager.getInstance().loaded){
	    		readingPending = true;
	    		pendingCount ++;
	    	}
	    	NBSBookInfo bookInBookShelf = BookShelfManager.getInstance().getCurrentBook();
	    	// Shelf data is reset and reloaded only when the shelf holds a different book or none,
	    	// or when attachVolumes has marked the volume names as correct. Otherwise the book
	    	// loaded earlier is kept.
	    	if(bookInBookShelf==null || !bookInBookShelf.id.equalsIgnoreCase(bookInfo.id) ||bookInfo.hasCorrecVolumName){
	    		BookShelfManager.getInstance().setBook(bookInfo);
	    		BookShelfManager.getInstance().loadBookInfo(context, bookInfo);
	    	}
	    	BookShelfManager.getInstance().setReadState(bookInfo,1);
	    	// totalVolumes is the count stored by the most recent attachVolumes call, so it is
	    	// current only if attachVolumes ran for this book first.
	    	if(bookInfo.cprs==3){
	    		BookShelfManager.getInstance().setVolumeCount(totalVolumes);
	    	}
	    	openInKingReader(passport, bookInfo, v);
	    }
	}
	
	public final void readFromJson(String json){
		DebugLog.log(json);
		final NBSBookInfo bookInfo = parseBookInfo(json);
		// Nothing is read when parsing fails or no volume is present.
		if(bookInfo==null||bookInfo.vols==null||bookInfo.vols.size()==0){
			return;
		}
		NBSBookVolume v = bookInfo.vols.get(0);
		// Books of the "cmp" volume type take the external-file path, which parses the same JSON
		// again and handles only the extensions listed in openExtBook.
		if("cmp".equalsIgnoreCase(v.bookVolumeType)){
			openExtBook(json);
		}else{
			ResultCallback callback = new ResultCallback(){
				@Override
				public void onFinished(Object result) {
					readBook(bookInfo);
				}
				@Override
				public void onFailed(NBSError error) {
					super.onFailed(error);
				}
			};
			// The shelf book is set before the fetch, so the callback's readBook finds this book
			// as the current one and skips the reload unless hasCorrecVolumName is set.
			BookShelfManager.getInstance().setBook(bookInfo);
			BookShelfManager.getInstance().fetchBookInfo(bookInfo, callback);
			BookShelfManager.getInstance().loadBookInfo(context, bookInfo);
		}
	}

	public final void openCmpBook(NBSBookInfo bookInfo) {
		if(bookInfo==null||bookInfo.vols==null||bookInfo.vols.size()==0){
        	showToast(R.string.json_error_txt);
        	return;
        }
        final NBSBookVolume v = bookInfo.vols.get(0);
        // Without an API object no passport can be read, so the method stops after only the volume
        // check.
        if(KJApplicationInfo.nbsApi==null){
        	return;
        }
        final String passport = KJApplicationInfo.nbsApi.getUserName();
		BookDataManager dm = BookDataManager.getInstance();
		final NBSBookInfo book = bookInfo;
		BookRecord record = dm.getBookRecord(passport, Long.parseLong(book.id));
		// A book missing from the shelf is added before loading, and the pending flags record that
		// the shelf did not yet hold it.
		if(record ==null){//书架找不到这本书
			readingPending = true;
			pendingCount ++;
			DebugLog.log("云书架不存在该书");
			BookCollectItemFactory.createBookMarkFromBookInfo(context, book,passport,null);//加入书架
		}
		// Checked once before loading and captured, so the load callback and the delayed opener
		// below agree on which of them opens the reader.
		final boolean cached = CacheFiles.isCached(context, passport, bookInfo.name, bookInfo.id, v.index);
		if(NetworkChecker.getSdcardDir()==null){
			showToast(R.string.no_sdcard_txt);
		}else{
			if(StringUtils.isEmpty(passport)){
				return;
			}
			final BookCollectItem item = BookCollectItemFactory.fromBookInfo(book);
			VolumeCache.getInstance().setItem(item);
			// VolumeCache must have its item set first, since load takes only the volume index.
			VolumeCache.getInstance().load(v.index, new ResultCallback() {
				@Override
				public void onFailed(NBSError e) {
					super.onFailed(e);
					handler.post(new Runnable(){
						@Override
						public void run() {
							ToastUtil2.show(context, "加载失败，请重试");
						}
					});
				}
				@Override
				public void onFinished(Object o) {
					super.onFinished(o);
					BookResult bookResult = (BookResult) o;
					//下载成功，才开始读
					if(!cached && bookResult!=null && bookResult.getStatus()==2){
						openInKingReader(passport, book,v);
					}
					handler.post(new Runnable(){

						@Override
						public void run() {
						}
						
					});
				}
			});
		}
		try {
			long vid = Long.parseLong(v.id);
			String vn = v.name;
		} catch (Exception e) {
		}
		// When the volume is already cached, the reader opens after an 800 ms delay on the main
		// thread, and the load branch above then does not open it again.
		if(cached){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					openInKingReader(passport, book, v);
				}
			}, 800);
		}
    
	}
	

    private void openInKingReader(String passport, NBSBookInfo bookInfo, NBSBookVolume v) {
    	// The reader path is the book's .kot archive under the online directory for this passport,
    	// joined with the volume index; e.g. volume index 4 of "Book" joins ".../user/Book.kot"
    	// with "4".
    	String bookPath = ArchivePath.join(BookDataManager.getOnlineDir() + "/" + passport + "/" + bookInfo.name + ".kot", Long.toString(v.index));
    	Logger.logTaggedInfo("openKingReaderApp===path", bookPath);
    	Logger.logTaggedInfo("openKingReaderApp===bookInfo.id", bookInfo.id);
		// The context cast requires an Activity, and the book id must be numeric.
		ReaderLauncher.open((Activity) context, bookPath, Long.parseLong(bookInfo.id), 102);
	}

	public final void openExtBook(String json) {
		DebugLog.log(json);
		try{
			// A JSON that fails to parse gives a null book, and the resulting exception is caught
			// here, so such input does nothing.
			final NBSBookInfo bookInfo = parseBookInfo(json);
			final String extName = bookInfo.vols.get(0).extName;
			// Only epub, kea, keb and cbz files are handled; other extensions are ignored.
			if("epub".equalsIgnoreCase(extName)||"kea".equalsIgnoreCase(extName)||
					"keb".equalsIgnoreCase(extName)||"cbz".equalsIgnoreCase(extName)){
				this.openLocalFile(bookInfo, extName);
			}
		}catch(Exception e){
			
		}
	}

	private void openLocalFile(final NBSBookInfo bookInfo, final String extName) {
		BookDataManager dm = BookDataManager.getInstance();
		String localTxtpath = BookDataManager.getDownloadsDir();
		File dir = new File(localTxtpath);
		// If the downloads directory is missing, neither the dialog nor a download starts.
		if(dir.exists()){
			// The file name uses the sanitized book name, so the lookup matches a file saved under
			// the same name.
			final String filePath = localTxtpath + "/" + sanitizeFileName(bookInfo.name) + "." + extName;
			File f = new File(filePath);
			if(f.exists()){//本地文件已存在，询问直接打开或重新下载
				// Posted to the main thread because the dialog needs the UI thread and this may
				// run from a background callback.
				this.handler.post(new Runnable() {
					
					@Override
					public void run() {
						showWholeBookDialog(context, 
								bookInfo, filePath);
					}
				});
			}else{//下载
				resolveVolumeIndex(bookInfo);//下载前先检查书籍是否下载过，返回存取章节信息
				requestWholeBookDownload(bookInfo);
			}
		}
	}
	
	public void showWholeBookDialog(Context context, final NBSBookInfo bookInfo, final String filePath){
		// The first button opens the local file, and the second discards that choice and downloads
		// the whole book again.
		DialogHelper.showHtmlDialog(
                (Activity) context,
                R.string.dialog_txt_whole_book_title,
                R.string.dialog_txt_whole_book_content,
                R.string.dialog_txt_open_directly,
                R.string.dialog_txt_re_download,
                new DialogInterface.OnClickListener() {
            		
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(arg0!=null){
							arg0.dismiss();
						}
						// Opens with book id -1 because the file is opened by path rather than as
						// a shelf book.
						ReaderLauncher.open((Activity) BookActionHelper.this.context, 
							    filePath, -1, 102);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(arg0!=null){
							arg0.dismiss();
						}
						resolveVolumeIndex(bookInfo);//下载前先检查书籍是否下载过，返回存取章节信息
						requestWholeBookDownload(bookInfo);
						
					}
				});
	}
	
	public final void downloadWholeBook(NBSBookInfo bookInfo){
		resolveVolumeIndex(bookInfo);//下载前先检查书籍是否下载过，返回存取章节信息
		requestWholeBookDownload(bookInfo);
	}

	private final String sanitizeFileName(String param) {
		// Removes every character matched by the pattern, whitespace included, then cuts the
		// result to at most 255 characters.
		String str = param.replaceAll("('|\\.|\\|/|:|\\*|\\?|\"|<|>|\\||\\s)", "");
		if(str.length()>255){
			str = str.substring(0, 255);
		}
		return str;
	}
	
	/**
	 * Changes the book in place and returns the same object, so callers may ignore the result.
	 */
	private NBSBookInfo resolveVolumeIndex(NBSBookInfo bookInfo){
		if(bookInfo==null||bookInfo.vols==null||bookInfo.vols.size()==0){
			return bookInfo;
		}
		String passport = KJApplicationInfo.nbsApi.getUserName();
	    // The name is normalized before it is used as a download file name.
	    bookInfo.name = BookCollectItemFactory.normalizeName(bookInfo.name);
		BookRecord record = BookDataManager.getInstance().getBookRecord(passport, Long.parseLong(bookInfo.id));
		if(record != null){
			// With a record, the first volume takes the saved last index, e.g. "5" gives 5, and an
			// unparsable value gives 0; an empty saved index leaves the volume index unchanged.
			if(!StringUtils.isEmpty(record.lastVolumeIndex)){
				int index = 0;
				try {
					index = Integer.parseInt(record.lastVolumeIndex);
				} catch (Exception e) {
				}
				bookInfo.vols.get(0).index = index;
			}
		}else{
			// No record means a fresh start, so reading begins at volume 0.
			bookInfo.vols.get(0).index = 0;
		}
		return bookInfo;
	}
	
	private void requestWholeBookDownload(final NBSBookInfo bookInfo) {
		if (bookInfo == null || bookInfo.vols == null || bookInfo.vols.size() == 0) {
			showToast(R.string.json_error_txt);
			return;
		}
		final NBSBookVolume v = bookInfo.vols.get(0);
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onFinished(final Object result) {
				// The callback may run off the main thread, so the volume download is posted to
				// the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Logger.logTaggedInfo("下载全本---", "cahrgeCenter--");
						// The "ok" result only adds a log line; downloadBookVolume runs whatever
						// the result is.
						boolean success = result instanceof String && "ok".equalsIgnoreCase((String) result);
						if (success) {
							Logger.logTaggedInfo("下载全本---", "cahrgeCenter");
						}
						KJApplicationInfo.nbsApi.downloadBookVolume(context, bookInfo, v);
					}
				});
			}

		};
		long vid = 0;
		String vn = null;
		try {
			// If v.id is not numeric, vid stays 0 and vn stays null because the name is read after
			// the parse; e.g. id "12a" sends "0" and a null name.
			vid = Long.parseLong(v.id);
			vn = v.name;
		} catch (Exception e) {
		}
		// Flag -1 marks this buy info as a whole-book download in this class; autoDownloadNext
		// passes the flag from its result instead.
		BookBuyInfo item = new BookBuyInfo(-1, bookInfo.id,
				bookInfo.name, String.valueOf(vid), vn);
		item.setVolumeCount(bookInfo.volumeCount);
		downloader.setBuyInfo(item);
		downloader.setBookInfo(bookInfo);
		downloader.start(callback);
	}
	
    public final void collectBook(String json) {
    	DebugLog.log(json);
    	final NBSBookInfo bookInfo = parseBookInfo(json);
    	if(bookInfo==null||bookInfo.vols==null||bookInfo.vols.size()==0){
        	showToast(R.string.json_error_txt);
        	return;
        }
    	if(ListUtil.isEmpty(KJApplicationInfo.nbsApi)){
    		return;
    	}
    	String passport = KJApplicationInfo.nbsApi.getUserName();
    	if(StringUtils.isEmpty(bookInfo.id)||BookDataManager.getInstance()==null){
    		return;
    	}
        //已经加入书架，不用收录，弹出提示，可在书架中阅读
    	if(BookDataManager.getInstance().getBookRecord(passport, Long.parseLong(bookInfo.id))!=null){
    		this.showToastText("已收藏，可在书架中阅读");
        }else if(NetworkChecker.getSdcardDir()!=null){//提交服务器，服务器成功再加入书架
        	final BookCollectItem item  = BookCollectItemFactory.fromBookInfo(bookInfo);
        	if(StringUtils.isEmpty(passport)){
        		return;
        	}
    		// The bookmark URL points at volume "0" of the book's .kot archive, the same layout
    		// openInKingReader uses.
    		String path = BookDataManager.getOnlineDir() + "/" + passport + "/" + bookInfo.name + ".kot";
    		path = ArchivePath.join(path, "0");
    		BookUrl url = new BookUrl(path);
    		url.position = new Bookmark2();
    		url.init();

    		final LoadingDialog dialog = new LoadingDialog(context, true);
    		dialog.setLoadingText("收藏中...");
    		dialog.showLoading();
    		ResultCallback callback = new ResultCallback() {
    			@Override
    			public void onFinished(Object result) {
    				// Only the string "1" counts as success; the dialog is dismissed on every
    				// result.
    				if("1".equals(result)){
    					BookCollectRequest.getInstance().setChanged(true);
                		showToastText("收藏成功，可在书架中阅读");
                		NBSBookInfo b = bookInfo;
                		// Source type 3 books get their cached third-party volumes attached and
                		// are marked as collected instead of reloading shelf info.
                		if (item.sourceType != 3) {
                			BookShelfManager.getInstance().loadBookInfo(context, bookInfo);
                		}else{
                			b = attachVolumes(bookInfo);
                			b.fromCollectBook = true;
                		}
                		b.isInBookShelf = true;
                		BookShelfManager.getInstance().setBook(b);
                	}
    				dialog.dismissLoading();
    			}
    		};
    		// Resets the flow state before collecting, so cprs 3 books are opened locally under
    		// state 0.
    		ReaderSession.setFlowState(0);
            if(bookInfo.cprs==3){
            	purchaser.openLocalBook(bookInfo);
            }
    		BookCollectRequest.collect("cll", url, item, context, true, callback,
    				bookInfo.cv, bookInfo.coid, bookInfo.rwy);
        }
	}
	
    public void openCloudBook(final Context context, final long bookId, 
            final ResultListener listener, final boolean noReader) {
    	DebugLog.log("云书架打开 bid="+bookId+" 的图书");
        String passport = KJApplicationInfo.nbsApi.getUserName();
        BookDataManager dm = BookDataManager.getInstance();
        final BookRecord record = dm.getBookRecord(passport, bookId);
        LoadingDialog dialog = new LoadingDialog(context, true);
        // With no record the method returns without a message, and the dialog is never shown.
        if (record != null) {
        	DebugLog.log("找到该书的记录");
            // The record's readerAccess becomes the flow state before branching; the search-page
            // branch resets it to 0.
            ReaderSession.setFlowState(record.readerAccess);
            // Type "2" books with no downloads go to the web search page unless a download task
            // for this id is running; type "2" with downloads falls to the final else and opens
            // from the record.
            if ("2".equals(record.onlineBookType) && record.downCount == 0) {
            	if(CacheDownloader.hasTask(String.valueOf(bookId))){
            		Toast.makeText(context, R.string.book_in_download, Toast.LENGTH_LONG).show();
            	}else{
                	ReaderSession.setFlowState(0);
                  	openSearchWap(context, record);
            	}
            } else if ("3".equals(record.onlineBookType)) {
                // Type "3" books open only with a network or a cached copy of the last volume, a
                // null index counting as volume 0.
                if(NetworkChecker.isNetworkAvailable(context) || CacheFiles.isCached(context, passport, 
        		        record.bookName, String.valueOf(record.netBookId), Integer.parseInt(record.lastVolumeIndex==null ? "0" : record.lastVolumeIndex))){
                    NBSBookInfo bookInfo = record.toBookInfo();
                    if (record.readerAccess != 0) {//以前授权过
			        	ReaderSession.setFlowState(record.readerAccess);
			        	// Flow state 2 needs a ContentManager login first, and the book opens when
			        	// the login callback finishes.
			        	if (ReaderSession.getFlowState()==2) {
			        		ContentManager.getInstance().login(this.context, null,new ResultCallback(){
			        			@Override
			        			public void onFinished(Object o) {
			        				openRecordBook(record, bookId, listener, noReader);
			        			}
			        		});
						}else {
							openRecordBook(record, bookId, listener, noReader);
						}
						
			        } else {
			            // Without earlier access the book is downloaded first, and
			            // downloadThenRead opens the resulting record.
			            downloadThenRead(context, bookInfo, 
			                    record, bookId, listener, noReader, dialog);
			        }
                    return;
                }
                KJApplicationInfo.youNeedToOpenNet(context);
            }else {
            	 openRecordBook(record, bookId, listener, noReader);
            }
        }
    }
    
    public void openRecordBook(BookRecord record,long bookId, 
            final ResultListener listener, final boolean noReader) { 
        String passport = KJApplicationInfo.nbsApi.getUserName();
        // Offline, the last volume must be cached; a null index is set to "0" on the record itself
        // before that check.
        if(!NetworkChecker.isNetworkAvailable(context)){
        	if(record.lastVolumeIndex==null){
        			record.lastVolumeIndex = "0";
        	}
	        if(!CacheFiles.isCached(context, passport, record.bookName, 
        			String.valueOf(record.netBookId), Integer.parseInt(record.lastVolumeIndex))){
            	KJApplicationInfo.youNeedToOpenNet(context);
            	return;
	        }
        }
        String path = BookDataManager.getOnlineDir() + "/" + passport + "/"
            + record.bookName + ".kot";
        // attachVolumes matters only for cprs 3 books; the book is marked as on the shelf before
        // it is handed to BookShelfManager.
        NBSBookInfo bookInfo = attachVolumes(record.toBookInfo());
        if (bookInfo != null) {
		    bookInfo.isInBookShelf = true;
		}
		// The static shelf path holds the archive path plus the last volume index, and the reader
		// launch below uses it.
		BookShelfManager.bookPath = ArchivePath.join(path, record.lastVolumeIndex);
		BookShelfManager.getInstance().setBook(bookInfo);
		BookShelfManager.getInstance().loadBookInfo(context, bookInfo);
		// With noReader the shelf is prepared without opening the reader; an empty passport
		// returns before the listener is notified.
		if(!noReader){
			if (StringUtils.isEmpty(passport)) {
				return;
			}
			ReaderLauncher.open((Activity) context,
					BookShelfManager.bookPath, bookId, 102);
		}
		// Notified with null after the shelf is set up, whether or not the reader was opened.
		if (listener != null) {
			listener.onFinished(null);
		}
    }
    
    public static void openSearchWap(final Context context, final BookRecord record) {
        Intent intent = null;
        NBSBookInfo nbsBookInfo = record.toBookInfo();
        intent = new Intent(context,
                SearchWapActivity.class);
        // The book name is appended without URL encoding, and the book id follows as "bid".
        String ip_wap_url = "http://m.baidu.com/s?word=" + nbsBookInfo.name; 
        intent.putExtra("IP_WAP_URL", ip_wap_url
                + "&bid="
                + nbsBookInfo.id);
        // record.vct must be numeric or parsing throws before the activity starts.
        nbsBookInfo.volumeCount = Integer.parseInt(record.vct);
        // The book info is stored statically before the activity starts, so it is there when the
        // activity reads it.
        SearchWapActivity.setBookInfo(nbsBookInfo);
        context.startActivity(intent);
        AppSettings.getInstance().searchWapOpened = true;
    }
    
    public final void sendBookRequest(int nbsId, int crid, String str){
    	requester.request(nbsId, crid, str, true);
    }
    
    public final void openBookStore(){
    	/**
		 *  如果没有登录，先登录，否则进入书城
		 */
		openStoreOrLogin(context);
    }
 
    private final void processRecharge(Context context, final RechargeOrder rOrder){
    	if(rOrder==null){
    		ToastUtil2.show(context, "json错误");
    	}
		// Only orders with a positive category and an order number are dispatched; a null order
		// shows the JSON toast and nothing more.
		if (rOrder != null && rOrder.productCategoryId > 0 && !StringUtils.isEmpty(rOrder.orderNo)) {
			ResultCallback registerCb = new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					// The store opens after success only when payType, attachData and carrier are
					// all present.
					if (rOrder.payType != null && rOrder.attachData != null &&
							rOrder.carrier != null) {
                        OnlineBookStoreActivity.open(BookActionHelper.this.context);
                    }
				}
			};

			RechargeManager manager = new RechargeManager(context);
			handleMobileRecharge(manager, rOrder, registerCb);
		}
     
    }
    
    private final void handleMobileRecharge(final RechargeManager manager,final RechargeOrder order, 
    		final ResultCallback successCallback) {
        // Types 5, 6 and 7 all go through the order and the pay center. Type 3 holds the callback,
        // because the pay result arrives later. Type 14 runs on the main thread. Unknown types are ignored.
        switch (order.productCategoryId) {
        case 2:
            // Type 2 is processed at once on the calling thread and receives the success callback.
            manager.process(order, successCallback);
            break;
        case 3:
            manager.pay(order);
            RechargeHolder.setOrderAndChannel(order, successCallback);
            break;
        case 5:
            manager.submitOrder(order);
            break;
        case 6:
            manager.submitOrder(order);
            break;
        case 7:
        	manager.submitOrder(order);
            break;
        case 14:
            handler.post(new Runnable() {
                @Override
                public void run() {
                    manager.process(order, successCallback);
                }
            });
            break;
        default:
            break;
        }
    }
    
    public static final void openStoreOrLogin(final Context context) {
        if (!KJApplicationInfo.nbsApi.isLogin()) {
            openUserInfoEdit(context);
        } else {
            // Clears any pending recharge channel so a later rechargeFromJson does not fire a
            // stale one.
            RechargeHolder.clear();
            // Despite the variable name, this holds the pay-way URL built by the API, passed with
            // a null cookie and request code 10000.
            String passport = KJApplicationInfo.nbsApi.buildPayWayUrl(context);
            String cookie = null;
            OnlineBookStoreActivity.openBookStore((Activity) context, passport, cookie, null, 10000);
        }
    }
    
    public final void rechargeFromJson(String json) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            if (!StringUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                // Missing keys take defaults: f is true only when "f" equals 1, and pscid or tpcid
                // of 0 or less become null; e.g. {"pcid":3} submits "3" with both null.
                boolean f = object.has("f") && object.getInt("f") == 1;
                int pcid = object.has("pcid") ? object.getInt("pcid") : 0;
                String tid = object.has("tid") ? object.getString("tid") : null;
                int tpcid = object.has("tpcid") ? object.getInt("tpcid") : 0;
                int pscid = object.has("pscid") ? object.getInt("pscid") : 0;
                String pscidStr = pscid > 0 ? Integer.toString(pscid) : null;
                String tpcidStr = tpcid > 0 ? Integer.toString(tpcid) : null;
                KJApplicationInfo.nbsApi.submitPayChannel(context, f, Integer.toString(pcid), tid,
                        pscidStr, tpcidStr, null, null);
            }
        } catch (Exception e) {
        }
        // Runs even if parsing failed: a channel stored earlier, e.g. by chargeBookCoins, is
        // notified with the stored order and then cleared.
        ResultListener rechargeListener = RechargeHolder.getChannel();
        RechargeOrder order = RechargeHolder.getOrder();
        if (rechargeListener != null) {
            rechargeListener.onFinished(order);
        }
        RechargeHolder.clear();
    }
    
    /**
     * Requires an Activity context; the result comes back with request code 21147.
     */
    public static final void openUserInfoEdit(Context context) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        if (intent != null) {
             ((Activity) context).startActivityForResult(intent,
                  21147);
        }
    }
    
    public final void handleRecharge(RechargeOrder rOrder) {
        processRecharge(context, rOrder);
    }
    
	public void notifyListenerClose(){
    	if(listener!=null){
    		listener.onClose();
    	}
    }
    
    public void handleRechargeResult(RechargeOrder rOrder){
    	// Category 3 orders do not reach the listener; every other non-null order reports result
    	// 1.
    	if(rOrder!=null&&rOrder.productCategoryId==3){
    		new Handler();
    	}else{
    		if(rOrder!=null){
    			if(listener!=null){
    				listener.onResult(1);
    			}
    		}
    	}
    	
    }

    public final void pickVolume(){
    	DialogHelper.showRechargeDialog(context,
                  new DialogHelper.AmountListener() {
                    @Override
                      public void onAmountChosen(long amount) {
                      // Amounts below 1 are ignored; a valid amount is formatted as a price string
                      // before the listener gets it.
                      if (amount < 1) {
                          return;
                        } else {
                            if(listener!=null){
                            	String priceStr = StringUtils.formatPrice(amount);
                            	/**
                            	 * 选定了价格，通知召唤方进行下一步处理
                            	 */
                            	listener.onPriceSelected(priceStr);
                            }
                        }
                     }
        });
    }

    public final void openProfileEdit() {
        openUserInfoEdit(context);
    }
    
    public final void openUserCenter(){
        // Uses the account login check, not isLogin as openStoreOrLogin does; tab 2 of the user
        // center is opened.
        if (!KJApplicationInfo.nbsApi.isAccountLogin()) {
            openProfileEdit();
        } else {
            Intent intent = UserOSActivity.getUserCenterIntent(context, 2);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
    
    public final void showMessage(String str){
    	showToastText(str);
    }
    /**
     * 向服务器请求数据并提示结果
     */
    public final void loadServerData(){
    	ResultCallback callback = new ResultCallback(){

			@Override
			public void onFinished(Object result) {
				// A non-null result is taken as the message string to show; null or failure shows
				// the generic error toast.
				if(result!=null){
					String msg = (String)result;
					showToastText(msg);
					if(listener!=null){
						listener.onDataLoaded();
					}
				}else{
					showToast(R.string.js_all_error);
				}
			}
			
			@Override
			public void onFailed(NBSError error) {
				showToast(R.string.js_all_error);
			}
    	};
        LoadingDialog dialog = new LoadingDialog(context, true);
		KJApplicationInfo.nbsApi.submitUserSign(context, callback, dialog);
    }
    
    public final void openDefaultPage(){
    	Intent intent = IntentFactory.createDefaultIntent();
    	context.startActivity(intent);
    }
    
    /**
     * 设置回调监听
     */
    public final void setListener(BookOpenListener listener){
    	this.listener = listener;
    }
    
    /**
     * Posting to the main-looper handler lets toasts be shown from background callbacks.
     */
    private void showToast(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil2.show(context, resId);
            }
        });
    }
    
    private void showToastText(final String str) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            	ToastUtil2.show(context, str);
            }
        });
    }
    
    /**
     * Only the first "dt" element is read; an empty JSON string, an empty "dt" array or any JSON
     * error gives null.
     */
    private NBSBookInfo parseBookInfo(final String json){
    	NBSBookInfo bookInfo = null;
    	try {
			if(!StringUtils.isEmpty(json)){
				bookInfo =  new NBSBookInfo();
				JSONObject j = new JSONObject(json);
			        JSONArray ja = j.getJSONArray("dt");
			        if(ja.length()<1){
			        	return null;
			        }
			        JSONObject o = ja.getJSONObject(0);
			        if(o.has("bn")){
			        	bookInfo.name = o.getString("bn");
			        	// Path-unsafe characters in the name are replaced so it can be used in
			        	// file paths.
			        	bookInfo.name = replaceIllegalChars(bookInfo.name);
			        }
			        if(o.has("bid")){
			        	bookInfo.id = o.getString("bid");
                    }
                    //支持整本下载的标记
                    if(o.has("iswr")){
                        if(o.getInt("iswr")==1){
                        	bookInfo.supportEntireDownload = true;
                        }
                    }
                    //整本下载的卷id
                    if(o.has("wrvd")){
                        bookInfo.wrvd = Integer.toString(o.getInt("wrvd"));
                    }
                    //全书的章节总数
                    if(o.has("vct")){
                    	bookInfo.volumeCount = o.getInt("vct");
                    }
                    if(o.has("vlut")){
                    	bookInfo.itemTimestamp = o.getString("vlut");
                    }
                    if(o.has("fm")){
                        bookInfo.coverUrl = o.getString("fm");
                    }
                    if(o.has("uat")){
                    	bookInfo.UnitAmountType = o.getString("uat");
                    }
                    if(o.has("cv")){
                    	bookInfo.cv = o.getString("cv");
                    }
                    if(o.has("coid")){
                    	bookInfo.coid = o.getString("coid");
                    }
                    if(o.has("rwy")){
                    	bookInfo.rwy = o.getString("rwy");
                    }
                    if(o.has("woid")){
                    	bookInfo.woid = o.getString("woid");
                    }
                    if(o.has("heid")){
                    	bookInfo.heid = o.getString("heid");
                    }
                    if(o.has("cheid")){
                    	bookInfo.cheid = o.getString("cheid");
                    }
                    if(o.has("cwoid")){
                    	bookInfo.cwoid = o.getString("cwoid");
                    }
                    if(o.has("cwochid")){
                    	bookInfo.cwochid = o.getString("cwochid");
                    }
                    if(o.has("cprs")){
                    	bookInfo.cprs = o.getInt("cprs");
                    }
			        NBSBookVolumeSet vols = new NBSBookVolumeSet();
			        NBSBookVolume volume = new NBSBookVolume();
			        if(o.has("bvt")){
					volume.bookVolumeType = o.getString("bvt");
				}
				if(o.has("vn")){
					volume.name = o.getString("vn");
                }
                if(o.has("ext")){
                	volume.extName = o.getString("ext");
                }
                if(o.has("vid")){
                	volume.id = o.getString("vid");
                }
                
                if(o.has("oid")){
                    // The server's 1-based order id becomes a 0-based index, e.g. oid 3 gives 2.
                    volume.index = o.getInt("oid")-1;
                }
                if(o.has("isc")){
                	// isc is shifted by one, e.g. isc 0 gives purchaseType 1.
                	volume.purchaseType = o.getInt("isc")+1;
                }
                // The parsed book always carries exactly one volume built from the same object.
                vols.add(volume);
			     bookInfo.vols = vols;
			}
		} catch (Exception e) {
			bookInfo = null;
		}
		return bookInfo;
    }
	/**
	 * Each character of the first array is replaced by the one at the same position in the second,
	 * so both arrays must keep the same length and order; e.g. "a/b" becomes "a／b".
	 */
	private String replaceIllegalChars(String str) {
		final char[] illegalChar = new char[] { '\\', '/', ':', '*', '?', '"',
				'<', '>', '|' };
		final char[] sequence = new char[] { '＼', '／', '：', '＊', '？', '〃', '〈',
				'〉', '｜' };
		for (int i = 0; i < illegalChar.length; i++) {
			if (containsChar(illegalChar[i], str)) {
				str = str.replace(illegalChar[i], sequence[i]);
			}
		}
		return str;
	}

	private boolean containsChar(char c, String str) {
		String s = "" + c;
		return str.indexOf(s) > -1;
	}
	
	public void downloadEntireBook(BookCollectItem item,final int index) {
        if (item == null) {
            return;
        }
        final NBSBookInfo bookInfo = BookCollectItemFactory.toBookInfo(item);
        // Only books that support whole-book download continue; the volume list is cleared so the
        // fetched volume becomes the only one.
        if(bookInfo==null||!bookInfo.supportEntireDownload){
        	return;
        }
        bookInfo.vols.clear();
        bookInfo.name = BookCollectItemFactory.normalizeName(bookInfo.name);
        final ResultCallback callback = new ResultCallback(){
			@Override
			public void onFinished(Object result) {
				if(result!=null&& result instanceof NBSBookVolumeSet){
					final NBSBookVolumeSet set = (NBSBookVolumeSet)result;
					if(set.size()>0){
						// The fetched volume gets the caller's index and the book's name before
						// the download request, which reads vols.get(0).
						set.get(0).index = index;
						set.get(0).name = bookInfo.name;
						bookInfo.vols.add(set.get(0));
						requestWholeBookDownload(bookInfo);
					}else{
						showToast(R.string.js_all_error);
					}
					// The volume set is saved on a separate thread, even when empty, as long as
					// the book id and passport are not null.
					final String passport = KJApplicationInfo.nbsApi.getUserName();
					if(bookInfo.id!=null&& passport!=null){
						Thread thread = new Thread(){
							@Override
							public void run(){
								BookDataManager.getInstance().saveVolumes(bookInfo.id, passport, set, false );
							}
						};
						thread.start();
					}
					
				}else{
					showToast(R.string.js_all_error);
				}
			}
			
			@Override
			public void onFailed(final NBSError error){
				// Errors are shown through the main-thread handler.
				handler.post(new Runnable(){
					@Override
					public void run() {
						showErr(context, error);
					}
				});
			}
		};
		LoadingDialog dialog = new LoadingDialog(context, true);
		KJApplicationInfo.nbsApi.fetchBookVolumeRecord(context, bookInfo.wrvd, callback, dialog);
	}
	
	public void showHtmlDialog(final String key, final String html){
        Spanned content = Html.fromHtml(html);
        DialogHelper.showSpannedDialog((Activity) context, 0,
                content,
                 new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both buttons report through the listener, 1 for the first and 0 for the second, so
			// setListener must be called before a button is pressed.
			listener.onDialogResult(key,1);
		}
	    },
        new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
        		listener.onDialogResult(key,0);
            }
	    });
	}

	public void onPageEmpty(String param) {
		
	}

	public void placeOrder(String json) {
		final NBSBookInfo bookInfo = parseBookInfo(json);
		if(bookInfo==null||bookInfo.vols==null||bookInfo.vols.size()==0){
			showToast(R.string.json_error_txt);
			return;
		}
		// Numeric fields are left unquoted, so bid is inserted as raw text. bn is URL-encoded
		// with the platform default charset and quoted.
		String order = "{\"oid\":%s,\"bid\":%s,\"bn\":\"%s\",\"count\":\"0\",\"isFree\":2,\"svid\":%s"
				+ ",\"cv\":\"%s\",\"coid\":\"%s\",\"rwy\":\"%s\"}";
		// oid and svid are both sent as 0; e.g. id "123" and name "A B" give "bid":123,"bn":"A+B".
		order = String.format(
				order,
				0,
				bookInfo.id,
				URLEncoder.encode(bookInfo.name),
				0,
				bookInfo.cv, bookInfo.coid, bookInfo.rwy);
		if(orderSender!=null){
			this.orderSender.sendOrder(order, bookInfo);
		}
	}

	public void sendOrder(NBSBookInfo orderInfo, 
			int price, int discount, boolean fromUI, ResultCallback callback) {
		if(orderSender!=null){
			// Price and book name are stored on the sender before submitOrder runs.
			sendOrderParts(price, discount, orderInfo.name, orderInfo.id);
			this.orderSender.submitOrder(discount, price, orderInfo, fromUI, callback);
		}
	}

	public void sendOrderParts(int price, int discount, String bookName,
			String bookId) {
		// Only price and name reach the sender here; discount goes in through submitOrder.
		orderSender.setPrice(price);
		orderSender.setBookName(bookName);
	}

	public final void updateUserProfile() {
		// Runs the update only when a profile is loaded.
		if(UserProfileManageService.currentUserProfile()!=null){
			UserProfileManageService.updateProfile(context, true);
		}
	}

	public final void openPayment(String payway, String userData, String countryCode, String gameRegion) {
		// A new sender is made on each call and given this helper so it can call back into it.
		OrderSender orderSender = new OrderSender(context);
		orderSender.setHelper(this);
		orderSender.setParams(userData, countryCode, gameRegion);
		orderSender.send(payway);
	}

	public final void chargeBookCoins(final int price, final int payType, final String payway, 
			final String userData, final String countryCode) {
		final ResultCallback successCallback = new ResultCallback(){
			@Override
			public void onFinished(Object result) {
				if(!StringUtils.isEmpty(payway)&&!StringUtils.isEmpty(userData)&&
						!StringUtils.isEmpty(countryCode)){
					OnlineBookStoreActivity.open(context);
				}
			}
		};
		final LoadingDialog dialog = new LoadingDialog(context, true);
		// The dialog shows while the charge point is fetched and is dismissed first in the
		// callback.
		dialog.showLoading();
		ResultCallback callback = new ResultCallback(){
			@Override
			public void onFinished(Object result) {
				try{
					if(dialog!=null){
						dialog.dismissLoading();
					}
					if(result!=null&&result instanceof Integer){//表示已经上传服务器请求计费点了
						int respose = ((Integer)result).intValue();
						// 200 opens the store through successCallback when payway, userData and
						// countryCode are all non-empty; 500 and a ChargeInfo result both store
						// the callback in RechargeHolder and open the SMS screen.
						if(respose ==200){
							if(successCallback!=null){
								successCallback.onFinished(null);
							}
						}else if(respose ==500){
							RechargeHolder.clear();
							// With a null order stored, a later rechargeFromJson passes null to
							// this callback.
							RechargeHolder.setOrderAndChannel(null, successCallback);
							SMSChargingActivity.start2(context, payType, price, "书币充值", "");
						}else if(respose ==1001){
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil2.show(context, "不支持短信支付");
								}
							});
						}
					}else if(result!=null&&result instanceof ChargeInfo){//返回了计费点，弹出短信支付界面
						RechargeHolder.clear();
						RechargeHolder.setOrderAndChannel(null, successCallback);
						SMSChargingActivity.start2(context, payType, price, "书币充值", "");
					}
				}catch(Exception e){
					
				}
			}
			
		};
		
		SmsRechargeManager manager = new SmsRechargeManager(context);
		//获取计费点
		manager.recharge(price, payType, callback, dialog);
	}
	
	public void autoDownloadNext(int current, BookResult res, BookCollectItem item) {
		Context context = this.context;
		// Nothing is fetched without a network and a logged-in user.
		if(!NetworkChecker.isNetworkAvailable(context) || !KJApplicationInfo.logined(context)){
			return;
		}
		//还有未下载的章节
		if(current<item.getCount()-1){
			item.setCurrent(current);
			final String bookId = item.bookId;
			final String chapterId = item.chapterId;
			final String token = res.token;
			final String cv = res.cv;
			final int flag = res.flag;
			final int total = item.getCount() ;
			final ChapterDownloader downloader = new ChapterDownloader(context);
			ResultCallback callback = new ResultCallback(){
				@Override
				public void onFinished(Object result) {
					BookRemainInfo info = (BookRemainInfo) result;
					// Downloads start only when more than one chapter remains and the balance is
					// positive; the remaining count sets how many chapters to fetch.
					if(info.remainCount>1&&info.remainAmount>0){
						BookBuyInfo buyInfo = new BookBuyInfo(flag,
                                bookId, chapterId, token, cv);
						buyInfo.setVolumeCount(total);
						downloader.setBuyInfo(buyInfo);
						downloader.setCount((int)info.remainCount);
						downloader.start((ResultListener) null);
					}
					
				}
			};
			downloader.queryRemain(bookId, callback, null);
		}
	}
	
    public final void completeProfile(){
    	
    }
    
    /**
     * 关闭当前Activity
     */
    public final void finishActivity(){
    	try {
			((Activity)context).finish();
		} catch (Exception e) {
		}
    }
    
    public final void refreshPage(){
    	
    }
    
    public final void openMarketComment(String bid){
    	// The book id is kept both statically and in preferences before the store opens, so it is
    	// there when the result with request code 8601 returns.
    	perfectCommentId = bid;
    	BookDataManager.setPref(context, "user_data", "perfect_comment_id", bid);
    	try {
    		Uri uri = Uri.parse("market://details?id=com.free.hot");
             Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             intent.setData(uri);
             ((Activity)context).startActivityForResult(intent, 8601);
		} catch (Exception e) {
		}catch (Error e) {
		}
    }
    
    /**
     * 打开选章页面
     */
    public final void openChapterList(String bid){
    	// Requires an Activity context; the chapter list returns with request code 111.
    	Activity act = (Activity)this.context;
    	Intent i = new Intent(act, ChapterAcitvity.class);
    	int reqcode = 111;
    	act.startActivityForResult(i, reqcode);
    }
    
    public final void showBookInfoDialog(String json){
    	NBSBookInfo bookInfo = parseBookInfo(json);
    	// A book without a name is not shown.
    	if(bookInfo==null||StringUtils.isEmpty(bookInfo.name)){
    		return;
    	}
    	BookInfoDialog2 dialog = new BookInfoDialog2(context);
    	dialog.setBookInfo(bookInfo);
    	dialog.show();
    }
    
    /**
     * Written only by attachVolumes whenever third-party volumes are found, even with an empty
     * list, and read by readBook for cprs 3 books.
     */
    private int totalVolumes;
    public NBSBookInfo attachVolumes(NBSBookInfo bookInfo){
		if(bookInfo!=null&&bookInfo.cprs==3){
			ThridPartyBookVolumeSet s ;
			// Flow state 1 looks volumes up by woid, any other state by heid, so the flow state
			// must be set before calling.
			if(ReaderSession.getFlowState()==1){
				s = ReaderSession.getThirdPartyVolumes(bookInfo.woid);
			}else{
				s = ReaderSession.getThirdPartyVolumesByBid(bookInfo.heid);
			}
			if(s!=null){
				NBSBookVolumeSet set = s.getBookVolumList();
				totalVolumes = s.getNum();
				// Only a non-empty list replaces the book's volumes and sets hasCorrecVolumName,
				// which later makes readBook reload the shelf book.
				if(set!=null&&set.size()>0){
					bookInfo.hasCorrecVolumName = true;
					bookInfo.vols =set;
					bookInfo.volumeCount = totalVolumes;
				}
			}
		}
		return bookInfo;
	}

    public void openMemberApply(){
    	Intent intent = new Intent(context, ApplyMemberActivity.class);
    	context.startActivity(intent);
    }

	public void openWebBookList(String poolUrl, String title) {
		// A null URL is passed on as is without query parameters; otherwise the user id and fixed
		// parameters are appended.
		if(poolUrl!=null){
			poolUrl += "?utype=1&appid=4&uid=" + KJApplicationInfo.nbsApi.getUserId();
		}
		// The title is set statically before the activity opens so it can read it.
		WebBookListActivity.pageTitle = title;
		WebBookListActivity.open((Activity)context, poolUrl, null, null, R.string.recent_page_book_store);
	}
	public void openBookStoreWeb() {
		String url = KJApplicationInfo.nbsApi.buildPageUrl(context);
		WebBookListActivity.open((Activity)context, url, null, null, R.string.recent_page_book_store);
	}
	public void finishWebBookList(boolean isSuccess) {
		// Only a WebBookListActivity is finished, with result 2004 on success and 2005 otherwise;
		// other contexts are left alone.
		if (this.context instanceof WebBookListActivity) {
			WebBookListActivity act = (WebBookListActivity) this.context;
			if (isSuccess) {
				act.setResult(2004);
			} else {
				act.setResult(2005);
			}
			act.finish();
		}
		
	}
}
