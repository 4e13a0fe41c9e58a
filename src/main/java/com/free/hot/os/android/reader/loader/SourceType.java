/*
 * Three source choices; their order fixes the ordinal values 0, 1 and 2.
 */
package com.free.hot.os.android.reader.loader;

/** Which third-party source a book is read from: the user chooses, the Wo source, the He source. */
public enum SourceType {
    CHOOSE,
    WOREADER,
    HEREADER
}
