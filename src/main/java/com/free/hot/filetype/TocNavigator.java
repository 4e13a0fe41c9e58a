/*
 * Maps a paragraph number to a TOCTree node by walking subtree sizes, and caches each node it
 * finds in paragraphTrees. Counting expands only trees in visited. The constructor adds just the
 * root, so counts cover the root and its direct children.
 */
package com.free.hot.filetype;

import java.util.HashSet;
import java.util.Iterator;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.tree.ZLTree;

public class TocNavigator {
	private final HashSet<ZLTree<TOCTree>> visited = new HashSet<ZLTree<TOCTree>>();

	private ZLTree<TOCTree> root;
	private ZLTree<TOCTree>[] paragraphTrees;

	public TocNavigator(final ZLTree<TOCTree> root) {
		this.root = root;
		paragraphTrees = new ZLTree[root.getSize() - 1];
		visited.add(root);
	}

	public final boolean containsTree(final ZLTree<TOCTree> tree) {
		return visited.contains(tree);
	}

	private int countNodes(final ZLTree<TOCTree> tree) {
		int count = 1;
		if (containsTree(tree)) {
			for (ZLTree subtree : tree.subtrees()) {
				count += countNodes(subtree);
			}
		}
		return count;
	}

	public final int getParagraphCount() {
		return countNodes(root) - 1;
	}

	private final int locateSubtree(int paragraphNumber, ZLTree<TOCTree> tree) {
		if (paragraphNumber == 0) {
			return 0;
		}
		int treeLocation = 1;
		final Iterator<TOCTree> it = tree.subtrees().iterator();
		paragraphNumber--;
		while (it.hasNext()) {
			final ZLTree subtree = it.next();
			int subtreeLength = countNodes(subtree);
			if (subtreeLength > paragraphNumber) {
				return treeLocation + locateSubtree(paragraphNumber, subtree);
			} else {
				paragraphNumber -= subtreeLength;
				treeLocation += subtree.getSize();
			}
		}
		// Reached when paragraphNumber is past every counted node.
		throw new RuntimeException("That's impossible!!!");
	}

	public final ZLTree<TOCTree> getTreeAt(int paragraphNumber) {
		// locateSubtree counts the root as position 0, hence the +1 going in and the -1 coming
		// out. With a first child of size 3, getTreeAt(1) finds the second child at position 4 and
		// caches it at index 3.
		final int treePosition = locateSubtree(paragraphNumber + 1, root) - 1;
		ZLTree tree = paragraphTrees[treePosition];
		if (tree == null) {
			tree = root.getTreeByParagraphNumber(treePosition + 1);
			paragraphTrees[treePosition] = tree;
		}
		return tree;
	}
}
