/*
 * Reuses ChapterDownloader's request with charge set to true. setRemain feeds its count, and
 * without it the buy info's count is used.
 */
package com.free.hot.os.android.net.charge;

import android.content.Context;

import com.free.hot.os.android.net.account.ResultListener;

/**
 * Buys the chapters of a book read online for a while (the chapters left, given by setRemain) and
 * fetches their keys; an unpaid purchase comes back as the server's pay prompt.
 */
public class TempChargeTask extends ChapterDownloader {

    public TempChargeTask(Context context) {
        super(context);
    }

    /** Chapters left to buy. */
    public void setRemain(int remain) {
        setCount(remain);
    }

    @Override
    public void start(ResultListener listener) {
        fetch(true, listener);
    }
}
