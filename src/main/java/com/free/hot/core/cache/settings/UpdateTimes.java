/*
 * Public mutable fields that all start at zero, so a new instance reads as never checked.
 */
package com.free.hot.core.cache.settings;

/** Times (ms since 1970) of the last periodic checks, and the shelf show mode. */
public class UpdateTimes {
    public long updateTime = 0;
    public long shelfShowMode = 0;
    public long checkNotificationTime = 0;
    public long enterBookstoreTime = 0;
    public long checkUploadBookTime = 0;
}
