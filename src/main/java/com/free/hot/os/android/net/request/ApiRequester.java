package com.free.hot.os.android.net.request;

import android.content.Context;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;

/**
 * Sends a request a web page makes about a book to the legacy API's user feedback
 * (summitusersuggest): the request type, and the text with the book it is about.
 */
public class ApiRequester {
    private final Context context;

    public ApiRequester(Context context) {
        this.context = context;
    }

    /** bookId: the book on the server; type: the kind of request; showResult: toast the outcome. */
    public void request(int bookId, int type, String text, final boolean showResult) {
        if (KJApplicationInfo.nbsApi == null) {
            return;
        }
        String content = (bookId > 0 ? "bid=" + bookId + " " : "") + (text == null ? "" : text);
        KJApplicationInfo.nbsApi.submitUserSuggest(context, Integer.toString(type), null, null, content,
                new ResultCallback() {
                    @Override
                    public void onFinished(Object result) {
                        if (showResult) {
                            ToastUtil2.show(context, "提交成功");
                        }
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        if (showResult) {
                            ToastUtil2.show(context, "提交失败，请重试");
                        }
                    }
                }, null);
    }
}
