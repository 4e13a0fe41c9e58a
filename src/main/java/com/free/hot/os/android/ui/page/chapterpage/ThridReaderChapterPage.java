/*
 * Shows the chapter list of a third-party book inside the reader and opens the chapter the user
 * taps. loadChapters fetches volumes and turns each into a ChapterItem. refreshChapterList then
 * draws them as a tagged flat list, or, when chapter levels differ, through the nested tree
 * adapter. A tap on a leaf opens cached content at once; otherwise it goes through login
 * verification, a content fetch, an access request or a buy dialog. Those steps can save the
 * content and notify the ChapterUpdateListener, replay the same tap, or show a toast. The fields
 * currentChapter, ReaderSession.enabled and the shared progress netRequest carry state between
 * these steps and saveState.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.TextDocument;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.core.filetype.book.index.ChapterIndex;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.HeBookContent;
import com.free.hot.os.android.model.data.HeWholeBuyContent;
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
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.ReaderPage;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.BookMultiList;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.ui.view.ChapterBuyDialog2;
import com.free.hot.os.android.ui.view.WholeBuyDialog;
import com.free.hot.os.android.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 第三方电子书 阅读 章节
 */

public class ThridReaderChapterPage extends BookMultiList implements AdapterView.OnItemClickListener, ReaderPage,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Volumes as last loaded; refreshChapterList pairs them index for index with chapters and
	 * draws the flat list only when both have the same size.
	 */
	private NBSBookVolumeSet volumes = new NBSBookVolumeSet();
	/**
	 * Expected volume count; loadChapters stops requesting more once volumes.size() equals it.
	 */
	public int totalVolumes;
	protected ArrayList<ChapterItem> chapters;
	public String bookId;
	public String heBookId;
	public String bookType;
	public String bookCode;
	public String infoId;

	/**
	 * Parent, row and position of the last accepted tap, kept so the load callbacks can replay
	 * onItemClick after access is granted or a purchase finishes.
	 */
	View lastView;
	int lastPosition;
	AdapterView lastParent;
	private boolean flatList = true;
	protected ChapterItem currentChapter;
	/**
	 * Read as 1-based by refreshChapterList: the row numbered chapterPosition is the one marked
	 * and scrolled to.
	 */
	protected int chapterPosition;// 保存当前所选位置
	private ChapterTreeAdapter treeAdapter = null;
	/**
	 * The current chapter is marked only when chapterPosition is at least this value.
	 */
	private int lastReadIndex;
	/**
	 * Bound to the thread that constructs the page; the list refresh and the loading dialog are
	 * posted through it.
	 */
	private Handler handler = new Handler();
	private ContentManager contentManager = ContentManager.getInstance();
	private ChapterUpdateListener chapterListener;
	private LoadingDialog loadingDialog;
	private Context context;
	ChapterItem selectedChapter = null;
	/**
	 * Single progress request shared by the whole load flow: shown in checkLoginThenLoad, closed
	 * by cancelRequest, its cancelled flag reset on every tap and read by saveState.
	 */
	RequestProgress netRequest;

	public ThridReaderChapterPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.netRequest = new RequestProgress(context, true);
	}

	/**
	 * Stores the chosen chapter under "OP_CHOOSE" and returns -1 only when three things hold. A
	 * chapter has been chosen, the session is not enabled, and loading is in progress: flow state
	 * 1, or flow state 2 with the progress request not cancelled. Otherwise nothing is stored and
	 * 0 is returned.
	 */
	@Override
	public int saveState(Bundle savedInstance) {
		boolean downloadActivityShown = (ReaderSession.getFlowState() == 2 && netRequest != null && !netRequest
				.isCancelled()) || (ReaderSession.getFlowState() == 1);

		if (currentChapter != null && !ReaderSession.enabled && downloadActivityShown) {
			savedInstance.putSerializable("OP_CHOOSE", currentChapter);
			return -1;
		}
		return 0;
	}

	public void setOnChapeterListener(ChapterUpdateListener chapterListener) {
		this.chapterListener = chapterListener;
	}
	/**
	 * Sets flatList to false at the first non-null chapter whose level differs from the first
	 * chapter's, otherwise true; levels [0,0,0] are flat, [1,2,1] are not. A null or empty list
	 * keeps the previous value.
	 */
	private void updateFlatFlag() {
		if (chapters == null || chapters.size() <= 0) {
			return;
		}

		boolean flatList = true;
		short flatLevel = chapters.get(0).level;
		for (int index = 1; index < chapters.size(); index++) {
			ChapterItem item = chapters.get(index);
			if (item != null && flatLevel != item.level) {
				flatList = false;
				break;
			}
		}

		this.flatList = flatList;
	}

	/**
	 * Rebuilds the visible list, then hides both progress bars, ends the pull-to-refresh and
	 * closes the loading dialog; exceptions while building are printed and the cleanup still runs.
	 * Nothing happens while chapters is null.
	 */
	private void refreshChapterList() {
		if (chapters != null) {
			updateFlatFlag();
			try {
				if (flatList) {
					ChoiceList books = new ChoiceList();
					int volumeSize = volumes.size();
					// Rows pair chapters and volumes by index, so a size mismatch returns at once,
					// before the cleanup steps below.
					if (volumeSize != chapters.size()) {
						return;
					}

					String account = KJApplicationInfo.nbsApi.getUserName();
					BookCollectItem collectItem = ((DocumentHandle) ((TextDocument) KJApplicationInfo.doc)
							.getBookInfo()).getCollectItem();
					// Loaded once for the whole list; when it is null, each volume falls back to
					// its own CacheFiles.isCached check.
					ChapterIndex index = CacheFiles.loadChapterIndex(account, collectItem.sourceId, collectItem.bookId);

					Resources res = context.getResources();
					String freeStr = res.getString(R.string.free_txt);
					String chargedStr = res.getString(R.string.charged_txt);
					String chargedByYourselfStr = res.getString(R.string.charged_txt);

					// 选中当前阅读位置
					boolean openLast = chapterPosition >= lastReadIndex;
					// no counts rows from 1 while index1 holds chapterPosition, so with
					// chapterPosition 3 and openLast true only the third row (list index 2) is
					// selected.
					for (int index1 = chapterPosition, no = 1; no <= volumeSize; no++) {
						ChapterItem chapter = chapters.get(no - 1);
						NBSBookVolume volume = volumes.get(no - 1);
						if (chapter == null || volume == null) {
							continue;
						}

						boolean isCached = index != null ? index.contains(collectItem.bookId, volume.index)
								: CacheFiles.isCached(context, account, collectItem.sourceId, collectItem.bookId, volume.index);
						// Tag precedence: purchase type 1 gives the free text, else iscp 1 the
						// charged text, else a cached volume gets chargedByYourselfStr, else an
						// empty tag and no styled label.
						String typeStr = volume.purchaseType == 1 ? freeStr : volume.iscp == 1 ? chargedStr
								: isCached ? chargedByYourselfStr : "";

						boolean selected = openLast && index1 == no;
						BookItem bookItem = new BookItem("", chapter.title, null, null, selected, 0, null);
						if (!StringUtils.isEmpty(typeStr)) {
							// The selected row's tag gets one font colour and every other row
							// another.
							if (selected) {
								bookItem.styledTag = Html.fromHtml("<font color=#d74738>" + typeStr + "</font>");
							} else {
								bookItem.styledTag = Html.fromHtml("<font color=#a6ce91>" + typeStr + "</font>");
							}
						}
						bookItem.tag = typeStr;

						books.add(bookItem);
					}

					setItems(books, 15, 1);
					// Converts the 1-based chapterPosition to the list's 0-based index, so
					// chapterPosition 3 scrolls to item 2.
					if (openLast) {
						// 定位章节
						setSelectionItem(chapterPosition - 1);
					}
				} else {
					// Built once and reused with the chapters list it was created with; later
					// calls only recompute which rows are visible.
					if (treeAdapter == null) {
						treeAdapter = new ChapterTreeAdapter(context, chapters);
					}

					treeAdapter.computeVisibility();
					getBookList().getListView().setAdapter(treeAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			setTopProVisible(View.GONE);
			setBottomProVisible(View.GONE);

			// 停止刷新
			getBookList().getListView().onRefreshComplete();

			dismissLoading();
		}
	}

	/**
	 * Leaf chapters are opened; branch rows in the tree only expand or collapse.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		lastParent = parent;
		lastView = view;
		// A row id other than -1 is used as the position; the tree adapter's ids equal their
		// visible positions.
		final int pos = id != -1 ? (int) id : position;

		// Taps while the bridge is busy are dropped, though the parent and view above are already
		// recorded.
		if (JsBridge.isBusy()) {
			return;
		}
		lastPosition = pos;

		// Maps the visible position to a chapter index; getRealPosition gives -1 past the last
		// visible row, which the range check below rejects.
		int realPos = treeAdapter != null ? treeAdapter.getRealPosition(pos) : pos;
		// netRequest is made in the constructor.
		netRequest.setCancelled(false);
		if (realPos >= 0 && chapters != null && realPos < chapters.size()) {
			selectedChapter = chapters.get(realPos);
			if (selectedChapter != null) {
				if (selectedChapter.leaf) {
					// The volume is looked up by the real index realPos, so it matches the
					// selected chapter in both the flat list and the tree.
					final NBSBookVolume volume = volumes.get(realPos);
					String account = KJApplicationInfo.nbsApi.getUserName();
					TextDocument doc = (TextDocument) KJApplicationInfo.doc;
					// Without an open document there is no collect item to check the cache
					// against, so the tap is ignored.
					if (doc == null) {
						return;
					}

					BookCollectItem collectItem = ((DocumentHandle) doc.getBookInfo()).getCollectItem();
					boolean isCached = CacheFiles.isCached(context, account, collectItem.sourceId,
							collectItem.bookId, volume.index);

					// Completion for every open path. Results "gowap" and "error" only close the
					// loading dialog. Any other result, null included, also notifies the chapter
					// listener, which must have been set through setOnChapeterListener.
					ResultCallback resultListener = new ResultCallback() {
						@Override
						public void onFinished(Object result) {
							dismissLoading();
							boolean dismiss = false;
							if (result != null && result instanceof String) {
								String errMsg = (String) result;
								if (errMsg.equals("gowap") || errMsg.equals("error")) {
									dismiss = true;
								}
							}
							if (false == dismiss) {
								chapterListener.onChapterSelected();
							}
						}
					};
					// Cleared before loading so saveState can keep currentChapter while the load
					// runs; fetchVolumeContent sets it back to true when it asks for access.
					ReaderSession.enabled = false;
					currentChapter = selectedChapter;
					// Cached volumes skip the network and finish at once with a null result.
					if (isCached) {
						resultListener.onFinished(null);
					} else {
						if (!NetworkChecker.isNetworkAvailable(context)) {
							KJApplicationInfo.youNeedToOpenNet(context);
						} else {
							// Only source type 3 is loaded from the network; other types end here
							// with nothing shown.
							if (collectItem.sourceType == 3) {
								loadVolume(volume, resultListener, pos);
							}
						}
					}
				} else if (treeAdapter != null) {
					// 展开/关闭节点
					treeAdapter.toggleExpand(pos);
				}
			}
		}
	}
	// 加载章节
	private void loadVolume(final NBSBookVolume volume, final ResultCallback resultListener,
			final int position) {
		// Flow state 1 downloads through DownloadManager2 behind the loading dialog; any other
		// state goes through checkLoginThenLoad. Its afterLogin callback, also given to the buy
		// dialogs, saves and finishes when content arrives and does nothing more for a
		// HeBookContent without content. Any other response replays the tap at the same visible
		// position, or shows a load-failure toast when no tap was recorded.
		if (ReaderSession.getFlowState() == 1) {
			showLoading();
			DownloadManager2.getInstance().loadChapter(volume, resultListener, position, context, bookType,
					currentChapter);
		} else {
			checkLoginThenLoad(volume, resultListener, new ResultCallback() {
				@Override
				public void onFinished(Object response) {
					dismissLoading();
					if (response instanceof HeBookContent) {
						HeBookContent result = (HeBookContent) response;
						if (result.getContent() != null) {
							contentManager.saveContent(result.getContent(), volume, currentChapter);
							resultListener.onFinished(null);
						}
					} else {
						if (lastParent != null && lastView != null) {
							onItemClick(lastParent, lastView, position, position);
						} else {
							Toast.makeText(context, "章节加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * 确保登陆后下载
	 */
	private void checkLoginThenLoad(final NBSBookVolume volume,
			final ResultCallback resultListener, final ResultCallback afterLogin) {
		// Shown here; later outcomes close it through cancelRequest.
		netRequest.show();
		// In verify state 102 the fetch waits for a VerifyReceiver callback: state 100 then
		// fetches, 101 shows the login-failure toast, and any other state only closes the
		// progress. Any other state fetches at once.
		if (VerifyReceiver.getVerifyState() == 102) {
			ResultCallback verifyListener = new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					super.onFinished(result);
					cancelRequest();
					if (VerifyReceiver.getVerifyState() == 100) {
						fetchVolumeContent(volume, resultListener, afterLogin);
					} else if (VerifyReceiver.getVerifyState() == 101) {
						Toast.makeText(context, "和阅读登录失败，无法加载收费章节", Toast.LENGTH_SHORT).show();
					}
				}
			};
			new VerifyReceiver(context, verifyListener);
		} else {
			fetchVolumeContent(volume, resultListener, afterLogin);
		}
	}

	/**
	 * 加载章节信息
	 */
	private void fetchVolumeContent(final NBSBookVolume volume, final ResultCallback resultListener,
			final ResultCallback afterLogin) {
		// Answer to the access request. Null replays the last recorded tap through onItemClick, so
		// the whole open flow runs again. A non-null result, or onFailed carrying a message,
		// closes the progress and shows a toast.
		ResultListener receiver = new ResultCallback() {
			@Override
			public void onFinished(Object result) {
				cancelRequest();
				if (result != null) {
					Toast.makeText(context, "和阅读登录失败，无法加载收费章节", Toast.LENGTH_SHORT).show();
				} else {
					onItemClick(lastParent, lastView, lastPosition, lastPosition);
				}
			}

			@Override
			public void onFailed(NBSError result) {
				super.onFailed(result);
				cancelRequest();
				if (result != null && result.errMsg != null) {
					Toast.makeText(context, result.errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Dispatches on the fetched result. Null, or a HeBookContent with neither content nor show
		// name, asks ContentManager for access; the latter is first stored as pending content.
		// Content is saved and finishes the open, a show name opens the chapter buy dialog, and
		// HeWholeBuyContent opens the whole-book buy dialog.
		VolumeService.fetchContent(volume.bid, volume.id, ReaderSession.getWoAppId(), new LoadCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					contentManager.setRequest(netRequest);
					contentManager.requestAccess(context, receiver, null);
					// True while access is pending, which makes saveState skip storing the
					// chapter.
					ReaderSession.enabled = true;
					return;
				}
				if (result instanceof HeBookContent) {
					HeBookContent heContent = (HeBookContent) result;
					if (heContent.getContent() != null)// 成功获取文档内容
					{
						cancelRequest();
						contentManager.saveContent(heContent.getContent(), volume, currentChapter);
						resultListener.onFinished(null);
					} else if (heContent.getShowName() != null)// 创建待购买的文档
					{
						cancelRequest();
						new ChapterBuyDialog2(context).showBuy(heContent, afterLogin);
					} else {
						contentManager.setRequest(netRequest);
						ReaderSession.setPendingContent(heContent);
						contentManager.requestAccess(context, receiver, null);
						ReaderSession.enabled = true;
					}
				} else if (result instanceof HeWholeBuyContent) {
					cancelRequest();
					HeWholeBuyContent wholeBuyContent = (HeWholeBuyContent) result;
					new WholeBuyDialog(context).showWholeBuy(wholeBuyContent, afterLogin);
				}

			}

			@Override
			public void onFailure(Object result) {
				cancelRequest();
				Toast.makeText(context, "和阅读登录失败，无法加载收费章节", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPageShown() {
	}

	public void setTopProVisible(int visibility) {
		getBookList().setTopProVisible(visibility);
	}

	public void setBottomProVisible(int visibility) {
		getBookList().setBottomProVisible(visibility);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		boolean isFlow = ReaderSession.getFlowState() == 1;

		loadChapters(isFlow);
	}

	/**
	 * Loads more volumes unless the loaded count already equals totalVolumes; in that case it only
	 * stops the refresh spinner a second later. Exceptions are printed and swallowed.
	 */
	public void loadChapters(boolean isFlow) {
		try {
			final int maxSize = volumes.size();
			// A non-null result replaces the whole volume set and rebuilds chapters as one level-0
			// leaf per volume, with ids "0" to size-1, then redraws on the handler thread. Equal
			// levels and equal sizes send refreshChapterList down the flat path.
			final ResultCallback resultListener = new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					if (result != null) {
						volumes = (NBSBookVolumeSet) result;
						getBookList().getListView().postDelayed(new Runnable() {
							@Override
							public void run() {
								getBookList().getListView().onRefreshComplete();
							}
						}, 1000);

						int size = volumes.size();
						chapters = new ArrayList<ChapterItem>(size);
						for (int index = 0; index < size; index++) {
							NBSBookVolume volume = volumes.get(index);
							ChapterItem chapter = new ChapterItem(volume.name, Integer.toString(index),
									(short) 0, true);
							chapters.add(chapter);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								refreshChapterList();
							}
						});
					}
				}
			};

			final RequestProgress callback = new RequestProgress(context, true);
			if (isFlow) {
				if (maxSize != totalVolumes) {
					// Pages hold 200 volumes and are numbered from 1: with 450 loaded, page
					// 450/200+1 = 3 is requested at offset 400; with none loaded, page 1 at offset
					// 0.
					int tmpPageSize = 200;
					int currentPageSize = maxSize / tmpPageSize + 1;
					int offset = tmpPageSize * (currentPageSize - 1);

					VolumeListService.loadVolumes(bookId, bookCode, bookType,
							Integer.toString(currentPageSize), tmpPageSize, bookId + "", resultListener,
							true, totalVolumes, offset, callback);
				} else {
					stopRefreshLater();
				}
			} else {
				if (maxSize != totalVolumes) {
					NBSBookInfo bookInfo = new NBSBookInfo();
					bookInfo.id = infoId;
					bookInfo.heid = heBookId;

					// Outside flow mode, a single ascending request for page 1 asks for
					// totalVolumes volumes.
					String order = "asc";
					String page = "1";
					contentManager.loadVolumes(bookInfo, order, page, String.valueOf(totalVolumes), true, false,
							resultListener, callback);

				} else {
					stopRefreshLater();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the pull-to-refresh after a one-second delay rather than at once.
	 */
	private void stopRefreshLater() {
		getBookList().getListView().postDelayed(new Runnable() {
			@Override
			public void run() {
				getBookList().getListView().onRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Dropping the reference lets the next showLoading create a fresh dialog.
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * The dialog is created 10 ms later on the handler, so a dismissLoading issued before then
	 * finds no dialog to close.
	 */
	public void showLoading() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CharSequence message = context.getText(R.string.please_wait);
				loadingDialog = LoadingDialog.show(context, null, message);
				loadingDialog.getWindow().clearFlags(6);
				loadingDialog.setCancelable(true);
			}
		}, 10L);
	}

	/**
	 * Closes the shared progress request shown in checkLoginThenLoad.
	 */
	private void cancelRequest() {
		if (netRequest != null) {
			netRequest.dismiss();
		}
	}

	/**
	 * Tree view over the chapters, where expandedFlags records for each chapter whether its row is
	 * visible; visible positions map to chapter indexes by counting set flags.
	 */
	private class ChapterTreeAdapter extends BaseAdapter {
		private boolean[] expandedFlags;
		private ArrayList<ChapterItem> chapters;
		private Context context;

		public ChapterTreeAdapter(Context context, ArrayList<ChapterItem> chapters) {
			this.context = context;
			this.chapters = chapters;
			computeVisibility();
		}

		@Override
		public int getCount() {
			int len = this.expandedFlags.length;
			int count = 0;
			for (int index = 0; index < len; index++) {
				if (expandedFlags[index]) {
					count++;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are the visible position itself, which onItemClick then uses as the
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View convertView = view;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ctrl_tree_list_item, parent,
						false);
			}

			final int realPos = getRealPosition(position);
			// A visible position maps to a chapter whose flag is set, so the row is filled from
			// that chapter.
			if (expandedFlags[realPos]) {
				ChapterItem chapter = chapters.get(realPos);

				// Indent is 15 dp per level beyond the first, one step less for leaves: a level-3
				// leaf gets 15 × (3-1-1) = 15 dp, a level-1 branch none. The context is cast to
				// Activity to read the display density.
				View spaceView = convertView.findViewById(R.id.space);
				// 15是 dp 单位
				spaceView.setPadding((int) (NetworkChecker.getDisplayMetrics((Activity) context).density
						* (15 * (chapter.level - 1 - (chapter.leaf ? 1 : 0)))), 0, spaceView.getPaddingRight(), 0);

				ImageView coverView = (ImageView) convertView.findViewById(R.id.cover);
				TextView titleView = (TextView) convertView.findViewById(R.id.title);

				titleView.setTextColor(Color.BLACK);
				// Leaves, expanded branches and collapsed branches each get their own expander
				// icon and background; expanded branches also get white text.
				if (chapter.leaf) {
					coverView.setImageResource(R.drawable.expander_empty);
					convertView.setBackgroundColor(Color.WHITE);
				} else if (chapter.expanded) {
					coverView.setImageResource(R.drawable.expander_maximized);
					convertView.setBackgroundColor(0xff68b6ff);
					titleView.setTextColor(Color.WHITE);
				} else {
					coverView.setImageResource(R.drawable.expander_minimized);
					convertView.setBackgroundColor(0xffd9dde2);
				}

				TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
				tvTitle.setText(chapter.title);
			}
			return convertView;
		}

		/** 展开/关闭 节点 */
		public void toggleExpand(int position) {
			// position is a visible row and is mapped to the chapter index first.
			int realPos = getRealPosition(position);
			ChapterItem chapter = chapters.get(realPos);
			chapter.expanded = !chapter.expanded;

			// 向上查找连续的上级节点
			ChapterItem parentNode = chapter;
			// Walks back while each preceding chapter is shallower than the current ancestor. For
			// levels [1,2,2,3], a tap on the last stops at index 2, since index 1 is not
			// shallower.
			for (int index = realPos - 1; index >= 0 && chapters.get(index).level < parentNode.level; index--) {
				parentNode = chapters.get(index);
			}

			// 保持至多1个子节点被展开
			if (parentNode != null) {
				// Every other chapter on the ancestor's level is collapsed; when the ancestor is
				// the tapped chapter itself, its new state is kept.
				for (ChapterItem item : chapters) {
					if (parentNode != item && parentNode.level == item.level) {
						if (item.expanded)
							item.expanded = false;
					}
				}
			}
			computeVisibility();
			notifyDataSetChanged();
		}

		/**
		 * Returns the index of the chapter shown at the given visible row, or -1 when there are
		 * fewer visible rows; with flags [T,F,T], row 1 maps to index 2.
		 */
		public int getRealPosition(int position) {
			int length = expandedFlags.length;
			int realPos = 0;
			for (int index = 0; index < length; index++) {
				if (expandedFlags[index]) {
					if (position == realPos) {
						return index;
					}
					realPos++;
				}
			}

			return -1;
		}

		/**
		 * Marks a chapter visible unless it follows a collapsed branch at a deeper level.
		 * lastChapter holds the collapsed branch currently hiding rows, or null, and a chapter at
		 * the same or a shallower level ends the hiding. For levels [1 collapsed, 2, 2, 1
		 * expanded, 2] the flags become [T,F,F,T,T].
		 */
		public void computeVisibility() {
			// The array is sized only on the first call, so it stays in step with chapters only
			// while their count is unchanged.
			if (expandedFlags == null) {
				expandedFlags = new boolean[chapters.size()];
			}

			int index = 0;
			ChapterItem lastChapter = null;
			for (ChapterItem chapter : chapters) {
				boolean isExpanded = true;

				if (lastChapter != null) {
					if (lastChapter.level < chapter.level) {
						isExpanded = false;
						// A hidden chapter carries the hiding branch forward, so deeper rows after
						// it stay hidden too.
						chapter = lastChapter;
					} else {
						lastChapter = null;
					}
				}

				if (isExpanded) {
					expandedFlags[index] = true;
					// 避免关闭的章节有子节点显示
					if (chapter.expanded || chapter.leaf) {
						// lastChapter is null here, so expanded branches and leaves start no
						// hiding, while a collapsed branch becomes the new hider.
						chapter = lastChapter;
					}
				} else {
					expandedFlags[index] = false;
				}
				index++;
				lastChapter = chapter;
			}
		}
	}
}
