/*
 * ViewerBase calls one of these hooks for each matching fire method and passes the event it was
 * given. Because every hook defaults to doing nothing, a listener such as PdfDocument (through its
 * adapter base) reacts only to the events it overrides.
 */
package com.free.hot.cache;

/**
 * Listener of viewer events (registered with ViewerBase.addListener). Every method has an empty
 * default, so a listener implements only what it needs.
 */
public interface ThemeListener {
    default void onChangeFile(DocumentEvent evt) {
    }

    default void onOpenFileFailed(DocumentFailedEvent evt) {
    }

    default void onChangeInnerFile(DocumentEvent evt) {
    }

    default void onChangeTheme(DocumentEvent evt) {
    }

    default void onChangeWorkAreaSize(DocumentEvent evt) {
    }

    default void onChangeRotateMode(DocumentEvent evt) {
    }

    default void onChangeScreenMode(DocumentEvent evt) {
    }

    default void onChangeScrollMode(DocumentEvent evt) {
    }

    default void onChangeInfo(DocumentEvent evt) {
    }

    default void onChangeBatteryInfo(DocumentEvent evt) {
    }

    default void onBeginOfFile(DocumentEvent evt) {
    }

    default void onEndOfFile(DocumentEvent evt) {
    }

    default void onNavigationFailed(DocumentEvent evt) {
    }

    /**
     * Receives QuickAdjustEvent, which carries type, value and whether the change is finished.
     */
    default void onQuickAdjustment(QuickAdjustEvent evt) {
    }

    default void onAniRefresh(AniRefreshEventArgs evt) {
    }
}
