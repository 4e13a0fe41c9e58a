package com.free.hot.os.android.ui.page.userpage;

import android.content.Context;
import android.widget.Toast;

import com.base.R;

import java.util.regex.Pattern;

/**
 * Checks what the legacy account screens (register, bind phone, find and reset password) were
 * given; an invalid value is reported with a toast and the check answers false.
 */
public class InputValidator {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^\\w{6,18}$");
    private static final Pattern SMS_CODE = Pattern.compile("^\\d{4,6}$");

    /** The account of these screens is a mobile number. */
    public static boolean isValidAccount(Context context, String account) {
        return check(context, account != null && MOBILE.matcher(account.trim()).matches(), R.string.sign_input_corrent_phone);
    }

    public static boolean isValidPassword(Context context, String password) {
        return check(context, password != null && PASSWORD.matcher(password).matches(), R.string.sign_input_current_password);
    }

    public static boolean isValidSmsCode(Context context, String code) {
        if (code == null || code.trim().length() == 0) {
            return check(context, false, R.string.sms_code_empty);
        }
        return check(context, SMS_CODE.matcher(code.trim()).matches(), R.string.sms_code_wrong);
    }

    private static boolean check(Context context, boolean valid, int messageId) {
        if (!valid && context != null) {
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }
}
