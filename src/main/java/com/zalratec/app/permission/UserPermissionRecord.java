/*
 * Holds one user's grant for one chapter as a LitePal row: the encoded key, a status code and the
 * two times used by the timed checks. toContentValues gives the columns PermissionStore writes on
 * update. getOriginalSecretKey is read by hasPermission and by the unpack calls.
 */
package com.zalratec.app.permission;

import android.content.ContentValues;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class UserPermissionRecord extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1474808357038148201L;

	private String username;

	private long bookId;

	private String chapterFilename;

	private String secretKey;

	/**
	 * -1 marks a record whose status was never set, and hasPermission rejects it.
	 */
	private int permissionStatus = -1;

	/**
	 * The offset PermissionUtil adds to the device clock. It is set only for statuses 11 and 12.
	 */
	private long deviationTime = 0;

	/**
	 * The expiry, in milliseconds, compared with the shifted clock for status 11. It stays 0 for
	 * other statuses.
	 */
	private long expirationTime = 0;

	public ContentValues toContentValues() {
		// The username written is always the current user's, not this record's own field.
		String username = PermissionUtil.getCurrentUsername();

		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("bookId", getBookId());
		values.put("chapterFilename", getChapterFilename());

		values.put("secretKey", getSecretKey());
		values.put("permissionStatus", getPermissionStatus());

		// Times are put only for statuses 11 and 12. An update to any other status leaves the
		// row's existing time columns as they were.
		if (getPermissionStatus() == 11) {
			values.put("deviationTime", getDeviationTime());
			values.put("expirationTime", getExpirationTime());
		} else if (getPermissionStatus() == 12) {
			values.put("deviationTime", getDeviationTime());
			values.put("expirationTime", getExpirationTime());
		}

		return values;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public String getChapterFilename() {
		return chapterFilename;
	}

	public void setChapterFilename(String chapterFilename) {
		this.chapterFilename = chapterFilename;
	}

	public String getOriginalSecretKey() {
		// Returns the Base64 decoding of the stored value, which hasPermission checks for
		// emptiness.
		return SecretKeyCodec.decode(getBookId(), secretKey);
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public int getPermissionStatus() {
		return permissionStatus;
	}

	public void setPermissionStatus(int permissionStatus) {
		this.permissionStatus = permissionStatus;
	}

	public long getDeviationTime() {
		return deviationTime;
	}

	public void setDeviationTime(long deviationTime) {
		this.deviationTime = deviationTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
}
