/*
 * Checks the upgrade endpoint with one request and, when the response says a newer version exists,
 * shows a confirm dialog whose positive button notifies the listener and then opens the app
 * market. The response body is parsed into a three-state Boolean. Null means the body is not JSON
 * and is handled as a failure, true means an update exists and false means there is none. The
 * "latest" and "failed" toasts appear only when showTips is set. The dismiss listener given to the
 * constructor is attached to every upgrade dialog shown.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.ikan.novel.R;
import com.zh.base.thread.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server (GetVersionInfo) whether a newer version exists and, if so, offers to upgrade
 * through the app market. The listener hears whether the user chose to upgrade, or that the
 * check failed.
 */
public class UpgradeDialog {

    /**
     * Callbacks from upgrade(): upgrade() fires when the user taps the confirm button, just before
     * the market opens; failure() fires on a request error or an unreadable body. Neither fires
     * when no update exists, when the user cancels, or when the activity is finishing.
     */
    public interface NeedUpgradeListener {
        void upgrade();

        void failure();
    }

    private final Activity mActivity;
    /**
     * May be null, in which case the dialog gets no dismiss listener.
     */
    private final DialogInterface.OnDismissListener mOnDismissListener;

    public UpgradeDialog(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        mActivity = activity;
        mOnDismissListener = onDismissListener;
    }

    /**
     * @param auto      true for the check the app makes by itself
     * @param showTips  true to tell the user when there is no newer version or the check fails
     * @param rootView  the page the check was made from
     */
    public void upgrade(final boolean auto, final boolean showTips, final View rootView, final NeedUpgradeListener listener) {
        ApiClient.request(ApiUrls.getUpgradeApp(), new ResponseCallback<Boolean>() {
            @Override
            public Boolean parse(String body) {
                try {
                    JSONObject obj = new JSONObject(body);
                    JSONObject dt = obj.optJSONObject("dt");
                    // Only st == 1 with a "dt" object whose "nu" is 1 counts as an update; e.g.
                    // {"st":1,"dt":{"nu":0}} gives false, and a missing "dt" also gives false
                    // rather than null.
                    return obj.optInt("st") == 1 && dt != null && dt.optInt("nu") == 1;
                } catch (JSONException e) {
                    // Null marks a body that is not JSON; onSuccess turns it into a failure.
                    return null;
                }
            }

            @Override
            public void onSuccess(Boolean hasNewVersion) {
                if (hasNewVersion == null) {
                    // An unreadable body goes down the same path as a network error, so the toast
                    // and the listener's failure() still happen.
                    onFailure(-1, "");
                } else if (hasNewVersion) {
                    // No window is shown on an activity that is going away; the listener then
                    // hears nothing.
                    if (!mActivity.isFinishing()) {
                        showUpgradeDialog(listener);
                    }
                } else if (showTips) {
                    Toast.makeText(mActivity, R.string.setting_upgrade_latest, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (showTips) {
                    Toast.makeText(mActivity, R.string.setting_upgrade_failed, Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.failure();
                }
            }
        });
    }

    private void showUpgradeDialog(final NeedUpgradeListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.setting_upgrade)
                .setMessage(R.string.setting_upgrade_found)
                .setPositiveButton(R.string.setting_upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.upgrade();
                        }
                        // The listener runs first, so it sees the choice before the market is
                        // launched.
                        DeviceUtils.openAppMarket(mActivity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (mOnDismissListener != null) {
            dialog.setOnDismissListener(mOnDismissListener);
        }
        dialog.show();
    }
}
