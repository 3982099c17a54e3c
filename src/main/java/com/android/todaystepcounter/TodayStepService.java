package com.android.todaystepcounter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.today.step.lib.ISportStepInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 计当天步数：有计步传感器（开机以来的累计步数）时以当天的起点换算，否则用步行检测传感器逐步累加；
 * 当天步数存在 SharedPreferences，服务重启后接着计，日期一变从 0 开始。
 */
public class TodayStepService extends Service implements SensorEventListener {
    private static final String SP_NAME = "today_step";
    private static final String KEY_DAY = "day";
    private static final String KEY_STEP = "step";
    private static final String KEY_OFFSET = "offset";

    private SensorManager sensorManager;
    private SharedPreferences preferences;
    private String day;
    private int step;
    // 计步传感器在当天起点的读数（重启后累计值重新计起，可为负）；NO_READING 表示还没有读数
    private static final int NO_READING = Integer.MIN_VALUE;
    private int offset;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return getTodayStep();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        day = preferences.getString(KEY_DAY, today());
        step = preferences.getInt(KEY_STEP, 0);
        offset = preferences.getInt(KEY_OFFSET, NO_READING);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            }
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        checkDay();
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            int total = (int) event.values[0];
            // 当天第一次读数，或重启后累计值低于上次读数：以当前读数减去已计步数为起点
            if (offset == NO_READING || total < offset + step) {
                offset = total - step;
            }
            step = total - offset;
        } else if (event.values[0] == 1.0f) {
            step++;
        }
        save();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private synchronized int getTodayStep() {
        checkDay();
        return step;
    }

    private void checkDay() {
        String today = today();
        if (!today.equals(day)) {
            day = today;
            step = 0;
            offset = NO_READING;
            save();
        }
    }

    private void save() {
        preferences.edit().putString(KEY_DAY, day).putInt(KEY_STEP, step).putInt(KEY_OFFSET, offset).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }
}
