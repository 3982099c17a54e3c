package com.android.logger;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

public class ViewClickedUtils {
    private ViewClickedUtils() { }

    /**
     * Builds the activity class name, plus "$" and the fragment class name when a fragment is
     * given.
     */
    public static String generateViewPath(Context context, Fragment fragment) {
        StringBuilder path = new StringBuilder("");
        path.append(context.getClass().getName());
        if (fragment != null) {
            path.append("$");
            path.append(fragment.getClass().getName());
        }
        return path.toString();
    }

    /**
     * Produces screen$ViewClass, then $entryName when the view has an id; for example
     * com.a.Main$com.a.Frag$android.widget.Button$btn_ok.
     */
    public static String generateClickedPath(View target, Fragment fragment) {
        String separator = "$";
        StringBuilder path = new StringBuilder(generateViewPath(target.getContext(), fragment));
        path.append(separator);
        String className = target.getClass().getName();
        path.append(className);
        if (target.getId() != View.NO_ID) {
            // Resources.NotFoundException is thrown for an id created at runtime that has no
            // resource entry; such an id is left out of the path.
            try {
                String resourceName = target.getResources().getResourceEntryName(target.getId());
                path.append(separator);
                path.append(resourceName);
            } catch (Resources.NotFoundException e) {
                // no resource entry for this id
            }
        }
        return path.toString();
    }
}
