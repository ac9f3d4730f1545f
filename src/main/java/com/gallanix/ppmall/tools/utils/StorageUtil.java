/*
 * Keeps the logged-in user's profile, a device push binding and per-user works settings in Android
 * SharedPreferences, and writes bitmaps to PNG files. Profile fields and the push binding live in
 * one shared file named by PREF_SETTINGS. Works fields live in a second file whose name is
 * PREF_SETTINGS followed by the stored token, so each works call first reads the token from the
 * shared file. saveUserInfro fills the profile from a UserInfro object, and exitLoginf blanks it
 * again after copying the phone number to a separate key that survives logout. Every setter opens
 * its file, writes one key and commits synchronously, so no two fields are written as one unit.
 */
package com.gallanix.ppmall.tools.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.gallanix.ppmall.io.UserInfro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Context.MODE_MULTI_PROCESS is passed to every getSharedPreferences call here and exists from API
 * level 11, which is the level this annotation names.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StorageUtil {

    /**
     * Read once, when the class is first loaded, so the path is fixed from then on even if storage
     * is later mounted or unmounted; nothing here checks hasExternalStorage before this is read.
     */
    public static final String EXTERNAL_STORAGE = Environment
            .getExternalStorageDirectory().toString();

    /**
     * Name of the shared preferences file that holds profile and push data, and also the prefix of
     * each per-user works file name.
     */
    public static final String PREF_SETTINGS = "ppmall_settings";

    /**
     * save user info
     */
    public static final String PPMALL_LOGIN_TOKEN = "login_token";

    public static final String PPMALL_LOGIN_NAME = "login_name";

    public static final String PPMALL_LOGIN_PHONE = "login_phone";

    public static final String PPMALL_LOGIN_PHOTO = "login_photo";

    public static final String PPMALL_LOGIN_SIGN = "login_sign";

    /**
     * Kept apart from PPMALL_LOGIN_PHONE: exitLoginf copies the phone number here before blanking
     * the profile, so this key still holds the last phone number after logout.
     */
    public static final String LOGIN_PHONE = "extid_login_phone";

    public static final String PPMALL_LOGIN_OFFICE = "user_office_id";

    public static final String PPMALL_LOGIN_INVITE = "user_invite_code";

    public static final String PPMALL_LOGIN_SEX = "login_sex";

    /**
     * getUserAddrOne and saveUserAddrOne use this key, whose string names region two, and
     * saveUserInfro stores getUser_region_one_name under it; PPMALL_LOGIN_ADDR_TWO maps the other
     * way round. Changing either string leaves values already saved under the old key unread.
     */
    public static final String PPMALL_LOGIN_ADDR_ONE = "user_region_two_name";

    public static final String PPMALL_LOGIN_ADDR_TWO = "user_region_one_name";

    public static final String PPMALL_LOGIN_WORK = "login_work";

    public static final String PPMALL_LOGIN_ZW = "login_zw";

    public static final String PPMALL_LOGIN_ZY = "login_zy";

    /**
     * Both push binding keys sit in the shared file, and exitLoginf leaves them untouched, so they
     * outlast logout.
     */
    public static final String ON_BIND_BAIDU_userId = "on_bind_baidu_userId";

    public static final String ON_BIND_BAIDU_channelId = "on_bind_baidu_channelId";

    /**
     * save work info
     */
    public static final String PPMALL_WORKS_NAME = "works_name";
    /**
     * The works keys are used only with the token-suffixed file name, so the same key holds a
     * separate value for each stored token.
     */
    public static final String PPMALL_WORKS_MS = "works_ms";
    public static final String PPMALL_WORKS_ZY = "works_zy";
    public static final String PPMALL_WORKS_ZW = "works_zw";
    public static final String PPMALL_WORKS_DW = "works_dw";

    /**
     * The three visibility flags are booleans whose getters default to true, so a flag that was
     * never saved reads as shown.
     */
    public static final String PPMALL_WORKS_IS_SHOW_NAME = "works_is_show_name";
    public static final String PPMALL_WORKS_IS_SHOW_WORK = "works_is_show_work";
    public static final String PPMALL_WORKS_IS_SHOW_ZW = "works_is_show_zw";

    /**
     * Every member is static and this constructor is private, so the class is never instantiated.
     */
    private StorageUtil() {
    }

    /**
     * @return whether the sdcard can be write
     */
    public static boolean hasExternalStorage() {
        // Compares against MEDIA_MOUNTED only, so a card that is mounted read-only
        // (MEDIA_MOUNTED_READ_ONLY), or absent, gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getToken(Context context) {
        // Returns "" when nothing was saved or after exitLoginf. The works methods append this
        // value to their file name, so its current value decides which works file they reach.
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        // Per SharedPreferences, putting a null string removes the key, so saving null here or in
        // any other string setter makes the matching getter return "" again.
        editor.putString(PPMALL_LOGIN_TOKEN, token);
        // commit writes to disk synchronously on the calling thread and returns whether it
        // succeeded. The boolean is dropped here and in every other setter, so a failed write goes
        // unnoticed.
        editor.commit();
    }

    public static String getName(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_NAME, "");
    }

    public static void saveName(Context context, String name) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_NAME, name);
        editor.commit();
    }

    public static String getPhoneNum(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        // exitLoginf reads this value and copies it to LOGIN_PHONE before clearing it.
        return sharepre.getString(PPMALL_LOGIN_PHONE, "");
    }

    public static void savePhoneNum(Context context, String phone) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_PHONE, phone);
        editor.commit();
    }

    public static String getPhoto(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_PHOTO, "");
    }

    public static void savePhoto(Context context, String photo) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_PHOTO, photo);
        editor.commit();
    }

    public static String getUserSign(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_SIGN, "");
    }

    public static void saveUserSign(Context context, String sign) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_SIGN, sign);
        editor.commit();
    }

    public static String getUserOffice(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_OFFICE, "");
    }

    public static void saveUserOffice(Context context, String officeId) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_OFFICE, officeId);
        editor.commit();
    }

    public static String getUserInvite(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_INVITE, "");
    }

    public static void saveUserInvite(Context context, String inviteCode) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_INVITE, inviteCode);
        editor.commit();
    }

    public static String getUserSex(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_SEX, "");
    }

    public static void saveUserSex(Context context, String sex) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_SEX, sex);
        editor.commit();
    }

    public static String getUserAddrOne(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_ADDR_ONE, "");
    }

    public static void saveUserAddrOne(Context context, String addr) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_ADDR_ONE, addr);
        editor.commit();
    }

    public static String getUserAddrTwo(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_ADDR_TWO, "");
    }

    public static void saveUserAddrTwo(Context context, String addr) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_ADDR_TWO, addr);
        editor.commit();
    }

    public static String getUserWork(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_WORK, "");
    }

    public static void saveUserWork(Context context, String work) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_WORK, work);
        editor.commit();
    }

    public static String getUserZY(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_ZY, "");
    }

    public static void saveUserZY(Context context, String zy) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_ZY, zy);
        editor.commit();
    }

    public static String getUserZW(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_LOGIN_ZW, "");
    }

    public static void saveUserZW(Context context, String zw) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_LOGIN_ZW, zw);
        editor.commit();
    }

    public static String getExtidSavePhone(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        // Holds the phone number captured by the last exitLoginf; saveUserInfro never writes this
        // key.
        return sharepre.getString(LOGIN_PHONE, "");
    }

    public static void saveExtidSavePhone(Context context, String phone) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(LOGIN_PHONE, phone);
        editor.commit();
    }

    /**
     * save bitmap as PNG to the given file, replacing it if it exists
     *
     * @param f
     * @param bitmap
     */
    public static void saveBitmap(File f, Bitmap bitmap) {
        // Any existing file is deleted first, and the result of delete is ignored; the
        // FileOutputStream below would also truncate an existing file.
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            // A missing parent directory, or a path that cannot be opened, throws
            // FileNotFoundException, which is caught below; the method then returns without
            // writing and without telling the caller.
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality argument 90 does not change the output. compress
            // returns false on failure, but that result is ignored. A null bitmap throws
            // NullPointerException here, which none of the catch blocks handle, though the finally
            // block still closes the stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (FileNotFoundException e) {
            // Errors are only printed, so the caller cannot tell a saved file from a missing or
            // partial one.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out stays null when the constructor failed, and this check skips close in that case.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each field goes through its own setter, so this makes thirteen separate commits to the same
     * file. If the process stops partway, the file holds a mix of old and new fields. A null infro
     * throws before any write.
     */
    public static void saveUserInfro(Context context, UserInfro infro) {
        StorageUtil.saveName(context, infro.getUserName());
        StorageUtil.savePhoto(context, infro.getUserPhoto());
        // The token key receives the user id from UserInfro, so getToken returns that id, and from
        // here on it becomes the suffix of the works file name.
        StorageUtil.saveToken(context, infro.getUserId());
        StorageUtil.saveUserSign(context, infro.getUserSign());
        StorageUtil.savePhoneNum(context, infro.getUserPhoneNum());
        StorageUtil.saveUserSex(context, infro.getUserSex());
        StorageUtil.saveUserWork(context, infro.getUserWork());
        StorageUtil.saveUserZY(context, infro.getUserZY());
        // getUser_region_one_name goes through saveUserAddrOne, whose key string is
        // "user_region_two_name"; the next line does the reverse, so getUserAddrOne later returns
        // region one.
        StorageUtil.saveUserAddrOne(context, infro.getUser_region_one_name());
        StorageUtil.saveUserAddrTwo(context, infro.getUser_region_two_name());
        StorageUtil.saveUserOffice(context, infro.getUser_office_id());
        StorageUtil.saveUserInvite(context, infro.getUser_invite_code());
        // getUser_position is stored under PPMALL_LOGIN_ZW and is read back by getUserZW.
        StorageUtil.saveUserZW(context, infro.getUser_position());
    }

    public static void exitLoginf(Context context) {
        // This must run before savePhoneNum blanks the phone below; otherwise getPhoneNum would
        // return "" and the copied value would be lost.
        StorageUtil.saveExtidSavePhone(context, getPhoneNum(context));
        StorageUtil.saveName(context, "");
        StorageUtil.savePhoto(context, "");
        // Blanking the token also sends every later works call to the file named by PREF_SETTINGS
        // alone. The per-user works file stays on disk and is reached again once the same token is
        // saved.
        StorageUtil.saveToken(context, "");
        StorageUtil.saveUserSign(context, "");
        StorageUtil.savePhoneNum(context, "");
        StorageUtil.saveUserSex(context, "");
        StorageUtil.saveUserAddrOne(context, "");
        StorageUtil.saveUserAddrTwo(context, "");
        StorageUtil.saveUserWork(context, "");
        StorageUtil.saveUserZY(context, "");
        StorageUtil.saveUserOffice(context, "");
        StorageUtil.saveUserInvite(context, "");
        // The LOGIN_PHONE copy and both push binding keys are not reset here, and neither are any
        // works values.
        StorageUtil.saveUserZW(context, "");
    }

    //方法名以saveWork开头，变量名均以works开头 表示用户自己的作品信息

    /**
     * 作品部分
     */

    public static String getWorkName(Context context) {
        // The file name is rebuilt on every call from getToken, so the same key resolves to a
        // different file whenever the stored token changes. With no token stored, the name is
        // PREF_SETTINGS alone, and works values then share the profile file. Each call also opens
        // the shared file once to read the token.
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_WORKS_NAME, "");
    }

    /**
     * A value saved while no token is stored stays in the token-less file and is not moved to the
     * per-user file at the next login.
     */
    public static void saveWorkName(Context context, String works_name) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_WORKS_NAME, works_name);
        editor.commit();
    }

    public static String getWorkMS(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_WORKS_MS, "");
    }

    public static void saveWorkMS(Context context, String works_ms) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_WORKS_MS, works_ms);
        editor.commit();
    }

    public static String getWorkDW(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_WORKS_DW, "");
    }

    public static void saveWorkDW(Context context, String works_dw) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_WORKS_DW, works_dw);
        editor.commit();
    }

    public static String getWorkZY(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_WORKS_ZY, "");
    }

    public static void saveWorkZY(Context context, String works_zy) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_WORKS_ZY, works_zy);
        editor.commit();
    }

    public static String getWorkZW(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        return sharepre.getString(PPMALL_WORKS_ZW, "");
    }

    public static void saveWorkZW(Context context, String works_zw) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(PPMALL_WORKS_ZW, works_zw);
        editor.commit();
    }

    public static boolean getWorkIsShowName(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        // Defaults to true, so a flag that was never set means the name is shown.
        return sharepre.getBoolean(PPMALL_WORKS_IS_SHOW_NAME, true);
    }

    /**
     * The Boolean argument is unboxed by putBoolean, so passing null throws NullPointerException
     * before anything is written; the same holds for the other two flag setters.
     */
    public static void saveWorkIsShowName(Context context, Boolean works_is_show_name) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putBoolean(PPMALL_WORKS_IS_SHOW_NAME, works_is_show_name);
        editor.commit();
    }

    public static boolean getWorkIsShowZW(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        return sharepre.getBoolean(PPMALL_WORKS_IS_SHOW_ZW, true);
    }

    public static void saveWorkIsShowZW(Context context, Boolean works_is_show_zw) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putBoolean(PPMALL_WORKS_IS_SHOW_ZW, works_is_show_zw);
        editor.commit();
    }

    public static boolean getWorkIsShowWork(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        return sharepre.getBoolean(PPMALL_WORKS_IS_SHOW_WORK, true);
    }

    public static void saveWorkIsShowWork(Context context, Boolean works_is_show_work) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS
                + getToken(context), Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putBoolean(PPMALL_WORKS_IS_SHOW_WORK, works_is_show_work);
        editor.commit();
    }

    /**
     * The bind ids use the plain shared file, not the token-suffixed one, so they do not depend on
     * which user is logged in.
     */
    public static String getBindChannelId(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(ON_BIND_BAIDU_channelId, "");
    }

    public static void saveBindChannelId(Context context, String channelId) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(ON_BIND_BAIDU_channelId, channelId);
        editor.commit();
    }

    public static String getBindUserId(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        return sharepre.getString(ON_BIND_BAIDU_userId, "");
    }

    public static void saveBindUserId(Context context, String userId) {
        SharedPreferences sharepre = context.getSharedPreferences(PREF_SETTINGS,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharepre.edit();
        editor.putString(ON_BIND_BAIDU_userId, userId);
        editor.commit();
    }

}
