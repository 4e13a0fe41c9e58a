/*
 * Fetches a chapter's permission from the server and turns it into a readable local file, buying
 * the chapter or asking for its price when access is missing. requestChapterPermission maps the
 * response in parseResult to a code string or a file path. handleResponse then reports the end,
 * downloads and unpacks the zip, auto-buys and asks again, or falls back to requestChapterInfo.
 * buyBook makes up to three purchase attempts. loadCachedChapter serves a chapter from its local
 * zip when a stored record still grants access.
 */
package com.zalratec.app.permission;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.zh.base.readermodule.storage.FileUtils;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.os.android.net.recharge.sms.gateway.Md5Util;
import com.zalratec.app.catalogue.CatalogueManager;
import com.zalratec.app.download.ChapterCallback;
import com.zalratec.app.download.DownloaderManager;
import com.zalratec.app.reader.ChapterFileWriter;
import com.zalratec.app.reader.ChapterPathSaver;
import com.zh.base.callback.ResultCallback;
import com.zh.base.module.ChapterInfo;
import com.zh.base.readermodule.ReaderPathManager;
import com.zh.base.readermodule.storage.ChapterCache;
import com.zh.base.thread.Logger;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

	// 权限校验
	public static void requestChapterPermission(final long bookId,
			final int oid, final boolean autoBuy, final List<ChapterInfo> chapters, final ResultCallback<BookChapterSource> callback) {
		// A null callback only suppresses delivery. The record saving, catalogue updates and file
		// writes in parseResult still take place.
		Logger.logRawInfo("testTag", "requestNetworkPermission=oid=" + oid);

		// The address is built from the book id and this one oid, so each call checks a single
		// chapter.
		String url = ApiUrls.getSingleDownloadAddress(bookId, oid);

		ApiClient.request(url, new ResponseCallback() {

			// Holds the first parsed chapter between parseResult, handleResponse and the download
			// callbacks. It stays null only when parsing produced no element.
			BookChapterSource chapterSource = null;

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public Object parse(String rawResult) {
				return parseResult(rawResult);
			}

			// Maps the first chapter to a result string. lastChapter gives IS_LAST_CHAPTER, and
			// needBuy gives the path of a placeholder file. A valid chapter gives the unpacked
			// text path, or NEED_DOWNLOAD_CHAPTER when the zip is absent or fails to unpack. An
			// invalid one gives the AUTO_BUY or PRICE_INFO code, depending on autoBuy.
			public String parseResult(String rawResult) {
				String result;
				ArrayList<BookChapterSource> sources = PermissionParser.parseChapters(bookId, rawResult);
				if (null != sources && sources.size() > 0) {
					// Only the first element is used, even if the response held several chapters.
					chapterSource = sources.get(0);
				}

				if (null == chapterSource) {
					result = "IS_LAST_CHAPTER";
				} else if(chapterSource.lastChapter){
					result = "IS_LAST_CHAPTER";
				} else {

					if (chapterSource.needBuy) {

						String chapterPath = ReaderPathManager.getInstance().getChapterPath(bookId, oid);
						// The placeholder path is returned as the result, so handleResponse treats
						// it like any ready file and delivers it as filePath.
						ChapterFileWriter.writeEditingPlaceholder(chapterPath);
						result = chapterPath;

					} else {
						Logger.logRawInfo("testTag", "=requestNetworkPermission=8==");
						if (chapterSource.valid) {
							// 获取到所要的阅读章节内容信息
							PermissionStore.saveRecord(chapterSource.record);
							CatalogueManager.updateChapter(chapters, bookId, oid, chapterSource.record.getChapterFilename(), false);
							String thisChapterZipPathIsExist = ReaderPathManager.getInstance().getZipPath(bookId, chapterSource.record.getChapterFilename());
							Logger.logRawInfo("testTag", "=requestNetworkPermission=9==");
							if (!TextUtil.isEmptyOrNull(thisChapterZipPathIsExist)) {
								//章节Zip已存在	将Zip 解压缓存出txt 章节信息
								String readerTxtPath = ReaderPathManager.getInstance().getTxtPath(bookId, chapterSource.record.getChapterFilename());
								// Any text file from an earlier unpack is removed before the zip
								// is unpacked again.
								if (!TextUtil.isEmptyOrNull(readerTxtPath)) {
									FileUtils.delete(readerTxtPath);
								}
								String unzipSuccess = ChapterPathSaver.saveChapter(thisChapterZipPathIsExist, bookId, chapterSource.record.getChapterFilename(), chapterSource.record.getOriginalSecretKey());
								Logger.logRawInfo("testTag", "已缓存==unzipSuccess===" + unzipSuccess + "  thisChapterZipPathIsExist=" + thisChapterZipPathIsExist + "  readerTxtPath=" + readerTxtPath);
								Logger.logRawInfo("testTag", "=requestNetworkPermission=10==");
								// An empty path from saveChapter counts as a failed unpack, and
								// the zip is then downloaded again.
								if (!TextUtil.isEmptyOrNull(unzipSuccess)) {
									Logger.logRawInfo("testTag", "=requestNetworkPermission=11==");
									result = unzipSuccess;
								} else {
									Logger.logRawInfo("testTag", "=requestNetworkPermission=12==");
									result = "NEED_DOWNLOAD_CHAPTER";
								}
							} else {
								Logger.logRawInfo("testTag", "=requestNetworkPermission=13==");
								//章节Zip不存在	再次下载Zip
								result = "NEED_DOWNLOAD_CHAPTER";
							}
						} else {
							Logger.logRawInfo("testTag", "=requestNetworkPermission=14==");
							//校验未通过
							CatalogueManager.updateChapter(chapters, bookId, oid, null, true);
							if (autoBuy) {
								Logger.logRawInfo("testTag", "=requestNetworkPermission=15==");
								result = "NEED_REQUEST_CHAPTER_AUTO_BUY";
							} else {
								Logger.logRawInfo("testTag", "=requestNetworkPermission=16==");
								result = "NEED_REQUEST_CHAPTER_PRICE_INFO";
							}
						}
					}

				}

				return result;
			}

			// For IS_LAST_CHAPTER, chapterSource may be null and is passed on as is.
			public void handleResponse(String localPath) {
				// Dispatches on the string from parseResult. Any value other than the four codes
				// is taken as a ready file path.
				super.onSuccess(localPath);
				Logger.logRawInfo("testTag", "requestNetworkPermission=result=1===" + localPath);
				Logger.logRawInfo("testTag", "requestNetworkPermission=result=2===" + (null != chapterSource ? chapterSource.fileUrl : null));
				if (TextUtils.equals("IS_LAST_CHAPTER", localPath)) {
					if (null != callback) callback.onSuccess(chapterSource);
				} else if (TextUtils.equals("NEED_DOWNLOAD_CHAPTER", localPath)) {
					// NEED_DOWNLOAD_CHAPTER is only produced with a parsed chapter, and a missing
					// one would be reported as a fresh lastChapter result.
					if (null == chapterSource) {
						if (null != callback) {
							BookChapterSource i = new BookChapterSource();
							i.lastChapter = true;
							callback.onSuccess(i);
						}
					} else {
						// The download gets a new source holding only book id, filename, file URL
						// and oid, without the key. The key stays in chapterSource for the unpack
						// after the download.
						BookChapterSource chapterSourceOK = new BookChapterSource();
						UserPermissionRecord recordOK = new UserPermissionRecord();
						recordOK.setBookId(bookId);
						recordOK.setChapterFilename(chapterSource.record.getChapterFilename());
						chapterSourceOK.record = recordOK;
						chapterSourceOK.fileUrl = chapterSource.fileUrl;
						chapterSourceOK.oid = oid;
						Logger.logRawInfo("testTag", "downloadSingleChapter====" + chapterSource.fileUrl);
						DownloaderManager.downloadSingleChapter(chapterSourceOK, new ChapterCallback() {
							// onComplete still follows a failed download; the failure is reported instead.
							boolean failed;

							@Override
							public void onProgress() {
								Logger.logRawInfo("testTag", "onStart====");
							}

							@Override
							public void onError() {
								// The flag is set before posting, so the onComplete that follows
								// returns without reporting success as well.
								failed = true;
								if (null != callback) {
									MainHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											callback.onFailure(null);
										}
									});
								}
							}

							@Override
							public void onComplete() {
								if (failed) return;
								Logger.logRawInfo("testTag", "onDone====");
								// The zip path is resolved again after the download and unpacked
								// with the key from the parsed record.
								String thisChapterZipPathIsExist = ReaderPathManager.getInstance().getZipPath(bookId, chapterSource.record.getChapterFilename());
								String unzipSuccess = ChapterPathSaver.saveChapter(thisChapterZipPathIsExist, bookId, chapterSource.record.getChapterFilename(), chapterSource.record.getOriginalSecretKey());
								Logger.logRawInfo("testTag", "下载==unzipSuccess===" + unzipSuccess + "  thisChapterZipPathIsExist=" + thisChapterZipPathIsExist);
								if (null != callback) {
									if (!TextUtil.isEmptyOrNull(unzipSuccess)) {
										chapterSource.filePath = unzipSuccess;
									} else {
										// When unpacking gives nothing, the text path
										// ReaderPathManager gives for the chapter is reported
										// instead.
										chapterSource.filePath = ReaderPathManager.getInstance().getTxtPath(bookId, chapterSource.record.getChapterFilename());
									}
									// Download callbacks come on the download thread; the result is
									// handed over on the main thread like the other results.
									MainHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											callback.onSuccess(chapterSource);
										}
									});
								}
							}

						});

					}

				} else {

					if (TextUtils.equals("NEED_REQUEST_CHAPTER_AUTO_BUY", localPath)) {
						// After a successful purchase the permission request runs again with
						// autoBuy false. A second failed check then asks for the price rather than
						// buying again.
						buyBook(bookId, oid, 1, new ResultCallback<Void>() {
							@Override
							public void onSuccess(Void t) {
								requestChapterPermission(bookId, oid, false, chapters, callback);
							}

							@Override
							public void onFailure(String err) {
								// A purchase that fails after all attempts falls back to the price
								// request for one chapter, with needCache false.
								requestChapterInfo(bookId, oid, 1, false, callback);
							}
						});
					} else if (TextUtils.equals("NEED_REQUEST_CHAPTER_PRICE_INFO", localPath)){
						requestChapterInfo(bookId, oid, 1, false, callback);
					} else {
						if (null != callback) {
							// Here localPath is a placeholder or unpacked text path, and it is set
							// on the parsed chapter before delivery.
							chapterSource.filePath = localPath;
							callback.onSuccess(chapterSource);
						}
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String err) {
				// A network failure passes the error text to the callback, and nothing is saved or
				// written.
				super.onFailure(errorCode, err);
				if (null != callback) {
					callback.onFailure(err);
				}
			}
		});
	}

	// 从缓存中查找
	public static void loadCachedChapter(final long bookId, final int oid, final ResultCallback<String> callback) {
		// The lookup runs in doInBackground, and the result is delivered in onPostExecute on the
		// UI thread. A null result means no usable cached chapter.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... aVoid) {
				return loadCachedPath(aVoid);
			}

			@Override
			protected void onPostExecute(String cachedPath) {
				deliverPath(cachedPath);
			}

			protected String loadCachedPath(Void... aVoid) {
				String cachedPath;
				// An oid of 0 or less is treated as having no cached chapter.
				if (oid <= 0) {
					cachedPath = null;
				} else {
					ArrayList<ChapterInfo> dataList = ChapterCache.getChapters(bookId);
					if (null == dataList) {
						cachedPath = null;
					} else {
						String chapterFilename = "";
						// The loop does not stop at a match, so when several entries share the oid
						// the last one's filename is used.
						for (ChapterInfo chapterInfo : dataList) {
							if (null != chapterInfo && chapterInfo.oid == oid) {
								chapterFilename = chapterInfo.chapterFilename;
							}
						}

						if (TextUtils.isEmpty(chapterFilename)) {
							cachedPath = null;
						} else {
							UserPermissionRecord permissionRecord = PermissionStore.findRecord(bookId, chapterFilename);
							if (null == permissionRecord) {
								cachedPath = null;
							} else {
								// hasPermission looks the record up again by the same book,
								// filename and current user, and adds the key and time checks.
								boolean isPermitted = PermissionChecker.hasPermission(bookId, chapterFilename);
								if (!isPermitted) {
									cachedPath = null;
								} else {
									String zipPath = ReaderPathManager.getInstance().getZipPath(bookId,permissionRecord.getChapterFilename());
									// The zip is unpacked again on each cached load, and whatever
									// saveChapter returns is passed on unchanged.
									cachedPath = ChapterPathSaver.saveChapter(zipPath, bookId, permissionRecord.getChapterFilename(), permissionRecord.getOriginalSecretKey());
								}
							}
						}
					}
				}
				return cachedPath;
			}

			protected void deliverPath(String cachedPath) {
				super.onPostExecute(cachedPath);
				if (null != callback) {
					callback.onSuccess(cachedPath);
				}
			}
		}.execute();
	}

	/**
	 * Makes up to three attempts in total. Failures recurse with retryCnt 2 and then 1, and the
	 * callback's onFailure comes only after the attempt made with 1.
	 */
	public static void buyBook(final long bookId, final int oid, final int cnt,
			final ResultCallback<Void> callback) {
		final int retryCnt = 3;
		buyBookRetry(bookId, oid, cnt, retryCnt, callback);
	}

	private static void buyBookRetry(final long bookId, final int oid,
			final int cnt, final int retryCnt,
			final ResultCallback<Void> callback) {
		// buyBook starts at 3, and the retries below never pass less than 1.
		if (retryCnt > 0) {
			RequestParams param = new RequestParams();
			param.put("bid", String.valueOf(bookId));
			param.put("oid", String.valueOf(oid));
			param.put("cnt", String.valueOf(cnt));
			// The signed text is "bid=..&cnt=..&oid=.." with the literal suffix appended. For
			// bookId 7, cnt 1 and oid 3 it is bid=7&cnt=1&oid=3buyBook.
			param.put("sign", Md5Util.md5Hex("bid="+bookId+"&cnt="+cnt+"&oid="+oid+"buyBook"));

			ApiClient.request(ApiUrls.buyBook(), param, new ResponseCallback() {
				@Override
				public void onSuccess(Object t) {
					handleResult((Boolean) t);
				}

				@Override
				public Object parse(String rawResult) {
					return parseResult(rawResult);
				}

				public Boolean parseResult(String rawResult) {
					return PermissionParser.parseSuccess(rawResult);
				}

				public void handleResult(Boolean result) {
					super.onSuccess(result);
					// User info is refreshed only when a callback was given, since the refresh
					// sits inside that check.
					if (result) {
						if (null != callback) {
							AccountClient.getInstance().refreshUserInfo((StatusCallback) null);
							callback.onSuccess(null);
						}
					} else {
						// A "dt" other than Success counts as a failed attempt and is retried the
						// same way a network error is.
						if (retryCnt > 1) {
							buyBookRetry(bookId, oid, cnt, retryCnt - 1,
									callback);
						} else {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					}
				}

				@Override
				public void onFailure(int errorCode, String err) {
					super.onFailure(errorCode, err);
					// A network error is retried too. The last attempt passes err on, while a
					// rejected purchase ends with onFailure(null).
					if (retryCnt > 1) {
						buyBookRetry(bookId, oid, cnt, retryCnt - 1, callback);
					} else {
						if (null != callback) {
							callback.onFailure(err);
						}
					}
				}
			});
		}
	}

	/**
	 * Asks the server for the price of cnt chapters starting at oid and delivers the summary from
	 * parseSummary.
	 */
	public static void requestChapterInfo(final long bookId, final int oid,
			final int cnt, final boolean needCache,
			final ResultCallback<BookChapterSource> callback) {
		String url = ApiUrls.getChapterPrice(bookId, oid, cnt);
		ApiClient.request(url, new ResponseCallback() {

			BookChapterSource chapterSource = null;

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public Object parse(String rawResult) {
				return parseResult(rawResult);
			}

			public String parseResult(String rawResult) {
				String localPath;
				chapterSource = PermissionParser.parseSummary(rawResult);
				// With needCache true no file is written and filePath stays unset. Otherwise a
				// blank chapter file is written and its path becomes filePath.
				if (needCache) {

					localPath = null;
				} else {
					String fileName = ReaderPathManager.getInstance().getChapterPath(bookId, oid);
					ChapterFileWriter.writeBlankChapter(fileName);
					localPath = fileName;
				}
				return localPath;
			}

			public void handleResponse(String localPath) {
				super.onSuccess(localPath);
				if (null != callback) {
					if (!needCache) {
						chapterSource.filePath = localPath;
					}
					callback.onSuccess(chapterSource);
				}
			}

		});
	}


}
