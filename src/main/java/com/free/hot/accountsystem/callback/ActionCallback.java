package com.free.hot.accountsystem.callback;

public interface ActionCallback {
    void onSuccess();

    void onFail();
}
