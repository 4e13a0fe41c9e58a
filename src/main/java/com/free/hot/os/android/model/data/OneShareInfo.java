package com.free.hot.os.android.model.data;

/** What sharing gives today (mapped from JSON by Gson). */
public class OneShareInfo {
}
