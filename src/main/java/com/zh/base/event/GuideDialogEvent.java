package com.zh.base.event;

/**
 * Posted on the greenrobot EventBus when the reader's guide dialog is to be shown.
 */
public class GuideDialogEvent {
}
