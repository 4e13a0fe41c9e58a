/*
 * Turns server JSON into BookChapterSource results for purchases, price summaries and chapter
 * downloads. parseChapters reads one status block from "dt" through parseChapterStatus, then
 * builds one result per entry of "data" with parseChapter. parseChapter also saves each chapter
 * title and, for a readable chapter, fills a UserPermissionRecord. Empty input, unparsable JSON or
 * a missing or empty block all give a single lastChapter result, so the list parseChapters returns
 * is never empty.
 */
package com.zalratec.app.permission;

import android.text.TextUtils;

import com.free.hot.accountsystem.manager.UserManager;
import com.zh.base.readermodule.storage.ChapterTitleResolver;
import com.zh.base.thread.DateParser;
import com.zh.base.thread.Quad;
import com.zh.base.thread.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionParser {

	/**
	 * Returns true only when "dt" is exactly the string "Success". Empty input or JSON that fails
	 * to parse gives false.
	 */
	public static boolean parseSuccess(String rawResult) { // 解析购买结果
		boolean success = false;
		if (!TextUtil.isEmptyOrNull(rawResult)) {
			try {
				JSONObject root = new JSONObject(rawResult);
				if (root != null) {
					String dt = root.optString("dt");
					if (TextUtils.equals(dt, "Success")) {
						success = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * The summary starts invalid and this method never sets valid to true. Empty input gives a
	 * lastChapter result instead of a price summary.
	 */
	public static BookChapterSource parseSummary(String rawResult) { // 解析价格信息
		BookChapterSource summary = new BookChapterSource();
		summary.valid = false;
		if (TextUtil.isEmptyOrNull(rawResult)) {
			summary = lastChapterResult();
		} else {
			try {
				JSONObject root = new JSONObject(rawResult);
				if (root == null) {
					summary = lastChapterResult();
				} else {
					JSONObject dt = root.optJSONObject("dt");
					int gc = dt.optInt("gc", 0);
					int rc = dt.optInt("rc", 0);
					int ppc = dt.optInt("ppc", 0);
					int sbppc=dt.optInt("sbppc", 0);
					boolean ourc = dt.optBoolean("ourc",false);

					// markedPrice comes from sbppc while price comes from ppc, so needCoins below
					// is computed from ppc only.
					summary.markedPrice = sbppc;
					summary.price = ppc;
					summary.givenCoins = gc;
					summary.rechargeCoins = rc;
					summary.rechargeOnly = ourc;

					// needCoins is price minus the coins the user can spend. Gift coins
					// count only when rechargeOnly is false. Example: ppc 50, rc 20, gc 10 gives 20
					// when ourc is false and 30 when it is true.
					if (summary.rechargeOnly) {
						summary.needCoins = summary.price - summary.rechargeCoins;
					}else{
						summary.needCoins = summary.price - (summary.rechargeCoins+summary.givenCoins);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return summary;
	}

	public static ArrayList<BookChapterSource> parseChapters(final long bookId, String rawResult) {// 线上获取章节
		ArrayList<BookChapterSource> chapters = new ArrayList<>();
		if (TextUtil.isEmptyOrNull(rawResult)) {
			chapters.add(lastChapterResult());
		} else {
			try {
				JSONObject root = new JSONObject(rawResult);
				if (root == null) {
					chapters.add(lastChapterResult());
				} else {
					JSONObject dt = root.optJSONObject("dt");
					if (dt == null) {
						chapters.add(lastChapterResult());
					} else {
						JSONArray data = dt.optJSONArray("data");
						if (data == null || data.length() == 0) {
							chapters.add(lastChapterResult());
						} else {
							// The status block is read once from dt and shared by every chapter in
							// data.
							Quad<Integer, Long, Long, Integer> chapterStatus = parseChapterStatus(dt);
							for (int i = 0; i < data.length(); ++i) {
								JSONObject jsonChapter = data.optJSONObject(i);
								BookChapterSource chapter = parseChapter(bookId, jsonChapter, chapterStatus);
								chapters.add(chapter);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				chapters.add(lastChapterResult());
			}
		}
		return chapters;
	}

	/**
	 * A chapter whose oid is below so, the fourth value of the block, gets status 10 whatever the
	 * book-level status is. For example, with so 5, oid 3 gets 10 and oid 7 gets the status from
	 * parseChapterStatus. The st time is kept as expiration only for status 11.
	 */
	private static BookChapterSource parseChapter(final long bookId, JSONObject data,
			Quad<Integer, Long, Long, Integer> chapterStatus) {
		BookChapterSource chapterSource = new BookChapterSource();
		int oid = data.optInt("oid");
		String pid = data.optString("pid");
		String fu = data.optString("fu");
		String fn = data.optString("fn");
		String na = data.optString("na");

		chapterSource.oid = oid;

		int permissionStatus;
		if (oid < chapterStatus.fourth) {
			permissionStatus = 10;
		} else {
			permissionStatus = chapterStatus.first;
		}
		int tag = data.optInt("tag");
		long deviationTime = chapterStatus.third;
		long expirationTime = 0;

		if (permissionStatus == 11) {
			expirationTime = chapterStatus.second;
		}

		// 更新写入 章节名称。
		chapterSource.fileUrl = fu;
		// The title is saved before the tag check, so it is stored even for tags 1 and 3.
		ChapterTitleResolver.saveTitle(bookId, oid, na);

		// Tags 1 and 3 replace the object built so far, which drops the oid and fileUrl already
		// set on it.
		if (tag == 1) {
			chapterSource = needBuyResult();
		} else if (tag == 3) {
			chapterSource = lastChapterResult();
		} else {
			// pid is the chapter key. It is stored only in the encoded form SecretKeyCodec gives,
			// and the record is bound to the current username.
			if (PermissionChecker.isValidParams(pid, fn, fu, tag)) {
				chapterSource.valid = true;
				UserPermissionRecord record = new UserPermissionRecord();
				record.setUsername(PermissionUtil.getCurrentUsername());
				record.setBookId(bookId);
				record.setSecretKey(SecretKeyCodec.encode(bookId, pid));
				record.setChapterFilename(fn);
				record.setPermissionStatus(permissionStatus);

				// For statuses 11 and 12, deviationTime becomes the vet time minus the device's
				// current time. expirationFor keeps the st time only for 11, so a status 12 record
				// has expiration 0.
				if (permissionStatus == 11 || permissionStatus == 12) {
					record.setDeviationTime(PermissionUtil.remainingMillis(deviationTime));

					record.setExpirationTime(PermissionUtil.expirationFor(permissionStatus, expirationTime));
				}

				chapterSource.record = record;
			} else {
				chapterSource.valid = false;
			}
		}
		return chapterSource;
	}

	/**
	 * Returns (status, st millis, vet millis, so). A paid chapter (ic 1) whose st and vet both
	 * parse to values above zero gets 11. Otherwise a VIP user gets 12 when vp is 0 or less, and
	 * anyone else gets 13. Any ic other than 1 gives 10.
	 */
	private static Quad<Integer, Long, Long, Integer> parseChapterStatus(JSONObject dt) { // 得到当前章节的状态

		int ic = dt.optInt("ic");
		int so = dt.optInt("so");

		String st = dt.optString("st");
		String vet = dt.optString("vet");
		int isVip = dt.optInt("vp");

		long expirationMilliseconds = DateParser.parseDateTime(st);
		long deviationMilliseconds = DateParser.parseDateTime(vet);

		int permissionStatus;
		if (ic == 1) { // 收费
			if (deviationMilliseconds > 0 && expirationMilliseconds > 0) {
				permissionStatus = 11;
			} else {
				if (UserManager.getInstance().isVip() && isVip <= 0) { // VIP免费
					permissionStatus = 12;
				} else {
					permissionStatus = 13;
				}
			}
		} else { // 免费章节
			permissionStatus = 10;
		}

		return new Quad<>(permissionStatus, expirationMilliseconds, deviationMilliseconds, so);
	}

	/**
	 * Being invalid, this result carries no record, so nothing is saved from it.
	 */
	private static BookChapterSource lastChapterResult() {
		BookChapterSource chapterSource = new BookChapterSource();
		chapterSource.valid = false;
		chapterSource.lastChapter = true;
		return chapterSource;
	}

	/**
	 * Valid but without a record, which is why the requester checks needBuy before it reads
	 * record.
	 */
	private static BookChapterSource needBuyResult() {
		BookChapterSource chapterSource = new BookChapterSource();
		chapterSource.valid = true;
		chapterSource.needBuy = true;
		return chapterSource;
	}
}
