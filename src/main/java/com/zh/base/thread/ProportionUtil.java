/*
 * Scales value by prop2/prop1 with truncating integer division: (4, 3, 10) gives 30/4 = 7.
 */
package com.zh.base.thread;

public class ProportionUtil {

	public static int proportion(int prop1, int prop2, int value) {
		int pro = value * prop2 / prop1;
		return pro;
	}
}
