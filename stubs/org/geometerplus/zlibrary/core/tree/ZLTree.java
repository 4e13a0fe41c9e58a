/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tree node. Nodes are numbered in pre-order: the node itself is 0, its first child 1, and so
 * on; {@link #getSize()} counts the node and everything under it.
 */
public abstract class ZLTree<T extends ZLTree<T>> {

    public final T Parent;
    public final int Level;
    private List<T> mySubtrees;
    private int mySize = 1;

    protected ZLTree() {
        this(null);
    }

    /** Adds this node as the last child of parent (when not null). */
    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        Parent = parent;
        if (parent != null) {
            Level = parent.Level + 1;
            ((ZLTree<T>) parent).addSubtree((T) this);
        } else {
            Level = 0;
        }
    }

    public final int getSize() {
        return mySize;
    }

    public final boolean hasChildren() {
        return mySubtrees != null && !mySubtrees.isEmpty();
    }

    public final List<T> subtrees() {
        if (mySubtrees == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(mySubtrees);
    }

    /** The node with the given pre-order number under this one, or null when out of range. */
    @SuppressWarnings("unchecked")
    public final T getTreeByParagraphNumber(int index) {
        if (index < 0 || index >= mySize) {
            return null;
        }
        if (index == 0) {
            return (T) this;
        }
        index--;
        for (T subtree : subtrees()) {
            int size = subtree.getSize();
            if (index < size) {
                return subtree.getTreeByParagraphNumber(index);
            }
            index -= size;
        }
        return null;
    }

    private void addSubtree(T subtree) {
        if (mySubtrees == null) {
            mySubtrees = new ArrayList<>();
        }
        mySubtrees.add(subtree);
        int added = subtree.getSize();
        for (ZLTree<?> node = this; node != null; node = node.Parent) {
            node.mySize += added;
        }
    }
}
