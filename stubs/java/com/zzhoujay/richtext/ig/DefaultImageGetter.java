/* Stand-in for RichText's DefaultImageGetter: turns an image source into a drawable sized to the
 * text's width (downloaded through the given downloader; no image gives null). */
package com.zzhoujay.richtext.ig;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zzhoujay.richtext.ImageHolder;

import java.io.InputStream;

public class DefaultImageGetter {
	public Drawable getDrawable(String source, DefaultImageDownloader downloader, Resources res, int maxWidth, ImageHolder.ScaleType scaleType) {
		try (InputStream in = downloader.download(source)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (maxWidth > 0 && (width > maxWidth || scaleType != ImageHolder.ScaleType.none)) {
				height = height * maxWidth / Math.max(width, 1);
				width = maxWidth;
			}
			drawable.setBounds(0, 0, width, height);
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}
}
