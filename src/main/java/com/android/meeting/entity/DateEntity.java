/*
 * Serializable value holder for one selectable day, built by DateUtils.getCalendars. There,
 * fmtDate is yyyy-MM-dd, showDate is the month, day and weekday label, and Year is the calendar
 * year.
 */
package com.android.meeting.entity;

import java.io.Serializable;

public class DateEntity implements Serializable {
    public String fmtDate;
    public String showDate;
    /**
     * When built by getCalendars, Year equals the year part of fmtDate.
     */
    public int Year;


    public String getFmtDate() {
        return fmtDate;
    }

    public void setFmtDate(String fmtDate) {
        this.fmtDate = fmtDate;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public int getYear() {
        return Year;
    }

    public void setYear(int year) {
        Year = year;
    }

    public DateEntity(String fmtDate, String showDate, int year) {
        this.fmtDate = fmtDate;
        this.showDate = showDate;
        Year = year;
    }

    @Override
    public String toString() {
        return "DateEntity{" +
                "fmtDate='" + fmtDate + '\'' +
                ", showDate='" + showDate + '\'' +
                ", Year=" + Year +
                '}';
    }
}
