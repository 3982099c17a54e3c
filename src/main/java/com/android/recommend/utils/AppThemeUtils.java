/*
 * Builds an ARGB color from the "header" section of the configuration map that UrlData returns,
 * and applies it either as a view background or as the enabled-state text color of a TextView. It
 * also loads bitmaps bundled under /assets/theme/res/ on the classpath and checks whether a file
 * path exists. The configuration is read again on every color call, and nothing is cached.
 */
package com.android.recommend.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.util.MapUtil;

import java.io.File;
import java.util.Map;

public class AppThemeUtils {

    public static void setViewBackGroundColor(View view) {
        int bgColor = getAppThemeColor();
        view.setBackgroundColor(bgColor);
    }

    /**
     * The "a" entry is a fraction that is scaled to 0–255 and truncated, so 0.5 gives 127, while
     * r, g and b are used exactly as stored.
     */
    public static int getAppThemeColor() {
        Map node = UrlData.getConfigData();
        Map header = MapUtil.getMap(node, "header");
        Map bgColor = MapUtil.getMap(header, "bgColor");
        String bgImage = MapUtil.getString(header, "bgImage");
        Map textNormalColor = MapUtil.getMap(header, "textNormalColor");
        int a = (int) (255 * MapUtil.getDouble(bgColor, "a"));
        int r = MapUtil.getInt(bgColor, "r");
        int g = MapUtil.getInt(bgColor, "g");
        int b = MapUtil.getInt(bgColor, "b");
        return Color.argb(a, r, g, b);
    }

    /**
     * The name is resolved from the classpath root through the context's class loader, not through
     * Android's AssetManager. The method returns null when decoding yields no bitmap, and it also
     * returns null when any exception is caught, because the drawable is still unset at that
     * point.
     */
    public static Drawable getThemeBitmap(String name, Context context) {
        BitmapDrawable drawable = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getClass().getResourceAsStream("/assets/theme/res/" + name));
            if (null == bitmap) {
                return null;
            }
            drawable = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Reads the same header bgColor values as getAppThemeColor, then uses them as the text color
     * for enabled views.
     */
    public static void setMyTextColor(TextView textView) {
        Map node = UrlData.getConfigData();
        Map header = MapUtil.getMap(node, "header");
        Map bgColor = MapUtil.getMap(header, "bgColor");
        String bgImage = MapUtil.getString(header, "bgImage");
        Map textNormalColor = MapUtil.getMap(header, "textNormalColor");
        int a = (int) (255 * MapUtil.getDouble(bgColor, "a"));
        int r = MapUtil.getInt(bgColor, "r");
        int g = MapUtil.getInt(bgColor, "g");
        int b = MapUtil.getInt(bgColor, "b");
        textView.setTextColor(createColorStateList(a, r, g, b));
    }

    /**
     * States are matched in order, and the first match wins, so the empty set must come last as
     * the fallback; a disabled view therefore shows #a9a9a9.
     */
    private static ColorStateList createColorStateList(int a, int r, int g, int b) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{Color.argb(a, r, g, b), Color.parseColor("#a9a9a9")};
        return new ColorStateList(states, colors);
    }

    /**
     * A null path makes the File constructor throw NullPointerException, which is caught and
     * reported as false, so only an existing path yields true.
     */
    public static boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
