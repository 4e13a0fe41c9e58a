package com.free.hot.accountsystem.callback;

public interface MessageCallback {
	void onSuccess();

	void onFailure(String message);
}
