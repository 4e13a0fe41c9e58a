/*
 * Fixed debug switch: isDebug returns false, so debugFlag gives "0".
 */
package com.zh.base.thread;

public class DebugUtils {

	public static boolean isDebug() {
		return false;
	}

	public static String debugFlag(){
		return isDebug()?"1":"0";
	}
}
