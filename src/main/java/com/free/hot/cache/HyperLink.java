/*
 * Extends Span with a link's target, anchor and display flags; the checks classify the target as
 * external or empty.
 */
package com.free.hot.cache;

/**
 * A link in a text document: the range of its text, its target ("path#name", or an external URL)
 * and, for a link target, the anchor position it names.
 */
public class HyperLink extends Span {
    public String target;
    public String name;
    public TextPosition anchor = new TextPosition();
    public boolean focused;
    public boolean highlighted;
    /**
     * visited changes only through setVisited.
     */
    private boolean visited;

    public HyperLink() {
    }

    public HyperLink(long start, long end) {
        super(start, end);
    }

    public HyperLink(long start, long end, String target) {
        super(start, end);
        this.target = target;
    }

    public boolean isExternal() {
        if (target == null) {
            return false;
        }
        String t = target.toLowerCase();
        return t.startsWith("http:") || t.startsWith("https:") || t.startsWith("mailto:") || t.startsWith("ftp:");
    }

    public boolean isEmpty() {
        // A target of only spaces counts as empty, the same as null.
        return target == null || target.trim().length() == 0;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }
}
