/*
 * Gives the app one logging entry point: a lazily created singleton that must be initialised with
 * an Application and a non-null configuration before any event is added. init sets up the
 * ActiveAndroid database, stores the configuration and registers an activity lifecycle listener,
 * then sets the flag that every add method except addViewClickEvent checks directly. Each add
 * method forwards its data to the TrackerDataManager singleton, which builds and stores the
 * record; addViewClickEvent reaches it through addClickEvent, so it fails the same way before
 * init.
 */
package com.android.logger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.logger.activeandroid.ActiveAndroid;
import com.android.logger.db.TrackerDataManager;
import com.android.logger.listener.ActivityLifecycleListener;

import java.util.Map;

public class Tracker {
    private static Tracker instance;
    private Context context;
    private TrackerConfiguration configuration;
    private boolean isInited = false;

    private Tracker() {

    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, the inner
     * one stops two threads that both saw null from each creating one.
     */
    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }


    public void init(Application context, TrackerConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("config is can't null");
        }
        this.context = context;
        // The database is initialised before isInited is set, so no add method gets past its check
        // before storage is ready.
        ActiveAndroid.initialize(context);
        setTrackerConfig(configuration);
        context.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        isInited = true;
    }

    private void setTrackerConfig(TrackerConfiguration configuration) {
        if (configuration != null) {
            this.configuration = configuration;
        }
    }

    /**
     * 页面事件
     *
     * @param activity
     * @param fragment
     * @param duration 页面停留时间
     */
    public void addPageEvent(Activity activity, Fragment fragment, long duration) {
        if (!isInited) {
            throw new IllegalArgumentException("the tracker is not inited");
        }
        TrackerDataManager.getInstance().insertPageInfo(activity, fragment, duration);
    }

    /**
     * error event
     *
     * @param errcode
     * @param errorName
     * @param desc
     * @param errorAction
     * @param errorActionDesc
     */
    public void addErrorEvent(final String errcode, final String errorName, final String desc, final String errorAction, final String errorActionDesc) {
        if (!isInited) {
            throw new IllegalArgumentException("the tracker is not inited");
        }
        TrackerDataManager.getInstance().insertError(errcode, errorName, desc, errorAction, errorActionDesc);
    }

    /**
     * 点击事件
     *
     * @param code
     * @param target
     */
    public void addClickEvent(String code, String target) {
        if (!isInited) {
            throw new IllegalArgumentException("the tracker is not inited");
        }
        TrackerDataManager.getInstance().insertClickEvent(code, target);
    }

    public void addViewClickEvent(final View target, final Fragment fragment) {
        // The path is the context class, the fragment class if any, the view class and its
        // resource entry name, joined with "$".
        final String clickTarget = ViewClickedUtils.generateClickedPath(target, fragment);
        addClickEvent("app_click", clickTarget);
    }

    /**
     * jssdk event
     *
     * @param methodName
     */
    public void addJssdkEvent(String methodName) {
        if (!isInited) {
            throw new IllegalArgumentException("the tracker is not inited");
        }
        TrackerDataManager.getInstance().insertJssdkEvent(methodName);
    }

    /**
     * 业务应用事件
     *
     * @param params
     */
    public void addBusinessEvent(final Map<String, String> params) {
        if (!isInited) {
            throw new IllegalArgumentException("the tracker is not inited");
        }
        // A null map is ignored silently, but only after the init check has passed.
        if (params == null) {
            return;
        }
        TrackerDataManager.getInstance().insertBizEvent(params);

    }


}
