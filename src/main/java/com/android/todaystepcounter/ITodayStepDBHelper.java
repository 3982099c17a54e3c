/*
 * Storage contract for step records: table setup and teardown, existence checks, inserts,
 * date-based queries, and trimming a table to a capacity.
 */
package com.android.todaystepcounter;

import java.util.List;

interface ITodayStepDBHelper {
    boolean isExist(TodayStepData stepData);

    void createTable();

    void deleteTable();

    /**
     *
     * @param yyyyMMMdd 日期（不含时间，比如2017-03-09）
     */
    List<TodayStepData> getStepListByDate(String yyyyMMMdd);

    /**
     * The start date uses the same day format as getStepListByDate.
     */
    List<TodayStepData> getStepListByStartDateAndDays(String yyyyMMMdd, int days);

    List<TodayStepData> getQueryAll();

    TodayStepData getMaxStepByDate(long currentTime);

    void insert(TodayStepData stepData);

    // 只保留尾部item
    void clearCapacity(String tableName, int capacity);
}
