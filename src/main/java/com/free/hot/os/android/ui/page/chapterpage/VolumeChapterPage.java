/*
 * Shows a book's online volume list and opens the tapped chapter, downloading or buying it first
 * when needed. refresh reads a stored volume set from BookDataManager or ReaderSession, depending
 * on the flow state, and binds it; otherwise it calls loadChapters to fetch rows from the network,
 * and pull-up refresh fetches more the same way. onItemClick opens a cached chapter at once. For
 * an uncached chapter of payType 3 it goes through buyAndOpenChapter, which downloads directly in
 * flow state 1 and otherwise verifies login, requests the content and shows buy dialogs, replaying
 * the click after a purchase. chosenChapter, ReaderSession.enabled and requestHelper's cancel flag
 * together decide what saveChoice returns.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.TextDocument;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.HeBookContent;
import com.free.hot.os.android.model.data.HeWholeBuyContent;
import com.free.hot.os.android.model.data.ThridPartyBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.RequestProgress;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.reader.loader.ContentManager;
import com.free.hot.os.android.reader.loader.DownloadManager2;
import com.free.hot.os.android.reader.loader.LoadCallback;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.reader.loader.VerifyReceiver;
import com.free.hot.os.android.reader.loader.VolumeListService;
import com.free.hot.os.android.reader.loader.VolumeService;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.ui.view.ChapterBuyDialog2;
import com.free.hot.os.android.ui.view.WholeBuyDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class VolumeChapterPage extends NewChapterPage implements
		android.widget.AdapterView.OnItemClickListener
{

	public int sourceType;

	public String bookId3;

	public String bookName2;

	public String bookUrl;

	private ContentManager volumeFetcher = ContentManager.getInstance();

	// 付费请求用的请求模块
	RequestProgress requestHelper = new RequestProgress(context, true);

	public String nbsBookId;

	public String heBookId;

	/**
	 * lastClickedView, lastClickedPosition and adapterView keep the last click so it can be
	 * replayed after login or purchase.
	 */
	View lastClickedView;

	int lastClickedPosition;

	AdapterView adapterView;

	private LoadingDialog loadingDialog;

	public VolumeChapterPage(Context context)
	{
		super(context);
	}

	public void setBookInfo(int sourceType, String bookId3, String bookName2,
			String bookUrl, String bookId2)
	{
		this.sourceType = sourceType;
		this.bookId3 = bookId3;
		this.bookName2 = bookName2;
		this.bookUrl = bookUrl;
		this.heBookId = bookId2;
	}

	@Override
	public void setBook(String doc, int bookFrom, int sourceType, String bookId)
	{
		super.setBook(doc, bookFrom, sourceType, bookId);
		setChapterSelectVisible(false);
	}

	/**
	 * 抓取数据的入口
	 */
	@Override
	public void refresh()
	{
		// 获取章节列表
		fetchVolumes();
	}

	/**
	 * 章节被点击的处理逻辑，被点击后开始下载并自动打开文件。
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id)
	{
		// 防多击
		if (JsBridge.isBusy())
		{
			return;
		}

		// Header rows shift positions by one; rawPosition undoes this when a click is replayed.
		ListView listView = (ListView) chapterListView.getRefreshableView();
		if (listView.getHeaderViewsCount() > 0)
		{
			if (position > 0)
			{
				position--;
			}
		}

		this.adapterView = adapterView;
		this.lastClickedView = view;
		this.lastClickedPosition = position;

		// A new click clears any earlier cancel, so saveChoice may allow the jump again.
		requestHelper.setCancelled(false);

		NBSBookVolume volume = volumeSet.get(position);
		TextDocument document = (TextDocument) KJApplicationInfo.doc;
		if (document == null)
		{
			return;
		}
		BookCollectItem bookItem = ((DocumentHandle) document.getBookInfo())
				.getCollectItem();

		boolean hasChapter = CacheFiles.isCached(context, userId,
				bookItem.sourceId, bookItem.bookId, volume.index);

		// The chapter id given to the reader is the volume index as text; index 12 becomes "12".
		chosenChapter = new ChapterItem(volume.name,
				Integer.toString(volume.index), (short) 0, true);

		// Called with null when the chapter is ready; the strings gowap and error stop the chapter
		// from being opened.
		ResultCallback cb = new ResultCallback()
		{
			@Override
			public void onFinished(Object resultObj)
			{
				boolean needWifi = false;
				dismissLoading();
				if (resultObj != null && (resultObj instanceof String))
				{
					String result = (String) resultObj;
					if (result.equals("gowap") || result.equals("error"))
					{
						needWifi = true;
					}
				}

				if (!needWifi)
				{
					chapterListener.onChapterSelected();
				}
			}
		};

		// Cleared before opening; purchase paths that call requestAccess set it back to true,
		// which makes saveChoice refuse the jump.
		ReaderSession.enabled = false;
		// 已下载的章节直接打开
		if (hasChapter)
		{
			cb.onFinished(null);
			return;
		}
		if (!NetworkChecker.isNetworkAvailable(context))
		{
			KJApplicationInfo.youNeedToOpenNet(context);
			return;
		}

		// Uncached chapters are fetched only for payType 3; other types end here without opening
		// anything.
		if (bookItem.payType == 3)
		{
			buyAndOpenChapter(volume, cb, position);
		}

	}

	private void fetchVolumes()
	{

		String bookId;
		// 章节列表
		ThridPartyBookVolumeSet thirdPartyVolumList;

		// Flow state 1 reads the volume list stored by BookDataManager under bookId3 and registers
		// a copy with ReaderSession; other states read ReaderSession's list for heBookId.
		if (ReaderSession.getFlowState() == 1)
		{
			bookId = this.bookId3;
			ThridPartyBookVolumeSet localVolumeSet = BookDataManager.getInstance()
					.getThirdPartyVolumes(bookId);
			if (localVolumeSet != null)
			{
				volumeSet = localVolumeSet.getBookVolumList();
				ThridPartyBookVolumeSet thirdPartyBookVolumeSet = new ThridPartyBookVolumeSet();
				thirdPartyBookVolumeSet.SetBookVolumLists(volumeSet);
				thirdPartyBookVolumeSet.setNum(localVolumeSet.getNum());
				ReaderSession.setThirdPartyVolumes(thirdPartyBookVolumeSet);
			}
		}
		else
		{
			bookId = this.heBookId;
			thirdPartyVolumList = ReaderSession
					.getThirdPartyVolumesByBid(this.heBookId);
			if (thirdPartyVolumList != null)
			{
				volumeSet = thirdPartyVolumList.getBookVolumList();
			}
		}

		// Local data is bound through handler with setAdapter(false); an empty list falls back to
		// a network load in the mode that matches the flow state.
		if (volumeSet.size() > 0)
		{
			// 本地有数据
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					setAdapter(false);
				}
			});
		}
		else
		{
			// 请求数据
			loadChapters(ReaderSession.getFlowState() == 1);
		}
	}

	public void loadChapters(boolean isSupport)
	{
		try
		{
			// Rows already loaded; compared with totalChapters to decide whether more remain.
			int count = volumeSet.size();

			ResultCallback listener = new ResultCallback()
			{
				@Override
				public void onFinished(Object volumSetObj)
				{

					if (volumSetObj != null)
					{
						// 供外层使用
						NBSBookVolumeSet volumeBox = (NBSBookVolumeSet) volumSetObj;
						volumeSet = volumeBox;
						// Ends the pull-to-refresh state one second later, while the adapter is
						// rebound on the handler's thread.
						refreshAfterDelay();

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								setAdapter(true);
							}
						});
					}
				}
			};

			// 章节列表获取对话框
			RequestProgress ld = new RequestProgress(context, true);

			if (isSupport)
			{
				if (count != totalChapters)
				{
					// Pages hold 200 rows. With 450 loaded, pageNo is 450 / 200 + 1 = 3 and the
					// offset passed is (3 - 1) * 200 = 400.
					int from = count;
					int pageNo = from / 200 + 1;
					VolumeListService.loadVolumes(bookId3, bookUrl,
							bookName2, pageNo + "", 200, bookId3 + "",
							listener, true, totalChapters, (pageNo - 1) * 200, ld);
				}
				else
				{
					refreshAfterDelay();
				}
			}
			else
			{
				// Other flow states request rows 1 to totalChapters in ascending order in one
				// call, keyed by the NBS and He book ids.
				if (count != totalChapters)
				{

					NBSBookInfo bookInfo = new NBSBookInfo();
					bookInfo.id = nbsBookId;
					bookInfo.heid = heBookId;
					volumeFetcher.loadVolumes(bookInfo,
							"asc", "1", String
									.valueOf(totalChapters), true, false,
							listener, ld);
				}
				else
				{
					refreshAfterDelay();
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are printed and not rethrown.
			e.printStackTrace();
		}
	}

	// 一秒后结束列表的刷新状态
	private void refreshAfterDelay()
	{
		chapterListView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				chapterListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// 加载章节列表
		loadChapters(ReaderSession.getFlowState() == 1);
	}

	/**
	 * 购买并启动阅读
	 * 
	 * @param volume
	 * @param cb
	 * @param position
	 */
	private void buyAndOpenChapter(final NBSBookVolume volume,
			final ResultCallback cb, final int position)
	{

		// Flow state 1 downloads through DownloadManager2 behind the waiting dialog, and cb opens
		// the chapter when it is done.
		if (ReaderSession.getFlowState() == 1)
		{
			showLoadingDelayed();

			DownloadManager2.getInstance().loadChapter(volume, cb, position,
					context, bookName2, chosenChapter);
		}
		else
		{
			checkLoginThenBuy(volume, cb, new ResultCallback()
			{
				@Override
				public void onFinished(Object resultObj)
				{
					// buyCb receives the result of a buy dialog. Returned content is saved and
					// opened. Anything else replays the original click, which rechecks the cache
					// and buys again, or shows a failure toast if no click was stored.
					dismissLoading();
					if (resultObj instanceof HeBookContent)
					{
						HeBookContent result = (HeBookContent) resultObj;
						if (result.getContent() != null)
						{
							volumeFetcher.saveContent(
									result.getContent(), volume,
									chosenChapter);
							cb.onFinished(null);
						}
					}
					else
					{
						if (adapterView != null && lastClickedView != null)
						{
							onItemClick(adapterView, lastClickedView, rawPosition(position),
									position);
						}
						else
						{
							Toast.makeText(context, "章节加载失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

				}
			});
		}
	}

	/**
	 * 检测用户登录
	 * 
	 * @param volume
	 * @param cb
	 */
	private void checkLoginThenBuy(final NBSBookVolume volume,
			final ResultCallback cb, final ResultCallback buyCb)
	{

		// 检测登录
		requestHelper.show();

		// State 102 starts a VerifyReceiver first. When it reports, 100 continues to buyChapter,
		// 101 shows a login failure toast and any other value stops silently. Any other starting
		// state buys at once.
		if (VerifyReceiver.getVerifyState() == 102)
		{
			ResultCallback loginCb = new ResultCallback()
			{
				@Override
				public void onFinished(Object resultObj)
				{
					super.onFinished(resultObj);
					releaseRequest();
					if (VerifyReceiver.getVerifyState() == 100)
					{
						buyChapter(volume, cb, buyCb);
					}

					else if (VerifyReceiver.getVerifyState() == 101)
					{
						Toast.makeText(context,
								"和阅读登录失败，无法加载收费章节",
								Toast.LENGTH_SHORT).show();
						return;
					}

				}
			};

			new VerifyReceiver(context, loginCb);
		}
		else
		{
			buyChapter(volume, cb, buyCb);
		}
	}

	/**
	 * 赎买章节
	 * 
	 * @param volume
	 * @param cb
	 */
	private void buyChapter(final NBSBookVolume volume,
			final ResultCallback cb, final ResultCallback buyCb)
	{
		// A null result from requestAccess replays the last click so the chapter is fetched again;
		// a non-null result shows the failure toast.
		final ResultListener buyListener = new ResultCallback()
		{
			@Override
			public void onFinished(Object resultObj)
			{
				releaseRequest();
				if (resultObj != null)
				{
					Toast.makeText(context, "和阅读登录失败，无法加载收费章节",
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					onItemClick(adapterView, lastClickedView, rawPosition(lastClickedPosition),
							lastClickedPosition);
				}
			}

			@Override
			public void onFailed(NBSError error)
			{
				super.onFailed(error);
				releaseRequest();
				if (error == null || error.errMsg == null)
				{
					return;
				}
				Toast.makeText(context, error.errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		};

		VolumeService.fetchContent(volume.bid, volume.id, ReaderSession.getWoAppId(),
				new LoadCallback()
				{
					@Override
					public void onSuccess(Object t)
					{
						// Outcomes of fetchContent: null asks for access. HeBookContent with text
						// is saved and opened; with only a show name it needs the per-chapter buy
						// dialog; otherwise it is stored as pending content while access is
						// requested. HeWholeBuyContent opens the whole-book dialog, and both
						// dialogs report to buyCb.
						if (t == null)
						{
							volumeFetcher.setRequest(requestHelper);
							volumeFetcher.requestAccess(context, buyListener, null);
							ReaderSession.enabled = true;
						}
						else if (t instanceof HeBookContent)
						{
							HeBookContent content = (HeBookContent) t;
							if (content.getContent() != null)
							{
								releaseRequest();
								volumeFetcher.saveContent(
										content.getContent(), volume,
										chosenChapter);
								cb.onFinished(null);
							}
							else if (content.getShowName() != null)
							{
								// 按章购买
								releaseRequest();
								ChapterBuyDialog2 dialog = new ChapterBuyDialog2(
										context);
								dialog.showBuy(content, buyCb);
							}
							else
							{
								volumeFetcher.setRequest(requestHelper);
								ReaderSession.setPendingContent(content);
								volumeFetcher.requestAccess(context, buyListener, null);
								ReaderSession.enabled = true;
							}
						}
						else if (t instanceof HeWholeBuyContent)
						{
							releaseRequest();
							// 整本付费返回
							HeWholeBuyContent content = (HeWholeBuyContent) t;
							WholeBuyDialog dialog = new WholeBuyDialog(context);
							dialog.showWholeBuy(content, buyCb);
						}
					}

					@Override
					public void onFailure(Object o)
					{
						releaseRequest();
						Toast.makeText(context, "和阅读登录失败，无法加载收费章节",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * 延迟显示“请稍候”等待对话框
	 */
	public void showLoadingDelayed()
	{
		// Posted with a 10 ms delay. Dim and blur are cleared so the list stays visible behind the
		// dialog, and the back key can cancel it.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				CharSequence msg = context.getText(R.string.please_wait);
				loadingDialog = LoadingDialog.show(context, null, msg);
				loadingDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND
								| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				loadingDialog.setCancelable(true);
			}
		}, 10);
	}

	public void dismissLoading()
	{
		if (loadingDialog != null)
		{
			if (loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}
			// Clearing the field makes later calls do nothing until a new dialog is shown.
			loadingDialog = null;
		}
	}

	/**
	 * Turns a saved list position back into the raw position that onItemClick expects.
	 */
	private int rawPosition(int position)
	{
		ListView listView = (ListView) chapterListView.getRefreshableView();
		// Reverses the header adjustment in onItemClick: with a header, saved position 4 becomes
		// 5, which onItemClick turns back into 4.
		return listView.getHeaderViewsCount() > 0 ? position + 1 : position;
	}

	/**
	 * 释放请求方案
	 */
	private void releaseRequest()
	{
		if (requestHelper != null)
		{
			requestHelper.dismiss();
		}
	}

	@Override
	public int saveChoice(Bundle bundle)
	{

		// The jump is allowed only while ReaderSession.enabled is false and either the flow state
		// is 1, or it is 2 with requestHelper not cancelled. Returns -1 with OP_CHOOSE set, else
		// 0.
		boolean enableJump = !ReaderSession.enabled
				&& ((ReaderSession.getFlowState() == 2
						&& requestHelper != null && !requestHelper.isCancelled()) || ReaderSession
						.getFlowState() == 1);

		int result = 0;

		if (chosenChapter != null && enableJump)
		{
			bundle.putSerializable("OP_CHOOSE", chosenChapter);
			result = -1;
		}

		return result;
	}

	public void refreshList()
	{
		// Forwards straight to the listener without checking any state.
		chapterListener.onChapterSelected();
	}

	public void cancelRequest()
	{
		releaseRequest();
	}

}
