/*
 * Immutable event whose single flag is fixed at construction; receivers read it with
 * isAutoShowRecharge.
 */
package com.zh.base.event;

/**
 * Posted on the greenrobot EventBus when the user's account info was refreshed; autoShowRecharge
 * asks the receiver to open the recharge page.
 */
public class UserInfoEvent {

    private final boolean autoShowRecharge;

    public UserInfoEvent(boolean autoShowRecharge) {
        this.autoShowRecharge = autoShowRecharge;
    }

    public boolean isAutoShowRecharge() {
        return autoShowRecharge;
    }
}
