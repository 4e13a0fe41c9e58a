package com.free.hot.ads.callback;

import com.free.hot.ads.AdItem;

import java.util.List;

public interface AdListCallback {
	void onLoaded(List<AdItem> adItems);
	void onError();
}
