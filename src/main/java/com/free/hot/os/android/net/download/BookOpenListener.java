package com.free.hot.os.android.net.download;

/**
 * Callbacks from the web page's JS bridge (JsBridge) and from BookActionHelper back to the page
 * that hosts the bridge. The hosting activity implements the ones its page needs.
 */
public interface BookOpenListener {
	/** The page asks to be loaded again. */
	void onReload();

	/** The page (or an action it started) asks the hosting screen to close. */
	void onClose();

	/** A binding flow ended; the page's CloseBind(len) is to be called. */
	void onCloseBind(int len);

	/** The page's Direct(data) is to be called. */
	void onDirect(String data);

	/** A page function is to be called with one number. */
	void onCallFunction(String method, int len);

	/** A recharge finished with the given result. */
	default void onResult(int result) {
	}

	/** A price was picked in the volume/amount chooser. */
	default void onPriceSelected(String price) {
	}

	/** Server data asked for by the page has arrived. */
	default void onDataLoaded() {
	}

	/** A dialog shown for the page was answered: 1 confirm, 0 cancel. */
	default void onDialogResult(String key, int result) {
	}
}
