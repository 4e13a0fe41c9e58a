/*
 * Every login answers at once through onFailure, with a message built from the platform's display
 * name. No activity is started and nothing is kept, so onActivityResult and release have nothing
 * to do.
 */
package com.free.hot.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.free.hot.accountsystem.callback.StatusCallback;

/**
 * Stand-in for the WeChat / Weibo login of the login screen. The platforms' login SDKs and app
 * keys are not part of this build, so every login reports that the platform's login is not
 * available; nothing is sent anywhere.
 */
public class ThirdPartyLoginHelper {

    public void login(Activity activity, String platform, StatusCallback callback) {
        // Without a callback there is no one to tell, so nothing happens.
        if (callback == null) {
            return;
        }
        String name;
        // Platform names match in any case; an unknown or null platform gets a generic name.
        if ("wechat".equalsIgnoreCase(platform)) {
            name = "微信";
        } else if ("weibo".equalsIgnoreCase(platform)) {
            name = "微博";
        } else if ("qq".equalsIgnoreCase(platform)) {
            name = "QQ";
        } else {
            name = "第三方";
        }
        // The message is the display name followed by a fixed suffix.
        callback.onFailure(name + "登录暂不可用");
    }

    /** No platform activity is started, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release(Activity activity) {
    }
}
