package com.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * 按目标宽高取采样率；宽高不大于 0 表示不限
	 */
	private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
		int sample = 1;
		if (width > 0 && height > 0) {
			while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		return sample;
	}

	public static Bitmap decodeBitmap(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	public static Bitmap readAssetsBitmap(Context context, String assetPath, int width, int height) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, options);
			IoUtil.closeQuietly(in);
			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			MyLog.e(e);
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	/**
	 * 原图下方隔 gap 像素接上高 reflectionHeight 的渐隐倒影
	 */
	public static Bitmap createBitmapWithReflection(Bitmap src, int reflectionHeight, int gap) {
		int width = src.getWidth();
		int height = src.getHeight();
		reflectionHeight = Math.min(reflectionHeight, height);
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(src, 0, height - reflectionHeight, width, reflectionHeight, flip, false);
		Bitmap result = Bitmap.createBitmap(width, height + gap + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, result.getHeight(), paint);
		return result;
	}

	public static Bitmap createRotateBitmap(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
