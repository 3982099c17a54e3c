package com.android.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.android.common.image.fi.WonderImageManager;
import com.android.util.IoUtil;

import java.io.File;

/**
 * 应用的异步图片加载服务（登记在 BaseManager），由 WonderImageManager 完成下载、解码与缓存
 */
public class ImageManager {

	private WonderImageManager mImageManager;
	private String mCacheDir;

	/**
	 * @param cacheDir 图片文件缓存目录，为 null 时用应用缓存目录下的 image/
	 * @param defaultResId 加载中及失败时显示的图片
	 */
	public void init(Context context, String cacheDir, int defaultResId) {
		if (cacheDir == null) {
			cacheDir = new File(context.getCacheDir(), "image").getAbsolutePath();
		}
		mCacheDir = cacheDir.endsWith(File.separator) ? cacheDir : cacheDir + File.separator;
		mImageManager = new WonderImageManager(defaultResId, mCacheDir, context);
	}

	public void deInit() {
		mImageManager.release();
	}

	public void loadImage(String url, ImageView imageView) {
		mImageManager.loadImage(url, imageView);
	}

	public void loadImage(String url, ImageView imageView, int defResId) {
		mImageManager.loadImage(url, imageView, defResId);
	}

	/**
	 * 清除图片缓存：内存中的位图和缓存目录里的图片文件
	 */
	public void clearCache(int type) {
		mImageManager.clearCache();
		for (String name : IoUtil.getAllFiles(mCacheDir)) {
			IoUtil.deleteFile(mCacheDir + name);
		}
	}
}
