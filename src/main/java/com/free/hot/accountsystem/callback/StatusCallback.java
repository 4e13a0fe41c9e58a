package com.free.hot.accountsystem.callback;

public interface StatusCallback {
	void onSuccess();

	void onFailure(String message);

	void onComplete();
}
