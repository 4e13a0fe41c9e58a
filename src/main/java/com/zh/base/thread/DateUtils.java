/*
 * Date helpers that use the current system time in the default time zone.
 */
package com.zh.base.thread;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static void recordDailyTrack(Context ctx){
		 Date data = new Date();
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	        String dueDate = format.format(data);
	        String lastTrackDate=PrefsHelper.getInstance().getString("NOVEL_TRACK_NEW", "");
	        // Runs whenever NOVEL_TRACK_NEW differs from today's yyyy-MM-dd text and a network is
	        // present. It stores today in NOVEL_IS_SAME_DAY_NEW and empties NOVEL_TRACK_NEW.
	        if(!dueDate.equals(lastTrackDate)&&NetworkUtils.isNetworkAvailable()){
	        	PrefsHelper.getInstance().putString("NOVEL_IS_SAME_DAY_NEW", dueDate);
	        	PrefsHelper.getInstance().putString("NOVEL_TRACK_NEW", "");
	        }
	}
	
	   public static String formatToday() {
	        Date dueDate = new Date();

	        // Compact form with no separators, for use as a day key.
	        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	        return format.format(dueDate);
	    }
	
}
