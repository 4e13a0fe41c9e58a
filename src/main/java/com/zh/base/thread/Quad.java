/*
 * Pair extended to four values, where third and fourth stay mutable.
 */
package com.zh.base.thread;

public class Quad<A, B, C, D> extends Triple<A, B, C> {
	public D fourth;

	public Quad(A first, B second, C third, D fourth) {
		super(first, second, third);
		this.fourth = fourth;
	}
}
