package com.android.jmessage.utils;

import com.android.custom.MyManager;

/**
 * The chat module's flags in the app's preferences.
 */
public class SharePreferenceManager {
    private static final String KEY_IS_OPEN = "jmessage_is_open";

    public static void setIsOpen(boolean isOpen) {
        MyManager.getMyPreference().write(KEY_IS_OPEN, isOpen);
    }
}
