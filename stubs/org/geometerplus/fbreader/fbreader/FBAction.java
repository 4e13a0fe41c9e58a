/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.fbreader;

/** A named command of the reader, run through {@link FBReaderApp#runAction}. */
public abstract class FBAction {

    protected final FBReaderApp Reader;

    public FBAction(FBReaderApp reader) {
        Reader = reader;
    }

    public boolean isEnabled() {
        return true;
    }

    /** Runs the action when enabled; returns whether it ran. */
    public final boolean checkAndRun(Object... params) {
        if (isEnabled()) {
            run(params);
            return true;
        }
        return false;
    }

    protected abstract void run(Object... params);
}
