/*
 * Empty abstract broadcast receiver base for subclasses to extend.
 */
package com.android.todaystepcounter;

import android.content.BroadcastReceiver;

public abstract class BaseClickBroadcast extends BroadcastReceiver {
}
