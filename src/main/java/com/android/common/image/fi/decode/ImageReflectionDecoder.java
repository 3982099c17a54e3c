/*
 * Decodes an image file at the requested size, adds a reflection a quarter of the decoded height,
 * then rotates the result 20 degrees; its cache key gets an "_re" suffix.
 */
package com.android.common.image.fi.decode;

import android.graphics.Bitmap;

import com.android.util.BitmapUtil;

import java.io.File;

public class ImageReflectionDecoder extends BaseBitmapDecoder {

    @Override
    protected Bitmap decode(int decodeWidth, int decodeHeight) {
        File file = new File(fileLabel);
        Bitmap bitmap;
        if (!file.exists()) {
            bitmap = null;
        } else {
            Bitmap temp = BitmapUtil.decodeBitmap(file, decodeWidth, decodeHeight);
            // For example, a 400-pixel-tall decode gets a 100-pixel reflection.
            int reflectionHeight = temp.getHeight() / 4;
            temp = BitmapUtil.createBitmapWithReflection(temp, reflectionHeight, 0);
            bitmap = BitmapUtil.createRotateBitmap(temp, 20.0F);
        }

        return bitmap;
    }

    @Override
    public String getKey() {
        return key + "_re";
    }

}
