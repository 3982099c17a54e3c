/*
 * Callback for new step counts and for a notice that the count was cleared.
 */
package com.android.todaystepcounter;

public interface OnStepCounterListener {
    void onChangeStepCounter(int stepValue);
    void onStepCounterClean();
}
