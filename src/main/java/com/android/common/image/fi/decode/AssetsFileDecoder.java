/*
 * Decodes a bitmap from an app asset, treating the inherited file label as the asset path and
 * passing the requested width and height through to the asset reader.
 */
package com.android.common.image.fi.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.util.BitmapUtil;

public class AssetsFileDecoder extends BaseBitmapDecoder {
    private Context mContext;

    public AssetsFileDecoder(Context context) {
        this.mContext = context;
    }

    @Override
    protected Bitmap decode(int decodeWidth, int decodeHeight) {
        String path = fileLabel;
        Bitmap bitmap = BitmapUtil.readAssetsBitmap(mContext, path, decodeWidth, decodeHeight);
        return bitmap;
    }
}
