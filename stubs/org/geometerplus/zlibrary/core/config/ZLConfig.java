/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.config;

/** Where option values are stored; the last one created is the one options use. */
public abstract class ZLConfig {

    private static volatile ZLConfig ourInstance;

    public static ZLConfig Instance() {
        return ourInstance;
    }

    protected ZLConfig() {
        ourInstance = this;
    }

    public abstract String getValue(String group, String name, String defaultValue);

    public abstract void setValue(String group, String name, String value);

    public abstract void unsetValue(String group, String name);
}
