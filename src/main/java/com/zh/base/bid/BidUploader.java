/*
 * Sends the cached book records to the book-record statistics endpoint when a network is
 * available, reading them out of the cache's JSON payload.
 */
package com.zh.base.bid;

import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.zh.base.bid.cache.BidCache;
import com.zh.base.thread.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidUploader {

    public static void upload() {
        // With no connection nothing is read, so the records stay cached and are merged with later
        // ones until the next report call.
        if (NetworkUtils.isNetworkAvailable()) {
            // 缓存数据
            String json = BidCache.toJson();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only the bidList array goes into the request; the token, version and channel
                // fields of the payload are not forwarded here.
                JSONArray bidList = jsonObject.optJSONArray("bidList");

                RequestParams requestParams = new RequestParams();
                requestParams.put("bidList", bidList);
                ApiClient.request(ApiUrls.getBookRecordStatistics(),
                        requestParams, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
