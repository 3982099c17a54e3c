/*
 * Decodes a bitmap from a file on disk, using the label as the file path; a missing file yields
 * null without a decode attempt.
 */
package com.android.common.image.fi.decode;

import android.graphics.Bitmap;

import com.android.util.BitmapUtil;

import java.io.File;

public class ImageFileDecoder extends BaseBitmapDecoder {

    @Override
    protected Bitmap decode(int decodeWidth, int decodeHeight) {
        File file = new File(fileLabel);
        if (!file.exists()) {
            return null;
        }

        return BitmapUtil.decodeBitmap(file, decodeWidth, decodeHeight);
    }

}
