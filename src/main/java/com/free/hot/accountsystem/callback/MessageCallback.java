package com.free.hot.accountsystem.callback;

public interface MessageCallback {
	void onSuccess(String message);

	void onFailure();
}
