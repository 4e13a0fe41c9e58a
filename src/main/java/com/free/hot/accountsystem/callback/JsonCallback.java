package com.free.hot.accountsystem.callback;

import org.json.JSONObject;

public interface JsonCallback {
	void onSuccess(JSONObject json);

	void onFailure();
}
