package com.free.hot.accountsystem.callback;

public interface TextCallback {
	void onSuccess(String str);

	void onFailure();
}
