package com.android.todaystepcounter;

/**
 * 一天的步数记录，ITodayStepDBHelper 的存取单位。
 */
public class TodayStepData {
}
