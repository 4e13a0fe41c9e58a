/*
 * Pair plus a mutable third value; Quad builds on it.
 */
package com.zh.base.thread;

public class Triple<A, B, C> extends Pair<A, B> {
	public C third;

	public Triple(A first, B second, C third) {
		super(first, second);
		this.third = third;
	}
}
