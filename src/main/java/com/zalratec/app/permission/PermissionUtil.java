/*
 * Supplies the username that records are keyed by, along with the time checks for timed
 * permissions. A record's deviationTime is an offset added to the device clock. isPermitted and
 * isReadableAt compare that shifted time with the stored expiry or the VIP end date, but only
 * after isBookReadable finds a shelf entry whose read time has passed.
 */
package com.zalratec.app.permission;

import com.free.hot.accountsystem.manager.UserManager;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfDao;
import com.zh.base.thread.Logger;
import com.zh.base.thread.TextUtil;

import java.util.Date;

public class PermissionUtil {

	public static String getCurrentUsername() {

		String username = UserManager.getInstance().getUserName();
		if (TextUtil.isEmptyOrNull(username)) {
			// A signed-out user's records are stored and looked up under "default".
			username = "default";
		} else {
			Logger.logRawInfo("testUn", "UserPermissionUtil=getUsername==" + username);
		}
		return username;
	}

	public static long remainingMillis(long deviationMilliseconds) {
		// For a vet value 5,000 ms ahead of the device clock this gives 5000, which deviatedNow
		// later adds back to the clock.
		return deviationMilliseconds - System.currentTimeMillis();
	}

	public static long expirationFor(int permissionStatus, long expirationMilliseconds){
		if (permissionStatus == 11) {
			return expirationMilliseconds;
		}
		return 0;
	}

	private static long deviatedNow(UserPermissionRecord record) {
		return System.currentTimeMillis() + record.getDeviationTime();
	}

	public static boolean isPermitted(UserPermissionRecord record) {
		if (!isBookReadable(record.getBookId())) {
			return false;
		}
		// With deviation 5,000 and expiration 1,000,000, access holds while the device clock reads
		// at most 995,000.
		return deviatedNow(record) <= record.getExpirationTime();
	}

	public static boolean isReadableAt(UserPermissionRecord record) {
		if (!isBookReadable(record.getBookId())) {
			return false;
		}
		Date vipEndDate = UserManager.getInstance().getVipEndDate();
		long endMillis = 0;
		if (vipEndDate != null) {
			endMillis = vipEndDate.getTime();
		}
		return deviatedNow(record) <= endMillis;
	}

	private static boolean isBookReadable(long bookId) {
		boolean bookAdded=false;
		// The shelf table is checked first, and the unadded table only when the book is not on the
		// shelf.
		BookShelfList bookShelfList = BookShelfDao.findByBookId(bookId);
		if (bookShelfList != null) {
			if (bookShelfList.getReadTimeMillis() <= System.currentTimeMillis()) {
				bookAdded=true;
			}
		} else {
			bookShelfList = UnAddedBookShelfDao.findByBookId(bookId);
			// With no entry in either table there is no read time to check, and the grant is
			// not used.
			if (bookShelfList != null && bookShelfList.getReadTimeMillis() <= System.currentTimeMillis()) {
				bookAdded=true;
			}
		}
		return bookAdded;
	}
}
