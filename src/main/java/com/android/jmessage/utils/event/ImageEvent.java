/*
 * Event object that carries one integer flag, fixed at construction.
 */
package com.android.jmessage.utils.event;

public class ImageEvent {
    private int mFlag;

    public ImageEvent(int flag) {
        this.mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

}
