/*
 * Plain profile holder with no logic: ints default to 0, so bindmod, isSign and vipday read as no
 * phone bound, not signed in today and no days left until filled, and strings stay null.
 */
package com.free.hot.os.android.model.nbs;

/** A user's profile; name, avatar, jsonData and the times are kept in the USER_PROFILE table. */
public class NBSUserInfo {
    public String name;
    public String password;
    public String nickName;
    public String email;
    public String sex;
    public String mobile;
    /** 1 = a phone is bound. */
    public int bindmod;
    public String avatar;
    /** The profile as the server sent it. */
    public String jsonData;
    public String userInfoModifiedTime;
    public String userRegesterTime;
    /** Member level. */
    public String vip;
    /** When the membership ends. */
    public String memberUnuselessTime;
    /** Membership days left. */
    public int vipday;
    public String unValue;
    /** 1 = signed in today. */
    public int isSign;
    /** Balances in cents. */
    public int cashBalance;
    public int couponBalance;
}
