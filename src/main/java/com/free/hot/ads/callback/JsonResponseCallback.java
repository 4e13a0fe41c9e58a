package com.free.hot.ads.callback;

import org.json.JSONObject;

public interface JsonResponseCallback {
	void onResponse(JSONObject response);
	void onError();
}
