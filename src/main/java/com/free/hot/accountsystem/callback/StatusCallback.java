package com.free.hot.accountsystem.callback;

public interface StatusCallback {
	void onSuccess(String message);

	void onFailure();

	void onComplete();
}
