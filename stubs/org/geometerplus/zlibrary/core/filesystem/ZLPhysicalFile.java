/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

/** A file on disk. */
public final class ZLPhysicalFile {

    private final File file;

    public ZLPhysicalFile(File file) {
        this.file = file;
    }

    public File javaFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean exists() {
        return file.exists();
    }

    public long size() {
        return file.length();
    }

    /** The file name without folder. */
    public String getShortName() {
        return file.getName();
    }
}
