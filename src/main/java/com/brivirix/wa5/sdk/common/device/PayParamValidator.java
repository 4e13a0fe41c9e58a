/*
 * Checks the map of payment parameters against the host app before a payment goes ahead.
 * validatePayment first requires the SDK activity to be declared in the app's own package, then
 * requires a non-null map, then runs checkParams. checkParams applies its rules in a fixed order
 * and stops at the first failure, usually showing a Toast and then throwing SdkException with the
 * same text.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivirix.wa5.sdk.common.SdkException;
import com.brivirix.wa5.sdk.common.log.Logger;
import com.brivirix.wa5.sdk.common.log.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 计费参数的验证
 */
public class PayParamValidator {
	
	private static PayParamValidator instance;
	private static Logger logger = LoggerFactory.getLogger(PayParamValidator.class.getSimpleName());
	
	private PayParamValidator(){}
	public static PayParamValidator getInstance(){
		// The lock makes creation happen once even when several threads call this first.
		synchronized(PayParamValidator.class){
			if(instance == null){
				instance = new PayParamValidator();
			}
		}
		return instance;
	}
	
	
	private static boolean hasActivity(Context context,
			String paramString) {
		boolean flag = true;
		// The activity is looked up only in the calling app's package. A NameNotFoundException
		// becomes false.
		ComponentName localComponentName = new ComponentName(
				context.getPackageName(), paramString);
		try {
			context.getPackageManager().getActivityInfo(
					localComponentName, 0);
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			flag = false;
		}
		return flag;
	}
	
	private static void checkParams(Context c , Map params) throws SdkException {
		for(Object key : params.keySet()) {
			// Keys are cast to String and values to CharSequence, so a value of another type
			// throws ClassCastException before any Toast.
			CharSequence value = (CharSequence)params.get((String) key);
			if(TextUtils.isEmpty(value)){
				Toast.makeText(c, "map中有参数为空", Toast.LENGTH_LONG).show();
				throw new SdkException("map中有参数为空");
			}
		}
		String packageName = (String)params.get("packageName");
		logger.debug("packageName = " + packageName);
		// Empty values were rejected above, so this only catches a missing packageName key; the
		// same holds for appName.
		if(TextUtils.isEmpty(packageName)){
			Toast.makeText(c, "包名不允许为空", Toast.LENGTH_LONG).show();
			throw new SdkException("包名不允许为空");			
		}
		String realPackageName = c.getPackageName();
		if(!packageName.equals(realPackageName)){
			Toast.makeText(c, "包名出错,正确的包名:\n" + realPackageName, Toast.LENGTH_LONG).show();
			throw new SdkException("包名出错,正确的包名:" + realPackageName);			
		}
		
		PackageManager pm = c.getPackageManager();
		String appName = (String)params.get("appName");
		if(TextUtils.isEmpty(appName)){
			Toast.makeText(c, "应用名不允许为空", Toast.LENGTH_LONG).show();
			throw new SdkException("应用名不允许为空");
		}
		
		// The expected name is the app's label as the PackageManager resolves it, for the current
		// locale.
		String realAppName = c.getApplicationInfo().loadLabel(pm).toString();
		if(!appName.equals(realAppName)) {
			Toast.makeText(c, "应用名出错,正确的应用名:\n" + realAppName, Toast.LENGTH_LONG).show();
			throw new SdkException("应用名出错,正确的应用名:" + realAppName);
		}
		String cpParam = (String) params.get("cpParam");
		// A missing cpParam throws without a Toast.
		if (cpParam == null) {
			throw new SdkException("ZPayApi.CP_PARAM 传递出错");
		}
		try {
			// Only checks that encoding succeeds; the result is discarded.
			java.net.URLEncoder.encode(cpParam, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new SdkException("ZPayApi.CP_PARAM 传递出错");
		} 
		
		String moneyStr = (String)params.get("money");
		try {
			// A missing key or a value such as "12.5" makes parseInt throw, and Toast duration 0
			// is LENGTH_SHORT.
			Integer.parseInt(moneyStr);
		} catch (Exception e) {
			Toast.makeText(c, "金额为整数", 0).show();
			throw new SdkException("金额为整数");
		}
	}
	
	public void validatePayment(Context context, Map cpParams) throws SdkException {
		if (!hasActivity(context, "com.brivirix.wa5.sdk.ThirdActivity")) {
			throw new RuntimeException("没有在AndroidManifest.xml中检测到:com.brivirix.wa5.sdk.ThirdActivity");
		}
		if(cpParams == null){
			throw new RuntimeException("map不允许为空");			
		}
		checkParams(context , cpParams);
	}
	

}
