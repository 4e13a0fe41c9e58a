/*
 * Reports whether a SIM is usable. detect builds a new result on each call and sets it to ready
 * only if the SIM state is READY and both the operator code and the operator name are non-empty.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡的检测
 */
public class SimStatus {
    private boolean simReady;

    public static SimStatus detect(Context context) {
        SimStatus simStatus = new SimStatus();

        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // A READY card with no registered operator still counts as not ready.
            if (!(telMgr.getNetworkOperator().equals(""))
                    && !(telMgr.getNetworkOperatorName().equals(""))) {
                simStatus.setSimReady(true);
            } else {
                simStatus.setSimReady(false);
            }
        } else {
            telMgr.getSimState();
            simStatus.setSimReady(false);
        }
        return simStatus;
    }

    public void setSimReady(boolean simReady) {
        this.simReady = simReady;
    }

    public boolean isSimReady() {
        return simReady;
    }
}
