package com.android.logger.manager;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.android.custom.MainApp;

/**
 * 日志记录所带的位置：系统各定位源中最新的一次定位；还没有定位时为经纬度 0 的空位置。
 */
public class LocationManager {
    private static final LocationManager instance = new LocationManager();

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return instance;
    }

    public AMapLocation getaMapLocation() {
        android.location.LocationManager manager = (android.location.LocationManager) MainApp.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        if (manager != null) {
            for (String provider : manager.getProviders(false)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                        latest = location;
                    }
                } catch (SecurityException e) {
                    // 没有定位权限：该定位源不可用
                }
            }
        }
        return latest == null ? new AMapLocation("") : new AMapLocation(latest);
    }
}
