package com.android.meeting.utils;

/**
 * 登录会议服务后得到的用户 uid
 */
public class UidUtil {

    private static UidUtil uidUtil = null;
    private String uid;

    private UidUtil() {
    }

    public static synchronized UidUtil getInstance() {
        if (uidUtil == null) {
            uidUtil = new UidUtil();
        }
        return uidUtil;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
