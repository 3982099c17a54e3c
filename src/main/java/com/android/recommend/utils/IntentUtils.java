package com.android.recommend.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Starts screens of the news module.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Starts the activity for a result delivered to the fragment's onActivityResult.
     */
    public static void startActivityForResult(Fragment fragment, Class<?> activity, int requestCode, Bundle extras) {
        Intent intent = new Intent(fragment.getActivity(), activity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
