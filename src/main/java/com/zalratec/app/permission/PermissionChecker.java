/*
 * Decides whether a chapter may be read, using the fields of a chapter response and the current
 * user's stored permission record. The parser calls isValidParams to accept a chapter, and the
 * cached-chapter lookup calls hasPermission before it unpacks a stored zip.
 */
package com.zalratec.app.permission;

import com.zh.base.thread.TextUtil;

public class PermissionChecker {

    /**
     * Only tag 0 with all three strings non-empty passes. The parser handles tags 1 and 3 before
     * it reaches this call.
     */
    public static boolean isValidParams(String secretKey, String fileName, String fileUrl, int tag) {
        return !TextUtil.isEmptyOrNull(secretKey)
                && !TextUtil.isEmptyOrNull(fileName)
                && !TextUtil.isEmptyOrNull(fileUrl)
                && tag == 0;
    }

    /**
     * Without a record, or when getOriginalSecretKey gives null or empty, the answer is false.
     * Statuses 10 and 13 pass at once, and 11 and 12 pass only while PermissionUtil's time checks
     * hold. Any other status, such as the record default -1, fails.
     */
    public static boolean hasPermission(long bookId, String chapterFilename) {
        boolean isPermitted = false;
        UserPermissionRecord permissionRecord = PermissionStore.findRecord(bookId, chapterFilename);
        if (null != permissionRecord && !TextUtil.isEmptyOrNull(permissionRecord.getOriginalSecretKey())) {
            if (permissionRecord.getPermissionStatus() == 10) {
                isPermitted = true;
            } else if (permissionRecord.getPermissionStatus() == 11) {
                if (PermissionUtil.isPermitted(permissionRecord)) {
                    isPermitted = true;
                }
            } else if (permissionRecord.getPermissionStatus() == 12) {
                if (PermissionUtil.isReadableAt(permissionRecord)) {
                    isPermitted = true;
                }
            } else if (permissionRecord.getPermissionStatus() == 13) {
                isPermitted = true;
            }
        }
        return isPermitted;
    }
}
