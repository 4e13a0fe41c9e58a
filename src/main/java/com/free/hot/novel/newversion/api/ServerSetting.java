/*
 * Resolves the server base from a system property through read and caches it in serverUrl when the
 * class loads. apply re-reads the property and rewrites each listed base URL field by swapping its
 * leading old base for the new one. The old value must be captured before serverUrl is
 * overwritten, because rebase only finds URLs that still start with it. A field is moved only if
 * apply lists it.
 */
package com.free.hot.novel.newversion.api;

import com.free.hot.accountsystem.account.AccountUrls;
import com.free.hot.os.android.net.account.ApiUrls;

/**
 * The one setting that points every base URL of the app (the newer API at UrlConstants.serverUrl,
 * the account and SMS addresses in AccountUrls, the legacy API and web pages in net.account.ApiUrls,
 * the statistics and book-file addresses of UserAccountApi, the pay addresses) at the server on
 * this machine. Every address keeps its path, so the server tells the services apart by path.
 * <p>
 * It is the Java system property {@code server.url} (for example
 * {@code -Dserver.url=http://127.0.0.1:8030}); without it {@link #DEFAULT_URL} is used. The base URL
 * fields are built from it when their classes load, and {@link #apply()} reads it again and
 * re-points them; the application calls apply() when it starts.
 * </p>
 */
public final class ServerSetting {

    /**
     * Name of the system property read by read().
     */
    public static final String PROPERTY = "server.url";

    public static final String DEFAULT_URL = "http://127.0.0.1:8030";

    /**
     * Scheme, host and port of the server, without a trailing slash.
     */
    public static String serverUrl = read();

    private ServerSetting() {
    }

    /**
     * A missing or blank property falls back to DEFAULT_URL. The value is then trimmed and loses
     * every trailing slash, so a value ending in "//" loses both and paths appended later keep a
     * single slash.
     */
    private static String read() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.trim().length() == 0) {
            url = DEFAULT_URL;
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Reads the setting again and moves every base URL that starts with the previous server
     * address onto the new one, keeping its path.
     */
    public static synchronized void apply() {
        // Captured before serverUrl changes; rebase needs the previous base to recognise which
        // URLs to move.
        String old = serverUrl;
        String now = read();
        // Assigned before the fields so code reading serverUrl already sees the new base.
        serverUrl = now;

        UrlConstants.serverUrl = rebase(UrlConstants.serverUrl, old, now);

        AccountUrls.hostUrl = rebase(AccountUrls.hostUrl, old, now);
        AccountUrls.smsSendUrl = rebase(AccountUrls.smsSendUrl, old, now);
        AccountUrls.smsValidateUrl = rebase(AccountUrls.smsValidateUrl, old, now);

        ApiUrls.BASE_URL = rebase(ApiUrls.BASE_URL, old, now);
        ApiUrls.BACKUP_URL = rebase(ApiUrls.BACKUP_URL, old, now);
        ApiUrls.ALT_URL = rebase(ApiUrls.ALT_URL, old, now);
        ApiUrls.primaryApiUrl = rebase(ApiUrls.primaryApiUrl, old, now);
        ApiUrls.secondaryApiUrl = rebase(ApiUrls.secondaryApiUrl, old, now);
        ApiUrls.mobileWebUrl = rebase(ApiUrls.mobileWebUrl, old, now);
        ApiUrls.baseUrl = rebase(ApiUrls.baseUrl, old, now);
        ApiUrls.bookStoreUrl = rebase(ApiUrls.bookStoreUrl, old, now);
        ApiUrls.ACCOUNT_URL = rebase(ApiUrls.ACCOUNT_URL, old, now);
        ApiUrls.NO_BACK_URL = rebase(ApiUrls.NO_BACK_URL, old, now);
        ApiUrls.specialUrl = rebase(ApiUrls.specialUrl, old, now);
    }

    private static String rebase(String url, String oldBase, String newBase) {
        // Prefix swap: with old base OLD and new base NEW, "OLD/api/x" becomes "NEW/api/x". A null
        // URL or one on another base comes back unchanged, and when the setting has not changed,
        // old equals new and the same string results.
        if (url != null && url.startsWith(oldBase)) {
            return newBase + url.substring(oldBase.length());
        }
        return url;
    }
}
