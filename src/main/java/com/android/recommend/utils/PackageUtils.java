package com.android.recommend.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed-app checks (the app's own package metadata: com.android.custom.util.PackageUtils).
 */
public class PackageUtils {

    private PackageUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
