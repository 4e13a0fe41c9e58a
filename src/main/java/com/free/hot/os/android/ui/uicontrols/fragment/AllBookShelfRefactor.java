/*
 * Shows the user's bookshelf as a custom LinearLayout. It merges the cloud and local reading
 * histories held by KJApplicationInfo into a ChoiceList of BookItem, sorts the list newest-read
 * first and binds it through one BookshelfAdapter to either a list view or a grid view, chosen by
 * listMode. Download and plugin progress reach the UI through a weakly held Handler, which is also
 * registered with KJApplicationInfo, and through a DownloadListener; both end in
 * applyProgressToView, which paints the visible row at the task's position. Taps open books, long
 * presses show menus, and the last position opens the add-book menu. A banner at the top expands
 * when a list scrolls to its top and collapses after a delay, and refreshBookShelf rebuilds the
 * whole list from scratch each time it runs.
 */
package com.free.hot.os.android.ui.uicontrols.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.ReadHistory;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileStorage;
import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.UserAccountApi;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.net.download.CacheDownloader;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.net.download.CacheTask;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.reader.loader.DownloadListener;
import com.free.hot.os.android.reader.loader.DownloadManager2;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.ui.uicontrols.ToastUtil;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.view.BookShelfGridView;
import com.free.hot.os.android.ui.view.BookShelfListView;
import com.free.hot.os.android.ui.view.DragTopLayout;
import com.free.hot.os.android.ui.view.Titlebar;
import com.free.hot.os.android.util.BitmapUtil;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.PluginUtil;
import com.free.hot.os.android.util.PopupMenus;
import com.free.hot.os.android.util.ScrollListener;
import com.free.hot.os.android.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书架的重构.
 * 
 */
public class AllBookShelfRefactor extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,GuideViewNew.RefreshListener, BookCoverPanel.Listener {

	/**
	 * Holds the shelf only through a WeakReference, so queued messages do not keep it reachable;
	 * once it has been collected, messages are dropped. what 1 carries plugin progress in arg1,
	 * what 2 asks for a full refresh, and what 0 carries a CacheTask in obj. Any other what value
	 * is ignored.
	 */
	public static class BookShelfHandler extends Handler {
		WeakReference<AllBookShelfRefactor> owner;

		public BookShelfHandler(AllBookShelfRefactor bookShelfView) {
			this.owner = new WeakReference(bookShelfView);
		}

		@Override
		public void handleMessage(Message paramAnonymousMessage) {
			AllBookShelfRefactor view = owner.get();
			if (view == null) {
				return;
			}
			switch (paramAnonymousMessage.what) {
			case 1: //更新插件下载的进度
				int i = paramAnonymousMessage.arg1;
				view.updatePluginProgress(i);
				break;
			case 2: //刷新书架
				view.refreshBookShelf();
				break;
			case 0://更新文件下载的进度
				// obj must be a CacheTask, otherwise the cast throws ClassCastException.
				CacheTask cacheTask = (CacheTask) paramAnonymousMessage.obj;
				view.onDownloadProgress(cacheTask);
			}
		}
	}

	private static final String TAG = AllBookShelfRefactor.class.getSimpleName();
	/**
	 * Fallback cover, used when neither a stored cover nor a cover file on disk is found for a
	 * book.
	 */
	public static final int DEFAULT_COVER = R.drawable.shelf_cover_defalt;
	/** 书架的帮助类 */
	public BookCoverPanel shelfHelper;
	/** 书籍的数据列表 */
	public ChoiceList bookList;
	/** 书架的数据适配 */
	private BookshelfAdapter shelfAdapter;
	/**
	 * Created in init before inflateViews, because inflateViews registers it with
	 * KJApplicationInfo and the download listener posts through it.
	 */
	private BookShelfHandler shelfHandler;
	/**
	 * The history object that getListDataModel picks as the merged model; it is handed to
	 * shelfHelper.bind on a long press.
	 */
	private ReadHistory currentModel;
	/**
	 * Selects which history receives the other's items in getListDataModel, and gates registering
	 * the download listener in the attach and detach callbacks.
	 */
	private boolean cloudFirst;
	private boolean initialized = false;
	/**
	 * Filled from the account API, or else from the stored login, and stays null when neither has
	 * a name. While it is empty, no cloud history is loaded, no cache check runs and no remote
	 * cover URL is fetched.
	 */
	private String userName;
	/**
	 * The first auto-hide that gets scheduled waits 10000 ms instead of 5000 ms, and this flag is
	 * then cleared.
	 */
	boolean firstRun = true;
	/**
	 * Prevents a second auto-hide from being scheduled while one is pending; cancelGuideHide
	 * clears it.
	 */
	boolean autoHideScheduled = false;
	Context context;
	private LinearLayout shelfView;
	private Titlebar titleBar;
	private RelativeLayout commendTitleLayout;
	private TextView commendTitleText;
	private GuideViewNew guideView;
	private GuideSignView guideSignView;
	private DragTopLayout dragLayout;
	private View backView;
	private BookShelfListView listView;
	private BookShelfGridView gridView;
	/** 是否以列表方式显示 */
	public boolean listMode;
	private LinearLayout emptyLayout;
	private Button addMoreButton;
	/**
	 * Compared case-insensitively with BookUrl.fullPath to recognise the plugin entry, which
	 * prompts an install instead of opening a file.
	 */
	private String pluginApkPath = "/爱看热门小说PDF插件.apk";
	private GotoBookStoreListener gotoBookStoreListener;
	/** 最近一次点击的书架项数据 */
	Object lastItemData = null;

	public void setGotoBookStoreListener(GotoBookStoreListener listener) {
		this.gotoBookStoreListener = listener;
	}

	public interface GotoBookStoreListener {
		public void onGotoBookStore();
	}

	/**
	 * Ignores the index it is given and posts to shelfHandler, so the row update runs on the
	 * handler's looper thread. The row is taken from the first entry of
	 * DownloadManager2.currentRequests, parsed as an int.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		public void onProgresss(int index, final int progress, final int total) {
			if (bookList != null) {
				shelfHandler.post(new Runnable() {
					public void run() {
						int realIndex = 0;
						try {
							// If the request list is empty or its first entry is not a number, the
							// exception is printed and realIndex stays 0, so row 0 receives the
							// progress.
							realIndex = Integer.parseInt(DownloadManager2.currentRequests.get(0).toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						AllBookShelfRefactor.this.updateDownloadInfo(realIndex, progress, total);
					}
				});
				return;
			}
			return;
		}
	};


	/**
	 * The constructor used for XML inflation; all setup happens in init.
	 */
	public AllBookShelfRefactor(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init(context);
	}

	/**
	 * The order matters. bookList, listMode and shelfHelper must exist before inflateViews,
	 * because inflateViews loads data into bookList, builds the adapter from listMode and calls
	 * shelfHelper.findCoverFile while building items.
	 */
	private void init(Context context) {
		this.context = context;
		shelfHandler = new BookShelfHandler(this);
		bookList = new ChoiceList();
		listMode = BookDataManager.isListMode(context, true);
		shelfHelper = new BookCoverPanel(context);
		shelfHelper.setListener(this);
		registerCacheCallbacks();
		inflateViews(context);
	}

	/**
	 * 注册回调函数.
	 */
	private void registerCacheCallbacks() {
		// onRefresh rebuilds the shelf. onClearCache shows a confirmation dialog, and only an "OK"
		// answer (case-insensitive) shows a loading dialog and clears the given records. The
		// dialog is dismissed on both failure and success, but the shelf is refreshed only on
		// success. context must be an Activity for the casts to hold.
		BookCollectRequest.getInstance().setListener(new BookCollectRequest.Listener() {
			public void onRefresh() {
				refreshBookShelf();
			}

			public void onClearCache(final List<BookRecord> paramAnonymousList) {
				DialogHelper.showClearCacheDialog((Activity) context, paramAnonymousList, new AdInfoMsgListener() {
					public void onMessage(Object... paramAnonymousVarArgs) {
						String str = (String) paramAnonymousVarArgs[0];
						if ("OK".equalsIgnoreCase(str)) {
							final LoadingDialog loadingDialog = new LoadingDialog(AllBookShelfRefactor.this.context,
									1000, true);
							loadingDialog.setMessage("请稍后...");
							loadingDialog.show();
							BookDataManager.getInstance().clearBooks(paramAnonymousList, new ResultCallback() {
								public void onFailed(NBSError paramAnonymous2NBSError) {
									((Activity) AllBookShelfRefactor.this.context).runOnUiThread(new Runnable() {
										public void run() {
											if (loadingDialog != null) {
												loadingDialog.dismiss();
											}
										}
									});
								}

								public void onFinished(Object paramAnonymous2Object) {
									((Activity) AllBookShelfRefactor.this.context).runOnUiThread(new Runnable() {
										public void run() {
											if (loadingDialog != null) {
												loadingDialog.dismiss();
											}
											ToastUtil2.show(AllBookShelfRefactor.this.context, "缓存清理完毕...");
											refreshBookShelf();
										}
									});
								}
							});
						}
					}
				});
			};
		});
	}

	/**
	 * 加载布局并初始化控件.
	 * 
	 * @param context
	 */
	private void inflateViews(Context context) {
		// Inflates with attachToRoot true, so the list and grid can be found with this view's own
		// findViewById.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View localView = inflater.inflate(R.layout.activity_main_shelf, this, true);
		this.setOrientation(VERTICAL);
		shelfView = (LinearLayout) localView.findViewById(R.id.ll_shelfview);
		titleBar = (Titlebar) localView.findViewById(R.id.titleBar);
		titleBar.setMenuActionClick(this);
		commendTitleLayout = (RelativeLayout) localView.findViewById(R.id.commend_title_layout);
		commendTitleText = (TextView) localView.findViewById(R.id.commend_title_txt);
		commendTitleLayout.setOnClickListener(this);
		guideView = (GuideViewNew) localView.findViewById(R.id.guide_layout);
		guideSignView = (GuideSignView) localView.findViewById(R.id.guide_sign_layout);
		dragLayout = (DragTopLayout) localView.findViewById(R.id.drag_layout);
		backView = localView.findViewById(R.id.v_back);
		emptyLayout = (LinearLayout) localView.findViewById(R.id.llyt_empty_bookshelf);
		addMoreButton = (Button) localView.findViewById(R.id.btn_add_more_book);
		addMoreButton.setOnClickListener(this);
		guideView.setRefreshListener(this);
		listView = (BookShelfListView) findViewById(R.id.list_bookshelf);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		gridView = (BookShelfGridView) findViewById(R.id.grid_bookshelf);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		// Lets code outside this class send the what 0, 1 and 2 messages that BookShelfHandler
		// understands.
		KJApplicationInfo.setHandler(shelfHandler);
		// Data is loaded before the adapter is built, because createAdapter wraps the current
		// bookList.
		getListDataModel();
		createAdapter();
		// The list and the grid share the same rule: reaching the top schedules the banner and
		// leaving the top cancels it.
		listView.setScrollListener(new ScrollListener() {
			public void onReachTop() {
				scheduleGuideHide(false);
			}

			public void onLeaveTop() {
				cancelGuideHide();
			}
		});
		gridView.setScrollListener(new ScrollListener() {
			public void onReachTop() {
				scheduleGuideHide(false);
			}

			public void onLeaveTop() {
				cancelGuideHide();
			}
		});
		guideSignView.setHideCallback(new ResultCallback() {
			public void onFinished(Object paramAnonymousObject) {
				hideGuideTitle();
			}
		});
		// Starts with the banner GONE, so scheduleGuideHide does nothing until the banner is made
		// visible.
		hideGuideTitle();
	}

	/**
	 * Acts only when no hide is pending and the banner is VISIBLE. It expands the drag layout,
	 * then posts hideRunnable after 5000 ms, or 10000 ms on the first run. paramBoolean picks
	 * which ReadingService notice is sent; both scroll listeners pass false.
	 */
	private void scheduleGuideHide(boolean paramBoolean) {
		if ((dragLayout != null) && (!autoHideScheduled)
				&& (commendTitleLayout.getVisibility() == View.VISIBLE)) {
			int i = 5000;
			// 第一次显示时停留更久
			if (firstRun) {
				i = 1000 * 10;
				firstRun = false;
			}
			autoHideScheduled = true;
			dragLayout.expand(true);
			if (hideHandler == null) {
				hideHandler = new Handler();
			}
			hideHandler.postDelayed(hideRunnable, i);
			if (paramBoolean) {
				ReadingService.onGuideShownByUser();
			} else {
				ReadingService.onGuideShownByScroll();
			}
		}
	}

	/**
	 * Collapses the layout only when a hide was scheduled, but always removes a pending
	 * hideRunnable, so it can be called when nothing is pending.
	 */
	private void cancelGuideHide() {
		if ((dragLayout != null) && (autoHideScheduled)) {
			autoHideScheduled = false;
			dragLayout.collapse(true);
		}
		if (hideHandler != null) {
			hideHandler.removeCallbacks(hideRunnable);
		}
	}
	
	/**
	 * 把签到的这个view给隐藏掉.
	 */
	public void hideGuideTitle() {
		// While GONE, the visibility check in scheduleGuideHide makes later scroll-to-top events
		// do nothing.
		commendTitleLayout.setVisibility(View.GONE);
		cancelGuideHide();
	}

	/**
	 * The timed end of the banner. It collapses the layout and clears autoHideScheduled, so the
	 * next scroll to the top can schedule it again.
	 */
	Runnable hideRunnable = new Runnable() {
		public void run() {
			cancelGuideHide();
		}
	};
	Handler hideHandler = new Handler();
	/**
	 * Used only to number the debug log lines of each refresh.
	 */
	int refreshCount = 1;
	/** 刷新书架 */
	public void refreshBookShelf() {
		// Builds a new ChoiceList instead of clearing the old one, then hands that same instance
		// to the adapter and to KJApplicationInfo.listModel. Exceptions are printed and swallowed.
		// Because it touches views and the adapter, it belongs on the UI thread.
		try {
			//刷新重新得到数据
			bookList = new ChoiceList();
			//再获取数据
			getListDataModel();
			shelfAdapter.setItems(bookList);
			shelfAdapter.notifyDataSetChanged();
			KJApplicationInfo.listModel = bookList;
			DebugLog.debug("shelflog", "书架刷新:" + refreshCount);
			refreshCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 主要是为书架拿出一个获取数据源ChoiceList列表.
	 */
	private void getListDataModel() {
		// Creates the account API on first use. The user name comes from the API, or else from the
		// stored login, and cloud history is loaded only when a name is found. Cloud items are
		// appended to bookList before local ones, then the list is sorted. For example, 2 cloud
		// and 3 local entries give 5 items, ordered by last-read date.
		if (KJApplicationInfo.nbsApi == null) {
			KJApplicationInfo.nbsApi = new UserAccountApi();
		}
		if (KJApplicationInfo.nbsApi.getUserName() == null) {
			NBSLoginInfo nbsLoginInfo = BookDataManager.getInstance().loadLogin();
			if (nbsLoginInfo != null) {
				userName = nbsLoginInfo.userName;
			}
		} else {
			userName = KJApplicationInfo.nbsApi.getUserName();
		}
		if (userName != null) {
			KJApplicationInfo.loadCloud(context, userName);
		}
		KJApplicationInfo.loadHistory(context);
		ReadHistory cloudHistory = KJApplicationInfo.cloudHistory;
		appendHistoryItems(cloudHistory, true);
		ReadHistory readHistory = KJApplicationInfo.history;
		appendHistoryItems(readHistory, false);
		// The merge happens after bookList is already built, so it changes only currentModel and
		// not the displayed items. With cloudFirst false, the local history's list grows by the
		// cloud items and becomes currentModel.
		if (cloudFirst) {
			if ((cloudHistory != null) && (cloudHistory.items != null) && (readHistory != null)
					&& (readHistory.items != null)) {
				cloudHistory.items.addAll(readHistory.items);
			}
			currentModel = cloudHistory;
		} else {
			if ((readHistory != null) && (readHistory.items != null) && (cloudHistory != null)
					&& (cloudHistory.items != null)) {
				readHistory.items.addAll(cloudHistory.items);
			}
			currentModel = readHistory;
		}
		// Switches between the shelf and the empty layout depending on whether any items were
		// built.
		if (bookList != null) {
			sortBooks(bookList);
			if (bookList.size() > 0) {
				shelfView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			} else {
				shelfView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 
	 * 初始化列表的内容.
	 * 
	 * @param readHistory
	 * @param remoteFirst
	 */
	private void appendHistoryItems(ReadHistory readHistory, boolean remoteFirst) {
		Resources res;
		// Walks the items from the last index down to 0 and turns each into a BookItem. The title
		// is cut at its last dot into apkName, the part before the dot, and apk_name, the part
		// after it, which decides the flags.
		if (readHistory != null) {
			res = context.getResources();
			if ((readHistory != null) && (readHistory.items != null) && (readHistory.items.size() > 0)) {
				//获取书架阅读历史的BookUrl列表
				for (int i = readHistory.items.size() - 1; i >= 0; i--) {
					BookUrl bookUrl = readHistory.getItem(i);
					ArchivePath archivePath;
					if (bookUrl != null && bookUrl.fullPath != null) {
						archivePath = ArchivePath.parse(bookUrl.fullPath);
					}else {
						archivePath = null;
					}
					String title = null;
					// With no archive path or no sub path, the title is the file name of fullPath;
					// otherwise it is the file name of the archive's own path.
					if ((archivePath == null) || (!archivePath.hasSubPath())) {
						title = bookUrl != null ? FileEntry.getFileName(bookUrl.fullPath) : null;
					} else {
						title = FileEntry.getFileName(archivePath.path);
					}
					String apkName = null;
					String apk_name = null;
					// A null, empty or "/" title is replaced with the string resource
					// recent_page_memory.
					if ((title == null) || (title.length() == 0) || (title.equalsIgnoreCase("/"))) {
						title = this.context.getString(R.string.recent_page_memory);
					}
					// For example, "a.b.txt" gives apkName "a.b" and apk_name "txt". A title with
					// no dot gives apk_name null and apkName equal to the whole title.
					int idx = title.lastIndexOf('.');
					if (idx != -1) {
						apkName = title.substring(0, idx);
						apk_name = title.substring(idx + 1);
					} else {
						apkName = title;
					}
					int apkFlags = 0;
					// Flags: a KOT extension sets 1, or 3 when hasNewChapter is set, and a cached
					// copy ORs in 0x10, so a cached book with a new chapter ends at 0x13. An apk
					// extension gives 8, and any other extension gives 0.
					if ((apk_name != null) && (apk_name.equalsIgnoreCase("KOT"))) {
						apkFlags = 1;
						if (bookUrl.hasNewChapter) {
							apkFlags = 3;
						}
						int remoteidx = 0;
						// An empty subPath means remote index 0; otherwise subPath is parsed as a
						// decimal int and throws NumberFormatException if it is not one.
						if (!StringUtils.isEmpty(archivePath.subPath)) {
							remoteidx = Integer.parseInt(archivePath.subPath);
						}
						// Only sets cached to true and never clears it, so a cached mark stays on
						// the BookUrl object.
						if ((!StringUtils.isEmpty(userName))
								&& (CacheFiles.isCached(context, userName, apkName, Long.toString(bookUrl.bookId), remoteidx))) {
							bookUrl.cached = true;
						}
						if (bookUrl.cached) {
							apkFlags |= 0x10;
						}
					}else if( (apk_name != null) && (apk_name.equalsIgnoreCase("apk")) ){
						apkFlags = 8;
					}
					Bitmap coverBitmap = null;
					// A cover stored under bookUrl.id wins. It sets isFromDb, which later keeps
					// coverUrl from being set.
					if (ListUtil.isNotNull(bookUrl)) {
						long book_id = bookUrl.id;
						coverBitmap = BookDataManager.getInstance().getCover(book_id);
					}
					BitmapDrawable drawable = null;
					String coverPath = null;
					boolean isFromDb = false;
					if (coverBitmap != null) {
						drawable = new BitmapDrawable(res, coverBitmap);
						isFromDb = true;
					} else {
						long book_id = 0L;
						if (!bookUrl.isStarted()) {
							if (title.length() > 0) {
								book_id = title.hashCode();
							}
							if (book_id < 0) {
								book_id = -book_id;
							}
						} else {
							book_id = bookUrl.id;
						}
						// The default cover is decoded again for each item that lacks a stored
						// cover. A KOT item with a user name gets a remote cover URL and keeps the
						// default image. Other items look for a cover file next to the archive's
						// parent path.
						Bitmap defaultBitmap = BitmapUtil.decodeResource(res, DEFAULT_COVER);
						if (((apkFlags & 1) != 0) && (!StringUtils.isEmpty(userName))) {
							coverPath = BookDataManager.getInstance().getShelfImageUrl(userName, bookUrl.bookId);
						} else {
							String coverFilePath = archivePath == null ? null
									: shelfHelper.findCoverFile(FileEntry.getParentPath(archivePath.path), title,
									apk_name);
							if (coverFilePath != null) {
								File localFile = new File(coverFilePath);
								try {
									// Working on a copy means that a decode throwing an Exception
									// or an Error, such as OutOfMemoryError, leaves defaultBitmap
									// as the default cover.
									Bitmap defaultBitmap1 = defaultBitmap;
									if (localFile.exists()) {
										Bitmap coverBitmap1 = BitmapFactory.decodeFile(coverFilePath);
										if (coverBitmap1 != null) {
											defaultBitmap1 = coverBitmap1;
										}
									}
									defaultBitmap = defaultBitmap1;
								} catch (Exception ex) {
									ex.printStackTrace();
								} catch (Error er) {
									er.printStackTrace();
								}
							}
						}
						drawable = new BitmapDrawable(res, defaultBitmap);
					}
					//变成一个对应的BookItem item
					BookItem item = new BookItem(drawable, apkName, apkFlags, bookUrl, apk_name);
					item.setFromCloud(remoteFirst);
					if ((!isFromDb) && (!StringUtils.isEmpty(coverPath))) {
						item.coverUrl = coverPath;
					}
					item.state = 0;
					item.prepare();
					bookList.add(item);
				}
			}
		}

	}

	/**
	 * 主要是为book进行排序等.
	 * @param localChoiceList
	 * @return
	 */
	private ChoiceList sortBooks(ChoiceList localChoiceList) {
		// Returns null for a null or empty list; otherwise it sorts in place and returns the same
		// list, though the caller ignores the result.
		if (localChoiceList == null) {
			return null;
		}
		if (ListUtil.isEmpty(localChoiceList)) {
			return null;
		}
		// Asks for the legacy merge sort through the standard JDK property before sorting. Any
		// exception thrown while sorting, such as one from a null lastReadDate, is swallowed.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		try {
			Collections.sort(localChoiceList, new Comparator() {
				public int compare(Object one, Object two) {
					return compare( (BookItem) one, (BookItem) two);
				}

				public int compare(BookItem paramBookItem1, BookItem paramBookItem2) {
					BookUrl localBookUrl1 = (BookUrl) paramBookItem1.data;
					BookUrl localBookUrl2 = (BookUrl) paramBookItem2.data;
					// Sorts by last-read date, newest first. If A was read after B, compareTo is
					// positive, the comparator returns -1 and A comes before B.
					int i = localBookUrl1.lastReadDate.compareTo(localBookUrl2.lastReadDate);
					if (i > 0) {
						return -1;
					}
					if (i < 0) {
						return 1;
					}
					return 0;
				}
			});
		} catch (Exception ex) {
		}
		return localChoiceList;
	}

	/**
	 * 创建数据适配器.
	 */
	public void createAdapter() {
		try {
			// The adapter wraps the current bookList, and applyLayoutMode attaches it to whichever
			// view listMode picks. Exceptions here are swallowed.
			shelfAdapter = new BookshelfAdapter(context, bookList, listMode, true);
			this.applyLayoutMode();
		} catch (Exception localException) {
		}

	}
	
	/**
	 * 应用布局的方式.
	 */
	private void applyLayoutMode() {
		// Only one of the two views is visible and holds the adapter; applyProgressToView reads
		// listMode to choose the same view.
		if (listMode) {
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			listView.setAdapter(this.shelfAdapter);
		} else {
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			gridView.setAdapter(shelfAdapter);
		}

	}
	
	/**
	 * 更新插件下载的进度.
	 */
	private void updatePluginProgress(int paramInt) {
		// Looks up the task stored under the key "apk". With no task, the progress is dropped;
		// otherwise the task's existing position is painted.
		CacheTask task = CacheDownloader.getTask("apk");
		if (task != null) {
			task.progress = paramInt;
			this.applyProgressToView(task);
		}
	}
	/**
	 * 更新下载的指定index索引的图照的进度.
	 * @param task
	 */
	public void onDownloadProgress(CacheTask task) {
		// Finds the first item whose data prints as a BookUrl and whose bookId, as a string,
		// equals task.bookId. For example, bookId 42 matches "42". It stores that index in
		// task.position and paints it; when nothing matches, nothing changes.
		if(task != null){
			for(int i = 0;i<bookList.size();i++){
				//获取一个数据项
				BookItem item = bookList.get(i);
				//看这个数据项Item有没有BookUrl这个标签
				Object obj = item.data;
				if(obj != null && obj.toString().contains("BookUrl")){
					if(String.valueOf(((BookUrl)obj).bookId).equals(task.bookId)){
						task.position = i;//找到了这个数据项处理了.
						this.applyProgressToView(task);
						return ;
					}
				}
			}
		}
	}
	
	/**
	 * 把下载的信息,应用到View中.
	 */
	private void applyProgressToView(CacheTask task){
		// Updates only rows on screen, because getChildAt counts from the first visible position.
		// For example, with the first visible position at 5, index 7 maps to child 2, and
		// off-screen rows are skipped. List rows use downloadBar plus a text line, grid rows use
		// localProgress, and ad rows use progressBar in both modes. A bar becomes INVISIBLE once
		// progress equals total.
		int index = task.position;
		int progress = task.progress;
		int total = task.total;
		int firsts = listView.getFirstVisiblePosition();//显示的第一位置
		int lasts = listView.getLastVisiblePosition();//显示最后的位置
		if (!listMode) {
			firsts = gridView.getFirstVisiblePosition();//显示的第一位置
			lasts = gridView.getLastVisiblePosition();//显示最后的位置
		}
		if (index >= firsts && index <= lasts) {
			if (listMode) {
				View view = listView.getChildAt(index - firsts);
				if (view != null && (view.getTag() instanceof BookshelfAdapter.BookViewHolder)) {
					BookshelfAdapter.BookViewHolder holder = (BookshelfAdapter.BookViewHolder) view.getTag();
					holder.downloadBar.setVisibility(View.VISIBLE);
					holder.downloadBar.setMax(total);
					holder.downloadBar.setProgress(progress);
					holder.progressText.setText("图书下载中...");
					if (total == progress) {
						holder.downloadBar.setVisibility(View.INVISIBLE);
					}
				} else if (view != null && (view.getTag() instanceof BookshelfAdapter.AdViewHolder)) {
					BookshelfAdapter.AdViewHolder holder = (BookshelfAdapter.AdViewHolder) view.getTag();
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setMax(total);
					holder.progressBar.setProgress(progress);
					if (total == progress) {
						holder.progressBar.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				View view = gridView.getChildAt(index - firsts);
				if (view != null && (view.getTag() instanceof BookshelfAdapter.BookViewHolder)) {
					BookshelfAdapter.BookViewHolder holder = (BookshelfAdapter.BookViewHolder) view.getTag();
					holder.localProgress.setVisibility(View.VISIBLE);
					holder.localProgress.setMax(total);
					holder.localProgress.setProgress(progress);
					if (total == progress) {
						holder.localProgress.setVisibility(View.INVISIBLE);
					}
				} else if (view != null && (view.getTag() instanceof BookshelfAdapter.AdViewHolder)) {
					BookshelfAdapter.AdViewHolder holder = (BookshelfAdapter.AdViewHolder) view.getTag();
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setMax(total);
					holder.progressBar.setProgress(progress);
					if (total == progress) {
						holder.progressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * 当Book的下载中时,更新信息.
	 * @param index
	 * @param progress
	 * @param total
	 */
	private void updateDownloadInfo(int index, int progress, int total) {
		// A negative index is ignored. The task built here has no bookId, so it is applied
		// directly at the given position.
		if (index >= 0) {
			// applyProgressToView reads only position, progress and total, so these three fields
			// are all it needs.
			CacheTask task = new CacheTask();
			task.position = index;
			task.progress = progress;
			task.total = total;
			this.applyProgressToView(task);
		}
	}
	
	/**
	 * 打开本地文件,uri为文件路径,bookId为书的ID号.
	 * 
	 * @param uri
	 * @param bookId
	 */
	public void openBookFile(String uri, long bookId) {
		int result = PluginUtil.openDocument((Activity) this.context, uri,
				176);
		if (result == 0) {
		}
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	/** 长按书架项 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterview,
			View view, int position, long id) {
		// Binds the helper to the current model and list. Returns true only when the helper exists
		// and the position is inside the list, so in those cases the long press is consumed even
		// if showing a menu throws.
		boolean handled = false;
		if (shelfHelper != null) {
			shelfHelper.bind(currentModel, bookList, position,
					cloudFirst);
			if (!ListUtil.isEmpty(bookList)) {
				int count = bookList.size();
				if (position <= count - 1) {
					try {
						// 如果是索引0的话,就需要放置进去的,然后之后就不需要了
						if (position == 0) {
							BookItem bookItem = bookList.get(position);
							if (bookItem != null) {
								lastItemData = bookItem.data;
							}
						}
						// Every position except the last shows the book menu, and the chosen entry
						// is forwarded to shelfHelper.onMenuChanged. A ReadHistoryData listener is
						// also registered so that a deletion reports recent_page_delete.
						if (position != count - 1) {
							final BookItem item = bookList.get(position);
							PopupMenus.showBookMenu(context,
									 item, new AdInfoMsgListener() {
										public void onMessage(Object... paramAnonymousVarArgs) {
											// The menu listener expects its first argument to be
											// an Integer.
											int msg2 = (Integer)paramAnonymousVarArgs[0]; 
											// 根据提示进行删除,应该重新刷新
											shelfHelper.onMenuChanged(msg2);
											
										}
									});
							ReadHistoryData.getInstance().setUIListener(
									new AdInfoMsgListener() {
										public void onMessage(Object... paramAnonymousVarArgs) {
											// 根据提示进行删除,应该重新刷新
											shelfHelper.onMenuChanged(R.string.recent_page_delete);
										}
									});
						} else {
							PopupMenus.showAddBookMenu(this.context, new View.OnClickListener() {
								public void onClick(View paramAnonymousView) {
									PopupMenus.dismiss();
									if ((ListUtil.isNotNull(gotoBookStoreListener))) {
										gotoBookStoreListener.onGotoBookStore();
									}
								}
							});
						}
					} catch (Exception localException) {
						localException.printStackTrace();
					}
					handled = true;
				}
			}
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view,
			int position, long i) {
		// Taps are ignored while JsBridge reports that it is busy.
		if (JsBridge.isBusy()) {
			return;
		}
		final int count = bookList.size();
		// The last position acts as the add-book entry and opens the book-store menu through
		// gotoBookStoreListener, if one is set.
		if (position == count - 1) {
			PopupMenus.showAddBookMenu(this.context, new View.OnClickListener(){
				public void onClick(View view) {
					PopupMenus.dismiss();
					if (ListUtil.isNotNull(gotoBookStoreListener)) {
						gotoBookStoreListener.onGotoBookStore();
					}
				}
			});
		} else {
			// When position is past the list, lastItemData keeps its earlier value, and that
			// earlier item is the one acted on.
			if (position < count) {
				BookItem bookItem = bookList.get(position);
				if (bookItem != null) {
					this.lastItemData = bookItem.data;
				}
			}
			if (lastItemData != null && lastItemData instanceof BookUrl) {
				BookUrl bookUrl = (BookUrl) lastItemData;
				ArchivePath localArchivePath = ArchivePath
						.parse(bookUrl.fullPath);
				// A path that cannot be parsed does nothing. The plugin entry prompts an install,
				// and any other book goes to openBookItem.
				if (localArchivePath != null) {
					// The plugin apk entry offers the plugin's install instead of opening a file; a
					// false result (already installed) shows a toast saying the plugin is on.
					if (this.pluginApkPath.equalsIgnoreCase(bookUrl.fullPath)) {
						if (!PluginUtil.promptPdfPluginInstall(this.context)) {
							ToastUtil.makeText(this.context, "此插件已经开启！", 1000)
							.show();
						}
					} else {
						openBookItem(bookUrl);
					}
				}
				return;
			}
		}
	}
	
	/**
	 * 开启这个Book的书.
	 * @param bookUrl
	 */
	private void openBookItem(BookUrl bookUrl){
		// Decides by the extension of the archive's path. KOT, in any case, opens as a cloud book;
		// anything else opens as a local file at the normalized path.
		ArchivePath localArchivePath = ArchivePath
				.parse(bookUrl.fullPath);
		if (localArchivePath != null) {
			if (this.pluginApkPath.equalsIgnoreCase(bookUrl.fullPath)) {
				if (!PluginUtil.promptPdfPluginInstall(this.context)) {
					ToastUtil.makeText(this.context, "此插件已经开启！", 1000)
					.show();
				}
			} else {
				String subPath = localArchivePath.getNormalizedPath();
				String extension = FileEntry
						.getExtension(localArchivePath.path);
				boolean isBook = false;
				if (extension != null
						&& extension.equalsIgnoreCase("KOT")) {
					isBook = true;
				}
				if (isBook) {
					this.openKotBook(bookUrl, localArchivePath);
				} else {
					this.openLocalFile(bookUrl, localArchivePath,
							subPath);
				}
			}
		}
	}
	
	/**
	 * 打开KOT格式的书.
	 * @param item
	 * @param archivePath
	 */
	private void openKotBook(final BookUrl item,ArchivePath archivePath){
		// When the reader reports it has finished, a pending new-chapter mark is cleared both on
		// the object and in BookDataManager.
		ResultCallback onClose = new ResultCallback() {
			public void onFinished(Object paramAnonymousObject) {
				if (item.hasNewChapter) {
					item.hasNewChapter = false;
					BookDataManager.getInstance().clearLatestFlag(userName, item.bookId);
				}
			}
		};
		// The local file is deleted only when the book has a new chapter and the network is up;
		// offline, the old file stays.
		if ((item.hasNewChapter) && (NetworkChecker.isNetworkAvailable(AllBookShelfRefactor.this.context))) {
			FileStorage.delete(archivePath.path);
		}
		BookActionHelper bookActionHelper = new BookActionHelper(
				this.context);
		bookActionHelper.openCloudBook(this.context, item.bookId,
				onClose, false);
	}
	
	/**
	 * 打开本地的文件.
	 * @param item
	 * @param archivePath
	 * @param subPath
	 */
	private void openLocalFile(BookUrl item,ArchivePath archivePath,String subPath){
		// The file is accepted if the normalized path exists, or if it is a directory containing
		// the archive's sub path. PDF files show a hint dialog first and are still opened;
		// otherwise a failure toast appears.
		if (FileStorage.exists(subPath)
				|| (FileStorage.isDirectory(subPath) && FileStorage
						.exists(subPath + "/" + archivePath.subPath))) {
			if (PluginUtil.isPdfFile(item.fullPath)) {
				DialogHelper.showFileHint(
						(Activity) this.context, item.fullPath);
			}
			this.openBookFile("file://" + item.fullPath, item.bookId);
		} else {
			ToastUtil.makeText(this.context,
					this.context.getString(R.string.tips_open_file_failed), 1000).show();
		}
	}

	@Override
	public void onRefresh() {
		// The refresh callback from GuideViewNew, which rebuilds the shelf.
		refreshBookShelf();
	}
	
	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering here pairs with the removal in onDetachedFromWindow, and both are gated on
		// the same cloudFirst check.
		if (!cloudFirst) {
			DownloadManager2 downloadMgr = DownloadManager2.getInstance();
			if (downloadMgr != null) {
				downloadMgr.addListener(this.downloadListener);
			}
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!cloudFirst) {
			DownloadManager2.getInstance().removeListener(this.downloadListener);
		}
	}

	/**
	 * 当签到状态改变时的操作.
	 * @param signSuccess
	 */
	private void setGuideTitleImg(boolean signSuccess) {
		Drawable drawable;
		if (signSuccess) {
			drawable = getResources().getDrawable(R.drawable.sign_title_fuli);

		} else {
			drawable = getResources().getDrawable(R.drawable.shelf_reconmend);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		commendTitleText.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void refreshView() {
		// Like onRefresh, this rebuilds the whole shelf through refreshBookShelf.
		refreshBookShelf();
	}
	/**
	 * 根据状态切换返回视图和列表按钮图标.
	 */
	@Override
	public void setLoading(boolean loading) {
		// Does nothing when backView is null. Loading hides the back view and switches the more
		// button to the list icon, and the opposite state restores both.
		if (backView != null) {
			if (loading) {
				backView.setVisibility(View.GONE);
				titleBar.getMoreBtn().setImageResource(
						R.drawable.liebiao_selector);
			} else {
				backView.setVisibility(View.VISIBLE);
				titleBar.getMoreBtn().setImageResource(
						R.drawable.shelf_list_open);
			}
		}
	}
}
