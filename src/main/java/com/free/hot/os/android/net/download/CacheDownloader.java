/*
 * Downloads a batch of book chapters in parallel into a per-user, per-source cache file, then
 * writes an index file made of a header listing the cached chapter indexes, followed by the cache
 * file's bytes. A caller constructs the downloader with a Context, calls configure, sets any
 * options, then calls download. download registers a shared static task entry and announces
 * progress. It then reloads chapters cached earlier and submits one ChapterWorker per pending
 * chapter to a thread pool. Workers and the submit loop share finishedCount, and whichever one
 * brings it to the total calls saveIndex. saveIndex finalises the files and then posts the shelf
 * refresh and the listener callback to the handler.
 */
package com.free.hot.os.android.net.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.base.R;
import com.free.hot.filetype.FileStorage;
import com.free.hot.filetype.book.shelf.BookCollectItemFactory;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.core.filetype.book.model.CacheIndex;
import com.free.hot.core.filetype.book.model.CacheWriter;
import com.free.hot.core.filetype.book.index.ChapterIndex;
import com.free.hot.cache.BookRecord;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.view.BatchDownloadDialog;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.StringUtils;
import com.zh.base.thread.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheDownloader {

	// 正在下载的列表
	private static ArrayList<CacheTask> downloadingTasks;
	/**
	 * Defaults to the API's current user; configure overwrites it.
	 */
	protected String userId = KJApplicationInfo.nbsApi.getUserId();
	protected String bookId;
	protected String sourceKey;
	protected CacheWriter cacheStore;
	protected OutputStream cacheStream;
	protected ResultListener listener;
	protected List<BookResult> chapters;
	private Handler handler;


	private boolean progressEnabled = true;
	private boolean volumeMode;
	private boolean silent;
	/**
	 * Cleared by saveIndex; workers check it before each URL attempt and before writing, so
	 * chapters still in flight after finalisation are neither retried nor written.
	 */
	private boolean running = true;

	/**
	 * Counts chapters that were skipped as already present plus those handled by a worker;
	 * reaching totalCount triggers saveIndex(true).
	 */
	private Integer finishedCount = new Integer(0);

	private int totalCount;

	private int toastResId = R.string.search_page_add_download_task;

	private CacheIndex cacheIndex;
	/**
	 * Indexes of chapters written to cacheStream, both restored from the old index and newly
	 * fetched; saveIndex joins them into the index header.
	 */
	private List<Integer> downloadedIds = new ArrayList<Integer>();
	private Context context;
	private int progress = 0;

	public CacheDownloader() {
	}

	/**
	 * The Handler binds to the calling thread's Looper and is later used to deliver completion, so
	 * this constructor is meant to run on a thread with a Looper.
	 */
	public CacheDownloader(Context context) {
		this.context = context;
		handler = new Handler();
		new BatchDownloadDialog(context);
	}

	/**
	 * Must be called before download; the raw source is converted to a source key, which, with
	 * userId, selects the cache and index file paths.
	 */
	public void configure(String userId, String bookId, String source,
			List<BookResult> chapters) {
		this.userId = userId;
		sourceKey = BookCollectItemFactory.toSourceKey(source);
		this.bookId = bookId;
		this.chapters = chapters;
	}

	public void download() {
		if (chapters == null || chapters.size() == 0) {
			return;
		}

		// An empty or null chapter list returns above, so nothing is registered or written.
		totalCount = chapters.size();
		addTask(totalCount);

		if (!StringUtils.isEmpty(bookId)) {
			// The last chapter's index decides which page of the volume list is requested.
			int startIndex = chapters.get(chapters.size() - 1).index;
			if (!volumeMode) {
				fetchVolumeSet(startIndex, 200);
			}
		}

		if (progressEnabled) {
            sendRangeMessage();
        } else if (toastResId > 0 && !silent) {
            Toast.makeText(context, toastResId, Toast.LENGTH_LONG).show();
		}

		if (volumeMode && !silent) {
			AppSettings.getInstance().shelfChanged = true;
        }

		// Must run before workers are submitted, because it creates cacheStore and cacheStream and
		// fills downloadedIds with chapters that are already cached.
		loadIndex();
		if (cacheStore != null) {
			ExecutorService exec = Executors
					.newFixedThreadPool(getThreadCount());
			for (int i = 0; i < totalCount; ++i) {
				BookResult result = null;
				try {
					result = chapters.get(i);
				} catch (final Exception e) {
					continue;
				}

				// 状态 1 表示正在下载
				if (result != null && !result.isDownloaded()
						&& result.getStatus() != 1
						&& !downloadedIds.contains(result.index)) {
					result.setStatus(1);
					exec.execute(new ChapterWorker(result, totalCount));
			} else {
					if (progressEnabled) {
						advanceProgress();
                    } else {
						updateTaskProgress(bookId);
					}

					synchronized (finishedCount) {
						finishedCount = finishedCount + 1;
					}

					// If every chapter was skipped, the total is reached here and saveIndex runs
					// on the calling thread instead of on a worker.
					synchronized (finishedCount) {
						if (finishedCount == totalCount) {
							saveIndex(true);
                        }
					}
				}
			}

			// Workers keep their own BookResult references, so clearing the list does not affect
			// them. shutdown lets queued workers finish but accepts no new ones.
			chapters.clear();
			exec.shutdown();
		}
	}

	/**
	 * Uses one thread per available processor, and at least one.
	 */
	protected int getThreadCount() {
		int processorCount = Runtime.getRuntime().availableProcessors();
		if (processorCount < 1) {
			processorCount = 1;
        }

		return processorCount;
	}

	/**
	 * 设置监听器
	 */
	public void setListener(ResultListener lis) {
		listener = lis;
	}

	public void setProgressEnabled(boolean enabled) {
		progressEnabled = enabled;
	}

	public void setToastResId(int toast) {
		toastResId = toast;
	}

	public void setVolumeMode(boolean volumeMode) {
		this.volumeMode = volumeMode;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Requests the volume page that contains startIndex and saves the result to BookDataManager on
	 * a separate thread. Failures are ignored, and nothing happens in silent mode.
	 */
	private void fetchVolumeSet(final int startIndex, final int numsPerPage) {
		if (!silent) {
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onFinished(Object object) {
					if (object == null || !(object instanceof NBSBookVolumeSet)) {
						return;
					}

					final NBSBookVolumeSet volumeSet = (NBSBookVolumeSet) object;
					new Thread() {
						@Override
						public void run() {
							BookDataManager.getInstance().saveVolumes(bookId,
									userId, volumeSet, true);
						}
					}.start();
				}
	
				@Override
				public void onFailed(NBSError error) {
				}
			};

			LoadingDialog loadingDialog = new LoadingDialog(context, true);
			// Rounds down to the start of a page of numsPerPage. For example, startIndex 450 with
			// numsPerPage 200 gives startPage 400 and pageIndex 3, and startIndex 200 gives
			// startPage 0 and pageIndex 1.
			int startPage = (startIndex - 1) / numsPerPage * numsPerPage + 1 - 1;
			int pageIndex = (startPage / numsPerPage + 1);
			KJApplicationInfo.nbsApi.fetchBookVolumeList(context, bookId, null,
					Integer.toString(pageIndex), Integer.toString(numsPerPage),
					null, null, "true", callback, loadingDialog);
		}
	}

	/**
	 * Reads the existing index file, if any, then recreates the cache file. Each previously cached
	 * chapter is copied back into it and recorded in downloadedIds, so the download loop skips
	 * those chapters.
	 */
	private void loadIndex() {

		downloadedIds.clear();
		//范围
		int[] range = new int[2];
		computeRange(range);

		FileInputStream fis = null;
		try {
			String cachePath = CacheFiles.getCachePath(context, userId,
					sourceKey);
			File cacheFile = new File(cachePath);
			cacheStore = new CacheWriter();
			String indexPath = BookDataManager.getKocPath(userId, sourceKey);
			File indexFile = new File(indexPath);
			if (!indexFile.exists()) {
				cacheIndex = null;
			} else {
				fis = new FileInputStream(indexFile);
				// The index is read fully before the cache file is reopened below.
				cacheIndex = cacheStore.readIndex(fis);
				fis.close();
			}

			// Opening without append truncates the cache file. Old chapters survive only because
			// they are rewritten from cacheIndex.bookResults in the loop that follows.
			cacheStream = new FileOutputStream(cacheFile, false);
			if (cacheStream != null && cacheIndex != null
					&& cacheIndex.chapterIndex != null) {
				List<BookResult> existingResults = cacheIndex.bookResults;

				if (existingResults != null) {
					for (int i = 0; i < existingResults.size(); ++i) {
						BookResult result = existingResults.get(i);
						if (result == null) {
							continue;
						}

						// 替换当前章节中起始页数
						restoreChapter(result, range);

						writeChapter(result);
						markDownloaded(result);
					}
				}

				// An index whose chapter index does not contain the current min..max range is
				// dropped. Chapters that were already rewritten stay in the cache file.
				if (!cacheIndex.chapterIndex.containsRange(range[1], range[0])) {
					cacheIndex = null;
				}

				Log.i("cachelog", "--------------------下载初始化range："
						+ range[0] + "," + range[1] + "------------");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 替换当前章节中起始页数
	 */
	private void restoreChapter(BookResult result, int[] range) {
		// Only chapters whose index lies between range[1] and range[0] inclusive take startPage
		// and endPage from the matching requested chapter; other chapters keep their stored
		// values.
		if (result.index < range[1] || result.index > range[0]) {
			return;
		}

		for (int i = 0; i < chapters.size(); ++i) {
			BookResult chapter = chapters.get(i);
			if (chapter != null && chapter.index == result.index) {
				result.startPage = chapter.startPage;
				result.endPage = chapter.endPage;

				break;
			}
		}
	}

	/**
	 * Returns false when loadIndex did not create cacheStore.
	 */
	protected boolean writeChapter(BookResult result) {
		return (cacheStore != null) ? cacheStore.writeChapter(cacheStream,
				result) : false;
	}

	private void markDownloaded(BookResult result) {
		// Workers call this concurrently, so additions to the list are serialised on the list
		// itself.
		synchronized (downloadedIds) {
			downloadedIds.add(result.index);
		}
	}

	/**
	 * Finalises the download. It removes the task, stops the workers, closes cacheStream, and
	 * writes the index file as a header followed by a copy of the cache file. It then deletes the
	 * cache file and posts the shelf refresh and listener call.
	 */
	private void saveIndex(boolean force) {

		// Without force, it proceeds only when chapters is non-null and empty. Every call shown
		// passes true.
		if ((chapters == null || chapters.size() != 0) && !force) {
			return;
		}

		removeTask();
		running = false;

		cacheIndex = null;
		OutputStream out = null;
		FileInputStream fis = null;

		// 在缓存目录创建index文件
		try {
			// 重新输出当前源的缓存文件，去除错误的章节数入库
			if (cacheStream != null) {
				cacheStream.flush();
				cacheStream.close();
				cacheStream = null;
			}

			String indexPath = BookDataManager.getKocPath(userId, sourceKey);
			File indexFile = new File(indexPath);
			out = new FileOutputStream(indexFile, false);
			StringBuffer buf = new StringBuffer();
			// For example, downloadedIds [3, 4, 7] becomes "3,4,7", with no trailing comma. An
			// empty list gives an empty string.
			final int size = downloadedIds.size();
			for (int i = 0; i < size; ++i) {
				if (i < size - 1) {
					buf.append(downloadedIds.get(i)).append(',');
				} else {
					buf.append(downloadedIds.get(i));
				}
			}

			downloadedIds.clear();
			cacheStore.writeHeader(out, userId, bookId, buf.toString());

			String cachePath = CacheFiles.getCachePath(context, userId,
					sourceKey);
			fis = new FileInputStream(cachePath);
			byte[] buffer = new byte[1024 * 4];
			int readCount = 0;
			// Copies in blocks of 4 KiB until read returns -1, appending the chapter data after
			// the header.
			while ((readCount = fis.read(buffer)) > -1) {
				out.write(buffer, 0, readCount);
			}

			fis.close();
			FileStorage.delete(cachePath);
			fis = null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (out != null) {
					out.flush();
					out.close();
					out = null;
					Log.i("cachelog", "-----文件流关闭成功---------");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// 刷新书架，并通知监听器
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshBookShelf();

				if (listener != null) {
					listener.onFinished(null);
				}

			}
		});

	}

	/**
	 * 处理批量下载进度显示
	 */
	private void sendRangeMessage() {
		// Sends the batch range as 1-based chapter numbers with what 0. For example, chapter
		// indexes 0 through 49 are sent as arg1 1 and arg2 50. Progress is reset to zero.
		progress = 0;

		final int size = chapters.size();
		int start = chapters.get(0).index + 1;
		int end = chapters.get(size - 1).index + 1;
		if (KJApplicationInfo.batchChapterHandler != null) {
			Message message = KJApplicationInfo.batchChapterHandler
					.obtainMessage();
			message.what = 0;
			message.arg1 = start;
			message.arg2 = end;
			message.sendToTarget();
		}
	}

	/**
	 * Increments progress, caps it at totalCount, and sends it with what 1. It always returns
	 * true.
	 */
	private boolean advanceProgress() {
		progress++;
		if (progress >= totalCount) {
			progress = totalCount;
		}
		if (KJApplicationInfo.batchChapterHandler != null) {
			Message message = KJApplicationInfo.batchChapterHandler
					.obtainMessage();
			message.what = 1;
			message.obj = progress;
			message.sendToTarget();
		}

		return true;
	}

	/**
	 * Adds one to the finished count of the first task that matches bookid and sends that task to
	 * mprogressHandler. Nothing happens when no task matches.
	 */
	public void updateTaskProgress(String bookid) {
		if (downloadingTasks == null) {
			return;
		}

		CacheTask task = new CacheTask();
		int index = 0;
		for (index = 0; index < downloadingTasks.size(); index++) {
			task = downloadingTasks.get(index);
			if (task.bookId.equals(bookid)) {
				task.finished = task.finished + 1;
				break;
			}
		}

		if (index < downloadingTasks.size()) {
			downloadingTasks.set(index, task);
			if (KJApplicationInfo.mprogressHandler != null) {
				Message message = KJApplicationInfo.mprogressHandler
						.obtainMessage();
				message.obj = task;
				message.sendToTarget();
			}
		}
	}

	/**
	 * Derives how many chapters to record as downloaded: the position of the book's chapter index
	 * plus one, capped by vct when it is positive, otherwise by downCount. For example, an index
	 * of 120 with vct "100" gives 100. The count is stored only in volume mode and when it is
	 * non-zero.
	 */
	private void refreshBookShelf() {
		BookRecord record = BookDataManager.getInstance().getBookRecord(userId,
				Long.parseLong(bookId));
		int maxPos = 0;
		if (record != null) {
			// 获取当前章节中的index
			ChapterIndex readIndex = CacheFiles.loadChapterIndex(
					KJApplicationInfo.nbsApi.getUserId(), sourceKey,
					String.valueOf(record.netBookId));
			if (readIndex != null) {
				maxPos = readIndex.getChapterIndex(String.valueOf(record.netBookId)) + 1;
				// 取netTotalChapters值
				long totalNum = record.downCount;
				if (record.vct != null
						&& Integer.parseInt(record.vct) > 0) {
					totalNum = Integer.parseInt(record.vct);
				}

				int tmpCount = (int) totalNum;
				maxPos = maxPos > tmpCount ? tmpCount : maxPos;
			}

			if (volumeMode && maxPos != 0) {
				BookDataManager.getInstance().updateDownloadCount(bookId, userId,
						maxPos);
				if (KJApplicationInfo.nbookShelfPage != null) {
					KJApplicationInfo.nbookShelfPage.refresh();
				}
			} else {
				if (KJApplicationInfo.nbookShelfPage != null) {
					KJApplicationInfo.nbookShelfPage.refresh();
				}
			}
		}
	}

	// range[0] 为最大章节索引，range[1] 为最小章节索引
	private void computeRange(int[] range) {

		// For indexes 5, 3 and 9 this sets range[0] to 9 and range[1] to 3. An empty list leaves 0
		// and 999999.
		if (range == null || range.length != 2) {
			return;
		}

		int length = chapters.size();
		range[0] = 0;
		range[1] = 999999;
		for (int i = 0; i < length; ++i) {
			BookResult result = chapters.get(i);
			range[0] = (range[0] < result.index) ? result.index : range[0];
			range[1] = (range[1] <= result.index) ? range[1] : result.index;
		}
	}

	/**
	 * Builds the request parameters and reads the "fn" value of the first "dt" entry. That name is
	 * passed to fetchEncoded, and on success the response body becomes the chapter URL with status
	 * 2. A missing "dt", a failed fetch or a thrown Error sets status 4, and an Exception sets
	 * status 3.
	 */
	protected void fetchChapterUrl(BookResult result, String bookId) {
		try {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", "com.free.hot");
			headers.put("Cache-Control", "max-age=60");
			if (NetworkChecker.isMobileNetwork(KJApplicationInfo.appContext)) {
				headers.put("Connection", "Close");
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("vw", "nml");
			params.put("vsn", KJApplicationInfo.version);
			if (KJApplicationInfo.nbsApi.getToken() != null) {
				params.put("tk", KJApplicationInfo.nbsApi.getToken());
			}
			if (volumeMode) {
				params.put("op", "downloadcprsVolume");
			} else {
				params.put("op", "downloadcacheCdn");
			}
			params.put("vid", result.volumeId);
			params.put("ak", "YOUR_APP_KEY");
			// The server numbers chapters from 1, while BookResult.index starts at 0.
			params.put("oid", Integer.toString(result.index + 1));

			params.put("bid", bookId);
			NBSApiExecuter api = new NBSApiExecuter(
					KJApplicationInfo.appContext, true);
			JSONObject json = new JSONObject("");

			Logger.logInfo("getDownloadCacheCdn==1==" + "");

			if (json.has("dt")) {
				String fileName = null;
				JSONArray jsonArray = json.getJSONArray("dt");
				if (jsonArray.length() > 0) {
					JSONObject object = (JSONObject) jsonArray.get(0);
					if (object.has("fn")) {
						fileName = object.getString("fn");
					}
				}
				Logger.logInfo("getDownloadCacheCdn====" + fileName);
				NBSApiExecuter.ApiResult response = api.fetchEncoded(fileName,
						null, null);
				if (response.isSuccess()) {
					result.url = (String) response.body;
					result.setStatus(2);
				} else {
					result.setStatus(4);
				}
			} else {
				result.setStatus(4);
			}

		} catch (Exception e) {
			result.setStatus(3);
		} catch (Error err) {
			result.setStatus(4);
		}
	}

	/**
	 * 添加一个后台下载任务
	 */
	public void addTask(int count) {
		if (downloadingTasks == null) {
			downloadingTasks = new ArrayList<CacheTask>();
		}
		if (!hasTask(bookId)) {
			CacheTask task = new CacheTask();
			task.bookId = bookId;
			task.total = count;
			downloadingTasks.add(task);
		}
	}

	/**
	 * 移出一个后台下载任务
	 */
	public void removeTask() {
		if (downloadingTasks == null) {
			return;
		}

		int index = -1;
		for (int i = 0; i < downloadingTasks.size(); i++) {
			CacheTask task = downloadingTasks.get(i);
			if (task.bookId.equals(bookId)) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			downloadingTasks.remove(index);
		}
	}

	/**
	 * 判断是否存在后台任务
	 */
	public static boolean hasTask(String bookid) {
		if (downloadingTasks != null) {
			for (CacheTask task : downloadingTasks) {
				if (task.bookId.equals(bookid)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获得后台任务，可以根据当前bookid判断是否是当前id的后台任务
	 */
	public static CacheTask getTask(String bookid) {
		if (downloadingTasks != null) {
			for (CacheTask task : downloadingTasks) {
				if (task.bookId.equals(bookid)) {
					return task;
				}
			}
		}

		return null;
	}

	/**
	 * 获得后台执行任务的总数
	 */
	public static int getTaskCount() {
		return (downloadingTasks == null ? 0 : downloadingTasks.size());
	}

	/**
	 * Run by the executor rather than started as its own thread. It fetches the URL for one
	 * chapter, writes it, and counts it toward the total.
	 */
	public class ChapterWorker extends Thread {

		BookResult chapter;
		private int total;

		public ChapterWorker(BookResult chapter, int total) {
			this.chapter = chapter;
			this.total = total;
		}

		@Override
		public void run() {
			// Up to five attempts. The loop stops early once a URL exists or once saveIndex has
			// cleared running.
			int tryTimes = 5;
			for (int i = 0; i < tryTimes; ++i) {
				if (!running) {
					break;
				}

				if (chapter.url != null) {
					break;
				}

				fetchChapterUrl(chapter, bookId);
				if (chapter.url != null) {
					break;
				}
			}

			boolean reachedTotal = false;
			// Locking cacheStore serialises writes to the shared cacheStream and the progress
			// updates between workers. A chapter still without a URL after the retries gets status
			// 6 but is still counted.
			synchronized (cacheStore) {
				if (running && chapter != null) {
					if (chapter.url != null) {
					if (progressEnabled) {
						advanceProgress();
                        } else {
						updateTaskProgress(bookId);
					}

					writeChapter(chapter);
					markDownloaded(chapter);
					} else {
						chapter.setStatus(6);
					}

					synchronized (finishedCount) {
						finishedCount = finishedCount + 1;
						reachedTotal = finishedCount == total;
					}
				}
			}

			// saveIndex runs outside the cacheStore lock, and only in the worker whose increment
			// reached the total.
			if (reachedTotal) {
				saveIndex(true);
			}

		}
	}
}
