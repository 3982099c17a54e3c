/*
 * Static helpers for the app's own package: reading a string meta-data value from the manifest,
 * returning the package name, and launching the system installer on an APK file.
 */
package com.android.custom.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.util.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 读取、管理包信息
 */
public class PackageUtils {

    private PackageUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException("can't be instantiated");
    }

    public static String getApplicationStringMetadata(Context pContext, String key) {
        String result = "";
        try {
            ApplicationInfo info = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Bundle.getString returns null for a missing key, so the result is "" only when
                // the package or the meta-data bundle is absent.
                result = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void installAPK(Context context, String apkPath) {
        if (apkPath == null) {
            // A null path returns silently without logging or starting anything.
            return;
        }
        LogUtil.e("PackageUtils", "apkPath = " + apkPath);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(apkPath);
        Uri url;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a file URI cannot be shared with another app, so a content URI is
            // built through FileProvider; the authority must match a provider declared in the
            // manifest.
            url = FileProvider.getUriForFile(context, "com.jalravel.umsapp.aphone.appid213.fileProvider", file);
            Log.e("PackageUtils", "url = " + url);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            url = Uri.fromFile(file);
        }
        intent.setDataAndType(url, "application/vnd.android.package-archive");

        List<ResolveInfo> resolveLists = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read and write access on the URI to every activity that can handle the install
        // intent.
        for (ResolveInfo resolveInfo : resolveLists) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName,
                    url,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        Log.e("PackageUtils", "resolves  = " + resolves.size());
        // Starting only when some activity resolves avoids an ActivityNotFoundException on devices
        // with no installer.
        if (resolves.size() > 0) {
            context.startActivity(intent);
        }

    }

}
