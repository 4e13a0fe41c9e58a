package com.free.hot.accountsystem.callback;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFail(String msg);
}
