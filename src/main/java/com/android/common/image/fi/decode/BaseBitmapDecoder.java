/*
 * Base for bitmap decoders: callers set a label, an optional cache key and a display size, then
 * call the public decode(), which returns null without a label and otherwise passes the stored
 * size to the subclass decode.
 */
package com.android.common.image.fi.decode;

import android.graphics.Bitmap;

public abstract class BaseBitmapDecoder {
    public final static int SHOW_TYPE_NORMAL = 0x01;
    public final static int SHOW_TYPE_REFLECTION = 0x02;

    protected String key;
    protected String fileLabel;//可能是一个view的标识或者文件路径
    protected int displayWidth;
    protected int displayHeight;

    /**
     * Final so the null-label check always runs before any subclass decoding.
     */
    public final Bitmap decode() {
        if (fileLabel == null) {
            return null;
        }

        return decode(displayWidth, displayHeight);
    }

    /**
     * 解析标识
     *
     * @param fileLabel
     */
    public final void setFileLabel(String fileLabel) {
        this.fileLabel = fileLabel;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    protected abstract Bitmap decode(int decodeWidth, int decodeHeight);
}
