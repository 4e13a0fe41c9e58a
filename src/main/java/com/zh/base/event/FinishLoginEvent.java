package com.zh.base.event;

/**
 * Posted on the greenrobot EventBus when signing in is over; the login screen closes on it.
 */
public class FinishLoginEvent {
}
