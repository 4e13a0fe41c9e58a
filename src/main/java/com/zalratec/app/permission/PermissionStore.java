/*
 * Stores one permission record per book, chapter filename and current username in LitePal's
 * database. saveRecord inserts when findRecord sees no matching row and otherwise updates it, so
 * this path does not create duplicates.
 */
package com.zalratec.app.permission;

import java.util.List;

import org.litepal.crud.DataSupport;

public class PermissionStore {

	public static void saveRecord(UserPermissionRecord record) {

		if (null == findRecord(record.getBookId(), record.getChapterFilename())) {
			insertRecord(record);
		} else {
			updateRecord(record);
		}
	}


	public static void saveRecords(List<BookChapterSource> sources) {
		// A null or empty list saves nothing, and null entries or entries without a record are
		// skipped.
		if (sources == null || sources.size() == 0) {
			return;
		}
		for (BookChapterSource source : sources) {
			if (source != null &&source.record != null) {
				saveRecord(source.record);
			}
		}
	}

	private static void insertRecord(UserPermissionRecord record) {
		if (null != record) {
			record.save();
		}
	}

	/**
	 * The update matches on the current username rather than the record's own username field, and
	 * writes the values from toContentValues.
	 */
	private static void updateRecord(UserPermissionRecord record) {
		if (null != record) {
			DataSupport.updateAll(UserPermissionRecord.class,
					record.toContentValues(),
					"chapterFilename = ? and username = ? and bookId = ?",
					record.getChapterFilename(),
					PermissionUtil.getCurrentUsername(),
					String.valueOf(record.getBookId()));
		}
	}


	/**
	 * Returns the first matching row for the current user, or null when none matches.
	 */
	public static UserPermissionRecord findRecord(long bookId, String chapterFilename) {
		UserPermissionRecord data = null;
		List<UserPermissionRecord> list = DataSupport.where(
				"chapterFilename = ? and username = ? and bookId = ?",
				chapterFilename,
				PermissionUtil.getCurrentUsername(),
				String.valueOf(bookId))
				.find(UserPermissionRecord.class);

		if (null != list && list.size() > 0) {
			data = list.get(0);
		}
		return data;
	}

}
