package com.android.app.manager.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发送/上传前的图片处理：按边长采样解码、压缩回写、按屏幕缩放预览。
 */
public class ImageUtils {

	/** 解码后长边不超过此像素（按 2 的幂采样） */
	private static final int MAX_SIDE = 1280;

	private static final int JPEG_QUALITY = 80;

	/**
	 * 解码图片文件，过大的图片按 2 的幂缩小；路径为空或无法解码时返回 null。
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以 JPEG 压缩写回 path（覆盖原文件）。
	 */
	public static void saveMyBitmap(String path, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 等比缩小到屏幕宽高以内，已在屏内的原样返回。
	 */
	public static Bitmap scalBitmap(DisplayMetrics metrics, Bitmap bitmap) {
		float scale = Math.min((float) metrics.widthPixels / bitmap.getWidth(),
				(float) metrics.heightPixels / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/**
	 * 按图片宽高比设置预览控件大小：宽不超过屏宽、高不超过屏高的一半；宽为 0 时不改动。
	 */
	public static void setImage(DisplayMetrics metrics, int height, int width, ImageView imageView,
			ImageView frameView) {
		if (width == 0 || height == 0) {
			return;
		}
		float scale = Math.min((float) metrics.widthPixels / width, (metrics.heightPixels / 2f) / height);
		int viewWidth = (int) (width * scale);
		int viewHeight = (int) (height * scale);
		for (ImageView view : new ImageView[] { imageView, frameView }) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = viewWidth;
			params.height = viewHeight;
			view.setLayoutParams(params);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
