/*
 * Turns a past instant into a Chinese relative label ("just now", minutes, hours, "yesterday",
 * days) or, for older instants, into a month-day or full date.
 */
package com.android.recommend.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private TimeUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * subTime is divided in place inside each condition, so every later test compares the next
     * larger unit. For example, 5400 s becomes 90 min (not under 60) and then 1 h, which gives
     * "1小时前". A future date gives a negative gap and falls into "刚刚".
     */
    public static String getTimeGap(Date date) {
        String result;
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        SimpleDateFormat ysdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Date nowDate = new Date(System.currentTimeMillis());
        long subTime = nowDate.getTime() - date.getTime();//毫秒
        subTime /= 1000;//秒
        if (subTime < 60) {
            //1分钟内
            result = "刚刚";
        } else if ((subTime /= 60) < 60) {
            //60分钟内
            result = subTime + "分钟前";
        } else if ((subTime /= 60) < 24) {
            //24小时内
            result = subTime + "小时前";
        } else if (subTime < 48) {
            //48小时内
            result = "昨天";
        } else if ((subTime /= 24) < 7) {
            //7天内
            result =  subTime + "天前";
        } else if (subTime / 360 < 1) {
            //360天内
            result =  sdf.format(date);
        } else {
            result = ysdf.format(date);
        }
        return result;
    }

    public static String getTimeGap(long millis) {
        return getTimeGap(new Date(millis));
    }

}
