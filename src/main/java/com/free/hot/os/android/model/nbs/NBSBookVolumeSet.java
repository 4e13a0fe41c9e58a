package com.free.hot.os.android.model.nbs;

import java.util.ArrayList;

/** The volumes of an online book, in order. */
public class NBSBookVolumeSet extends ArrayList<NBSBookVolume> {
}
