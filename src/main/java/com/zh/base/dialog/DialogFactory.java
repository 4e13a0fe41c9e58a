/*
 * Maps a dialog type number to a new, unattached dialog object. The return type is Object because
 * the results share no common parent: EXIT_READER, for example, gives a DialogFactory2, which
 * needs setContext and build rather than attach.
 */
package com.zh.base.dialog;

import com.zh.base.R;

/**
 * Makes the app's dialogs by type number; the caller casts to the type's class, attaches it to a
 * context and shows it.
 */
public class DialogFactory {

    public static final int EXIT_READER = 1;
    public static final int DELETE_BOOKS = 2;
    public static final int NICKNAME = 5;
    public static final int AGE = 6;
    public static final int SEX = 7;
    public static final int COIN = 9;
    public static final int CHECK_IN = 10;
    public static final int SIGN_IN = 11;
    public static final int CLEAR_CACHE = 12;

    public static Object create(int type) {
        // Each call makes a new instance. Numbers with no constant, such as 3, 4 or 8, throw
        // IllegalArgumentException.
        switch (type) {
            case EXIT_READER:
                return new DialogFactory2();
            case DELETE_BOOKS:
                return new ConfirmDialog(R.string.base_dialog_tip, R.string.base_dialog_delete_books);
            case NICKNAME:
                return new NicknameDialog();
            case AGE:
                return new AgeDialog();
            case SEX:
                return new SexDialog();
            case COIN:
                return new CoinDialog();
            case CHECK_IN:
                return new CheckInDialog();
            case SIGN_IN:
                return new SignInDialog();
            case CLEAR_CACHE:
                return new ClearCacheDialog();
            default:
                throw new IllegalArgumentException("no dialog of type " + type);
        }
    }
}
