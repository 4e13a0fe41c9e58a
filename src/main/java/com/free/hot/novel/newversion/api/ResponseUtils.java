/*
 * Null-safe helpers: isValid requires a non-null response that reports success, and getData
 * returns the data only in that case, otherwise null.
 */
package com.free.hot.novel.newversion.api;

import com.free.hot.novel.newversion.net.model.ApiResponse;

public class ResponseUtils {

    public static boolean isValid(ApiResponse response) {
        return response != null && response.isSuccess();
    }

    public static <T> T getData(ApiResponse<T> response) {
        return isValid(response) && response.data != null ? response.data : null;
    }
}
