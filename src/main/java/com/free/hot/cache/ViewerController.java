/*
 * Drives a document reader on top of ViewerBase. It opens a book, either a local file or an online
 * book with the KOT extension, into a Document whose concrete type depends on the file extension,
 * then forwards touch, key, timer and draw calls to that document. Reading position flows between
 * the Document, the ReaderStore history, the shelf lookups in getTxtPos and the NaviStack. A
 * loading flag and a close-request flag, each behind its own lock, let a close requested during a
 * load be carried out once the load ends. The expected order is loadSetting, then init, and
 * finally exit, which releases resources and then clears the navigation stack.
 */
package com.free.hot.cache;

import android.app.Dialog;
import android.text.TextUtils;

import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileFormats;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.cache.settings.InfoAreaSettings;
import com.free.hot.core.cache.settings.KeyboardSetting;
import com.free.hot.core.cache.settings.ReaderStore;
import com.free.hot.core.cache.settings.TextFormat;
import com.free.hot.reader.cache.tool.BmpPanTool;
import com.free.hot.reader.cache.tool.TextPanTool;
import com.free.hot.reader.cache.tool.Tool;
import com.free.hot.reader.cache.tool.ToolManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.tool.AndroidKJViewerDragTool;
import com.free.hot.os.android.model.tool.AndroidKJViewerTxtSelTool;
import com.free.hot.os.android.reader.loader.DownloadTaskManager;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.vicereading.VoiceCache;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfDao;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.base.readermodule.mark.BookmarkStore;
import com.zh.base.thread.Logger;

import java.util.List;
import java.util.TimerTask;

public class ViewerController extends ViewerBase {
	
	public ViewerController(){}
	protected ViewerController(ReaderStore dao_){settingDao=dao_;}

	/**
	 * Plain flag held for callers; nothing in this class reads it.
	 */
	private boolean backFlag=false;

	public boolean isBackFlag() {
		return backFlag;
	}
	public void setBackFlag(boolean backFlag) {
		this.backFlag = backFlag;
	}
	/**
	 * Stops any speech in progress; the argument is not consulted.
	 */
	public void stopSpeaking(boolean bfinished) {
		if(mReadingHelper!=null){
			mReadingHelper.stop();
		}
	}

	/**
	 * Guards inDataLoading so that the loading state can be read from another thread.
	 */
	protected Object dataStatusLock=new Object();
	protected boolean inDataLoading=false;
	protected boolean isInDataLoading(){
		boolean bLoading = false;
		synchronized (dataStatusLock) {
			bLoading = inDataLoading;
		}
		return bLoading;
	}
	/**
	 * When a load is finishing (true to false) and a close has been requested, the resources are
	 * released here instead, the flag is left at true and false is returned. Trace:
	 * openFileStartOrEnd sets true, a close request arrives, and the finally block's false call
	 * triggers releaseResource(true).
	 */
	protected boolean setDataLoadingState(boolean loading){
		boolean bSuc = true;
		if (inDataLoading&& !loading &&isRequireClose()) {
			DebugLog.debug("RESOURCE", "@@@@@@@@@@@ release all resource in KJViewer @@@@@@@@@@@@@@@@@");
			releaseResource(true);
			bSuc = false;
		} else {
			synchronized (dataStatusLock) {
				DebugLog.debug("RESOURCE", "$$$$$$$$$$ setDataLoadingState to:" + loading);
				inDataLoading = loading;
			}
		}
		return bSuc;
	}
	/**
	 * Once set, it makes openFileImpl, openFileStartOrEnd, onPostOpenFile and setBetteryLife
	 * return early.
	 */
	protected boolean requireCloseFlag=false;
	protected Object requireCloseFlagLock=new Object();
	protected boolean isRequireClose(){
		synchronized (requireCloseFlagLock) {
			return requireCloseFlag;
		}
	}
	protected void setRequireCloseFlag(boolean flag){
		DebugLog.debug("RESOURCE", "$$$$$$$$$$ setRequireCloseFlag");
		synchronized(requireCloseFlagLock){
			requireCloseFlag = flag;
		}
	}
	
	//=====================================================================
	//control data
	public Document doc=null;
	public DocSetting setting=new DocSetting();
	public ReadHistory readHis=null;
	public NaviStack naviStack=new NaviStack();
	/**
	 * A single args instance that every fireAniRefreshEvent call reuses, overwriting viewerChanged
	 * each time.
	 */
	private AniRefreshEventArgs aniRefreshEventArgs=new AniRefreshEventArgs(this,false);

	//=====================================================================
	//read write data
	public ReaderStore settingDao=BookDataManager.getInstance();
	protected ViewerOwner owner=null;
	protected ViewerTimer alarm=null;
	/**
	 * Accumulated dirty region for the next draw; an empty region means the whole view area is
	 * repainted.
	 */
	public Rect2 rcUpdateArea=new Rect2();
	public Dialog seekFilePosDialog;

	//=====================================================================
	//work data
	public ViewerCallback kjViewerCallback;	
	/**
	 * Snapshot of the info area taken before each update so that updateInfoArea can tell whether
	 * anything changed.
	 */
	private InfoAreaSettings _oldInfoArea=new InfoAreaSettings();
	public VoiceCache  mReadingHelper;
	/**
	 * Within this class it is assigned only by onPostOpenFile, when an open fails.
	 */
	public String currentFilePath;
	public boolean isOnlineBook;
	/**
	 * Shared default start position, used by openFileImpl when the caller passes no bookmark.
	 */
	protected final TextPosition ZeroBm=new TextPosition();
	
	/**
	 * Block mode brackets the resize and its event, and setBlockMode only applies while a document
	 * is open.
	 */
	public boolean initWorkArea(Rect2 rect) {
		setBlockMode(true);
		setting.setWorkArea(rect.left, rect.top, rect.width(), rect.height());
		fireChangeWorkAreaSizeEvent(null);
		setBlockMode(false);
		return true;
	}

	//=====================================================================
	//init
	public boolean init(String vpath) {
		// The result is false unless an open succeeds. Exceptions and Errors from opening are
		// printed and swallowed, so the timer below still starts.
		boolean ret = false;
		if(!TextUtils.isEmpty(vpath)){
			try {
				if (vpath == null) {
					String filepath = settingDao.getLastReadPath();
					if (filepath != null) {
						Logger.logInfo("KJViewer==init==1=");
						ret = openFile(filepath);
					}
				}else{
					// The extension is taken from the path part of the archive path. A KOT
					// extension, compared case-insensitively, routes to the online-book flow.
					String fileType = FileEntry.getExtension(ArchivePath.parse(vpath).path);
					if(!StringUtils.isEmpty(fileType) && fileType.equalsIgnoreCase("KOT")){//判断是否是在线书籍
						Logger.logInfo("阅读--1");
						ret = openOnlineFile(vpath);
						Logger.logInfo("阅读--2");
					}else{
						Logger.logInfo("阅读--3");
						Bookmark2 last = settingDao.getLastPosition(vpath); // where the book was left
						// Action 109 is not 105 or 106, so openFile goes straight to openFileImpl
						// at the stored position, or at ZeroBm when none is stored.
						ret = openFile(vpath, last == null ? null : new TextPosition(last.position), 109);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		// The timer is created once and reused, and it is started whether or not the open
		// succeeded.
		if(alarm==null){
			alarm=new ViewerTimer(this);
		}
		alarm.start();
		return ret;
	}
	
	/**
	 * The order matters: releaseResource closes the file, which pushes navigation info onto
	 * naviStack, and only afterwards does recycle set naviStack to null.
	 */
	public void exit(boolean change){
		DebugLog.debug("RESOURCE", "##################KJViewer exit");
		if(alarm!=null){
			alarm.stop();
			alarm=null;
		}
		releaseResource(change);
		recycle();
	}
	
	/**
	 * The settingDao null check keeps this idempotent. A second call skips the close and save, and
	 * only stops speech.
	 */
	protected void releaseResource(boolean change){
		DebugLog.debug("RESOURCE", "################KJViewer releaseResource");
		if (settingDao != null) {
			closeFile(change);
			if(change){
				saveSetting();
			}
			settingDao = null;
		}
		stopSpeaking(false);
	}
	
	/**
	 * After this call naviStack is null, so any navigation or command 123/124 check would fail. It
	 * must be the last step.
	 */
	public void recycle(){
		naviStack.entries.clear();
		naviStack.entries = null;
		naviStack = null;
		LineBufferPool.clearPool();
	}

	/**
	 * A null argument keeps the current store. A stored screenMode of 2 means windowed, and any
	 * other value means full screen. setFullScreen does nothing when the mode already matches.
	 */
	public boolean loadSetting(ReaderStore dao_) {
		if(dao_!=null){
			settingDao=dao_;
		}
		settingDao.readSettings(setting);
		
		readHis=settingDao.getHistory();
		setFullScreen(setting.common.screenMode != 2);
		return true;
	}
	public void loadReadHistory(){
		if(settingDao!=null){
			readHis=settingDao.getHistory();
		}
	}
	public boolean saveSetting() {
		settingDao.writeSettings(setting);
		return true;
	}

	/**
	 * Maps the path through the store, fetches its last position and then opens it directly on the
	 * calling thread.
	 */
	public boolean asyncOpenFile(String filePath,int action) {
		if (settingDao == null) {
			return false;
		}
		String filepathInDB = settingDao.resolvePath(filePath);
		Bookmark2 last = settingDao.getLastPosition(filepathInDB);
		return asyncOpenFile(filepathInDB, last == null ? null : new TextPosition(last.position),action);
	}

	/**
	 * Delegates straight to openFile with the given position and action.
	 */
	public boolean asyncOpenFile(final String filePath, final TextPosition bm, final int action) {
		Logger.logInfo("openFile==203==");

		return openFile(filePath, bm,action);
		
	}

	public boolean openFile(String filePath) {
		Logger.logInfo("openFile==200==");
		// With bookId -1 and chapterOid 1, the start offset comes from whatever shelf records
		// exist for id -1, and is 0 otherwise.
		return openFile(-1, 1, filePath, false);
	}

	public boolean openFile(long bookId, int chapterOid, String filePath, boolean mark) {
		Logger.logInfo("openFile==202==filePath="+filePath);
		TextPosition txtPos = null;
		txtPos = getTxtPos(bookId, chapterOid, mark, filePath);
		return openFile(filePath, txtPos, 109);
	}

	/**
	 * Resolves the start offset. A shelf record wins over an unadded-shelf record, and either one
	 * is used only when its chapterOid equals the requested one. Example: a shelf record with
	 * chapterOid 3 and txtpos 5000 gives 5000 for chapter 3 and 0 for chapter 4. With mark set,
	 * the bookmark position replaces that value, and a negative value is clamped to 0.
	 */
	private TextPosition getTxtPos(long bookId, int chapterOid, boolean mark, String filePath_) {
		long block = 0;

		TextPosition pos = new TextPosition();
		BookShelfList booksub = BookShelfDao.findByBookId(bookId);
		if (booksub == null) {
			// 在未加入书架时，查找已入书栈同一书籍的阅读位置
			UnAddedBookShelfList unaddedsub = UnAddedBookShelfDao.findByBookId(bookId);
			if (unaddedsub == null) {
				Logger.logInfo("KJViewer=getTxtPos==000=1=txtPos=");
			} else {
				if (unaddedsub.getChapterOid() == chapterOid) {
					block = unaddedsub.getTxtpos();
				}
				Logger.logInfo("KJViewer=getTxtPos==000=2=txtPos="+block);
			}
		} else {
			// 在书架里查找阅读书籍的具体位置
			if (booksub.getChapterOid() == chapterOid) {
				block = booksub.getTxtpos();
			}
			Logger.logInfo("KJViewer=getTxtPos==000=3=txtPos="+block);
		}
		pos.offset = block;

		if (mark) {
			// 上一章从书签拿到该位置
			long preBm = BookmarkStore.getPosition(filePath_);
			if (preBm < 0) {
				preBm = 0;
			}
			pos.offset = preBm;

			Logger.logInfo("KJViewer=getTxtPos==000=preChapter==txtPos="+preBm);
		}
		Logger.logInfo("KJViewer=getTxtPos==000=txtPos="+pos.offset);
		return pos;
	}
	
	/**
	 * Always returns true. The result only means the request was handled, not that a document is
	 * now open. The download check uses KJApplicationInfo.readBookId, not the path.
	 */
	public boolean openOnlineFile(String filePath) {
		BookShelfManager.readPath = filePath;
		BookShelfManager manager = BookShelfManager.getInstance();
		Logger.logInfo("阅读--4");
		if (manager.isDownloaded("" + KJApplicationInfo.readBookId)) {
			Logger.logInfo("阅读--5");
			openFile(filePath);
		} else {
			Logger.logInfo("阅读--6");
			NBSBookInfo bookInfo = manager.getBookInfo();
			Logger.logInfo("阅读--61"+(null==bookInfo));
			// cprs 3 attaches the callback to the download task manager. Any other value attaches
			// it to the shelf manager and sets state 2 there.
			if (bookInfo.cprs == 3) {
				Logger.logInfo("阅读--8");
				// 注册下载回调
				kjViewerCallback = new ViewerCallback(this);
				DownloadTaskManager.getInstance().addCallback(manager, kjViewerCallback);
			} else {
				Logger.logInfo("阅读--7");
				kjViewerCallback = new ViewerCallback(this);
				Logger.logInfo("阅读--9");
				manager.setCallback(bookInfo, kjViewerCallback);
				Logger.logInfo("阅读--10");
				manager.setState(bookInfo, 2);
				Logger.logInfo("阅读--11");
			}
			Logger.logInfo("阅读--62");
		}

		return true;
	}

	/**
	 * Every path ends in onPostOpenFile, which fires the change or failure event and then runs
	 * aniRefresh with the same action.
	 */
	public boolean openFile(String filePath, TextPosition bm, int action) {
		boolean isOpenSuccess = true;
		// Both action values take the start-or-end path, and it is used only for an open KOT
		// document: 105 (previous) opens at the end of the file, 106 (next) at its start, as in
		// OpenFileTask. Every other action, and any non-KOT format, goes through openFileImpl.
		if (action == 105 && isFormat("KOT")) {
			isOpenSuccess = openFileStartOrEnd(filePath, true);
		} else if (action == 106 && isFormat("KOT")) {
			isOpenSuccess = openFileStartOrEnd(filePath, false);
		} else {
			isOpenSuccess = openFileImpl(filePath, bm);
			Logger.logInfo("KJViewer==isOpenSuccess="+isOpenSuccess+"  filePath=" + filePath);
		}
		onPostOpenFile(filePath, isOpenSuccess, action);
		return isOpenSuccess;
	}

	/**
	 * Either switches within the already open document, when matchFilePath recognises the path, or
	 * closes the old document with a position save and opens a fresh one. Any exception yields
	 * false.
	 */
	public boolean openFileImpl(String filePath, TextPosition bm) {
		boolean ret = true;

		try {
			if (isRequireClose()) {
				return false;
			}
			if (filePath == null) {
				return false;
			}
			if (bm == null) {
				bm = ZeroBm;
			}
			boolean bOpened = false;
			String filepathInDB = null;

			// check is already opened
			if (isOpen()) {
				Logger.logInfo("KJViewer==openFileImpl===1=");
				filepathInDB = doc.matchFilePath(filePath);
				if (filepathInDB != null) {
					bOpened = true;
				}
				if (!bOpened) {
					// close old document
					closeFile(true);
				}
			}

			if (bOpened) {
				Logger.logInfo("KJViewer==openFileImpl===3=");
				// The current position goes onto the navigation stack before switching, so back
				// navigation can return to it.
				saveCurNavigationInfo(false);
				ret = doc.switchFile(filepathInDB, bm); // switch file
			} else {
				Logger.logInfo("KJViewer==openFileImpl===2=");
				doc = openDiskDocument(filePath, bm); // open file
				if (doc == null) {
					ret = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	/**
	 * Requires an open TextDocument, because doc is cast without a check. openFile only calls it
	 * after isFormat("KOT") succeeds, which implies an open document. filepathInDB stays null when
	 * the path does not match.
	 */
	public boolean openFileStartOrEnd(String filePath, boolean isFirstPage) {
		boolean isOpen = false;
		// The loading flag spans the whole switch, and the finally block lets a close requested in
		// the meantime run as soon as it finishes.
		setDataLoadingState(true);
		try {
			if (isRequireClose())
				return false;

			if (filePath == null) {
				return false;
			}
			String filepathInDB = null;
			if (isOpen()) {
				filepathInDB = doc.matchFilePath(filePath);
			}

			saveCurNavigationInfo(false);
			isOpen = ((TextDocument) doc).openFileStartOrEnd(filepathInDB, isFirstPage); // switch file

		} catch (Exception e) {
			e.printStackTrace();
			isOpen = false;
		} finally {
			setDataLoadingState(false);
		}
		return isOpen;
	}

	//文件加载后的处理
	public void onPostOpenFile(String filePath, boolean isOpenSuccess, int action) {
		setDataLoadingState(true);
		try {
			if (isRequireClose())
				return;
			
			if (isOpenSuccess) {
				fireChangeFileEvent(null);
			} else {
				currentFilePath = filePath;
				fireOpenFileFailedEvent(new DocumentFailedEvent(filePath,this));
			}
			aniRefresh(action, null);
		} catch (Exception e) {
		} finally {
			setDataLoadingState(false);
		}
	}

	//关闭浏览文件
	public boolean closeFile(boolean bSave) {
		boolean isCanFinish = false;
		try {
			if (doc != null) {
				if (bSave) {
					saveReadPos(false);
				}
				doc.close();
				doc = null;
			}

			NBSBookInfo bookInfo = BookShelfManager.getInstance().getBookInfo();
			BookShelfManager.getInstance().setCallback(bookInfo, null);
			BookShelfManager.getInstance().setState(bookInfo, 3);

			isCanFinish = true;
		} catch (Exception ex) {
		}
		return isCanFinish;
	}

	public boolean isOpen() {
		return (doc != null && doc.isOpen()) ? true : false;
	}

	/**
	 * The check parameter is not read. Nothing happens when no document is open or when it has no
	 * current mark.
	 */
	public void saveReadPos(boolean check) {
		if (!isOpen()) {
			return;
		}

		{
			BookUrl entry = new BookUrl();
			entry.fullPath = (String) doc.getBookId();
			entry.position= doc.getCurrentMark();
			entry.fullPath = FileEntry.normalize(entry.fullPath);

			Logger.logInfo("KJViewer=saveReadPos=0==");
			if (entry.position != null) {
				Logger.logInfo("保存阅读进度，当前位置：" + entry.position.position);
				// KOT books skip the history entry, but both branches still push the position onto
				// the navigation stack below.
				if (isFormat("KOT")) {
					Logger.logInfo("KJViewer=saveReadPos=isFormat=");
				} else {
					Logger.logInfo("KJViewer=saveReadPos=2=");
					// into the history, first, where the reopen (init) reads the position
					if (readHis != null) {
						entry.lastReadDate = entry.dateFormat.format(new java.util.Date());
						// The value returned by addBook is handed to removeHistory, and the
						// updated history is saved afterwards.
						settingDao.removeHistory(readHis.addBook(entry, true));
						settingDao.saveHistory(readHis);
					}
				}
				Logger.logInfo("KJViewer=saveReadPos=3=");
				saveCurNavigationInfo(false);
			}
		}
	}

	public boolean isChmFormat() {
		return (isOpen() && "CHM".equalsIgnoreCase((String) doc.getFormat())) ? true : false;
	}

	public boolean isFormat(String format) {
		return (isOpen() && format != null && format.equalsIgnoreCase((String) doc.getFormat())) ? true : false;
	}

	/**
	 * Uses a throwaway controller that has no owner, so the repaint triggered by opening does
	 * nothing. Chapters are searched only for text documents (type 1), which are then closed
	 * without saving. Otherwise the result is null.
	 */
	public static List<Bookmark2> findAllChapter(ReaderStore dao, String filename, char begin, char end) {
		ViewerController viewer = new ViewerController(dao);
		Logger.logInfo("KJViewer==findAllChapter==1=");
		List<Bookmark2> subs = null;
		if (viewer.openFile(filename)) {
			if (viewer.getDocType() == 1) {
				subs = ((TextDocument)viewer.doc).findAllChapter(begin, end);
				viewer.closeFile(false);
			}
		}
		return subs;
	}
	
	/**
	 * Returns 0 when nothing is open. Types 1 to 4 are the ones createDocument builds (text, HTML,
	 * PDF, EPUB).
	 */
	public int getDocType(){
		return (isOpen()) ? doc.getDocType() : 0;
	}
	/**
	 * Builds an unopened document for a type code. Codes other than 1 to 4 give null.
	 */
	public Document createDocument(int formatType){
		Document doc=null;
		switch(formatType){
		case 1:
			doc=new TextDocument(this,DocumentRenderRegistry.getRender(formatType));
			break;
		case 2:
			doc=new HtmlDocument(this,DocumentRenderRegistry.getRender(formatType));
			break;
		case 3:
			doc=new PdfDocument(this,DocumentRenderRegistry.getRender(formatType));
			break;
		case 4:
			doc=new EpubDocument(this,DocumentRenderRegistry.getRender(formatType));
			break;
		default:            
			break;
		}
		return doc;
	}
	public Document openDiskDocument(String filename,TextPosition start) {
		Document doc=(StringUtils.isEmpty(filename))?null:createDocument(filename,start);
		return doc;
	}
	
	/**
	 * Type 1 gets the text pan, drag and selection tools, and type 3 gets the bitmap pan and drag
	 * tools. The active tool is then chosen by the name stored in the settings. For text, drag
	 * mode is on only when that tool's name is "Text.DragTool". Other types are left unchanged,
	 * and failures are printed while the document is still returned.
	 */
	public Document setDocumentTool(Document doc_,int formatType){
		if (null != doc_) {
			try {
				ToolManager mgr=doc_.getToolManager();
				switch(formatType){
					case 1:
						{							
							Tool[] defTools = new Tool[]{
									new TextPanTool(), new AndroidKJViewerDragTool(), new AndroidKJViewerTxtSelTool()
								};
							mgr.setTools(defTools, 0);
							Tool selTool=mgr.findTool(setting.common.txtDefTool);
							if (null != selTool) {
								mgr.setActiveTool(selTool);
								AppSettings.getInstance().setDragMode("Text.DragTool".equalsIgnoreCase((String) (selTool.getName())));
							}
						}
						break;
					case 3:
						{
							Tool[] defTools_pdf= {
								        new BmpPanTool(),
								        new AndroidKJViewerDragTool(),
								    };
							doc_.getToolManager().setTools(defTools_pdf, 0);
							Tool selTool=mgr.findTool(setting.common.picDefTool);
							if (null != selTool) {
								mgr.setActiveTool(selTool);
							}
						}
						break;
					default:
						break;
				}
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        return doc_;
	}
	/**
	 * Classifies the extension of the path part. Type 1 is constructed and opened here, and the
	 * other types use their static open methods. Tools are set only in this branch.
	 */
	public Document createDocument(String filename,TextPosition start){
		ArchivePath newPath = ArchivePath.parse(filename);
		String sExt = FileEntry.getExtension(newPath.path);
        Document doc=null;
        if(sExt!=null){
        	int formatType=FileFormats.classifyFormat(sExt);
	        switch(formatType){
	        case 1:           
	            doc=new TextDocument(this,DocumentRenderRegistry.getRender(1));
	            ((TextDocument)doc).setTitleProvider(new TextDocument.TitleProvider() {
					
					@Override
					public String getTitle() {
						if(mOnPageTouchListener!=null){
							return mOnPageTouchListener.getChapterTitle();
						}
						return null;
					}
				});
	            // A failed text open closes the half-built document and yields null.
	            if (!((TextDocument)doc).open(filename,start,sExt)) {
	            	doc.close();
	            	doc = null;
	            }
	            break;
	        case 2:
	        	doc=HtmlDocument.open(this,filename, start);        	
	            break;
	        case 3:
	        	doc=PdfDocument.open(this,filename, start);        	
	        	break;
	        case 4:
	        	doc=EpubDocument.open(this,filename, start);        	
	            break;
	        default:            
	            break;
	        }
	        doc=setDocumentTool(doc,formatType);
        }else{
        	// 无扩展名时按子路径的扩展名判断是否为 PDF
        	if(3==FileFormats.classifyFormat(FileEntry.getExtension(newPath.subPath))){
        		doc=PdfDocument.open(this,filename, start);
        	}
        }
        return doc;
	}
	public final String getOpenFilePath() {
		return isOpen() ? FileEntry.toFilePath((String) doc.getFilePath()) : null;
	}
	public void setFullScreen(boolean full) {
		// Returns early when the mode is unchanged, so no event fires.
		if(full==setting.isFullScreen()) return; 
		setBlockMode(true);
		setting.setFullScreen(full);
		fireChangeScreenModeEvent(null);			
		setBlockMode(false);
	}

	public void changeFont(TextFormat textFormat) {
		// Nothing happens for an identical font. docSet is the same object as setting, so the font
		// is changed in place before the theme event.
		if (!setting.txtTheme.font.differsFrom(textFormat)) {
			return;
		}
		DocSetting docSet = setting;
		docSet.txtTheme.font=textFormat;
		changeTxtTheme(docSet);
	}
	
	public void setNormalMode(){
		if(isOpen())
			doc.setNormalMode();
	}
	public boolean isNormalMode(){
		return isOpen()?doc.isNormalMode():true;
	}
	
	/**
	 * For text this follows the scroll setting. For other types any non-normal mode counts as
	 * auto-scroll. With nothing open, type 0 and isNormalMode() being true give false.
	 */
	public boolean isAutoScrollMode(){
		if(getDocType()==1)
			return setting.txt.scroll.isAutoScroll();
		else{
			if(isNormalMode()){
				return false;
			}else return true;
		}
	}

	public void setBlockMode(boolean block) {
		if (isOpen()) 
				setting.setBlockMode(block);		
	}

	public boolean isBlockMode() {
		return setting.isBlockMode();
	}

	public boolean isSelectionMode() {
		// The cast is reached only for type 1, so other types simply return false.
		return getDocType() == 1 ? ((TextDocument) doc).isSelectToolActive() : false;
	}

	/**
	 * Seeks by the offset alone. On success the info area event fires before the repaint.
	 */
	public boolean jumpToBm(TextPosition bm) {
		if (!isOpen() || bm == null) {
			return false;
		}
		if (doc.seekTo(bm.offset)) {
			fireChangeInfoEvent(null);
			refresh(false, null);
			return true;
		} else {
			return false;
		}
	}

	public boolean jumpToPercentage(float percent) {
		if (!isOpen()) {
			return false;
		}

		if (doc.setProgress(percent)) {
			fireChangeInfoEvent(null);
			refresh(false, null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only type 1 documents are handled, and they are cast to BookDocument.
	 */
	public boolean jumpToHyperLink(HyperLink link) {
		if (link == null || !isOpen() || doc.getDocType() != 1) {
			return false;
		}
		return ((BookDocument) doc).jumpToHyperLink(link);
	}

	public HyperLink hitHyperLink(int x, int y) {
		return isOpen() && doc.getDocType() == 1 ? ((BookDocument) doc).hitHyperLink(x, y) : null;
	}

	public Tool getActiveTool() {
		return (isOpen()) ? doc.getToolManager().getActiveTool() : null;
	}
	/**
	 * With nothing open, falls back to the text toolbar from the settings.
	 */
	public int[] getActiveToolbar() {
		return (isOpen()) ? doc.getToolbar() : setting.toolbars.txt;
	}

	public int[] getActiveToolbarCandiCmds() {
		return (isOpen()) ? doc.getToolbarCandiCmds() : null;
	}

	public void resetActiveToolbar() {
		if (isOpen()) {
			doc.resetToolbar();
		}
	}

	/**
	 * With nothing open, falls back to the text key settings.
	 */
	public KeyboardSetting getActiveKeyboard() {
		return (isOpen()) ? doc.getKeyboard() : setting.txtKeys;
	}

	public void onPointDown(int pointerid, int x, int y) {
		if (isOpen()) {
			doc.getToolManager().onPointDown(pointerid, x, y);
		}
	}

	public void onPointUp(int pointerid, int x, int y) {
		if (isOpen()) {
			doc.getToolManager().onPointUp(pointerid, x, y);
		}
	}

	public void onPointMove(int pointerid, int x, int y) {
		if (isOpen()) {
			doc.getToolManager().onPointMove(pointerid, x, y);
		}
	}

	public void onPoint2Down(int pointerindex, int pointerid,
			int pointer1Id, int x, int y) {
		if (isOpen()) {
			doc.getToolManager().onPoint2Down(pointerindex, pointerid, pointer1Id, x, y);
		}
	}

	public void onPoint2Up(int pointerindex, int pointerid, int pointer1Id, int x, int y) {
		if (isOpen()) {
			doc.getToolManager().onPoint2Up(pointerindex, pointerid, pointer1Id, x, y);
		}
	}

	public void onPoint2Move(int pointerindex, int pointerid, int pointer1Id, int x, int y) {
		if (isOpen()) {
			doc.getToolManager().onPoint2Move(pointerindex, pointerid, pointer1Id, x, y);
		}
	}

	/**
	 * The document gets the key first, and a consumed key returns true. Otherwise true means a
	 * command greater than 0 is bound to the key, so the key is claimed now and its command runs
	 * in onKeyUp. Keys 8 to 16 map to numberKeyCmds[1] to [9] and key 7 to [0]. Example: key 12
	 * with numberKeyCmds[5] set to 0 returns false.
	 */
	public boolean onKeyDown(int key) {
		if (!isOpen() || !doc.onKeyDown(key)) {
			boolean ret = false;
			switch (key) {
			case 62:
				int ii = getActiveKeyboard().spaceKeyCmd ;
				ret = ii > 0 ? true : false ;
				break;
			case 22: {
				int i = getActiveKeyboard().rightKeyCmd ;
				ret = i > 0 ? true : false;
				break;
			}
			case 21: {
				int i = getActiveKeyboard().leftKeyCmd ;
				ret = i > 0 ? true : false;
				break;}
			case 20: {
				int i = getActiveKeyboard().downKeyCmd;
				ret = i > 0 ? true : false;
				break;}
			case 19: {
				int i = getActiveKeyboard().upKeyCmd ;
				ret = i > 0 ? true : false;
				break;}
			case 23: {
				int i = getActiveKeyboard().centerKeyCmd ;
				ret =  i > 0 ? true : false;
				break;}
			// While speech is playing, the key is left unclaimed so it keeps its usual effect.
			case 25:
				// 朗读中不处理音量键
				if(mReadingHelper!=null){
					if(mReadingHelper.isSpeaking()){
						ret=false;
					}else{
						int i = getActiveKeyboard().volDownKey ;
						ret = i > 0 ? true : false;
					}
				}else{
					int i = getActiveKeyboard().volDownKey ;
					ret = i > 0 ? true : false;
				}
				break;
			case 24:
				if(mReadingHelper!=null){
					if(mReadingHelper.isSpeaking()){
						ret=false;
					}else{
						int i = getActiveKeyboard().volUpKey ;
						ret = i > 0 ? true : false;
					}
				}else{
					int i = getActiveKeyboard().volUpKey ;
					ret = i > 0 ? true : false;
				}
				break;
			case 8:
				int i_ = getActiveKeyboard().numberKeyCmds[1];
				ret = i_ > 0 ? true : false;
				break;
			case 9:
				int i2_ = getActiveKeyboard().numberKeyCmds[2];
				ret = i2_ > 0 ? true : false;
				break;
			case 10:
				int i3_ = getActiveKeyboard().numberKeyCmds[3];
				 ret = i3_ > 0 ? true : false;
				break;
			case 11:
				int i4_ = getActiveKeyboard().numberKeyCmds[4];
				 ret = i4_ > 0 ? true : false;
				break;
			case 12:
				int i5_ = getActiveKeyboard().numberKeyCmds[5];
				ret =  i5_ > 0 ? true : false;
				break;
			case 13:
				int i6_ = getActiveKeyboard().numberKeyCmds[6];
				ret = i6_ > 0 ? true : false;
				break;
			case 14:
				int i7_ = getActiveKeyboard().numberKeyCmds[7];
				ret =  i7_ > 0 ? true : false;
				break;
			case 15:
				int i8_ = getActiveKeyboard().numberKeyCmds[8];
				ret = i8_ > 0 ? true : false;
				break;
			case 16:
				int i9_ = getActiveKeyboard().numberKeyCmds[9];
				ret = i9_ > 0 ? true : false;
				break;
			case 7:
				int i0_ = getActiveKeyboard().numberKeyCmds[0];
				ret = i0_ > 0 ? true : false;
				break;
			default:
				break;
			}
			return ret;
		} else {
			return true;
		}
	}

	/**
	 * The document again gets the key first. Otherwise the bound command runs through onViewerCmd,
	 * and its result is returned.
	 */
	public boolean onKeyUp(int key) {
		if (isOpen() && doc.onKeyUp(key)) {
			return true;
		} else {
			boolean ret = false;
			switch (key) {
			case 62:
				ret = onViewerCmd(getActiveKeyboard().spaceKeyCmd);
				break;
			case 22:
				ret = onViewerCmd(getActiveKeyboard().rightKeyCmd);
				break;
			case 21:
				ret = onViewerCmd(getActiveKeyboard().leftKeyCmd);
				break;
			case 20:
				ret = onViewerCmd(getActiveKeyboard().downKeyCmd);
				break;
			case 19:
				ret = onViewerCmd(getActiveKeyboard().upKeyCmd);
				break;
			case 23:
				ret = onViewerCmd(getActiveKeyboard().centerKeyCmd);
				break;
			case 25:
				if(mReadingHelper!=null){
					if(mReadingHelper.isSpeaking()){
						ret=false;
					}else{
						ret = onViewerCmd(getActiveKeyboard().volDownKey);
					}
				}else{
					ret = onViewerCmd(getActiveKeyboard().volDownKey);
				}
				break;
			case 24:
				if(mReadingHelper!=null){
					if(mReadingHelper.isSpeaking()){
						ret=false;
					}else{
					ret = onViewerCmd(getActiveKeyboard().volUpKey);
					}
				}else{
					ret = onViewerCmd(getActiveKeyboard().volUpKey);
				}
				
				break;
			case 8:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[1]);
				break;
			case 9:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[2]);
				break;
			case 10:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[3]);
				break;
			case 11:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[4]);
				break;
			case 12:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[5]);
				break;
			case 13:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[6]);
				break;
			case 14:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[7]);
				break;
			case 15:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[8]);
				break;
			case 16:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[9]);
				break;
			case 7:
				ret = onViewerCmd(getActiveKeyboard().numberKeyCmds[0]);
				break;
			}
			return ret;
		}
	}

	
	//=====================================================================
	//rendering
	public void draw(Canvas2 cv) {
		// An empty dirty region means the whole view area is drawn. The region is cleared after
		// each draw, so the next one repaints everything unless setDirtyRect is called first.
		if (isOpen()) {
			// for repaint: use document to draw
			Rect2 viewrc = setting.viewArea;
			Rect2 dirtyrc = rcUpdateArea.isEmpty() ? viewrc : rcUpdateArea;
			doc.draw(cv, viewrc, dirtyrc);
			rcUpdateArea.setEmpty();
		}
	}
	/**
	 * File-switch actions (109, 105, 106, 124, 123) are offered to the owner, and if the owner
	 * consumes one, no repaint follows. 116 and 117 turn pages, and any other action just
	 * repaints.
	 */
	public void aniRefresh(int action, Object extendObj) {
		switch (action) {
		case 109:
		case 105:
		case 106:
        case 124:
        case 123:
            Logger.logInfo("KJViewer--aniRefresh==文件切换==1=");
            if(owner!=null&&owner.handleEvent(action,extendObj)){
            	Logger.logInfo("KJViewer--aniRefresh==文件切换==2=");
            	return;
            }
            break;
		case 116:
			// getTxtPos casts doc to TextDocument whenever doc is non-null, as does the 117 branch
			// below.
			Logger.logInfo("KJViewer--aniRefresh==下一页==0=getTxtPos==="+getTxtPos());
			if (isOpen()) {
				Logger.logInfo("KJViewer--aniRefresh==下一页==1=");
				// At the end of the file the chapter listener, if any (a local file has none), is told.
				if (doc.isEndOfBook()) {// 结束
					Logger.logInfo("KJViewer--aniRefresh==下一页==2=");
					turnToNextChapter();
					this.fireEndOfFileEvent(null);
					return;
				}else{
					Logger.logInfo("KJViewer--aniRefresh==下一页==3=");
					// Finished speech is reported as end of file, and the page does not advance.
					if(mReadingHelper!=null){
						if(mReadingHelper.isFinished()){
							Logger.logInfo("KJViewer--aniRefresh==下一页==4=");
							this.fireEndOfFileEvent(null);
							return;
						}
					}
					Logger.logInfo("KJViewer--aniRefresh==下一页==5=");
					// The owner may take over the page turn, in which case no repaint follows
					// here.
					if(owner!=null&&owner.handleEvent(action,extendObj)){
		            	Logger.logInfo("KJViewer--aniRefresh==下一页==6=");
		            	return;
		            }
					Logger.logInfo("KJViewer--aniRefresh==下一页==7=");
					doc.nextPage();
				}
			}
			break;
		case 117:
			Logger.logInfo("KJViewer--aniRefresh==上一页==0=");
			if (isOpen()) {
				Logger.logInfo("KJViewer--aniRefresh==上一页==1=");
				if (doc.isStartOfBook()) {
					Logger.logInfo("KJViewer--aniRefresh==上一页==2=");
					turnToPreChapter();
					this.fireBeginOfFileEvent(null);
					return;
				}else{
				Logger.logInfo("KJViewer--aniRefresh==上一页==3="+((TextDocument)doc).getTxtPos());
				if(owner!=null&&owner.handleEvent(action,extendObj)){
	            	Logger.logInfo("KJViewer--aniRefresh==上一页==4="+((TextDocument)doc).getTxtPos());
	            	return;
	            }
				Logger.logInfo("KJViewer--aniRefresh==上一页==5=");
				doc.prevPage();
				}
			}
			break;
		default:
			break;
		}
		refresh(false, null);
	}
	
	public void refresh(boolean isRefreshScreen, Rect2 dirtyArea) {
		if(owner!=null) {
			owner.repaintRegion(isRefreshScreen,dirtyArea);
		}
	}

	/**
	 * Null marks the whole view area. Otherwise regions are merged until the next draw consumes
	 * and clears them.
	 */
	public void setDirtyRect(Rect2 dirtyArea) {
		if (dirtyArea == null) {
			rcUpdateArea.set(setting.viewArea);
		} else {
			if (rcUpdateArea.isEmpty()) {
				rcUpdateArea.set(dirtyArea);
			} else {
				rcUpdateArea.union(dirtyArea);
			}
		}
	}

	/**
	 * Skipped during a pending close. The event fires only when the level actually changes.
	 */
	public void setBetteryLife(byte life) {
		if(isRequireClose())
			return;
		if (setting.infoArea.getBatteryLife()!=life) {
			setting.infoArea.setBatteryLife(life);
			fireChangeBatteryInfoEvent(null);
		}
	}

	/**
	 * bForceInfo is not read. The info event fires only when bCanChangeSlot is true and the info
	 * area differs from the snapshot. The title is refreshed only when both an owner and a chapter
	 * listener are set.
	 */
	public void updateInfoArea(boolean bForceInfo,boolean bCanChangeSlot) {
		Logger.logInfo("KJViewer==updateInfoArea=");
		_oldInfoArea.copyFrom(setting.infoArea);
		if (isOpen()) {
			setting.infoArea.setPositionInfo(doc.getPositionInfo());
		}
		setting.infoArea.update();
		if(owner!=null && mOnPageTouchListener!=null){
			String mTitle=mOnPageTouchListener.getChapterTitle();
			setting.infoArea.setTitle(mTitle);
		}

		if (bCanChangeSlot && setting.infoArea.isChanged(_oldInfoArea)) {
			fireChangeInfoEvent(null);
		}
	}
	//=====================================================================
	//property
	public ViewerOwner getOwner() {
		return owner;
	}

	public void setOwner(ViewerOwner owner) {
		this.owner = owner;
	}


	/**
	 * Command 128 is dispatched even when no document is open.
	 */
	public void showContextMenu(ContextMenu2 menu) {
		if (isOpen())
			doc.setContextMenu(menu);
		onViewerCmd(128);
	}

	protected String createThemeSaveDir(String szAppPath) {
		return null;
	}
	
	protected void changeSetting(DocSetting newSetting){
		setting=newSetting;
		fireChangeThemeEvent(null);
	}
	protected void changeTxtTheme(DocSetting docSet) {
		setting = docSet;
		fireChangeThemeEvent(null);
	}
	
	
	public void fireAniRefreshEvent(boolean isViewerChanged){
		aniRefreshEventArgs.viewerChanged=isViewerChanged;
		super.fireAniRefreshEvent(aniRefreshEventArgs);
	}
	
	/**
	 * Returns no task here.
	 */
	public TimerTask createTimerTask(long dueTime, long timeSpan, final TimerCallback callback) { 
		return null;
	}
	
	public void onTimer(int timerid) {
		if (isOpen()) {
			doc.onTimer(timerid);
		}
	}
	

	/**
	 * The listed commands are always enabled. Back (124) and forward (123) depend on the
	 * navigation stack and only for type 2 documents. Every other command is decided by the
	 * document, or is disabled when none is open.
	 */
	public boolean viewerCmdIsEnable(int cmd) {
		switch (cmd) {
		case 102:
		case 107:
		case 109:
		case 110:
		case 113:
		case 119:
		case 120:
		case 125:
		case 127:
			return true;
		case 123:
			return (getDocType() == 2) ? naviStack.canMoveFront() : false;
		case 124:
			return (getDocType() == 2) ? naviStack.canMoveBack() : false;
		default: 
			return isOpen() ? doc.isCommandEnabled(cmd) : false;
		}
	}
	
	/**
	 * The owner is asked first, then the document. Only commands 120, 124 and 123 have a fallback
	 * here, and any other unhandled command returns false.
	 */
	public boolean onViewerCmd(int cmd) {
		boolean ret = true;
		if (owner != null && owner.handleKey(cmd)) {
			return true;
		}else if(!isOpen()||!doc.dispatchCommand(cmd)){
		switch (cmd) {
		case 120:
			setFullScreen(!setting.isFullScreen());
			break;
		case 124:
			onCmd_NavigateBack();
			break;
		case 123:
			onCmd_NavigateFront();
			break;
		default:
			ret = false;
			break;
		}	
		}
		return ret;
	}
	
	
	 //navigate included
	public boolean onCmd_NavigateBack() {
		if (!saveCurNavigationInfo(false)) {
			this.fireNavigationFailedEvent(null);
			return false;
		}
		
		BookUrl prev = naviStack.getBack();
		if (prev != null) {
			if (openFileImpl(prev.fullPath, new TextPosition(prev.position.position))) {
				onPostOpenFile(prev.fullPath, true, 124);
				naviStack.moveBack();
				return true;
			}
		}
		fireNavigationFailedEvent(null);
		return false;
	}
	
	/**
	 * Mirrors onCmd_NavigateBack, stepping forward with action 123.
	 */
	public boolean onCmd_NavigateFront() {
		if (!saveCurNavigationInfo(false)) {
			fireNavigationFailedEvent(null);
			return false;
		}
		
		BookUrl next = naviStack.getFront();
		if (next != null) {
			if (openFileImpl(next.fullPath, new TextPosition(next.position.position))) {
				onPostOpenFile(next.fullPath, true,123);
				naviStack.moveFront();
				return true;
			}
		}
		fireNavigationFailedEvent(null);
		return false;
	}
	
	/**
	 * Returns false only when nothing is open. With no current mark it returns true without
	 * pushing anything.
	 */
	protected boolean saveCurNavigationInfo(boolean save) {
		if (!isOpen()) {
			return false;
		}
		
		BookUrl bkurl = new BookUrl();
		bkurl.fullPath = (String) doc.getBookId();
		bkurl.position= doc.getCurrentMark();
		if (bkurl.position != null) {
				naviStack.push(bkurl, save);				
		}
		return true;
	}

	private ChapterListener mOnPageTouchListener;

	public void setOnPageTouchListener(ChapterListener l){
		this.mOnPageTouchListener=l;
	}

	public void turnPageSoundPlay() {
	}
	/**
	 * Supplies chapter turns at the start or end of the book, and the title used by the info area
	 * and the text title provider.
	 */
	public interface ChapterListener{
		public void onNextChapter();
		public void onPreChapter();
		public String getChapterTitle();
	}
	
	public void turnToNextChapter(){
		if(mOnPageTouchListener!=null){
			mOnPageTouchListener.onNextChapter();
		}
	}
	
	public void turnToPreChapter(){
		if(mOnPageTouchListener!=null){
			mOnPageTouchListener.onPreChapter();
		}
	}
	/**
	 * Returns 0 with no document. Otherwise it assumes a TextDocument.
	 */
	public long getTxtPos(){
		return (doc==null)?0:((TextDocument)doc).getTxtPos();
	}

	/**
	 * Runs of tabs and line breaks are removed, then the text is cut to 40 characters. Example:
	 * "Ch 1\n\tStart" becomes "Ch 1Start".
	 */
	public String getBookmarkTxt() {
		if(doc==null)
			return "";
		Bookmark2 mark=((TextDocument)doc).getCurrentMark();
		if(mark==null)
			return "";
		
		if(mark.content==null)
			return "";
			
		String markTxt= mark.content;
		markTxt=markTxt.replaceAll("[\\t\\n\\r]+","");
		if(markTxt.length()>40){
			markTxt=markTxt.substring(0, 40);
		}
		return markTxt;
	}
	/**
	 * Returns "0.0%" when there is no setting or no info area.
	 */
	public String getPercentString() {
		if(setting==null)
			return "0.0%";
		if(setting.infoArea==null)
			return "0.0%";
		return setting.infoArea.getPercentString();
	}
}
