package com.android.jmessage.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Tells the user why a JMessage call failed, from its non-zero status code.
 */
public class HandleResponseCode {

    /**
     * @param isCenter shows the message in the middle of the screen instead of at the bottom
     */
    public static void onHandle(Context context, int status, boolean isCenter) {
        String text;
        switch (status) {
            case -1:
                text = "网络连接失败，请稍后重试";
                break;
            case 810007:
                text = "不能添加自己";
                break;
            default:
                text = "操作失败（" + status + "）";
                break;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
