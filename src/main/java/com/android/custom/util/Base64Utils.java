/*
 * A static wrapper that passes input and flags straight to Android's Base64.encodeToString.
 */
package com.android.custom.util;

import android.util.Base64;

public class Base64Utils {

    private Base64Utils() {
    }

    public static String encodeToString(final byte[] input, final int flags) {
        return Base64.encodeToString(input, flags);
    }
}
