/*
 * Every page call is wrapped in a Runnable and run on the main thread, since JavaScript interface
 * methods are invoked on a WebView background thread. Running an action also stamps a shared time
 * that isBusy reads, so taps guarded by isBusy are dropped for a moment after any page action. The
 * helper is rebuilt whenever the context changes, and the current listener is handed to each new
 * helper.
 */
package com.free.hot.os.android.net.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;

/**
 * The object a store page reaches as "tkr" (addJavascriptInterface(bridge, "tkr")). Each page
 * action hands its JSON on to BookActionHelper on the main thread; BookActionHelper answers the
 * hosting screen through the BookOpenListener set here.
 *
 * Page calls: tkr.OpenUrl(url), tkr.OpenBook(json), tkr.ReadBook(json), tkr.CollectBook(json),
 * tkr.Recharge(json), tkr.PlaceOrder(json), tkr.ShowMessage(text), tkr.Close(), tkr.Reload().
 * The json is the book list form BookActionHelper parses: {"dt":[{"bid":..,"bn":..,...}]}.
 */
public class JsBridge {
	/** Bridge actions and guarded taps closer together than this count as one. */
	private static final long BUSY_INTERVAL = 800;
	/**
	 * Static, so one time is shared by every bridge in the process; 0 means no action yet.
	 */
	private static long lastActionTime = 0;

	protected Context context;
	protected BookActionHelper helper;
	private BookOpenListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public JsBridge(Context context) {
		setContext(context);
	}

	public void setContext(Context context) {
		this.context = context;
		// A new helper is made per context; passing the stored listener keeps one set earlier from
		// being lost. In the constructor it is still null.
		this.helper = new BookActionHelper(context);
		this.helper.setListener(listener);
	}

	public void setListener(BookOpenListener listener) {
		this.listener = listener;
		if (helper != null)
			helper.setListener(listener);
	}

	public BookActionHelper getHelper() {
		return helper;
	}

	/**
	 * True while a bridge action (or a guarded tap) happened less than BUSY_INTERVAL ago; a call
	 * that finds the bridge idle marks it busy, so a second tap right after the first is dropped.
	 */
	public static synchronized boolean isBusy() {
		long now = SystemClock.elapsedRealtime();
		// Example: an action at 1000 ms and a tap at 1500 ms gives 500 < 800, busy, and the stamp
		// stays 1000; a tap at 1900 ms finds it idle and moves the stamp to 1900.
		if (lastActionTime != 0 && now - lastActionTime < BUSY_INTERVAL)
			return true;
		lastActionTime = now;
		return false;
	}

	private static synchronized void markAction() {
		lastActionTime = SystemClock.elapsedRealtime();
	}

	private void post(Runnable action) {
		markAction();
		// On the main thread the action runs at once, in order with the caller; from any other
		// thread it is queued.
		if (Looper.myLooper() == Looper.getMainLooper())
			action.run();
		else
			mainHandler.post(action);
	}

	/** Opens a page the page links to; the hosting screens override this to load it in place. */
	@JavascriptInterface
	public void OpenUrl(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				// A context that is not an Activity cannot start the store screen, so the link is
				// ignored then.
				if (context instanceof Activity)
					OnlineBookStoreActivity.openBookStore((Activity) context, url, null, null, 0);
			}
		});
	}

	@JavascriptInterface
	public void OpenBook(final String json) {
		post(new Runnable() {
			@Override
			public void run() {
				helper.openFromJson(json);
			}
		});
	}

	@JavascriptInterface
	public void ReadBook(final String json) {
		post(new Runnable() {
			@Override
			public void run() {
				helper.readFromJson(json);
			}
		});
	}

	@JavascriptInterface
	public void CollectBook(final String json) {
		post(new Runnable() {
			@Override
			public void run() {
				helper.collectBook(json);
			}
		});
	}

	@JavascriptInterface
	public void Recharge(final String json) {
		post(new Runnable() {
			@Override
			public void run() {
				helper.rechargeFromJson(json);
			}
		});
	}

	@JavascriptInterface
	public void PlaceOrder(final String json) {
		post(new Runnable() {
			@Override
			public void run() {
				helper.placeOrder(json);
			}
		});
	}

	@JavascriptInterface
	public void ShowMessage(final String text) {
		post(new Runnable() {
			@Override
			public void run() {
				helper.showMessage(text);
			}
		});
	}

	@JavascriptInterface
	public void Close() {
		post(new Runnable() {
			@Override
			public void run() {
				// listener is read when the action runs, not when the page called, so a listener
				// swapped in between gets the call.
				if (listener != null)
					listener.onClose();
			}
		});
	}

	@JavascriptInterface
	public void Reload() {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onReload();
			}
		});
	}
}
