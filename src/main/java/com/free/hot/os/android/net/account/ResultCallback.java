/*
 * Turns the reply of a legacy API request into one callback. OnParse unwraps the envelope and
 * calls onFinished or onFailed exactly once, and subclasses override those two to act on the
 * outcome. showErr is a shared helper their onFailed can use to toast the error.
 */
package com.free.hot.os.android.net.account;

import android.content.Context;
import android.widget.Toast;

import com.base.R;
import com.free.hot.os.android.model.nbs.NBSError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base listener of the legacy API. OnParse reads the reply envelope {"rs": 1 for success or an error
 * code, "em": error text, "dt": data}; a bare JSON array is taken as the data. On success onFinished
 * gets "dt" (usually a JSONArray), otherwise onFailed gets NBSError(rs, em). onFinished and onFailed do nothing here; subclasses override them
 * and may call them through super.
 */
public abstract class ResultCallback implements ResultListener {

	@Override
	public void OnParse(Object data) {
		// A missing reply and unparsable text fail the same way, with the code -104.
		if (data == null) {
			onFailed(NBSError.fromErrCode(-104));
			return;
		}
		// Trimming first keeps leading whitespace from hiding the array bracket.
		String text = data.toString().trim();
		JSONObject json;
		try {
			if (text.startsWith("[")) {
				// a bare array (static JSON files) is data without an envelope
				onFinished(new JSONArray(text));
				return;
			}
			json = new JSONObject(text);
		} catch (JSONException e) {
			onFailed(NBSError.fromErrCode(-104));
			return;
		}
		// A reply object without "rs" counts as success, and its "dt" then reaches onFinished as
		// null when absent.
		int rs = json.optInt("rs", 1);
		if (rs == 1) {
			onFinished(json.opt("dt"));
		} else {
			String em = json.optString("em", null);
			// Without "em" the text comes from the code alone through fromErrCode.
			NBSError error = em == null ? NBSError.fromErrCode(rs) : new NBSError(rs, em);
			onFailed(error);
		}
	}

	@Override
	public void onFinished(Object result) {
	}

	@Override
	public void onFailed(NBSError error) {
	}

	@Override
	public void onCancel(int reason) {
	}

	/**
	 * A binary reply ends the request; the stream (null when the body was not kept) goes to
	 * onFinished.
	 */
	@Override
	public void onBinaryStream(Object stream) {
		onFinished(stream);
	}

	/**
	 * Shows the error's text, or a general failure text when it has none.
	 */
	public void showErr(Context context, NBSError error) {
		if (context == null) {
			return;
		}
		// An empty message falls back to the general text, just like a null one or a null error.
		String msg = error != null && error.errMsg != null && error.errMsg.length() > 0 ? error.errMsg
				: context.getString(R.string.net_error_request_failed);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
