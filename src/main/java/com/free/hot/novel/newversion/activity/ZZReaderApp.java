/*
 * Runs the reading screen for one book and connects the base reader view to a chapter loader, a
 * catalogue listener, bookmark and shelf storage, and pay screens. Once the base class has the
 * view ready, it builds the chapter loader, then asks the catalogue manager for the chapter list;
 * each loaded chapter is opened in the viewer, and its price panel is shown or hidden. Catalogue,
 * recharge and VIP screens are opened for a result, and each request code routes to its own
 * handler, which reloads, jumps or resumes a download. Reading position comes from the viewer and
 * is saved through the chapter loader when the book is left, added to the shelf, or moved to
 * another chapter from the catalogue.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.base.R;
import com.base.track.TrackStore;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.manager.ReadHistoryManager;
import com.free.hot.novel.newversion.image.CacheCleaner;
import com.free.hot.novel.newversion.image.CoinFormatter;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidTextDocumentRender;
import com.free.hot.os.android.ui.main.AndroidKJFileViewFrame;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.CaptionBar2;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.cache.ViewerController;
import com.free.hot.task.TaskManager;
import com.free.hot.task.reading.ReadingTimer;
import com.zalratec.app.catalogue.CatalogueManager;
import com.zalratec.app.permission.BookChapterSource;
import com.zalratec.app.reader.ChapterReader;
import com.zalratec.app.ui.ReaderBottomContainer;
import com.zalratec.app.ui.ReaderDownloadDialog;
import com.zalratec.app.ui.pay.RechargeActivity;
import com.zalratec.app.ui.pay.VipActivity;
import com.zh.reader.book.status.BookStatusChecker;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.DialogFactory2;
import com.zh.base.dialog.DialogView;
import com.zh.base.event.GuideDialogEvent;
import com.zh.base.share.BookCoverHelper;
import com.zh.base.share.FileWatcher;
import com.zh.base.module.BookmarkTO;
import com.zh.base.module.ChapterInfo;
import com.zh.base.readermodule.bookmark.BookmarkManager;
import com.zh.base.readermodule.storage.ChapterTitleResolver;
import com.zh.base.readermodule.bookshelf.BookList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.Logger;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.Quad;
import com.zh.base.thread.ToastUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZZReaderApp extends KingReaderApp {

	/**
	 * Static, so it is shared by every instance; it is used only to delay opening the download
	 * dialog.
	 */
	private static Handler uiHandler = new Handler();
	/**
	 * Kept after the dialog is built so the results for request codes 12582 and 12583 can resume
	 * buying or reload prices on the same dialog.
	 */
	private ReaderDownloadDialog downloadDialog;
	/**
	 * Created once in onCreate and used by onUserBackPressed; onDestroy dismisses it and clears
	 * the field only if it is showing.
	 */
	private DialogView exitDialog;
	/**
	 * Non-null only while watching, so startFileWatcher can be called from both onCreate and
	 * onResume without making a second watcher.
	 */
	private FileWatcher fileWatcher;
	/**
	 * Null until onReaderReady runs, so callbacks that may fire earlier check it first.
	 */
	private ChapterReader readerController;
	
	/**
	 * Null until the catalogue for this bookId has loaded; title lookup and feedback text then
	 * fall back to it by chapter index.
	 */
	private List<ChapterInfo> chapterList;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Set after a share from the footer action; the next onResume submits tasks once and clears
	 * it.
	 */
	private boolean needRefresh = false;
	
	/** 当前阅读的章节名称 **/
	private String chapterTitle;
	
	/** 缓存当前读到第几章 */
	private int cachedChapterIndex;
	
	/**
	 * Any broadcast with the action "BASE_EXIT_APP" closes this screen; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
		
	};
	
	/**
	 * Registers the exit receiver before the watcher and exit dialog are set up, then reports the
	 * opened book to TrackStore with the two fixed string arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("BASE_EXIT_APP");
		registerReceiver(exitReceiver, filter);
		
		startFileWatcher();
		
		initExitDialog();
		
		TrackStore.reportReadBook(bookId, "1", "0");
	}
	
	/**
	 * 返回键弹窗
	 */
	private void initExitDialog() {
		// The factory is cast to DialogFactory2 for the value 1; a different factory type here
		// would throw a ClassCastException. Both callbacks record the reading track with startTime
		// and then finish; they differ only in how progress is kept.
		DialogFactory2 factory = (DialogFactory2) DialogFactory.create(1);
		factory.setContext(this);
		exitDialog = factory.build();
		exitDialog.setCallback(new DialogView.DialogCallback() {

			@Override
			public void onExit() {
				Logger.logInfo("KingReaderApp=onBack=3=8=");
				if (readerController != null)
					readerController.saveUnaddedProgress(currentTxtPos());
				Logger.logInfo("KingReaderApp=onBack=3=9=");
				TrackStore.recordTrack(bookId, startTime);
				finish();
			}

			@Override
			public void onAddToShelf() {
				// 加入到书架
				if (readerController != null)
					readerController.addToBookShelf(currentTxtPos(), true);
				
				TrackStore.recordTrack(bookId, startTime);
				
				finish();
			}
		});
	}
	
	
	/**
	 * Teardown order: stop catalogue callbacks so a late load cannot touch this activity, dismiss
	 * the dialog, stop the watcher, clear this book's cache, and unregister the receiver last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CatalogueManager.getInstance().removeListener(catalogueListener);
		
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		
		stopFileWatcher();
		
		releaseBookResources();
		
		unregisterReceiver(exitReceiver);
	}
	
	/**
	 * The reading timer runs only between onStart and onStop, so time spent with the screen hidden
	 * is not counted.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ReadingTimer.getInstance().start();
	}
	
	/**
	 * Restarts the watcher that onPause stopped; the 100 passed to submitTasks is used only after
	 * a share has set needRefresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startFileWatcher();
		if (needRefresh) {
			TaskManager.getInstance().submitTasks(100);
			needRefresh = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopFileWatcher();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ReadingTimer.getInstance().stop();
	}
	
	/**
	 * Supplies ReaderBottomContainer as the view frame, so the listeners set in bindViewListeners
	 * attach to that container.
	 */
	@Override
	protected AndroidKJFileViewFrame createReader(String offlineFile) {
		return new ReaderBottomContainer(this, handler, offlineFile);
	}
	
	/**
	 * Listeners are bound after the base setup, because they need reader and its viewer to exist.
	 */
	@Override
	protected void configureReader() {
		super.configureReader();
		// 初始化按钮事件
		bindViewListeners();
	}
	
	/**
	 * The controller must exist before loadCategory, because onCatalogueLoaded reads its chapter
	 * index.
	 */
	@Override
	protected void onReaderReady() {
		initReaderController();
		loadCategory();
	}
	
	/**
	 * Routes the base class's back handling into the shelf and exit-dialog logic of
	 * onUserBackPressed.
	 */
	@Override
	protected  void handleBack(){
		onUserBackPressed();
	}
	
	@Override
	protected void releaseResources() {
		Logger.logInfo("KingReaderApp=onDestroy=15=0==4=");
		// 释放资源
		super.releaseResources();
	}
	
	/**
	 * Request codes: 110 comes from the catalogue, 12580 and 12581 from the price panel (recharge
	 * and VIP), and 12582 and 12583 from the download dialog (recharge and VIP).
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// 来自目录的回调
		if (requestCode == 110) {
			handleSettingsResult(requestCode, resultCode, intent);
			
			// 重新加载章节
		} else if (requestCode == 12580) {
			reloadChapterResult(requestCode, resultCode, intent);
			// 升级VIP，刷新阅读页面
		} else if (requestCode == 12581) {
			refreshControllerResult(requestCode, resultCode, intent);
			// 充值成功后继续下载
		} else if (requestCode == 12582) {
			resumeDownloadResult(requestCode, resultCode, intent);
			// 开通VIP成功后开始下载
		} else if (requestCode == 12583) {
			startDownloadResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * A cancelled result still matters here: the catalogue can return with only a bookmark change,
	 * and then the page is redrawn and the current position saved. Any other result can switch the
	 * book fields and jump chapters.
	 */
	private void handleSettingsResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_CANCELED) {
			if (intent != null) {
				
				// False when the extra is absent, so a plain cancel with no change does nothing.
				boolean currentBookmarkStatusChanged = intent.getBooleanExtra("CURRBOOK_CHAPTER_INDEX_BOOKMARK_CHANGED", false);
				Logger.logRawInfo("testBm", "RESULT_CANCELED="
						+ "currBookmarkStatusChanged="
						+ currentBookmarkStatusChanged);
				if (currentBookmarkStatusChanged) {
					if (reader != null)
						reader.refreshFileView();
					// 更新阅读记录
					saveReadingPosition(bookId, getChapterIndex(), getChapterOid(), currentTxtPos());
					// Re-jumps to the current chapter, so content is reloaded after the bookmark
					// state changed.
					readerController.jumpToChapter(getChapterIndex(), getChapterOid());
				}
			}
		} else {
			if (intent != null) {
				Logger.logRawInfo("testBm", "RESULT_CANCELED=" + resultCode);
				// The book id, name and icon are overwritten from the result; a missing BOOKID
				// extra sets bookId to -1.
				bookId = intent.getLongExtra("BOOKID", -1L);
				bookName = intent.getStringExtra("BOOKNAME");
				bookIconUrl = intent.getStringExtra("BOOK_ICON_URL");
				int newChapterIndex = intent.getIntExtra("CURRBOOK_CHAPTER_INDEX", -1);
				int newChapterOid = intent.getIntExtra("CURRBOOK_CHAPTER_OID", -1);
				boolean currentBookmarkStatusChanged = intent.getBooleanExtra("CURRBOOK_CHAPTER_INDEX_BOOKMARK_CHANGED", false);
				long _txtPos = intent.getLongExtra("CURRBOOK_CHAPTER_INDEX_TXTPOS", -100L);
				// -100 is the default when the catalogue sent no text position (a bookmark sends
				// one), so progress is saved only when the extra is present, at the chapter given.
				if (-100L != _txtPos) {
					saveReadingPosition(bookId, newChapterIndex, newChapterOid, _txtPos);
				}
				Logger.logRawInfo("testBm", "currBookmarkStatusChanged="
						+ currentBookmarkStatusChanged);
				if (currentBookmarkStatusChanged) {
					if (reader != null) {
						reader.refreshFileView();
					}
				}
				
				// Jumps when the returned oid differs from the current one, or to a bookmark's
				// position; reopening the same chapter keeps the reader's position.
				if (newChapterOid != getChapterOid() || -100L != _txtPos) {// 章节oid改变时才跳章节
					readerController.jumpToChapter(newChapterIndex, newChapterOid);
				}
			}
			
		}
	}
	
	/**
	 * Only RESULT_OK acts; the 1200 ms delay runs the chapter reload after the pay screen has
	 * returned.
	 */
	private void reloadChapterResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_CANCELED) {
		} else if (resultCode == Activity.RESULT_OK) {
			MainHandler.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadCurrentChapter();
				}
			}, 1200L);
		}
	}
	
	/**
	 * After a VIP purchase from the price panel, the controller reloads 1200 ms later; a null
	 * controller skips it.
	 */
	private void refreshControllerResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_CANCELED) {
		} else if (resultCode == Activity.RESULT_OK) {
			MainHandler.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (readerController != null) {
						readerController.reload();
					}
				}
			}, 1200L);
		}
	}
	
	/**
	 * Passes true to buy, as opposed to the false passed by the dialog's own buy button, after a
	 * recharge started from the download dialog.
	 */
	private void resumeDownloadResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_CANCELED) {
		} else if (resultCode == Activity.RESULT_OK) {
			MainHandler.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (downloadDialog != null) {
						downloadDialog.buy(true);
					}
				}
			}, 1200L);
		}
	}
	
	/**
	 * After VIP is opened from the download dialog, prices are fetched and shown again rather than
	 * buying directly.
	 */
	private void startDownloadResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_CANCELED) {
		} else if (resultCode == Activity.RESULT_OK) {
			MainHandler.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (downloadDialog != null) {
						downloadDialog.loadAndShowPrice();
					}
				}
			}, 1200L);
		}
	}
	
	/**
	 * 监听文件系统的变化
	 */
	private void startFileWatcher() {
		// When the watcher reports a path that exists, the file is shared under the book name as a
		// file URI; a path that no longer exists is ignored.
		if (fileWatcher == null) {
			fileWatcher = FileWatcher.create(this);
			fileWatcher.setListener(new FileWatcher.PathListener() {
				@Override
				public void onFileChanged(String path) {
					File file = new File(path);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						BookCoverHelper.share(ZZReaderApp.this, bookName, uri);
					}
				}
			});
			fileWatcher.start();
		}
	}
	
	/**
	 * 停止监听文件系统的变化
	 */
	private void stopFileWatcher() {
		// Nulling the field lets the next startFileWatcher create a new watcher.
		if (fileWatcher != null) {
			fileWatcher.stop();
			fileWatcher = null;
		}
	}
	
	/**
	 * Clears cached data for the current bookId only; a bookId replaced by a catalogue result is
	 * the one cleared.
	 */
	private void releaseBookResources() {
		CacheCleaner.clearBookCache(bookId);
	}
	
	/**
	 * 初始化按钮事件
	 */
	private void bindViewListeners() {
		// The reload button and the price panel's retry both go through the controller; reload
		// here does not check for a null controller.
		reader.setReloadListener(new AndroidKJFileViewFrame.ReloadListener() {
			@Override
			public void onReload() {
				readerController.reload();
			}
		});
		
		// The caption text depends on whether a bookmark matches the current chapter oid and text
		// position exactly.
		reader.setBookmarkStatusLinistener(new CaptionBar2.TextSupplier() {
			@Override
			public String getText() {
				if (isBookmarked()) {
					return "已添加";
				} else {
					return "添加书签";
				}
			}
		});
		
		reader.setHasAddedBookmark(new AndroidTextDocumentRender.OnFunListener() {
			@Override
			public boolean hasAddedBookmark() {
				return isBookmarked();
			}
			
		});
		
		reader.setOnFunListener(new AndroidKJFileViewFrame.FunListener() {
			@Override
			public void onPrevChapter() {
				if (readerController != null) {
					readerController.moveChapter(false);
				}
			}
			
			@Override
			public void onNextChapter() {
				if (readerController != null) {
					readerController.nextChapter();
				}
			}
			
			@Override
			public void onProgressChange(int chapterIndex, int chapterOid) {
				if (readerController != null) {
					readerController.jumpToChapter(chapterIndex, chapterOid);
				}
			}

		// Opens feedback with the book id, the controller's chapter index and a prefilled text
		// built from the cached chapter list.
		@Override
			public void onTopBarAction() {
				Intent intent = new Intent();
				int chapterIndex = readerController.getChapterIndex();
				intent.setClassName(ZZReaderApp.this,
						"com.free.hot.novel.newversion.activity.FeedbackActivity");
				intent.putExtra("from_activity", "reader");
				intent.putExtra("book_id", bookId);
				intent.putExtra("chapter_index", chapterIndex);
				
				// The chapter index counts from 0, as chapterList does.
				String content = buildFeedbackContent(chapterIndex);	
				intent.putExtra("feedback_content", content);
				startActivity(intent);
			}
			
			@Override
			public void onMenuAction() {
				Intent intent = new Intent();
				intent.setClassName(ZZReaderApp.this,
						"com.free.hot.novel.newversion.activity.BookDetailActivity");
				intent.putExtra("bookid", bookId);
				startActivity(intent);
			}
			
			@Override
			public void onBottomBarAction() {
				// 隐藏快速阅读界面
				reader.hideQuickView();
			}
			
			@Override
			public void onFooterAction() {
				// After sharing, needRefresh makes the next onResume submit tasks.
				Analytics.getInstance().trackShare("图书" + bookName);
				BookCoverHelper.share(ZZReaderApp.this, bookName, null);
				
				// 设置标志
				needRefresh = true;
			}
			
			@Override
			public void onDisplayAction() {
				Intent intent = new Intent();
				intent.setClassName(ZZReaderApp.this,
						"com.free.hot.novel.newversion.activity.BookCommentActivity");
				intent.putExtra("bookId", String.valueOf(bookId));
				startActivity(intent);
			}
			
			@Override
			public void onPageModeChange() {
				// Despite its name, registerPhoneStateReceiver adds a bookmark at the current
				// position.
				registerPhoneStateReceiver();
			}
			
			
			@Override
			public void onCloseAction() {
				Logger.logInfo("ZZReaderApp=onBack=1=");
				finish();
			}
		});
		
		// The catalogue is opened for result 110 with the current index, oid and text position, so
		// handleSettingsResult can compare the returned oid with the current one.
		reader.getKJViewer().setOnFunListener(new AndroidKJViewer.OnFunListener() {

			@Override
			public void toCatalogue() { 
				Intent intent = new Intent("com.free.hot.OPEN_CATALOGUE");
				intent.putExtra("BOOKID", bookId);
				intent.putExtra("BOOKNAME", bookName);
				intent.putExtra("BOOK_ICON_URL", bookIconUrl);
				intent.putExtra("CURRBOOK_CHAPTER_INDEX", readerController.getChapterIndex());
				intent.putExtra("CURRBOOK_CHAPTER_OID", readerController.getChapterOid());
				intent.putExtra("CURRBOOK_CHAPTER_INDEX_BOOKMARK_TXTPOS", currentTxtPos());
				intent.putExtra("CURRBOOK_CHAPTER_INDEX_FROM_READERAPP", true);
				startActivityForResult(intent, 110);
				overridePendingTransition(R.anim.ba_right_in, 0);
			}

			@Override
			public void onDownload() {
				// Without a network, a toast is shown and no dialog is built.
				if (!NetworkChecker.isNetworkAvailable(ZZReaderApp.this)) {
					ToastUtils.show2(ZZReaderApp.this, "网络错误，无法批量缓存章节");
					return;
				}
				
				// The dialog is shown 200 ms later on the static handler instead of directly
				// inside the callback.
				ZZReaderApp.uiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showDownloadDialog();
					}
					
				}, 200);
			}
			
			
		});
		// Page-turn gestures at chapter edges move chapters; the title shown on the page comes
		// from resolveChapterTitle's cache.
		reader.getKJViewer().setOnPageTouchListener(new ViewerController.ChapterListener() {
			@Override
			public void onPreChapter() {
				readerController.moveChapter(true);
			}
			
			@Override
			public void onNextChapter() {
				readerController.nextChapter();
			}

			@Override
			public String getChapterTitle() {
				String chapterTitle = resolveChapterTitle();
				Logger.logRawInfo("testATDR", "chapterTitle==" + chapterTitle);
				return chapterTitle;
			}
		});
	}
	
	/**
	 * 显示下载窗口
	 */
	private void showDownloadDialog() {
		// Each call builds a new dialog for the current chapter oid and replaces the field, so
		// later pay results act on the newest dialog.
		downloadDialog = new ReaderDownloadDialog(ZZReaderApp.this, bookId, bookName, readerController.getChapterOid(),
				new ReaderDownloadDialog.DownloadDialogListener() {

					@Override
					public boolean isDaytimeMode() {
						if (reader == null || reader.getKJViewer() == null) {
							return true;
						}

						return reader.getKJViewer().readingIsDaytimeMode();
					}

					@Override
					public void onOpenVip() {
						startVipActivity(12583);
					}

					@Override
					public void onRecharge(int needCoins) {
						startRechargeActivity(needCoins, 12582);
					}

					@Override
					public void onBuy() {
						if (downloadDialog != null) {
							downloadDialog.buy(false);
						}
					}

					@Override
					public boolean onAddToBookShelf() {
						// The shelf state is read before adding, so the return value tells the
						// dialog whether the book was already on the shelf.
						boolean isInBookShelf = BookShelfManager.getInstance().isInBookShelf(bookId);
						Logger.logTaggedInfo("ChapterDownloadListener", "ReaderDownloadDialog===bookId=" + bookId);
						readerController.addToBookShelf(currentTxtPos(), true);
						return isInBookShelf;
					}
				});
	}
	
	/**
	 * Returns the cached title when the cached index equals the controller's index and is above 0;
	 * index 0 is looked up again on each call. Otherwise the title is resolved by book id and oid,
	 * and if that is empty it is taken from chapterList by index, for example index 3 with 10
	 * chapters gives chapterList.get(3).title.
	 */
	private String resolveChapterTitle() {
		String chapterTitle;
		
		// This branch reads the controller without a null check; the else branch checks it.
		if (cachedChapterIndex > 0
				&& cachedChapterIndex == readerController.getChapterIndex()
				&& !TextUtils.isEmpty(this.chapterTitle)) {
			chapterTitle = this.chapterTitle;
		} else {
			if (this.readerController != null) {
				this.chapterTitle = ChapterTitleResolver.getTitle(bookId,
						this.readerController.getChapterOid());
				this.cachedChapterIndex = this.readerController
						.getChapterIndex();
			}
			Logger.logRawInfo("testATDR", "returnChapterTitle==" + this.chapterTitle
					+ " >" + bookId + " " + this.chapterTitle);
			chapterTitle = this.chapterTitle;
			// This fallback needs the catalogue to be loaded and an index inside 0 to size minus
			// 1; otherwise the possibly empty resolved title is returned.
			if (TextUtils.isEmpty(chapterTitle)
					&& this.chapterList != null
					&& this.chapterList.size() > 0
					&& readerController != null) {
				int chapterIndex = readerController.getChapterIndex();
				if (chapterIndex < chapterList.size() && chapterIndex >= 0) {
					this.cachedChapterIndex = chapterIndex;
					chapterTitle = chapterList.get(chapterIndex).title;
					this.chapterTitle = chapterTitle;
				}
			}
		}
		return chapterTitle;
	}
	
	/**
	 * 反馈
	 * 添加《当前阅读的书籍》 - 当前章节的名称
	 */
	private String buildFeedbackContent(int chapterIndex) {
		// Produces the book name in 《》, then " - title" only when the index is inside the chapter
		// list, then a newline; with no catalogue yet, or an index of -1, only 《name》 and the
		// newline remain.
		StringBuilder builder = new StringBuilder();
		builder.append("《").append(bookName).append("》");

		if (chapterList != null && chapterList.size() > 0 && chapterIndex >= 0
				&& chapterIndex < chapterList.size()) {
			String title = chapterList.get(chapterIndex).title;
			builder.append(" - ").append(title);
		}

		builder.append("\n");
		return builder.toString();
	}

	private void initReaderController() {
		Logger.logInfo("initReaderController=2=1="+bookId+" "+bookName+" "+getChapterIndex()+" "+getChapterOid());
		// The loader receives the base class's index and oid as its starting chapter. Inside this
		// subclass, unqualified getChapterOid and getChapterPath resolve to ChapterReader's own
		// methods, because Java picks the innermost class declaring them, while
		// ZZReaderApp.getChapterIndex is named explicitly.
		readerController = new ChapterReader(this, (int)bookId, bookName, author, bookIconUrl, getChapterIndex(), getChapterOid()) {
			
			// Set in onLoadStart and read in onChapterReady to log how long the chapter load took.
			private long loadStartTime;
			long spare=0;
			@Override
			protected void onChapterReady(BookList book, int subChapterIndex, boolean refresh, boolean loadedFromCache, BookChapterSource src) {
				Logger.logInfo("returnCurrChapter==chapterOid=" + ZZReaderApp.getChapterIndex() + "  " + subChapterIndex+" "+refresh+" "+loadedFromCache+" "+book.getBookpath());
				Logger.logInfo("KingReaderApp== Loading First Chapter cost: " + (System.currentTimeMillis() - loadStartTime) + "ms");
				if (ZZReaderApp.getChapterIndex() != subChapterIndex) {
				}
				
				// On a refresh the progress is reset to position 0, stored on the shelf or as
				// unadded progress depending on whether the book is shelved.
				if (refresh) {
					// 是否在书架
					if (BookShelfManager.getInstance().isInBookShelf(bookId)) {
						readerController.saveToShelf(0L);
					} else {
						readerController.saveUnaddedProgress(0L);
					}
				}
				
				// 显示阅读内容
				ViewerController controller = reader.getKJViewer();
				long openFileTime = System.currentTimeMillis();
				
				// 更新全局数据
				syncChapterState();
				
				// syncChapterState runs first so the base class holds the same path and oid the
				// viewer opens; the refresh flag is passed on unchanged.
				if (refresh) {
					controller.openFile(bookId, getChapterOid(), getChapterPath(), true);
				} else {
					controller.openFile(bookId, getChapterOid(), getChapterPath(), false);
				}
				
				Logger.logInfo("KingReaderApp== Open First Chapter cost: " + (System.currentTimeMillis() - openFileTime) + "ms");
				
				hideLoadingDialog();
				// With false, the background task re-saves the current position only if the book
				// is already on the shelf.
				showNeedNetDialog(false);
				
				// 显示底部快速阅读信息
				if (!src.valid) {
					// An invalid source means the chapter is not readable yet, so the price panel
					// is shown with original price, member tips, discount price and whether coins
					// are needed.
					Quad<String, String, Boolean, String> chapterPair = buildChapterInfo(src);
					final boolean isFree = src.rechargeOnly;
					final boolean needRecharge = chapterPair.third;
					boolean isVip = UserManager.getInstance().isVip();
					
					reader.showQuickView(0, chapterPair.first, chapterPair.fourth, chapterPair.second,
							isFree, needRecharge, isVip, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Recharge is opened only when coins are needed and needCoins
									// is positive, with that amount as the minimum; otherwise the
									// chapter is simply reloaded.
									if (needRecharge && src.needCoins > 0) {
										startRechargeActivity(src.needCoins, 12580);
									} else {
										loadCurrentChapter();
									}
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startVipActivity(12581);
								}
							});
				} else {
					reader.hideQuickView();
				}
				
				// 设置进度
				if (reader != null) {
					reader.updateProgress(bookId, readerController.getChapterIndex());
				}			
			}
			
			@Override
			protected void onLoadStart() {
				// Each load start records the time, shows the loading dialog and hides the retry
				// view that onError may have shown.
				loadStartTime = System.currentTimeMillis();
				// 显示加载窗口
				showLoadingDialog();
				
				// 隐藏重试按钮
				reader.setReloadViewVisibility(View.GONE);
			}
			
			@Override
			protected void onNeedBuy() {
				Toast.makeText(ZZReaderApp.this, R.string.reader_first_chapter_tips, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected boolean canLoad() {
				return false;
			}

			@Override
			protected String getChapterName() {
				return chapterTitle;
			}
			
			@Override
			protected List<ChapterInfo> getChapterList(){
				return chapterList;
			}

			@Override
			protected void onLoadSkipped() {
				// Opens the end-of-book page for this book and closes the reader.
				Intent intent = new Intent(ZZReaderApp.this, ReaderOverPageActivity.class);
				intent.putExtra("bookId", bookId);
				ZZReaderApp.this.startActivity(intent);

				// 关闭阅读界面
				ZZReaderApp.this.finish();
			}

			// Loading errors leave a retry view; the toast depends on whether any network is
			// available at that moment.
			@Override
			protected void onError(int errorCode, String error) {
				// 隐藏加载窗口
				hideLoadingDialog();
				
				// 显示重试按钮
				reader.setReloadViewVisibility(View.VISIBLE);
				
				// 显示错误
				if (!NetworkUtils.isNetworkAvailable()) {
					ToastUtils.showRes(ZZReaderApp.this, R.string.reader_loading_network);
				} else {
					ToastUtils.showRes(ZZReaderApp.this, R.string.reader_retry_later);
				}
			}
		};
	}

	/**
	 * Shows the loading dialog before refresh, so the dialog is up before onChapterReady hides it.
	 */
	private void loadCurrentChapter() {
		// 显示加载窗口
		showLoadingDialog();
		
		if (readerController != null) {
			readerController.refresh();
		}
	}
	
	/**
	 * The pay screen is asked to close itself after payment, and the result comes back under the
	 * given request code.
	 */
	private void startRechargeActivity(int needCoins, int requestCode) {
		Intent startIntent = new Intent(this, RechargeActivity.class);
		startIntent.putExtra("min_coin_to_recharge", needCoins);
		startIntent.putExtra("close_after_pay_complete", true);
		startActivityForResult(startIntent, requestCode);
	}
	
	/**
	 * Shared by the price panel (12581) and the download dialog (12583), so the result handler
	 * knows what to resume.
	 */
	private void startVipActivity(int requestCode) {
		Intent vipIntent = new Intent(this, VipActivity.class);
		vipIntent.putExtra("close_after_pay_complete", true);
		startActivityForResult(vipIntent, requestCode);
	}
	
	/**
	 * Builds the panel data: original price, given coins plus recharge coins as member tips,
	 * whether coins are needed, and a discount price that is null when the price equals the marked
	 * price. For example, price 80 with marked price 100 gives a discount text for 80, while 100
	 * and 100 give null.
	 */
	private Quad<String, String, Boolean, String> buildChapterInfo(BookChapterSource src) {
		String originPriceText = CoinFormatter.formatRechargeCoins(src.markedPrice);
		
		// True when needCoins is above 0; onChapterReady reads this as needRecharge.
		boolean isLast = src.needCoins > 0;
		String memberTipsText = CoinFormatter.formatGivenCoins(src.givenCoins)
							+ "+"
							+ CoinFormatter.formatRechargeCoins(src.rechargeCoins);
		
		String priceText = null;
		if (src.price != src.markedPrice) {
			// 打折价格
			priceText = CoinFormatter.formatRechargeCoins(src.price);
		}
		
		return new Quad<String, String, Boolean, String>(originPriceText, memberTipsText, isLast, priceText);
	}
	
	/**
	 * The listener is added before loading starts, so a result delivered during the load call is
	 * still received.
	 */
	private void loadCategory() {
		CatalogueManager.getInstance().addListener(catalogueListener);
		Logger.logRawInfo("testTag", "ZZReaderApp==loadCategoryAsync==");
		CatalogueManager.getInstance().loadCatalogue(bookId);
	}
	
	/**
	 * Updates are ignored; only a full load replaces chapterList.
	 */
	private CatalogueManager.CatalogueListener catalogueListener = new CatalogueManager.CatalogueListener() {
		
		@Override
		public void onCatalogueUpdated(long bookId, List<ChapterInfo> list) {
		}

		@Override
		public void onCatalogueLoaded(long bid, List<ChapterInfo> list) {
			// Results for other book ids are dropped, so a catalogue load for an earlier book
			// cannot overwrite this list.
			if (bid == bookId) {
				ZZReaderApp.this.chapterList = list;
				
				// 更新进度
				if (reader != null) {
					reader.updateProgress(bookId, readerController.getChapterIndex());
				}
			}
		}
	};

	/**
	 * Runs on an AsyncTask background thread. With true it adds the book to the shelf at the
	 * current position; with false it does so only if the book is already shelved, and otherwise
	 * does nothing.
	 */
	private void showNeedNetDialog(final boolean removeReviewBook) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Logger.logInfo("KingReaderApp=onBack=3=2=");
				if (removeReviewBook) {
					Logger.logInfo("KingReaderApp=onBack=3=3=");
					if(readerController != null){
						readerController.addToBookShelf(currentTxtPos(), true);
					}
					Logger.logInfo("KingReaderApp=onBack=3=4=");
				} else if (BookShelfManager.getInstance().isInBookShelf(bookId)) {
					Logger.logInfo("KingReaderApp=onBack=3=5=");
					if(readerController != null){
						readerController.addToBookShelf(currentTxtPos(), true);
					}
					Logger.logInfo("KingReaderApp=onBack=3=6=");
				}
				
				return null;
			}
		}.execute();
	}
	
	/**
	 * Saves read history first, using the cached index and title from resolveChapterTitle. A book
	 * that BookStatusChecker reports as a spider book saves unadded progress and leaves directly;
	 * for other books a shelved book is saved and left, and an unshelved one toggles the exit
	 * dialog while the screen is in the foreground.
	 */
	public void onUserBackPressed() {
		ReadHistoryManager.saveReadHistory(bookId, bookName, bookIconUrl,
		        cachedChapterIndex, System.currentTimeMillis(),chapterTitle);
		Logger.logInfo("KingReaderApp=onBack=3=");
		if (BookStatusChecker.isSpiderBook(bookId)) {
			if (readerController != null){
				Logger.logRawInfo("reader", "onUserBackPressed=isSpiderBook="+currentTxtPos());
				readerController.saveUnaddedProgress(currentTxtPos());
			}
			
			super.onBackPressed();
			
		}else {
			Logger.logInfo("KingReaderApp=onBack=3=0=");
			EventBus.getDefault().post(new GuideDialogEvent());
				// The guide event is posted on each back press for books that are not spider
				// books, before shelf state is checked.
				boolean isInBookShelf = BookShelfManager.getInstance().isInBookShelf(bookId);
				if (isInBookShelf){
					Logger.logInfo("KingReaderApp=onBack=3=1=");
					showNeedNetDialog(true);
					TrackStore.recordTrack(bookId, startTime);
					super.onBackPressed();
				} else if (exitDialog.isShowing()) {
					exitDialog.dismiss();
				} else if (!inBackground) {
					exitDialog.show();
			} else {
				super.onBackPressed();

			}
		}
	}

	/**
	 * Returns 0 when the view or viewer is missing, so saves made during teardown store the
	 * chapter start.
	 */
	private long currentTxtPos() {
		if (reader == null || reader.getKJViewer() == null) {
			return 0;
		}

		return reader.getKJViewer().getTxtPos();
	}
	
	/**
	 * A new dialog is built only when none is showing, so repeated calls during one load do not
	 * stack dialogs.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			loadingDialog.setMessage(getString(R.string.reader_loading));
			// Clearing the field on dismiss lets the next call build a fresh dialog, including
			// after the user cancels it with back.
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					loadingDialog = null;
				}
			});
			MainHandler.showDialog(this, loadingDialog);
		}
	}
	
	/**
	 * Only dismisses; the field is cleared by the dismiss listener.
	 */
	private void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 添加当前位置的书签
	 */
	public void registerPhoneStateReceiver() {
		// The bookmark is keyed by book id, chapter oid and text position, the same fields
		// isBookmarked matches on, so the caption text changes after a successful add.
		BookmarkTO bookmarkTO = new BookmarkTO();
		bookmarkTO.bookId = bookId;
		bookmarkTO.bookname = bookName;
		bookmarkTO.chapterOid = readerController.getChapterOid();
		bookmarkTO.chapterTitle = chapterTitle;
		bookmarkTO.txtPos = currentTxtPos();
		bookmarkTO.percent = currentPercent();
		bookmarkTO.txt = currentBookmarkText();
		bookmarkTO.time = System.currentTimeMillis();

		// A false result means a matching bookmark already exists; the view is refreshed only on
		// success so the marker is drawn.
		boolean ok = BookmarkManager.add(bookmarkTO);
		if (ok) {
			ToastUtils.show2(this, "加入成功");
			if (reader != null)
				reader.refreshFileView();
		} else
			ToastUtils.show2(this, "书签已存在");
	}

	/**
	 * Falls back to "0.0%" when the view or viewer is missing.
	 */
	private String currentPercent() {
		return (reader == null) ? "0.0%" : (reader.getKJViewer() == null ? "0.0%" : reader
				.getKJViewer().getPercentString());
	}

	/**
	 * Falls back to an empty string when the view or viewer is missing.
	 */
	private String currentBookmarkText() {
		return (reader == null) ? "" : (reader.getKJViewer() == null ? "" : reader
				.getKJViewer().getBookmarkTxt());
	}

	/**
	 * Does nothing before the controller exists, so catalogue results arriving early are not
	 * saved.
	 */
	private void saveReadingPosition(long bookId, int chapterIndex, int chapterOid, long txtPos) {
		if (readerController != null) {
			readerController.saveProgress(bookId, chapterIndex, chapterOid, txtPos);
		}
	}

	/**
	 * Matches only book id, chapter oid and text position, so the same chapter at another position
	 * counts as not bookmarked.
	 */
	private boolean isBookmarked() {
		BookmarkTO bookmarkTO = new BookmarkTO();
		bookmarkTO.bookId = bookId;
		bookmarkTO.chapterOid = readerController.getChapterOid();
		bookmarkTO.txtPos = currentTxtPos();

		boolean ok = BookmarkManager.contains(bookmarkTO);
		return ok;
	}
	
	/**
	 * Copies the controller's path, index and oid into the base class's state, which
	 * getChapterIndex and getChapterOid in this activity then return.
	 */
	private void syncChapterState() {
		if (readerController != null) {
			// 更新当前章节信息
			currBookChapterFilePath = readerController.getChapterPath();
			setChapterInfo(readerController.getChapterIndex(), readerController
					.getChapterOid());
		}
	}
}
