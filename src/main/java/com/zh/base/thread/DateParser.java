/*
 * Turns "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds in the default time zone, returning 0
 * for empty, "null" or unparsable text.
 */
package com.zh.base.thread;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateParser {


	//yyyy-MM-dd HH:mm:ss

	public static long parseDateTime(String dateStr){
		long result=0;
		if(TextUtil.isEmptyOrNull(dateStr)){
			return 0;
		}
		// A new formatter on each call means no SimpleDateFormat is shared between threads.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			result=sdf.parse(dateStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
