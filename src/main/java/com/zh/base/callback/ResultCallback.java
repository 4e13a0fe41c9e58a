/*
 * Two-way callback in which an asynchronous load ends: either the typed result or a failure text.
 */
package com.zh.base.callback;

/**
 * The outcome of an asynchronous load: the result, or a failure message.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(String message);
}
