package com.free.hot.ads;

import android.content.Context;

import com.free.hot.ads.callback.JsonResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器请求广告数据
 */
public class AdRequester {

    private static Context appContext;

    public static AdRequester instance;

    private AdRequester(Context context) {
        appContext = context.getApplicationContext();
    }

    public static AdRequester getInstance(Context context) {
        if (instance == null) {
            instance = new AdRequester(context);
        }
        return instance;
    }

    public void requestAds(String offer_group_id, String appVersionCode, final JsonResponseCallback callback) {
        ApiClient.request(ApiUrls.getAd(offer_group_id, appVersionCode), new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                onJsonResult((JSONObject) obj);
            }

            @Override
            public Object parse(String strRespnse) {
                return parseJson(strRespnse);
            }

            public JSONObject parseJson(String strRespnse) {
                JSONObject json = null;
                try {
                    json = new JSONObject(strRespnse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }

            public void onJsonResult(JSONObject response) {
                super.onSuccess(response);
                if (response == null) {
                    callback.onError();
                } else {
                    if (response.optInt(("")) == 1) {
                        callback.onResponse(response);
                    } else {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                callback.onError();
            }
        });
    }
}
