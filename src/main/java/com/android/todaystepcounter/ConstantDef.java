/*
 * Shared constants: a timer duration in milliseconds and its message code.
 */
package com.android.todaystepcounter;

public class ConstantDef {

    public final static int WHAT_TEST_JLOGGER_DURATION = 300000; // 1000 * 60 * 5

    public final static int HANDLER_WHAT_TEST_JLOGGER = 0;
}
