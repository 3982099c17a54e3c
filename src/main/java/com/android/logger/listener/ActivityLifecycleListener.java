package com.android.logger.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.logger.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面事件：记录每个页面从 onResume 到 onPause 的停留时间。
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private final Map<Activity, Long> resumeTimes = new HashMap<>();

    @Override
    public void onActivityResumed(Activity activity) {
        resumeTimes.put(activity, SystemClock.elapsedRealtime());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Long resumed = resumeTimes.remove(activity);
        if (resumed != null) {
            Tracker.getInstance().addPageEvent(activity, null, SystemClock.elapsedRealtime() - resumed);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        resumeTimes.remove(activity);
    }
}
