/*
 * Handles document events from one reader viewer. The events are scroll-mode changes, file and
 * theme changes, open or navigation failures, and reaching either end of a document. Most of the
 * logic turns an end or start of a KOT book into loading the next or previous chapter.
 * openNextChapter and openPrevChapter each queue two runnables on the shared handler: first a wait
 * dialog, then a decision that picks one route. The routes are a direct load of a cached chapter,
 * charging through ChapterChargeTask, a third-party loader, a batch download, or the end page. The
 * asynchronous callbacks post the actual chapter load back to the handler, and release() stops
 * them through exitFlag and a null handler.
 */
package com.free.hot.os.android.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.DocumentEvent;
import com.free.hot.cache.DocumentEventAdapter;
import com.free.hot.cache.DocumentFailedEvent;
import com.free.hot.cache.HtmlDocument;
import com.free.hot.cache.TextDocument;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.listener.DlgDismissListener;
import com.free.hot.os.android.net.account.RequestProgress;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.charge.BookBuyInfo;
import com.free.hot.os.android.net.charge.BookRemainInfo;
import com.free.hot.os.android.net.charge.ChapterChargeTask;
import com.free.hot.os.android.net.charge.ChapterDownloader;
import com.free.hot.os.android.net.charge.TempChargeTask;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.net.download.ChapterDownloadTask;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.reader.loader.ContentManager;
import com.free.hot.os.android.reader.loader.DownloadManager2;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.activity.EndPageActivity;
import com.free.hot.os.android.ui.main.AndroidKJFileViewFrame;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.ChargeHelper;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.util.TraceLog;
import com.free.hot.os.android.vicereading.VoiceReadingResult;
import com.zh.base.thread.Logger;

/**
 * Registered as the dismiss listener of each ChapterChargeTask it starts, so onDlgDismiss runs
 * when a charge dialog closes.
 */
public class AndroidKJViewerEventListener extends DocumentEventAdapter
		implements DlgDismissListener {

	/**
	 * Every handler reads its document and activity from this viewer. viewer.doc is cast to
	 * TextDocument or HtmlDocument according to getDocType().
	 */
	protected AndroidKJViewer viewer;
	/**
	 * Null whenever no wait dialog is showing. The chapter methods create it only when null, so
	 * repeated page turns reuse one dialog until HideDialog clears it.
	 */
	private LoadingDialog progressDlg;
	/**
	 * The no-argument Handler binds to the constructing thread's looper, so posted work runs
	 * there. release() sets it to null, and the callbacks test for null before posting.
	 */
	private Handler handler = new Handler();
	private boolean isShowPrg = true;
	/**
	 * Expiry text chosen by setCacheInfo and copied onto a charged chapter as cacheExpireDate.
	 */
	public String dateTime;
	/**
	 * Cache state chosen by setCacheInfo: 1, 2 or 3. It keeps its last value when setCacheInfo
	 * gets a null key.
	 */
	public int cacheflag;
	/**
	 * Set once by release(). Charge, download and remain-query callbacks return at once when it is
	 * true.
	 */
	private boolean exitFlag;

	public AndroidKJViewerEventListener(AndroidKJViewer viewer) {
		this.viewer = viewer;
		exitFlag = false;
	}

	@Override
	public void onChangeScrollMode(DocumentEvent evt) {
		// The work is posted to the handler, so the screen and toast calls run on the handler's
		// thread rather than the caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (viewer.isAutoScrollMode()) {
					// In auto-scroll mode the screen is kept on. A text document (type 1) also
					// shows a tip unless a page turn is in progress.
					NetworkChecker.keepScreenOn(viewer.getActivity(), 0, 0);
					if (viewer.getDocType() == 1) {
						if (!TextDocument.sTurning) {
							ToastUtil2.show(viewer.getActivity(), R.string.tips_auto_scroll, 1000);
						}
					}
				} else {
					// Leaving auto-scroll restores the timeout from the user's screen settings.
					NetworkChecker.restoreScreenTimeout(viewer.getActivity(), viewer.setting.screen.timeout);
				}
			}
		});
	}

	@Override
	public void onChangeFile(DocumentEvent evt) {
		// onChangeTheme ignores its event, so passing null only reapplies the active view's
		// background.
		viewer.updateInfoArea(true, true);
		onChangeTheme(null);
	}

	@Override
	public void onChangeInnerFile(DocumentEvent evt) {

	}

	@Override
	public void onEndOfFile(DocumentEvent evt) {
		// Type 1 is a text document and type 2 an HTML document. Any type or format not handled
		// below falls through to the shared tail after the switch.
		switch (viewer.getDocType()) {
		case 1: {
			Logger.logInfo("AndroidKJViewerEventListener=onEndOfFile=10=");
			// Archive-like formats advance inside the same document. The method returns even when
			// no chapter loads, so these formats never reach the end-of-file toast.
			if (viewer.isFormat("EPUB2") || viewer.isFormat("ZIP") || viewer.isFormat("RAR")) {
				Logger.logInfo("AndroidKJViewerEventListener=onEndOfFile=11=");
				TextDocument doc = (TextDocument) viewer.doc;
				if (doc.loadNextChapter()) {
					Logger.logInfo("AndroidKJViewerEventListener=onEndOfFile=12=");
				}
				return;
			} else if (viewer.isFormat("KOT")) {
				Logger.logInfo("AndroidKJViewerEventListener=onEndOfFile=14=");
				// While the JS bridge is busy the event is dropped, and the user has to page again
				// once the bridge is free.
				if (JsBridge.isBusy()) {
				} else {
					openNextChapter();
					Logger.logInfo("AndroidKJViewerEventListener=onEndOfFile=17=");
				}
				return;
			}
			// Other text formats, such as plain TXT, continue to the shared tail.
			break;
		}
		case 2: {
			HtmlDocument doc = (HtmlDocument) viewer.doc;
			// The HTML branch only warns when nextPage() reports there is no further page. It
			// returns either way.
			if (!doc.nextPage()) {
				Logger.logInfo("AndroidKJViewerEventListener=onEndOfFile=0=");
				ToastUtil2.show(viewer.getActivity(), R.string.tips_end_of_file,
						3000);
				endOfDlg(viewer.getActivity());
			}
			return;
		}
		}
		// With autoNextFile on, the viewer's command dispatch handles the end instead of the
		// end-of-file toast. CHM documents use a different command id than other types.
		if (viewer.setting.txt.autoNextFile) {
			int cmdId = viewer.isChmFormat() ? 121 : 106;
			viewer.onViewerCmd(cmdId);
		} else {
			Logger.logInfo("AndroidKJViewerEventListener=onEndOfFile=1=");
			ToastUtil2.show(viewer.getActivity(), R.string.tips_end_of_file, 3000);
			endOfDlg(viewer.getActivity());
			// Speech is stopped only if reading aloud is active, so ordinary reading just sees the
			// toast.
			if (isInReading())
				viewer.stopSpeaking(false);
		}
	}

	public void openNextChapter() {
		// Both runnables go to the same handler, and this one is queued first, so the wait dialog
		// exists before the decision below runs HideDialog. A login is attempted when the network
		// is up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Context ctx = viewer.getActivity();
				if (NetworkChecker.isNetworkAvailable(ctx)) {
					if (!KJApplicationInfo.nbsApi.isLogin()) {
						KJApplicationInfo.logined(ctx);
					}
				}
				if (progressDlg == null) {

					CharSequence message = ctx.getText(R.string.please_wait);
					progressDlg = LoadingDialog.show(
							ctx, null, message);
					progressDlg.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND
									| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					progressDlg.setCancelable(true);
				}
			}
		}, 0);
		// These are read on the calling thread before posting. They assume viewer.doc is a
		// TextDocument whose book info is a DocumentHandle.
		final String userId = KJApplicationInfo.nbsApi.getUserId();
		final TextDocument txtDoc = (TextDocument) viewer.doc;
		final DocumentHandle kotFile = (DocumentHandle) txtDoc.getBookInfo();
		final BookCollectItem res = kotFile.getCollectItem();
		final BookResult nextChapter = (BookResult) kotFile.getNextChapter();

		handler.post(new Runnable() {
			@Override
			public void run() {
				final Context ctx = viewer.getActivity();
				// True only when neither the first nor the last chapter is current and CacheFiles
				// reports the step from the current chapter to the next one as outnet.
				boolean LastOutnetFlag = isLastOutnetChapter(ctx, kotFile, res,
						true);
				boolean isDownLoad = false;

				// A cached next chapter counts as downloaded. Source type 1 also requires it to be
				// bought; for example, cached but unbought type 1 gives false.
				if (nextChapter != null) {
					if (CacheFiles.isCached(ctx, userId, res.sourceId,
							res.bookId, nextChapter.index)) {
						if (res.sourceType == 1) {
							isDownLoad = ChargeHelper.isChapterBought(ctx, nextChapter);
						} else {
							isDownLoad = true;
						}
					}
				}

				// With no next chapter object, the last chapter either opens the end page (record
				// status cprs 2) or ends reading. Otherwise the network state decides what the
				// user sees.
				if (nextChapter == null) {
					HideDialog();
					if (kotFile.isLastChapter()) {
						String userId = KJApplicationInfo.nbsApi
								.getUserName();
						// Long.parseLong requires res.bookId to be a decimal number string.
						BookRecord br = BookDataManager.getInstance().getBookRecord(
								userId, Long.parseLong(res.bookId));
						if (br != null && br.cprs == 2) {
							Intent intent = new Intent(ctx,
									EndPageActivity.class);
							intent.putExtra("id", res.bookId);
							intent.putExtra("coverUrl", res.coverUrl);
							intent.putExtra("name", res.sourceId);
							intent.putExtra("filepath", (CharSequence) kotFile.getFilePath());
							ctx.startActivity(intent);

						} else {
							if (isInReading()) {
								viewer.stopSpeaking(false);
							} else {
								ToastUtil2.show(ctx,
										R.string.tips_end_of_chapter, 3000);
							}
						}
					} else {
						// When offline and reading aloud, TXT stops speaking, while other formats
						// reset the speak controls and disable touch selection. Without reading
						// aloud, the user is asked to turn the network on.
						if (!NetworkChecker.isNetworkAvailable(ctx)) {
							if (isInReading()) {
								if (viewer.isFormat("TXT")) {
									viewer.stopSpeaking(false);
								} else {
									AndroidKJFileViewFrame frame = viewer
											.getFrame();
									if (frame != null) {
										frame.getReadSetBar().resetSpeak(true, true);
										frame.setSelectSpeakViewOnTouchListener(false);
									}
								}
							} else {
								KJApplicationInfo.youNeedToOpenNet(ctx);
							}
						} else {
							if (NetworkChecker.isNetworkAvailable(ctx)) {
								if (isInReading()) {
									viewer.stopSpeaking(false);
								} else {
									// The toast appears only at or past the final index; for
									// example, with 20 chapters, index 19 shows it.
									if(kotFile.getChapterIndex()>=res.getCount()-1){
										ToastUtil2.show(ctx,R.string.tips_end_of_chapter, 3000);
									}
								}
							} else {
								if (KJApplicationInfo.logined(ctx)) {
								}
							}
						}
					}
				} else {
					// Temporary online mode takes priority for sources other than type 3 and goes
					// through batch downloading with isNext true.
					if (KJApplicationInfo.tempOnlineState && res.sourceType != 3) {
						HideDialog();
						OnlineReadTip(ctx, res, txtDoc, nextChapter, true,
								KJApplicationInfo.tempOnlineState);
					} else if (nextChapter.isPaid() && res.sourceType != 3
							|| nextChapter.isLocal()) {

						HideDialog();
						// A downloaded chapter loads directly. Otherwise charging runs with
						// isNewChapter true, so the chapter's cacheState goes into the buy info.
						if (isDownLoad) {
							txtDoc.loadNextChapter();
						} else {
							chargingJudgment(txtDoc, res, nextChapter, true,
									true, 106);
						}
					} else if (LastOutnetFlag && res.sourceType != 3) {
						HideDialog();
						String userId = KJApplicationInfo.nbsApi
								.getUserName();
						BookRecord br = BookDataManager.getInstance().getBookRecord(
								userId, Long.parseLong(res.bookId));
						if (br != null && br.cprs == 2) {

							// br.vct must hold a decimal integer. With vct "50", chapter index 49
							// is downloaded by ChapterDownloadTask and index 50 opens the end
							// page.
							if (nextChapter.index < Integer.parseInt(br.vct)) {
								ChapterDownloadTask task = new ChapterDownloadTask(
										nextChapter, br, txtDoc, ctx);
								task.start();
							} else {
								Intent intent = new Intent(ctx,
										EndPageActivity.class);
								intent.putExtra("id", res.bookId);
								intent.putExtra("coverUrl", res.coverUrl);
								intent.putExtra("name", res.sourceId);
								intent.putExtra("filepath", (CharSequence) kotFile.getFilePath());
								ctx.startActivity(intent);
							}

						} else {
							chargingJudgment(txtDoc, res, nextChapter, true,
									true, 106);
						}
					} else {
						// Third-party chapters keep the wait dialog open because readerThreeParty
						// passes progressDlg to the loader.
						if (res.sourceType == 3 && !nextChapter.isLocal()) {
							readerThreeParty(txtDoc, res, nextChapter, true);
						} else {
							HideDialog();
							String userId = KJApplicationInfo.nbsApi
									.getUserName();
							BookRecord br = BookDataManager.getInstance().getBookRecord(
									userId, Long.parseLong(res.bookId));
							if (br != null && br.cprs == 2) {
								if (nextChapter.index < Integer.parseInt(br.vct)) {
									ChapterDownloadTask task = new ChapterDownloadTask(
											nextChapter, br, txtDoc, ctx);
									task.start();
								} else {
									Intent intent = new Intent(ctx,
											EndPageActivity.class);
									intent.putExtra("id", res.bookId);
									intent.putExtra("coverUrl", res.coverUrl);
									intent.putExtra("name", res.sourceId);
									intent.putExtra("filepath", (CharSequence) kotFile.getFilePath());
									ctx.startActivity(intent);
								}

							} else {
								// isNewChapter is false on this route, so no cache flag is copied
								// into the buy info.
								chargingJudgment(txtDoc, res, nextChapter,
										true, false, 106);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Mirrors openNextChapter but has no temporary-online or outnet routes. cmdId is passed
	 * through to loadPrevChapter and to charging.
	 */
	public void openPrevChapter(final int cmdId) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Context ctx = viewer.getActivity();
				if (NetworkChecker.isNetworkAvailable(ctx)) {
					if (!KJApplicationInfo.nbsApi.isLogin()) {
						KJApplicationInfo.logined(ctx);

					}
				}
				if (progressDlg == null) {

					CharSequence message = ctx.getText(R.string.please_wait);
					progressDlg = LoadingDialog.show(ctx, null,
							message);
					progressDlg.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND
									| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					progressDlg.setCancelable(true);
				}
			}
		}, 0);

		final String userId = KJApplicationInfo.nbsApi.getUserId();
		final TextDocument txtDoc = (TextDocument) viewer.doc;
		final DocumentHandle kotFile = (DocumentHandle) txtDoc.getBookInfo();
		final BookCollectItem res = kotFile.getCollectItem();
		final BookResult prevChapter = (BookResult) kotFile.getPrevChapter();
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Context ctx = viewer.getActivity();
				boolean isDownLoad = false;
				// Same rule as for the next chapter: cached, plus bought for source type 1.
				if (prevChapter != null) {
					if (CacheFiles.isCached(ctx, userId, res.sourceId,
							res.bookId, prevChapter.index)) {
						if (res.sourceType == 1) {
							isDownLoad = ChargeHelper.isChapterBought(ctx, prevChapter);
						} else {
							isDownLoad = true;
						}

					}
				}

				if (prevChapter == null) {
					HideDialog();

					// Only the real first chapter shows the begin toast. A missing chapter
					// elsewhere means asking for the network, or attempting a login when it is up.
					if (kotFile.isFirstChapter()) {
						Logger.logInfo("AndroidKJViewerEventListener=openPrevChapter=");
						ToastUtil2.show(ctx, R.string.tips_begin_of_file, 3000);
					}else{
						if (!NetworkChecker.isNetworkAvailable(ctx)) {
							KJApplicationInfo.youNeedToOpenNet(ctx);
							return;
						} else {
							if (KJApplicationInfo.logined(ctx)) {
							}
						}
					}
				} else {
					// The same precedence as in openNextChapter applies: paid and not type 3, or
					// local.
					if (prevChapter.isPaid() && res.sourceType != 3 || prevChapter.isLocal()) {
						HideDialog();
						Logger.logInfo("AndroidKJViewerEventListener=openPrevChapter=10=");
						if (isDownLoad) {
							Logger.logInfo("AndroidKJViewerEventListener=openPrevChapter=11=");

							// A downloaded previous chapter loads at once with the caller's
							// command id, for example 105 from onBeginOfFile.
							txtDoc.loadPrevChapter(true, cmdId);
						} else {
							Logger.logInfo("AndroidKJViewerEventListener=openPrevChapter=12=");
							chargingJudgment(txtDoc, res, prevChapter, false,
									true, cmdId);
						}
					} else {
						// Non-local third-party chapters are handed to the third-party loader
						// together with the open wait dialog.
						if (res.sourceType == 3 && !prevChapter.isLocal()) {
							Logger.logInfo("AndroidKJViewerEventListener=openPrevChapter=13=");
							readerThreeParty(txtDoc, res, prevChapter, false);
						} else {
							Logger.logInfo("AndroidKJViewerEventListener=openPrevChapter=14=");
							HideDialog();
							String userId = KJApplicationInfo.nbsApi
									.getUserName();
							BookRecord br = BookDataManager.getInstance().getBookRecord(
									userId, Long.parseLong(res.bookId));
							// A finished book (status 2) opens the end page only when the chapter
							// lies past the record's chapter count. Otherwise the chapter goes
							// through charging with isNewChapter false.
							if (br != null && br.cprs == 2
									&& prevChapter.index >= Integer.parseInt(br.vct)) {

								Intent intent = new Intent(ctx,
										EndPageActivity.class);
								intent.putExtra("id", res.bookId);
								intent.putExtra("coverUrl", res.coverUrl);
								intent.putExtra("name", res.sourceId);
								intent.putExtra("filepath", (CharSequence) kotFile.getFilePath());
								ctx.startActivity(intent);

							} else {
								Logger.logInfo("AndroidKJViewerEventListener=openPrevChapter=15=");
								chargingJudgment(txtDoc, res, prevChapter,
										false, false, cmdId);
							}
						}
					}
				}
			}
		});
	}

	// Loads a chapter of a book from a third-party source (source type 3)
	private void readerThreeParty(TextDocument doc, BookCollectItem bookData,
			BookResult result, boolean isNext) {
		// Flow state 1 selects DownloadManager2, and any other state selects ContentManager. Both
		// receive the viewer and the current dialog. Any exception is printed and swallowed, so
		// the reader stays on the current chapter.
		try {
			if (ReaderSession.getFlowState() == 1) {
				DownloadManager2.getInstance().loadChapter(doc, bookData, result, isNext,
						viewer, progressDlg);
			} else {
				ContentManager.getInstance().loadChapter(doc, bookData, result, isNext,
						viewer, progressDlg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call repeatedly. Clearing the field lets the next chapter request create a fresh
	 * dialog.
	 */
	public void HideDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * Removing callbacks with a null token drops every pending runnable and message on this
	 * handler. Later charge and download results then stop at the exitFlag check.
	 */
	public void release() {
		DebugLog.debug("RESOURCE", "******AndroidKJFileViewerEventListener release");

		exitFlag = true;
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * Starts a charge for one chapter and loads it when the charge completes. isNext picks the
	 * load direction and buy mode 3. isNewChapter decides whether the chapter's cacheState goes
	 * into the buy info.
	 */
	private void chargingJudgment(final TextDocument txtDoc,
			final BookCollectItem book, final BookResult bookObj,
			final boolean isNext, boolean isNewChapter, final int cmdId) {
		TraceLog.begin();
		ChapterChargeTask chargeTask = new ChapterChargeTask(viewer.getActivity());
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onFinished(Object result) {
				if (exitFlag)
					return;
				// A null result still falls through to the chapter load below, after switching to
				// full screen.
				if (result == null) {
					if (viewer instanceof AndroidKJViewer) {
						viewer.setFullScreen(true);
					}
				}
				// The key's cache data is copied onto the chapter first. The vok key then either
				// sets the chapter key directly and records the read chapter in the background, or
				// marks a purchase.
				if (result != null && result instanceof KeyInfo) {
					KeyInfo keyInfo = (KeyInfo) result;
					String vokKey = keyInfo.getVok();
					setCacheInfo(keyInfo);
					bookObj.cacheState = cacheflag;
					bookObj.cacheExpireDate = dateTime;
					if (vokKey.indexOf("money") < 0) {
						bookObj.setKey(vokKey);

						new Thread() {
							@Override
							public void run() {
								final String userId = KJApplicationInfo.nbsApi
										.getUserId();
								if (!StringUtils.isEmpty(userId)
										&& !StringUtils.isEmpty(book.bookId)) {
									BookDataManager.getInstance()
											.saveReadChapter(book.bookId, userId,
													bookObj.index,false);
								}

							}
						}.start();


					} else {
						// The marker is removed by length; for example, "moneyABC" becomes key
						// "ABC". The book is then added to the cloud collection if it is not
						// already there.
						vokKey = vokKey.substring("money".length());
						bookObj.setKey(vokKey);
						final String path = (String) viewer.doc.getBookId();
						final BookUrl bookUrl = new BookUrl(path);
						bookUrl.source = viewer.doc.getSourceType();
						bookUrl.normalize();
						// The collection request runs on a background thread and only when
						// cloudHistory has no entry for the normalized book URL.
						if (KJApplicationInfo.cloudHistory.find(bookUrl) == null) {
							final BookCollectItem res = ((DocumentHandle) ((TextDocument) viewer.doc)
									.getBookInfo()).getCollectItem();
							new Thread() {
								@Override
								public void run() {
									if (viewer != null) {
										BookCollectRequest.collect(
												bookUrl,
												res,
												viewer.getActivity(), false);
									}
								}
							}.start();
						}

					}

				}
				// Voice-reading results never load a chapter. Status 1 stops reading with a charge
				// tip, and status 3 resets the speak controls.
				if (result instanceof VoiceReadingResult) {
					if (isInReading()) {
						VoiceReadingResult tempKeyInfo = (VoiceReadingResult) result;
						if (tempKeyInfo.getStatus() == 1) {
							viewer.mReadingHelper.stopWithTip(viewer
									.getActivity()
									.getResources()
									.getString(
											R.string.reading_stop_next_charge),
									tempKeyInfo);
						} else if (tempKeyInfo.getStatus() == 3) {
							if (viewer instanceof AndroidKJViewer) {
								AndroidKJFileViewFrame frame = viewer
										.getFrame();
								if (frame != null) {
									frame.getReadSetBar().resetSpeak(true, true);
									frame.setSelectSpeakViewOnTouchListener(false);
								}
							}

						}
					}

				} else {
					// Every other result, including KeyInfo and null, pauses speech and posts the
					// chapter load. The load is skipped when release() has already cleared the
					// handler.
					if (isInReading()) {
						ReadingService.pauseSpeaking();
					}
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								TraceLog.end("chargingJudgment");
								if (isNext) {
									txtDoc.loadNextChapter();
								} else {
									txtDoc.loadPrevChapter(true, cmdId);
								}
							}
						});
					}
				}
			}
		};
		// The book's chapter count is included in the buy info. Mode 3 is set only for
		// next-chapter charges.
		BookBuyInfo cbi = new BookBuyInfo(bookObj.index, book.bookId,
				book.sourceId, bookObj.chapterId, bookObj.chapterName);
		cbi.setCount(book.getCount());
		if (isNext) {
			cbi.setMode(3);
		}
		if (isNewChapter) {
			cbi.setCacheFlag(bookObj.cacheState);
		}
		chargeTask.setBuyInfo(cbi);
		// Dismissing the charge dialog calls back onDlgDismiss.
		chargeTask.setDismissListener(this);
		chargeTask.start(callback,false);

	}

	/**
	 * Chooses a cache state from the key. For example, with ivippay 0, vipday 5 and ifl 0 the
	 * state is 2 with the member expiry time. With ifl 1 the state is 3 with ifld, or the fallback
	 * date when ifld is null. Every other case, and any exception, gives 1 with the fallback date.
	 * A null key leaves both fields unchanged.
	 */
	public void setCacheInfo(KeyInfo keyInfo) {
		if (keyInfo != null) {
			try {
				boolean isVip = keyInfo.getIvippay() == 1;
				if (!isVip && AppSettings.getInstance().getUserInfo() != null
						&& AppSettings.getInstance().getUserInfo().vipday > 0
						&& keyInfo.getIfl() != 1) {
					cacheflag = 2;
					dateTime = AppSettings.getInstance().getUserInfo().memberUnuselessTime;
				} else if (keyInfo.getIfl() == 1) {
					cacheflag = 3;
					dateTime = keyInfo.getIfld() == null ? "3000-01-01"
							: keyInfo.getIfld();
				} else {
					cacheflag = 1;
					dateTime = "3000-01-01";
				}
			} catch (Exception e) {
				cacheflag = 1;
				dateTime = "3000-01-01";
			}
		}
	}

	@Override
	public void onBeginOfFile(DocumentEvent evt) {
		// Case 2 has no break. An HTML document with no previous page falls into the case 1 format
		// checks and usually ends at the begin toast.
		switch (viewer.getDocType()) {
		case 2: {
			HtmlDocument doc = (HtmlDocument) viewer.doc;
			if (doc != null && doc.prevPage())
				return;
		}
		case 1: {
			if (viewer.isFormat("EPUB2") || viewer.isFormat("ZIP") || viewer.isFormat("RAR")) {
				TextDocument doc = (TextDocument) viewer.doc;
				// The archive-like formats show the toast only when no previous chapter loads.
				if (doc.loadPrevChapter(true, 105))
					return;
			} else if (viewer.isFormat("KOT")) {
				// KOT always returns here. Opening the previous chapter is skipped while the JS
				// bridge is busy.
				if (JsBridge.isBusy()) {
				} else {

					Logger.logInfo("AndroidKJViewerEventListener=onBeginOfFile=110=");
					openPrevChapter(105);
				}
				return;
			}
		}
		}
		Logger.logInfo("AndroidKJViewerEventListener=onBeginOfFile=");
		ToastUtil2.show(viewer.getActivity(), R.string.tips_begin_of_file);
	}

	@Override
	public void onOpenFileFailed(DocumentFailedEvent evt) {
		// Refreshes the screen the same way as a file change, then tells the viewer that the open
		// failed.
		viewer.updateInfoArea(true, true);
		onChangeTheme(null);
		opFileFailed();
	}

	private void opFileFailed() {
		viewer.changeOpenFileStatus(true);

	}

	@Override
	public void onNavigationFailed(DocumentEvent evt) {
		// The active view shakes and a toast explains that the navigation target could not be
		// reached.
		Animation shake = AnimationUtils.loadAnimation(viewer.getActivity(), R.anim.shake);
		viewer.getActiveView().startAnimation(shake);

		ToastUtil2.show(viewer.getActivity(), 
				R.string.tips_navigation_failed);
	}

	@Override
	public void onChangeTheme(DocumentEvent evt) {
		viewer.changeViewBkg(viewer.getActiveView(), true);
	}

	/**
	 * Returns false at the first or last chapter and when the current chapter is empty. Otherwise
	 * it asks CacheFiles about the current index and its neighbour; for example, index 7 going
	 * forward checks 7 and 8.
	 */
	private boolean isLastOutnetChapter(Context ctx, DocumentHandle kotFile,
			BookCollectItem book, boolean isNext) {
		boolean isDownLoad = false;
		if (kotFile.isLastChapter() || kotFile.isFirstChapter()) {
		} else {
			BookResult bookObj = (BookResult) kotFile.getCurrentChapter();
			if (ListUtil.isEmpty(bookObj)) {
			} else {
				String userId = KJApplicationInfo.nbsApi.getUserId();
				int oid = isNext ? bookObj.index + 1 : bookObj.index - 1;
				isDownLoad = CacheFiles.isOutnetChapter(ctx,
						userId, book.sourceId, book.bookId,
						bookObj.index, oid);
			}
		}
		return isDownLoad;
	}

	private void OnlineReadTip(final Context ctx, BookCollectItem book,
			final TextDocument txtDoc, BookResult bookObj,
			final boolean isNext, final boolean isTempOnline) {
		// Always uses command 106 for a previous-chapter fallback, whatever the caller's command
		// was.
		batchChapterDown(ctx, book, txtDoc, bookObj, isNext, isTempOnline, 106);
	}

	private void endOfDlg(final Context ctx) {

	}
	
	/**
	 * Every non-aborted result clears tempOnlineState and then loads a chapter, null results
	 * included. A String result containing "money" also adds the book to the cloud collection when
	 * it is missing.
	 */
	private ResultCallback createBatchChapterDownCallBk(final TextDocument txtDoc,final boolean isend,final int cmdId){
		return new ResultCallback() {
			@Override
			public void onFinished(Object result) {
				if (exitFlag)
					return;
				KJApplicationInfo.tempOnlineState = false;
				if (result != null && result instanceof String) {
					String tempKeyInfo = (String) result;
					if (tempKeyInfo.indexOf("money") > -1) {
						final String path = (String) viewer.doc.getBookId();
						final BookUrl bookUrl = new BookUrl(path);
						bookUrl.source = viewer.doc.getSourceType();
						bookUrl.normalize();
						if (KJApplicationInfo.cloudHistory.find(bookUrl) == null) {
							final BookCollectItem res = ((DocumentHandle) ((TextDocument) viewer.doc)
									.getBookInfo()).getCollectItem();
							new Thread() {
								@Override
								public void run() {
									if (viewer != null) {
										BookCollectRequest.collect(
												bookUrl,
												res,
												viewer.getActivity(), false);
									}
								}
							}.start();
						}
					}
				}

				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							TraceLog.end("chargingJudgment");
							if (isend) {
								txtDoc.loadNextChapter();
							} else {
								txtDoc.loadPrevChapter(true, cmdId);
							}
						}
					});
				}
			}
		};
	}

	private void batchChapterDown(final Context ctx, final BookCollectItem book,
			final TextDocument txtDoc, BookResult bookObj, final boolean isNext,
			final boolean isTempOnline, final int cmdId) {
		// Without network the user is prompted and nothing is loaded. When not logged in the
		// sign-in screen opens and nothing is loaded either.
		if (!NetworkChecker.isNetworkAvailable(ctx)) {
			KJApplicationInfo.youNeedToOpenNet(ctx);
			return;
		} else if (KJApplicationInfo.logined(ctx)) {
			final DocumentHandle kotFile = (DocumentHandle) txtDoc
					.getBookInfo();
			// Chapter counts are zero-based indexes here; for example, with 30 chapters, index 29
			// shows the end toast.
			int j=kotFile.getChapterIndex();
			if(j>=book.getCount()-1){
				ToastUtil2.show(ctx,R.string.tips_end_of_chapter, 3000);
			}else{
				book.setCurrent(j);
				final String bid = book.bookId;
				final String bn = book.sourceId;
				final String svid = bookObj.chapterId;
				final String svn = bookObj.chapterName;
				final int soid = bookObj.index;
				final int chapterCount = book.getCount();
				final ResultCallback callback = createBatchChapterDownCallBk(txtDoc, isNext, cmdId);
				// Temporary online mode first queries the remaining count behind a progress dialog
				// and only then starts TempChargeTask. Normal mode starts ChapterDownloader at
				// once with the full chapter count.
				if (isTempOnline) {
					final TempChargeTask tempCharge = new TempChargeTask(ctx);
					ResultCallback resultCallback = new ResultCallback() {
						@Override
						public void onFinished(Object result) {
							if (exitFlag)
								return;
							// The result is assumed to be a non-null BookRemainInfo. A remaining
							// count of 0 or less becomes 30, and that same value sets both the
							// remain and the buy count.
							BookRemainInfo remainInfo = (BookRemainInfo) result;
							if (remainInfo.remainCount <= 0) {
								remainInfo.remainCount = 30;
							}
							tempCharge.setRemain((int) remainInfo.remainCount);
							BookBuyInfo bookBuyInfo = new BookBuyInfo(soid,
									bid, bn, svid, svn);
							bookBuyInfo.setCount((int) remainInfo.remainCount);
							tempCharge.setBuyInfo(bookBuyInfo);
							tempCharge.start(callback);
						}
					};
					RequestProgress progress = new RequestProgress(
							ctx, true);
					progress.show();
					tempCharge.queryRemain(bid, resultCallback,
							progress);
	
				} else {
					BookBuyInfo bookBuyInfo = new BookBuyInfo(soid, bid,
							bn, svid, svn);
					bookBuyInfo.setCount(chapterCount);
					ChapterDownloader downloader = new ChapterDownloader(
							ctx);
					downloader.setBuyInfo(bookBuyInfo);
					downloader.start(callback);
				}
			}
		} 
	}
	
	/**
	 * Null-safe: false when there is no viewer or no reading helper.
	 */
	public boolean isInReading(){
		return viewer != null && viewer.mReadingHelper != null
				&& viewer.mReadingHelper.isReading();
	}

	@Override
	public void onDlgDismiss(boolean auto) {
		// An automatic dismissal stops speech and clears the page-turn flag. Any dismissal returns
		// the document to normal mode. Exceptions are swallowed.
		try {
			if (auto) {
				if (isInReading()) {
					viewer.stopSpeaking(false);
				}
			} 
			if(!viewer.isNormalMode()){
				viewer.doc.setNormalMode();
			}
			if(auto){
				TextDocument.sTurning = false;
			}
		} catch (Exception e) {
		}
	}
	
	
}
