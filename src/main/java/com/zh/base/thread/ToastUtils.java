/*
 * Shows short toasts from a string or a string resource id; showRes resolves the id through ctx.
 */
package com.zh.base.thread;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show2(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showRes(Context ctx,int resId){
        show2(ctx,ctx.getString(resId));
    }
}
