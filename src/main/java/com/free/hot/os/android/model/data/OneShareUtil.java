package com.free.hot.os.android.model.data;

/** A place the app can share to (mapped from JSON by Gson). */
public class OneShareUtil {
}
