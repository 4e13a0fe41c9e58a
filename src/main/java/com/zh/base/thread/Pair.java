/*
 * Immutable holder of two values; Triple and Quad extend it.
 */
package com.zh.base.thread;

public class Pair<A, B> {
	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
