/*
 * A contract for reading bytes by position. open or setPath names the source, seek moves the
 * position, and read, readByte, readShort and readInt read from it. reset closes the source; the
 * single-value reads return boxed types.
 */
package com.free.hot.filetype;

/**
 * A readable, seekable source of bytes (a file on disk or a buffer in memory).
 */
public interface ByteSource {
    boolean open(String filePath);

    boolean isOpen();

    /** closes the source and forgets its path */
    boolean reset();

    long getLength();

    long getPosition();

    void seek(long pos);

    int read(byte[] buf);

    Byte readByte();

    Short readShort();

    Integer readInt();

    CharSequence getPath();

    void setPath(String path);

    boolean isInMemory();

    byte[] getBytes();
}
