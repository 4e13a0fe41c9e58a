/*
 * Turns a failure into a code and a message: fromErrCode chooses a text resource by code, and the
 * int constructor reads that text through the application context. errMsg is null whenever no
 * context is available.
 */
package com.free.hot.os.android.model.nbs;

import android.content.Context;

import com.base.R;
import com.zh.base.AppContext;

/**
 * 旧版接口（NBS）的错误：错误码与错误说明。
 * 负数错误码由客户端产生（-100 网络不可用，-103 请求/读取错误，-104 返回数据异常，-105 网络不可用），
 * 其余来自服务器回复中的 rs / em；-1 表示服务器判定 token 无效。
 */
public class NBSError {

    public int errCode;
    public String errMsg;

    public NBSError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * Looks the text up when the error is made, not when it is shown.
     */
    public NBSError(int errCode, int msgResId) {
        this(errCode, getString(msgResId));
    }

    /**
     * 按错误码给出带默认说明的错误。
     */
    public static NBSError fromErrCode(int errCode) {
        int resId;
        // For example, -105 and -100 share the network text and -1 gets the token text. Any other
        // code, including -103 and positive server codes, gets the general request-failed text.
        switch (errCode) {
            case -100:
            case -105:
                resId = R.string.error_100;
                break;
            case -1:
                resId = R.string.net_error_token_invalid;
                break;
            default:
                resId = R.string.net_error_request_failed;
                break;
        }
        return new NBSError(errCode, resId);
    }

    private static String getString(int resId) {
        Context context = AppContext.getContext();
        // Returns null rather than throwing when the application context is not set yet.
        return context == null ? null : context.getString(resId);
    }

    @Override
    public String toString() {
        return "NBSError(" + errCode + ", " + errMsg + ")";
    }
}
