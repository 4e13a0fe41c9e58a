/*
 * Keeps the signed-in account; every sign-in check goes through isLogin, which looks only at the
 * token. isDeviceLoginMode then tells the two kinds of sign-in apart. logout clears only the token
 * and password, so isLogin turns false while userName and the other fields remain.
 */
package com.free.hot.os.android.model.nbs;

/** The signed-in account as kept in the NBS4 table. */
public class NBSLoginInfo {
    public String userName;
    public String password;
    /** The session token; set while signed in. */
    public String token;
    public String userID;
    /** Signed in with the device id instead of a user name. */
    public boolean isDeviceLoginMode = false;
    /** Version of the book store the server reported at sign-in. */
    public String bookStoreVersion;
    public String userRegestTime;
    private String userInfoModifiedTime;

    public boolean isLogin() {
        // An empty token counts as signed out, the same as null.
        return token != null && token.length() > 0;
    }

    public boolean isDeviceLogin() {
        // Both checks need a token, so with the token cleared neither is true, whatever
        // isDeviceLoginMode says.
        return isLogin() && isDeviceLoginMode;
    }

    public boolean isAccountLogin() {
        return isLogin() && !isDeviceLoginMode;
    }

    /** Forgets the session and the password; the user name stays for the next sign-in. */
    public void logout() {
        token = null;
        password = null;
    }

    public String getUserInfoMotdifiedTime() {
        return userInfoModifiedTime;
    }

    public void setUserInfoMotdifiedTime(String time) {
        this.userInfoModifiedTime = time;
    }
}
