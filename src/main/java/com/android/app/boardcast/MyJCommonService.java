/*
 * Subclasses JPush's JCommonService and adds nothing beyond a log tag constant.
 */
package com.android.app.boardcast;

import cn.jpush.android.service.JCommonService;

/**
 *
 * 继承极光通用Service
 */
public class MyJCommonService extends JCommonService{
    private static final String TAG = "JpushReceiver";

}
