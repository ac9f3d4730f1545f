/*
 * Plain holder for a user's profile values, all kept as Strings with matching getters and setters
 * and no checks or defaults. Every field starts null and stays so until its setter is called.
 * Field names mix camelCase and underscore styles, and each accessor keeps the exact spelling of
 * its field.
 */
package com.gallanix.ppmall.io;

import com.gallanix.ppmall.tools.model.NetStatus;

/**
 * Extends NetStatus, so every instance also carries whatever members that class defines alongside
 * these profile fields.
 */
public class UserInfro extends NetStatus{
    private String userId;
    private String userName;
    private String userSex;
    private String userPhoto;
    private String userSign;
    private String userPhoneNum;
    /**
     * The two region names are separate fields with separate accessors; nothing here combines or
     * checks them.
     */
    private String user_region_one_name;
    private String user_region_two_name;
    private String userWork;
    private String userZY;
    /**
     * Ids, the invite code and the phone number are plain Strings like the rest, so no parsing or
     * format validation happens in this class.
     */
    private String user_office_id;
    private String user_invite_code;
    private String user_position;
    
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getUserPhoneNum() {
        return userPhoneNum;
    }

    public void setUserPhoneNum(String userPhoneNum) {
        this.userPhoneNum = userPhoneNum;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUser_region_one_name() {
        return user_region_one_name;
    }

    public void setUser_region_one_name(String user_region_one_name) {
        this.user_region_one_name = user_region_one_name;
    }

    public String getUser_region_two_name() {
        return user_region_two_name;
    }

    public void setUser_region_two_name(String user_region_two_name) {
        this.user_region_two_name = user_region_two_name;
    }

    public String getUserWork() {
        return userWork;
    }

    public void setUserWork(String userWork) {
        this.userWork = userWork;
    }

    public String getUserZY() {
        return userZY;
    }

    public void setUserZY(String userZY) {
        this.userZY = userZY;
    }

    public String getUser_office_id() {
        return user_office_id;
    }

    public void setUser_office_id(String user_office_id) {
        this.user_office_id = user_office_id;
    }

    public String getUser_invite_code() {
        return user_invite_code;
    }

    public void setUser_invite_code(String user_invite_code) {
        this.user_invite_code = user_invite_code;
    }
    public String getUser_position() {
        return user_position;
    }

    public void setUser_position(String user_position) {
        this.user_position = user_position;
    }
   
}
