package com.free.hot.os.android.model.nbs;

import java.util.ArrayList;

/** Messages from the server. */
public class NBSAdInfoSet extends ArrayList<NBSAdInfo> {
}
