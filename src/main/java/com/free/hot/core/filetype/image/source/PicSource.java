/*
 * An immutable pair of optional in-memory bytes and a path. Callers check hasData first and use
 * getPath when it is false; the constructor accepts null for either.
 */
package com.free.hot.core.filetype.image.source;

/**
 * The picture of one page: its encoded bytes when they are in memory (an archive entry), else the
 * path of its image file.
 */
public class PicSource {
    private final byte[] data;
    private final String path;

    public PicSource(byte[] data, String path) {
        this.data = data;
        this.path = path;
    }

    public boolean hasData() {
        return data != null;
    }

    public byte[] getData() {
        return data;
    }

    public String getPath() {
        return path;
    }
}
