/*
 * Reads login and phone-binding state from values StorageUtil keeps, and clears the login through
 * it.
 */
package com.gallanix.ppmall.tools.utils;

import android.content.Context;

public class LoginUtils {
    public static boolean isLogin(Context context) {

        String token = StorageUtil.getToken(context);
        // A null, empty or whitespace-only token counts as logged out.
        if (token != null && !"".equals(token.trim())) {
            return true;
        }
        return false;
    }

    public static void exitLogin(Context context) {
        // The login is cleared entirely by StorageUtil.
        StorageUtil.exitLoginf(context);
    }

    public static boolean isBindPhone(Context context) {

        String phone = StorageUtil.getPhoneNum(context);
        // The same rule applies to the phone number: blank means not bound.
        if (phone != null && !"".equals(phone.trim())) {
            return true;
        }
        return false;
    }

}
