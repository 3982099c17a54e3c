/*
 * Formats, parses and compares local times with SimpleDateFormat in the Chinese locale, mostly in
 * the yyyy-MM-dd HH:mm pattern, and builds a list of days to pick from. getCalendars walks month
 * by month from the current month and labels each day through calendarToDate and formatToWeekDay.
 * It returns display labels and DateEntity values. Parse methods pass ParseException to the
 * caller, except the two distance methods, which use a seconds pattern and return 0 on bad input.
 * A new formatter is made on every call, so no formatter is shared.
 */
package com.android.meeting.utils;

import com.android.meeting.entity.DateEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateUtils {
    /**
     * Date-only pattern shared by calendarToDate and getCalendars.
     */
    private static String fmt = "yyyy-MM-dd";

    /**
     * 获取延迟时间
     * @param offsetTime 延迟分钟
     * @return
     */
    public static String getNowTime(Integer offsetTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        // offsetTime must be non-null since it is unboxed; zero or negative offsets return the
        // current time, and 30 adds 1,800,000 ms.
        if(offsetTime>0){
            Date dateExpire = new Date(date.getTime()+offsetTime*60*1000);
            return simpleDateFormat.format(dateExpire);
        }
        return simpleDateFormat.format(date);
    }


    public static Date  getNowDate(Integer offset) {
        Date nowTimeDate = new Date();
        Date date = new Date(nowTimeDate.getTime() + offset * 60 * 1000);
        return date;
    }

    public static String formatTime(Date time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return simpleDateFormat.format(time);
    }

    public static String formatUpdate(String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Parsing then formatting normalizes the text, so an hour written as 9 comes back as 09,
        // and text after the minutes is dropped.
        Date date = sdf.parse(format);
        return sdf.format(date);
    }

    public static Date formatToDate(String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = sdf.parse(format);
        return date;
    }

    public static String LongToFormatTime(Long formatStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // format accepts the Long because DateFormat treats a Number as epoch milliseconds.
        return simpleDateFormat.format(formatStr);
    }

    /**
     * 时间字符串转毫秒
     *
     * @param date
     * @return
     */
    public static Long formatToLongTime(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date dm = sdf.parse(date);
        return dm.getTime();
    }

    /**
     * date转毫秒
     * @param date
     * @return
     */
    public static Long DateToLongTime(Date date){
        return date.getTime();
    }

    // 在时间上增加 hours 小时
    public static String formatTimeToXDayTime(String date, int hours) throws ParseException {
        // Example: 22:00 with hours 3 adds 10,800,000 ms and returns 01:00 on the following day.
        Long longs = formatToLongTime(date) + hours * 60 * 60 * 1000;
        return LongToFormatTime(longs);
    }


    /**
     * 根据年月日获取是星期几
     *
     * @return
     * @throws ParseException
     */
    public static String formatToWeekDay(String dateStr) throws ParseException {
        String week = "";
        Date date = calendarToDate(dateStr);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        //返回int类型Calendar类中常量的编号
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        if (weekday == 1) {
            week = "周日";
        } else if (weekday == 2) {
            week = "周一";

        } else if (weekday == 3) {
            week = "周二";

        } else if (weekday == 4) {
            week = "周三";

        } else if (weekday == 5) {
            week = "周四";
        } else if (weekday == 6) {
            week = "周五";
        } else if (weekday == 7) {
            week = "周六";
        }
        return week;
    }

    public static Date calendarToDate(String format) throws ParseException {
        // Only the yyyy-MM-dd part is read, so the result is midnight local time.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.CHINA);
        Date date = sdf.parse(format);
        return date;
    }

    /**
     * 获取date日起到monthLength 个月内的日期
     * @param monthLength 月长度
     * @return
     * @throws ParseException
     */
    public static Map<String,Object> getCalendars(int monthLength) throws ParseException {
        Map<String,Object> map = new HashMap<>();
        List<DateEntity> dts = new ArrayList<>();
        List<String> formatDts = new ArrayList<>();
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Year and month start at today's and then act as the cursor for the month being built;
        // _T_Days is today's day of month.
        int _C_Year = cal.get(Calendar.YEAR);
        int _C_Month = cal.get(Calendar.MONTH) + 1;
        int _T_Days = cal.get(Calendar.DAY_OF_MONTH);
        for (int m = 1; m <= monthLength; m++) {
            SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.CHINA);
            // Each pass reparses the first day of the cursor month, so days comes from
            // getActualMaximum for that month and year, e.g. 29 for a leap February.
            Date newDate = sdf.parse(_C_Year + "-" + _C_Month + "-01");
            cal.setTime(newDate);
            int year = cal.get(Calendar.YEAR);
            //注意 月份是要加上 +1
            int month = cal.get(Calendar.MONTH) + 1;
            //Java 系统里面每个月的天数就是这个 ，从 Calendar.getActualMaximum 这个方法里面获取
            int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            String monthStr;
            if (month < 10) {
                monthStr = "0" + month;
            } else {
                monthStr = String.valueOf(month);
            }
            boolean flag = false;
            if (m == 1) {
                flag = true;
            }
            for (int i = 1; i <= days; i++) {
                String day = "0", cDate, sDate, cWeek;
                if (i < 10) {
                    day += i;
                } else {
                    day = String.valueOf(i);
                }
                cDate = year + "-" + monthStr + "-" + day;
                cWeek = DateUtils.formatToWeekDay(cDate);//获取星期
                sDate = monthStr + "月" + day + "日" + cWeek;
                // Only the first month skips days before today: with today the 15th and
                // monthLength 2, the lists hold the 15th to this month's end, then every day of
                // the next month. A monthLength of 0 or less gives two empty lists.
                if (!flag || (_T_Days <= i)) {
                    formatDts.add(sDate);
                    dts.add(new DateEntity(cDate,sDate,year));
                }
            }
            // month is 12 only in December, so the cursor rolls to January of the next year;
            // otherwise the month just advances.
            if (month > 11) {
                _C_Year = cal.get(Calendar.YEAR) + 1;
                _C_Month = 1;
            } else {
                _C_Month += 1;
            }
        }
        // Both lists are filled together, so index n of timeShow labels the DateEntity at index n
        // of timeDefault.
        map.put("timeShow",formatDts);
        map.put("timeDefault",dts);
        return map;
    }

    /**
     * 获取两个时间相差的小时
     * @param starTime 开始时间
     * @param endTime  结束时间
     * @return
     */
    public static int getTimeHourDistance(String starTime, String endTime) {
        int hours = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date startDm = sdf.parse(starTime);
            long start = startDm.getTime();
            Date endDm = sdf.parse(endTime);
            long end = endDm.getTime();
            // Bad input or an end not after start gives 0; otherwise whole hours are truncated,
            // e.g. 90 minutes gives 1.
            if (end > start) {
                long distance = end - start;
                /*
                 * 毫秒转小时  1000 * 3600
                 */
                hours = (int) (distance / 3600 / 1000);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hours;
    }

    /**
     * 获取两个时间相差的分钟
     * @param starTime 开始时间
     * @param endTime  结束时间
     * @return
     */
    public static int getTimeMinDistance(String starTime, String endTime) {

        int minute = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date startDm = sdf.parse(starTime);
            long start = startDm.getTime();

            Date endDm = sdf.parse(endTime);
            long end = endDm.getTime();

            if (end > start) {
                long distance = end - start;
                // Only the minutes left after whole hours are kept, so 2 hours 15 minutes gives
                // 15, not 135.
                long minuteLong = (distance % (1000 * 3600)) / (1000 * 60);
                minute = (int) minuteLong;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }
}
