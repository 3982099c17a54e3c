package com.android.recommend.utils.keyboard;

/**
 * Told the soft keyboard's height (0 when hidden) whenever it changes.
 */
public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int height, int orientation);
}
