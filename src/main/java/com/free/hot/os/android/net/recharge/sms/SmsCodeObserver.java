/*
 * Each change in the SMS store makes onChange read the body of the newest inbox message and look
 * for a code in it. A code not delivered before is handed to the callback, either posted to the
 * handler or run at once when there is no handler. lastCode is the only state carried from one
 * change to the next.
 */
package com.free.hot.os.android.net.recharge.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store while a recharge waits for its verification code, and hands the code of
 * the newest incoming message (4 to 6 digits) to the callback on the handler's thread.
 */
public class SmsCodeObserver extends ContentObserver {

    public interface SmsCodeCallback {
        void onCodeReceived(String code);
    }

    /**
     * Four to six digits with no digit directly before or after, so "code 4821." gives 4821, while
     * a run of seven or more digits gives nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private final Handler handler;
    private final Context context;
    private final int carrierType;
    private SmsCodeCallback callback;
    private String lastCode;

    public SmsCodeObserver(Handler handler, Context context, int carrierType) {
        super(handler);
        this.handler = handler;
        this.context = context;
        this.carrierType = carrierType;
    }

    public void setCallback(SmsCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final String code = readNewestCode();
        // One message can raise several changes, and the same code is handed over only once.
        // Without a callback the code is not recorded, so a later change can still deliver it.
        if (code == null || code.equals(lastCode) || callback == null) {
            return;
        }
        lastCode = code;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The callback is read again when the runnable runs, since setCallback may have
                // replaced or cleared it in between.
                if (callback != null) {
                    callback.onCodeReceived(code);
                }
            }
        };
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    private String readNewestCode() {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            if (c != null && c.moveToFirst()) {
                String body = c.getString(0);
                if (body != null) {
                    Matcher m = CODE.matcher(body);
                    if (m.find()) {
                        return m.group(1);
                    }
                }
            }
        } catch (Exception e) {
            // no access to the SMS store
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
