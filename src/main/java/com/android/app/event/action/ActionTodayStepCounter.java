package com.android.app.event.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.android.app.event.EventProcessor;
import com.android.todaystepcounter.TodayStepService;
import com.today.step.lib.ISportStepInterface;

import java.util.HashMap;

public class ActionTodayStepCounter extends BaseAction {
    /**
     * Null until onServiceConnected stores the binder, so anything polling it must check for null
     * first.
     */
    private ISportStepInterface iSportStepInterface;
    /**
     * Last step total read from the service, written both by the connection callback and by the
     * refresh callback.
     */
    private int mStepSum;
    private static final int REFRESH_STEP_WHAT = 0;
    //循环取当前时刻的步数间隔
    private final long TIME_INTERVAL_REFRESH = 3000;


    public ActionTodayStepCounter(String actionStr, Context context) {
        super(actionStr, context);
    }

    public void render() {
        super.render();
        startTodayStepCounter();

    }

    private void startTodayStepCounter() {
        Intent intent = new Intent(mContext, TodayStepService.class);
        // Starting the service before binding keeps it running on its own rather than only while
        // this binding exists.
        mContext.startService(intent);
        mContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iSportStepInterface = ISportStepInterface.Stub.asInterface(service);
                try {
                    mStepSum = iSportStepInterface.getCurrentTimeSportStep();
                    HashMap<String, String> map = new HashMap<>();
                    // The total travels as text under the key "step", so a reading of 1234 becomes
                    // "1234".
                    map.put("step", String.valueOf(mStepSum));
                    EventProcessor.getInstance().addAction("umsapp://data/getStep", map, mContext);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handler callback for REFRESH_STEP_WHAT messages: it re-reads the total only once a binder is
     * present.
     */
    class TodayStepCounterCall implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == REFRESH_STEP_WHAT) {
                if (iSportStepInterface != null) {
                    int step = 0;
                    try {
                        step = iSportStepInterface.getCurrentTimeSportStep();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The stored total changes only when the new reading differs; a failed remote
                    // call leaves step at 0.
                    if (mStepSum != step) {
                        mStepSum = step;

                    }
                }

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }

}
