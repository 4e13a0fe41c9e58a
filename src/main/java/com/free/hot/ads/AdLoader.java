package com.free.hot.ads;

import android.content.Context;

import com.free.hot.ads.callback.AdListCallback;
import com.free.hot.ads.callback.JsonResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    private static Context appContext;

    private static AdLoader instance;

    private AdLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader(context);
        }
        return instance;
    }


    public void loadAds(final String offer_group_id, final String appVersionCode, final AdListCallback callback) {
        final List<AdItem> ads = new ArrayList<>();
        AdRequester.getInstance(appContext).requestAds(offer_group_id, appVersionCode, new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError();
                } else {
                    try {
                        JSONArray result = response.optJSONArray("");
                        if (result != null && result.length() != 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                AdItem adItem = new AdItem();
                                adItem.setAdType(object.optString("ad_type"));
                                adItem.setAdCode(object.optInt("adpcode"));
                                adItem.setIconUrl(object.optString("icon_url"));
                                adItem.setTitle(object.optString("title"));
                                adItem.setDesc(object.optString("desc"));
                                adItem.setPriority(object.optInt(""));
                                adItem.setShowCount(object.optInt(""));
                                adItem.setClickCount(object.optInt(""));
                                adItem.setExtraInfo(object.optString(""));
                                adItem.setSbId(object.optString("sbid"));

                                ads.add(adItem);
                            }
                            callback.onLoaded(ads);
                        } else {
                            callback.onError();
                        }
                    } catch (JSONException e) {
                        callback.onError();
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}
