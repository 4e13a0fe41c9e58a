package com.free.hot.accountsystem.manager;

import android.content.Context;
import android.content.Intent;

import com.free.hot.novel.newversion.ui.dialog.ChooseHeadDialog;
import com.zalratec.app.download.DownloadService;
import com.zh.base.AppContext;
import com.zh.base.thread.DeviceUtils;
import com.zh.base.thread.Logger;
import com.zh.base.thread.PrefsHelper;
import com.zh.base.thread.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取用户信息
 */
public class UserManager {
    private static UserManager instance;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance == null ? new UserManager() : instance;
    }

    /**
     * @return 用户类型
     */
    public String getUserType() {
        String userType;
        if (PrefsHelper.getInstance().getString("", "").equals("1")) {
            userType = "";
        } else if (PrefsHelper.getInstance().getString("", "").equals("0")) {
            userType = "";
        } else {
            userType = PrefsHelper.getInstance().getString("", "");
        }
        return userType;
    }

    /**
     * @return 用户年龄段
     */
    public String getAgeGroup() {
        int age = PrefsHelper.getInstance().getInt("USER_AGE", 0);
        String age_group = "";
        if (12 <= age && age <= 22) {
            age_group = "12~22";
        } else if (23 <= age && age <= 30) {
            age_group = "23~30";
        } else if (31 <= age) {
            age_group = "31+";
        }
        return age_group;
    }

    /**
     * @return 是否是VIP
     */
    public boolean isVip() {
        return PrefsHelper.getInstance().getBoolean("USER_VIP", false);
    }

    /**
     * @return 会员到期日期
     */
    public Date getVipEndDate() {
        return parseDate(PrefsHelper.getInstance().getString("VIP_END",""));
    }

    private Date parseDate(String date) {
        if(!TextUtil.isEmptyOrNull(date)){
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return dateformat.parse(date);
            } catch (ParseException e) {
                try { // the day only ("yyyy-MM-dd"): to the end of that day, as ChargeHelper reads it
                    return new Date(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() + 24L * 60 * 60 * 1000 - 1);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 设置用户签到天数
     */
    public void setCheckInDay(int day) {
        PrefsHelper.getInstance().putInt("USER_CHECK_IN_DAY", day);
    }

    /**
     * 获取用户签到天数
     */
    public int getCheckInDay() {
        return PrefsHelper.getInstance().getInt("USER_CHECK_IN_DAY", 0);
    }

    /**
     * @return 用户是否已签到
     */
    public boolean isCheckedInToday() {
        return PrefsHelper.getInstance().getBoolean("USER_IS_CHECK_IN", false);
    }

    /**
     * 用户签到
     */
    public void setCheckedIn() {
        PrefsHelper.getInstance().putBoolean("USER_IS_CHECK_IN", true);
    }

    /**
     * 清除签到
     */
    public void clearCheckIn() {
        PrefsHelper.getInstance().putBoolean("USER_IS_CHECK_IN", false);
    }

    /**
     * 设置昵称
     */
    public void setNickName(String nickName) {
        PrefsHelper.getInstance().putString("NICK_NAME", nickName);
    }

    /**
     * @return 昵称
     */
    public String getNickName() {
        return PrefsHelper.getInstance().getString("NICK_NAME", "");
    }

    /**
     * @return 用户头像链接
     */
    public String getUserImgUrl() {
        return PrefsHelper.getInstance().getString("USER_IMG_URL", ChooseHeadDialog.DEFAULT_IMAGE);
    }

    /**
     * @return 用户电话号码
     */
    public String getPhoneNumber() {
        return PrefsHelper.getInstance().getString("PHONE_NUMBER", "");
    }

    /**
     * 设置用户电话号码
     */
    public void setPhoneNumber(String phone) {
        PrefsHelper.getInstance().putString("PHONE_NUMBER", phone);
    }

    /**
     * @return 用户今日金币
     */
    public int getTodayCoins() {
        return PrefsHelper.getInstance().getInt("USER_TODAY_COINS", 0);
    }

    /**
     * @return 电话是否绑定
     */
    public boolean isPhoneBound() {
        return !(TextUtil.isEmptyOrNull(getInstance().getPhoneNumber()) || (getInstance().getPhoneNumber().equals("")));
    }

    /**
     * @return 是否充值过
     */
    public boolean isRecharged() {
        return PrefsHelper.getInstance().getBoolean("USER_IS_RECHARGED", false);
    }

    /**
     * @return 用户签到次数
     */
    public int getSignInCount() {
        return PrefsHelper.getInstance().getInt("USER_SIGN_IN", 0);
    }

    /**
     * @return 充值所获得的金币数量
     */
    public int getRechargeCoins() {
        return PrefsHelper.getInstance().getInt("USER_RECHARGE_COINS", 0);
    }

    /**
     * 添加签到
     */
    public void addSignIn(int i) {
        if (i >= 0) {
            PrefsHelper.getInstance().putInt("USER_SIGN_IN", PrefsHelper.getInstance().getInt("USER_SIGN_IN", 0) + i);
        } else {
            PrefsHelper.getInstance().putInt("USER_SIGN_IN", PrefsHelper.getInstance().getInt("USER_SIGN_IN", 0) - i);
        }
    }

    /**
     * 注销登录
     */
    public void logout() {
        setToken("");
        PrefsHelper.getInstance().putBoolean("FIST_INTO_MAINACTIVITY", false);
        PrefsHelper.getInstance().putString("LOGIN_TYPE", "");
        PrefsHelper.getInstance().putString("USER_IMG_URL", ChooseHeadDialog.DEFAULT_IMAGE);
        PrefsHelper.getInstance().putString("", "");
        PrefsHelper.getInstance().putString("PHONE_NUMBER", "");
        PrefsHelper.getInstance().putInt("USER_AGE", 0);
        getInstance().setNickName("");
        stopDownloadService();
    }

    /**
     * 注销登录时停止正在请求的下载
     */
    private void stopDownloadService() {
        Context context = AppContext.getContext();
        Intent service = new Intent(context, DownloadService.class);
        context.stopService(service);
    }

    /**
     * @return token的key
     */
    private String getTokenKey() {
        String key = "LOGIN_TOKEN" + DeviceUtils.getAppVersionCode();
        return key;
    }

    /**
     * @return token
     */
    public String getToken() {
        String token = PrefsHelper.getInstance().getString(getTokenKey(), "");
        Logger.logTaggedInfo("token", "getToken");
        return token;
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        Logger.logTaggedInfo("token", "saveToken");
        PrefsHelper.getInstance().putString(getTokenKey(), token);
    }


    public String getUserName() {
        return PrefsHelper.getInstance().getString("USER_NAME", "");
    }

}
