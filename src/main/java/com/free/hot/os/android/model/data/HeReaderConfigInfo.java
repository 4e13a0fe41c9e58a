package com.free.hot.os.android.model.data;

/** Reader configuration of the third-party (He) content service, as its config request returns it. */
public class HeReaderConfigInfo {
}
