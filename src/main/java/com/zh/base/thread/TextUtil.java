/*
 * Text helpers that treat the literal "null" like an empty string. setHtmlText is the exception:
 * it ignores a null view, clears the view for empty content and renders any other content, "null"
 * included, as HTML.
 */
package com.zh.base.thread;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

public class TextUtil {

	
	@SuppressWarnings("deprecation")
	public static void setHtmlText(TextView textView, String htmlContent){
		if(textView==null){
			return;
		}
		if(TextUtils.isEmpty(htmlContent)){
			textView.setText("");
		}else{
			textView.setText(Html.fromHtml(htmlContent));
		}
	}
	
	public static String nullToEmpty(String str){
		return isEmptyOrNull(str)?"":str;
	}
	
	public static boolean isEmptyOrNull(String str){
		return TextUtils.isEmpty(str)||TextUtils.equals(str, "null");
	}
}
