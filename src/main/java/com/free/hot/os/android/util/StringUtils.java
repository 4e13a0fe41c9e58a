/*
 * Stateless helpers for text checks, time formatting and parsing, price and number formatting, and
 * URL cleanup. Time methods create a new SimpleDateFormat per call in the default zone, so no
 * formatter is shared. Relative-time methods compare against System.currentTimeMillis at call
 * time. One email pattern is cached in a static field after its first use.
 */
package com.free.hot.os.android.util;

import android.content.Context;

import com.free.hot.os.android.net.account.ApiUrls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    /**
     * Compiled on the first isEmail call and then reused.
     */
    private static Pattern emailPattern = null;
    /**
     * Covers the CJK Unified Ideographs range U+4E00 to U+9FA5; the pattern is compiled once at
     * class load.
     */
    static String chineseRegex = "[\u4e00-\u9fa5]";// 中文的范围
	static Pattern chinesePattern = Pattern.compile(chineseRegex);

    public static boolean isEmpty(String input) {
        return input == null || input.length() < 1;
    }

    public static boolean isLongerThan(final String s, int len) {
        // null counts as both longer and shorter than any len, so null fails either kind of length
        // limit.
        return s == null || s.length() > len;
    }

    public static boolean isShorterThan(final String s, int len) {
        return s == null || s.length() < len;
    }

    public static boolean isEmail(String input) {
        if (emailPattern == null) {
            emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", Pattern.CASE_INSENSITIVE);
        }
        // matches() needs the whole input to fit the pattern.
        return !isEmpty(input) && emailPattern.matcher(input).matches();
    }
    
    
	public static boolean isValidUsername(String username) {
		// The anchors make find() act as a full match: 6 to 18 letters, digits or underscores. A
		// null username throws NullPointerException from matcher.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{6,18}$");
		Matcher match = pattern.matcher(username);
		return match.find();
	}

	/**
	 * 邮箱有效性检查
	 * */
	public static boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[a-z0-9A-Z]([_|-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher match = pattern.matcher(email);
		return match.find();
	}

    public static String formatRelativeTime(long pastTime) {
        String relativeTime = "";
        long nowTime = System.currentTimeMillis();
        long diffTime = nowTime - pastTime;

        long MILLIS_IN_MINUTE = 1000*60;
        long MILLIS_IN_HOUR = MILLIS_IN_MINUTE*60;
        long MILLIS_IN_DAY = MILLIS_IN_HOUR*24;

        long year = diffTime / (365 * MILLIS_IN_DAY);
        long day = diffTime / MILLIS_IN_DAY;
        long hour = diffTime / MILLIS_IN_HOUR;
        long minute = diffTime / MILLIS_IN_MINUTE;
        long second = diffTime / 1000;

        // Larger units are tested first. A diff of 90 minutes gives day 0 and hour 1, so the time
        // of day is shown. A diff of 45 seconds gives minute 0 and second 45, producing "45秒前".
        if(year > 0) {
            relativeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(pastTime);
        } else if(day > 0) {
            relativeTime = new SimpleDateFormat("MM-dd HH:mm").format(pastTime);
        } else if(hour > 0 && hour < 24) {
            relativeTime = "今天 " + new SimpleDateFormat("HH:mm").format(pastTime);
        } else if(minute > 0 && minute < 60) {
            relativeTime = minute + "分钟前";
        } else if(second >= 30 && second < 60) {
            relativeTime = second + "秒前";
        } else if(second < 30 && second >= 0) {
            relativeTime = "刚刚";
        } else {
            // Reached when pastTime is at least one second in the future, where the quotients turn
            // negative. Under one second ahead truncates to 0 and takes the branch above.
            relativeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(pastTime);
        }

        return relativeTime;
    }


    public static long timeDifference(String curTimeStr, String lastTimeStr) {
        long diff = 0;
        if(!isEmpty(curTimeStr) && !isEmpty(lastTimeStr)) {
            long curTime = 0;
            long lastTime = 0;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                curTime = formatter.parse(curTimeStr).getTime();
                lastTime = formatter.parse(lastTimeStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                // After a parse failure curTime is 0. lastTime is 0 too if the first parse failed,
                // giving diff 0; otherwise diff is minus lastTime.
                curTime = 0;
            }
            diff = curTime - lastTime;
        }
        return diff;
    }
    
    /**
     * 将时间往前调整8小时
     */
	public static Date shiftBackEightHours(Date time) {
		Calendar tm = Calendar.getInstance();
		tm.setTimeInMillis(time.getTime());
		// Moves the instant itself back by eight hours: 12:00 becomes 04:00 in the same zone.
		tm.add(Calendar.HOUR, -8);
		return tm.getTime();
	}

    public static long parseDateTime(String timeStr) {
        long time = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Unparsable text returns 0; a null timeStr throws NullPointerException from parse.
            Date date = formatter.parse(timeStr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String formatChineseDate(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }

    public static String formatPrice(long cents) {
        // Works for non-negative cents: 12345 gives "123.45" and 5 gives "0.05".
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    public static long parseCents(String price) {
        long cent = 0;
        double d = 0;
        try {
            // The half cent rounds before truncation. "0.29" times 100 is slightly below 29 in
            // floating point, and 0.295 times 100 cast to long gives 29. Unparsable input gives 0.
            d = Double.parseDouble(price) + 0.005;
        } catch (Exception e) {
        }
        cent = (long) (d * 100);
        return cent;
    }

    public static String formatThousands(int num) {
        char[] chars = Integer.toString(num).toCharArray();
        StringBuffer sb = new StringBuffer();
        int len = chars.length;
        for (int i  = 0; i < len; i++) {
            // A comma goes before index i whenever the digits remaining (len - i) are a multiple
            // of three, so 1234567 becomes "1,234,567" for non-negative input.
            if (i > 0 && ((len - i) % 3 == 0)) {
                sb.append(',');
                sb.append(chars[i]);
            } else {
                sb.append(chars[i]);
            }
        }
        return sb.toString();
    }

    public static String stripTokenParam(final String homeUrl) {
        String url = homeUrl;
        if (!isEmpty(url)) {
            // Only URLs outside ApiUrls.ACCOUNT_URL with ".html" after position 0 are changed.
            // "a.html?x=1&tk=9&y=2" becomes "a.html?x=1&y=2". When tk= is the last parameter,
            // everything from it is cut, leaving "a.html?x=1&".
            if (url.indexOf(ApiUrls.ACCOUNT_URL) < 0 && url.toLowerCase().indexOf(".html") > 0) {
                int index = url.indexOf('?');
                int tkd = (url.indexOf("tk="));
                if (index > 0 && tkd > index) {
                    int end = url.indexOf("&", tkd);
                    if (end > 0) {
                        url = url.substring(0, tkd) + url.substring(end + 1);
                    } else {
                        url = url.substring(0, tkd);
                    }
                }
            }
        }
        return url;
    }

    /**
     * 将某个时间表示为距今多久，如“3分钟前”
     * */
    public static String formatTimeAgo(Date oldDate) {
        long currentTimeMillis = System.currentTimeMillis();
        Date currentTime = new Date(currentTimeMillis);
        String result = "";
        long diff = currentTime.getTime() - oldDate.getTime();
        // Each bucket clamps a zero count to 1. A diff of 50 minutes falls in the hours bucket
        // with toHours 0, so it shows 1. A diff of 340 days shows 1 year.
        if (diff < 60000) {
            long s = toSeconds(diff);
            result = (s > 0 ? s : 1) + "秒前";
        } else if (diff < 60000 * 45) {
            long m = toMinutes(diff);
            result = (m > 0 ? m : 1) + "分钟前";
        } else if (diff < 3600000 * 24) {
            long h = toHours(diff);
            result = (h > 0 ? h : 1) + "小时前";
        } else if (diff < 3600000 * 24 * 2) {
            result = "昨天";
        } else if (diff < 3600000L * 24 * 30) {
            long d = toDays(diff);
            result = (d > 0 ? d : 1) + "天前";
        } else if (diff < 3600000L * 24 * 336) {
            long mm = toMonths(diff);
            result = (mm > 0 ? mm : 1) + "月前";
        } else {
            long y = toYears(diff);
            result = (y > 0 ? y : 1) + "年前";
        }

        return result;
    }

    /**
     * Each helper divides the one before it, so truncation happens at every step, and months and
     * years assume 30-day and 365-day lengths.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }

    public static String nowDateTimeString() {
        Date now = new Date();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
    }

    public static String toChineseNumber(int num) {
        String  c = null;
        // Meant for 1 to 99: 15 gives "十五", 20 gives "二十" because digitToChinese maps 0 to "", and
        // 10 comes from the final branch.
        if (num > 10 && num < 20) {
            c = "十" + digitToChinese(num % 10);
        } else if (num >= 20) {
            c = digitToChinese(num / 10) + "十" + digitToChinese(num % 10);
        } else {
            c = digitToChinese(num);
        }
        return c;
    };

    public static String digitToChinese(int num) {
        String c = null;
        // Values outside 0 to 10 match no case and return null.
        switch (num) {
            case 0:
                c = "";
                break;
            case 1:
                c = "一";
                break;
            case 2:
                c = "二";
                break;
            case 3:
                c = "三";
                break;
            case 4:
                c = "四";
                break;
            case 5:
                c = "五";
                break;
            case 6:
                c = "六";
                break;
            case 7:
                c = "七";
                break;
            case 8:
                c = "八";
                break;
            case 9:
                c = "九";
                break;
            case 10:
                c = "十";
                break;
        }
        return c;
    }

    public static boolean isAllPunctuation(String str) {
        // Null and empty strings return true, since no character fails the check.
        if (str != null) {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (!isChinesePunctuation(chars[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isChinesePunctuation(char c) {
        // The test is by Unicode block, so everything in these four blocks counts, including
        // fullwidth letters and digits.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取字符串
     * @param id
     * */
	public static String getStringRes(Context context, int id)
	{
		String str = context.getResources().getString(id);
		if (str == null)
		{
			str = "";
		}

		return str;
	}

    public static long daysUntil(String dateString) {
        long ret = 0;
        if(!StringUtils.isEmpty(dateString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date date = sdf.parse(dateString);
                Date today = sdf.parse(sdf.format(new Date()));
                // Both dates are parsed to midnight in the default zone, and the +1 counts today:
                // today gives 1, tomorrow 2 and yesterday 0. A parse failure returns 0.
                ret = (date.getTime() - today.getTime()) / (24 * 60 * 60 * 1000) + 1;
            } catch (Exception ignored) {
            }
        }
        return ret;
    }
}
