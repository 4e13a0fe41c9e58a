/*
 * Checks connectivity through ConnectivityManager and reports dropped connections to Analytics.
 * isNetworkAvailable and checkNetworkAndReport run the same check and differ only in the value
 * sent with the NoNetwork event. checkNetworkAndToast adds a toast for the user when offline.
 */
package com.zh.base.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zh.base.AppContext;
import com.zh.base.R;

public class NetworkUtils {

    public static boolean checkNetworkAndToast() {
        boolean netStatus = isNetworkAvailable();
        if (!netStatus) {
            // The toast runs later through MainHandler; the result is returned without waiting for
            // it.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show2(AppContext.getContext(), AppContext.getContext().getString(R.string.ba_loading_no_network));
                }
            });

        }
        return netStatus;
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network info counts as offline and returns false with no event. The
            // NoNetwork event is sent only when info exists but is neither connected nor
            // connecting.
            if (mNetworkInfo != null) {
                if (!mNetworkInfo.isConnectedOrConnecting()){
                    Analytics.getInstance().trackNoNetwork("");
                }

                return mNetworkInfo.isConnectedOrConnecting();
            }
        } catch (Exception ex) {
        }
        return false;
    }


    /**
     * Same check as isNetworkAvailable, but the NoNetwork event carries msg.
     */
    public static boolean checkNetworkAndReport(String msg) {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (!mNetworkInfo.isConnectedOrConnecting()){
                    Analytics.getInstance().trackNoNetwork(msg);
                }

                return mNetworkInfo.isConnectedOrConnecting();
            }
        } catch (Exception ex) {
        }
        return false;
    }
}
