/*
 * Shows a book's chapters in pages of 200, with a drop-down to jump between page ranges and a
 * pull-up gesture that appends the next page. Each page is read first from a local volume cache
 * through KJApplicationInfo.loadVolums. If that page is incomplete, it is fetched from the network
 * and the volume set is saved back on a background thread. Tapping a chapter checks its cache and
 * charge state, may run a ChapterChargeTask, then records the chapter and notifies the listener;
 * saveChoice later puts it into a Bundle. setBook must run first, because it sets bookId,
 * totalChapters and the page-aligned start shared by chapterIndex, pageStart and firstChapter.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.TextDocument;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.document.filetype.format.book.ChapterResultLoader;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.KeyInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.charge.BookBuyInfo;
import com.free.hot.os.android.net.charge.ChapterChargeTask;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.view.DropDownListView;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.ChargeHelper;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.vicereading.VoiceReadingResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Acts as its own listener for row taps, drop-down page choices and pull-from-end refreshes.
 */
public class NewChapterPage extends LinearLayout implements
		AdapterView.OnItemClickListener, DropDownListView.OnSelectListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	protected ChapterUpdateListener chapterListener;
	protected PullToRefreshListView chapterListView;

	protected TextView chapterCountText;
	protected VolumeListAdapter chapterAdapter;

	/**
	 * Bound to the constructing thread; network and cache results post their adapter updates
	 * through it.
	 */
	protected Handler handler = new Handler();
	protected String bookId;
	/**
	 * Read once at construction and used by the click path, while the loading methods call
	 * getUserId again.
	 */
	String userId = KJApplicationInfo.nbsApi.getUserId(); // 用户id
	protected String bookName;
	/**
	 * Start of the range label in add mode, so the label widens as pages are appended.
	 */
	protected int firstChapter;
	protected int totalChapters;
	/**
	 * 1-based chapter to highlight, taken from setBook.
	 */
	protected int selectedChapter;
	protected NBSBookVolumeSet volumeSet;
	protected Context context;
	protected ChapterItem chosenChapter;
	/**
	 * Passed to setListMode only when the adapter is first created.
	 */
	protected int adapterPosition;

	public void setOnChapeterListener(ChapterUpdateListener listener) {
		chapterListener = listener;
	}

	public NewChapterPage(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public NewChapterPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setBook(String bookId, int firstChapter, int totalChapters,
			String bookName) {
		this.bookId = bookId;
		this.bookName = bookName;
		selectedChapter = firstChapter;
		// Aligns to the first chapter of its 200-chapter page: 437 gives 436/200*200+1 = 401, and
		// 200 gives 1.
		pageStart = (selectedChapter - 1) / 200 * 200 + 1;
		chapterIndex = pageStart;
		this.firstChapter = pageStart;
		this.totalChapters = totalChapters;
		volumeSet = new NBSBookVolumeSet();
		// refresh starts loading now, but the adapter update it triggers is posted, so the range
		// label is set first.
		refresh();
		showChapterRange(totalChapters, false);
	}

	public void refresh() {
		loadChapters(false);
	}

	protected void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.chapter_page_new, this, true);

		setOrientation(VERTICAL);
		chapterCountText = (TextView) view.findViewById(R.id.tv_chapters);
		chapterListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_chapter_list);
		chapterDropDown = (DropDownListView) view
				.findViewById(R.id.drop_down_list_view);
		chapterDropDown.setOnSelectListener(this);
		chapterListView.setOnItemClickListener(this);
		chapterListView.setOnRefreshListener(this);
		// Only pulling from the end is enabled, so only onPullUpToRefresh does work.
		chapterListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		chapterListView.getRefreshableView().setFastScrollEnabled(true);
	}

	private DropDownListView chapterDropDown;

	public void setChapterSelectVisible(boolean isShown) {
		if (isShown)
			chapterDropDown.setVisibility(View.VISIBLE);
		else
			chapterDropDown.setVisibility(View.GONE);
	}

	protected void setAdapter(boolean add) {
		// Tells the adapter whether the highlighted chapter belongs to the page now shown.
		boolean hasSelected = selectedChapter >= pageStart
				&& selectedChapter <= pageStart + 200;
		// Converts the chapter to a 0-based row in its page: 437 gives 37, then 36; 400 gives 0,
		// mapped to 200, then 199.
		int index = selectedChapter % 200;
		index = index == 0 ? 200 : index;
		index--;
		if (chapterAdapter == null) {
			chapterAdapter = new VolumeListAdapter(context, volumeSet, bookId,
					bookName, hasSelected, index);
			chapterAdapter.setListMode(adapterPosition);
			chapterListView.setAdapter(chapterAdapter);
		} else {
			chapterAdapter.updateVolumes(volumeSet, hasSelected, index);
			chapterAdapter.notifyDataSetChanged();
		}
		// Appends keep the user's scroll position; only a fresh page jumps to the selected row or
		// to the top.
		if (!add) {
			if (hasSelected) {
				setSelectionItem((selectedChapter - 1) % 200);
			} else {
				setSelectionItem(0);
			}
		}
		// Ends the pull indicator for both cache and network loads.
		chapterListView.onRefreshComplete();
	}

	protected void showChapterRange(int end, boolean addMode) {
		String text = "共" + totalChapters + "章";
		chapterCountText.setText(text);
		// Rounds the page count up: 450 chapters gives 2 full pages plus 1, labelled 1~200,
		// 201~400 and 401~450.
		int pageCount = totalChapters / 200;
		if (totalChapters % 200 > 0)
			pageCount++;
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < pageCount; i++) {
			String str;
			if (i < pageCount - 1)
				str = Integer.toString(i * 200 + 1) + "~"
						+ Integer.toString((i + 1) * 200);
			else
				str = Integer.toString(i * 200 + 1) + "~"
						+ Integer.toString(totalChapters);
			items.add(str);
		}
		String current;
		// 0-based drop-down entry holding pageStart, e.g. 401/200 = 2.
		int currentIndex = pageStart / 200;
		if (currentIndex < items.size()) {
			// In add mode the label starts at firstChapter. With firstChapter 1 and page 201
			// appended among three pages, it reads 1~400. The end argument is used only for the
			// last page.
			current = (addMode ? firstChapter : Integer
					.toString(currentIndex * 200 + 1))
					+ "~"
					+ (currentIndex < items.size() - 1 ? Integer
							.toString((currentIndex + 1) * 200) : end);
		} else
			current = firstChapter + "~" + end;

		showDropDown(items, current, currentIndex, false);
	}

	protected void showDropDown(ArrayList<String> items, String current,
			int index, boolean add) {
		if (chapterDropDown != null)
			chapterDropDown.setItems(items, current, index, add);
	}

	protected void setChapterCount(String text) {
		if (chapterCountText != null)
			chapterCountText.setText(text);
	}

	/**
	 * chapterIndex is the 1-based first chapter of the page being loaded; pageStart holds the same
	 * aligned value.
	 */
	protected int chapterIndex;
	protected int pageStart;

	private void loadChapters(boolean add) {
		// Without a bookId nothing is loaded and the list is left unchanged.
		if (false == StringUtils.isEmpty(bookId)) {
			pageStart = (chapterIndex - 1) / 200 * 200 + 1;
			chapterIndex = pageStart;
			if (add) {
				// Reads up to 200 cached volumes starting at the 0-based offset pageStart-1.
				NBSBookVolumeSet set = KJApplicationInfo.loadVolums(
						bookId, KJApplicationInfo.nbsApi.getUserId(), pageStart - 1,
						200);
				int cnt = set == null ? 0 : set.size();
				// A short page is not appended; the whole page is requested from the network
				// instead.
				boolean reload = needsReload(cnt);
				for (int i = 0; !reload && i < cnt; i++) {
					NBSBookVolume volume = set.get(i);
					volumeSet.add(volume);
				}
				// Clips the page end to the book: start 401 with 450 chapters gives 600, clipped
				// to 450.
				int end = chapterIndex + 200 - 1;
				end = end > totalChapters ? totalChapters : end;
				showChapterRange(end, true);
				if (reload) {
					requestChapters(add);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							setAdapter(add);
						}
					});
				}
			} else {
				// A non-append load replaces the whole volume set with this page, or an empty set
				// if nothing is cached.
				volumeSet = KJApplicationInfo.loadVolums(
						bookId, KJApplicationInfo.nbsApi.getUserId(), pageStart - 1,
						200);
				if (volumeSet == null) {
					volumeSet = new NBSBookVolumeSet();
				}
				if (volumeSet != null) {
					if (needsReload(volumeSet.size())) {
						requestChapters(add);
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								setAdapter(add);
							}
						});
					}
				}
			}
		}
	}

	private void requestChapters(boolean add) {
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onFinished(Object obj) {
				// Only a volume set is handled; any other result leaves the list as it was.
				if (obj != null && obj instanceof NBSBookVolumeSet) {
					if (add) {
						NBSBookVolumeSet set = (NBSBookVolumeSet) obj;
						int cnt = set.size();
						// Re-aligns the page start before appending, matching the cache path.
						pageStart = (chapterIndex - 1) / 200 * 200 + 1;
						chapterIndex = pageStart;
						for (int i = 0; i < cnt; i++) {
							NBSBookVolume volume = set.get(i);
							volumeSet.add(volume);
						}
						int end = chapterIndex + 200 - 1;
						end = end > totalChapters ? totalChapters : end;
						showChapterRange(end, true);
					} else {
						volumeSet = (NBSBookVolumeSet) obj;
						pageStart = (chapterIndex - 1) / 200 * 200 + 1;
						chapterIndex = pageStart;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							setAdapter(add);
						}
					});
					// Saves the whole volumeSet on a new thread, which after appends holds every
					// loaded page.
					new Thread() {

						public void run() {
							if (false == StringUtils.isEmpty(bookId)) {
								String userId = KJApplicationInfo.nbsApi.getUserId();
								BookDataManager.getInstance().saveVolumes(
										bookId, userId,
										volumeSet, false);
							}

						}

					}.start();
				}
			}

			@Override
			public void onFailed(final NBSError err) {
				// Shows the error on the handler thread. After a failed append it steps back one
				// page so the next pull retries the same start, e.g. 401 back to 201.
				handler.post(new Runnable() {

					@Override
					public void run() {
						showErr(context, err);
						if (add) {
							chapterIndex -= 200;
							pageStart = chapterIndex;
						}
						chapterListView.onRefreshComplete();
					}

				});
			}
		};
		LoadingDialog dialog = new LoadingDialog(context, true);
		// The server page number is 1-based: chapterIndex 401 gives page 3.
		int start = (chapterIndex - 1) / 200 * 200 + 1;
		chapterIndex = start;
		String pageNum = Integer.toString((chapterIndex - 1) / 200 + 1);
		KJApplicationInfo.nbsApi.fetchBookVolumeList(context, bookId, null,
				pageNum, Integer.toString(200), null, null, null, resultCallback,
				dialog);
	}

	/**
	 * True when a page must be fetched. With 450 chapters the remainder is 50 over 3 pages. Page 3
	 * with 50 cached or page 1 with 200 needs nothing; page 1 with 120 cached, or any page with 0,
	 * is fetched.
	 */
	public boolean needsReload(int loadedCount) {
		boolean needReq = true;
		if (loadedCount != 0) {
			int reminder = totalChapters % 200;
			int q = totalChapters / 200;
			int pageCount = reminder == 0 ? q : q + 1;
			int pageNum = (chapterIndex - 1) / 200 + 1;
			needReq = loadedCount != 200
					&& !(pageNum == pageCount && loadedCount == reminder);
		}
		return needReq;
	}

	/**
	 * getChildAt counts from the first visible row, so focus is requested only when such a child
	 * is on screen.
	 */
	public void setSelectionItem(int index) {
		if (index >= 0 && chapterListView != null) {
			chapterListView.getRefreshableView().setSelection(index);
			View item = chapterListView.getRefreshableView().getChildAt(index);
			if (item != null) {
				item.requestFocus();
			}
		}
	}

	/**
	 * Codes 1 to 3 as set in setCacheInfo; they are copied into the chapter's BookResult after a
	 * click.
	 */
	public int cacheState;
	public String cacheExpireDate;

	public void setCacheInfo(KeyInfo key) {
		// Any exception while reading key or user info falls back to state 1.
		try {
			if (key != null) {
				// state 2: member with VIP days left, 3: limited-free book, 1: otherwise
				if (key.getIvippay() != 1
						&& AppSettings.getInstance().getUserInfo() != null
						&& AppSettings.getInstance().getUserInfo().vipday > 0
						&& key.getIfl() != 1) {
					cacheState = 2;
					cacheExpireDate = AppSettings.getInstance().getUserInfo().memberUnuselessTime;
				} else if (key.getIfl() == 1) {
					cacheState = 3;
					cacheExpireDate = key.getIfld();
				} else {
					cacheState = 1;
					cacheExpireDate = "3000-01-01";
				}
			}
		} catch (Exception e) {
			cacheState = 1;
			cacheExpireDate = "3000-01-01";
		}
	}

	/**
	 * Sets the page start and loads it; add chooses between appending and replacing.
	 */
	public void loadFrom(int chapterIndex, boolean add) {
		this.chapterIndex = chapterIndex;
		loadChapters(add);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page must exist: start 401 with 450 chapters gives 601, so no load happens. The
		// positive check guards against int overflow.
		final int nextStart = chapterIndex + 200;
		if (nextStart <= totalChapters && nextStart > 0) {
			loadFrom(chapterIndex + 200, true);
		} else {
			// Delayed so the pull indicator is shown briefly before it closes.
			chapterListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					chapterListView.onRefreshComplete();
				}
			}, 1000);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Taps are ignored while JsBridge reports busy.
		if (!JsBridge.isBusy()) {
			int headerCount = chapterListView.getRefreshableView()
					.getHeaderViewsCount();
			// Header rows shift positions by one against volumeSet, which after appends holds
			// every loaded page.
			if (headerCount > 0 && position > 0) {
				position--;
			}

			if (position < volumeSet.size()) {
				final NBSBookVolume volume = volumeSet.get(position);
				final String volumeId = volume.id;
				// Works only while a document is open in KJApplicationInfo.doc.
				TextDocument doc = (TextDocument) KJApplicationInfo.doc;

				if (doc != null) {
					final BookCollectItem item = ((DocumentHandle) doc.getBookInfo()).getCollectItem();
					// Cache lookup is keyed by user, source, book and chapter index.
					boolean cached = CacheFiles.isCached(context,
							userId, item.sourceId,
							item.bookId, volume.index);
					final ChapterItem chapter = new ChapterItem(volume.name,
							Integer.toString(volume.index), (short) 0, true);
					// Shared by the free cached path, which calls it with null, and by the charge
					// task.
					ResultCallback resultCallback = new ResultCallback() {
						@Override
						public void onFinished(Object obj) {
							try {
								// A KeyInfo result updates cache state and, if the chapter result
								// is missing, loads it on a background thread.
								if (obj != null && obj instanceof KeyInfo) {
									if (KJApplicationInfo.doc != null) {
										final KeyInfo key = (KeyInfo) obj;
										setCacheInfo(key);
										// 书章节列表缓存
										BookResult bookResult = item.getChapterResult(volume.index);
										if (bookResult == null) {
											new Thread(new Runnable() {
												@Override
												public void run() {
													ChapterResultLoader.getInstance().load(item, volume.index);
												}
											}).start();

										}
										// If the chapter result is already present, it takes the
										// cache state just computed.
										BookResult bookResult1 = item.getChapterResult(volume.index);
										if (bookResult1 != null) {
											bookResult1.cacheState = cacheState;
											bookResult1.cacheExpireDate = cacheExpireDate;
										}
										String vok = key.getVok();
										// A vok containing "money" marks the volume paid and adds
										// the book to cloud history in the background if it is not
										// there yet.
										if (vok != null && vok.indexOf("money") > -1) {
											volume.iscp = 1;
											final String hjson = (String) KJApplicationInfo.doc
													.getBookId();

											final BookUrl url = new BookUrl(hjson);
											url.source = KJApplicationInfo.doc
													.getSourceType();
											url.normalize();
											if (KJApplicationInfo.cloudHistory
													.find(url) == null) {
												new Thread() {
													public void run() {
														BookCollectRequest.collect(
																url,
																item,
																context,
																false);
													}
												}.start();

											}
										}
										// Stores just this volume with iscp 1, using the true
										// flag, unlike the full-set save.
										if (false == StringUtils
												.isEmpty(item.bookId)) {
											NBSBookVolumeSet set = new NBSBookVolumeSet();
											volume.iscp = 1;
											set.add(volume);
											BookDataManager.getInstance().saveVolumes(
													item.bookId, userId, set,
													true);
										}
									}
								}
								// Every other result, including null from the cached path, records
								// the chapter and notifies the listener. The listener is expected
								// to be set through setOnChapeterListener before any tap.
								if (!(obj instanceof NBSChapterBatchPayInfo || obj instanceof VoiceReadingResult)) {
									chosenChapter = chapter;
									chapterListener.onChapterSelected();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// A cached chapter counts as free unless the book is limited-free and its
					// stored result says it is charged.
					if (cached) {
						boolean isNotCharge = true;
						BookResult bookResult = null;
						// 限免书
						if (item.limitFree == 1) {
							bookResult = CacheFiles.loadChapterResult(context, userId,
									item.sourceId, item.bookId, volume.index);
							if (bookResult != null) {
								isNotCharge = ChargeHelper.isChapterFree(context, bookResult);
							}
						}

						if (isNotCharge) {
							resultCallback.onFinished(null);
						} else {
							// Charging needs the network; offline, the user is only prompted to
							// connect.
							if (!NetworkChecker.isNetworkAvailable(context)) {
								KJApplicationInfo.youNeedToOpenNet(context);
							} else {
								BookBuyInfo buyInfo = new BookBuyInfo(
										volume.index, item.bookId, item.sourceId, volumeId,
										volume.name);
								buyInfo.setBookParams(item.getBookParams());
								buyInfo.setCacheState(bookResult.cacheState);
								ChapterChargeTask chargeTask = new ChapterChargeTask(
										context);
								chargeTask.setBuyInfo(buyInfo);
								chargeTask.start(resultCallback, false);
							}

						}
					} else {
						// A chapter that is not cached always goes through the charge task when
						// the network is available.
						if (!NetworkChecker.isNetworkAvailable(context)) {
							KJApplicationInfo.youNeedToOpenNet(context);
						} else {
							BookBuyInfo buyInfo = new BookBuyInfo(volume.index,
									item.bookId, item.sourceId, volumeId, volume.name);
							buyInfo.setBookParams(item.getBookParams());
							ChapterChargeTask chargeTask = new ChapterChargeTask(
									context);
							chargeTask.setBuyInfo(buyInfo);
							chargeTask.start(resultCallback, false);
						}

					}
				}

			}
		}
	}

	/**
	 * Returns RESULT_OK and fills "OP_CHOOSE" only after a tap has recorded a chapter.
	 */
	public int saveChoice(Bundle bundle) {
		if (null != chosenChapter) {
			bundle.putSerializable("OP_CHOOSE",
					chosenChapter);
			return Activity.RESULT_OK;
		}
		return Activity.RESULT_CANCELED;
	}

	@Override
	public void onSelect(int index) {
		this.chapterIndex = index * 200 + 1;
		firstChapter = chapterIndex;
		loadChapters(false);
	}
}
