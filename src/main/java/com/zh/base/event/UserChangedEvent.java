package com.zh.base.event;

/**
 * Posted on the greenrobot EventBus after the signed-in user's profile (nickname, head, sex, age)
 * changed, so the pages showing it reload.
 */
public class UserChangedEvent {
}
