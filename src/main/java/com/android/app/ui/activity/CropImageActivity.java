package com.android.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：extra "path" 的图片取居中的正方形，确定后存成新文件，以 RESULT_OK 和 extra "path" 返回
 */
public class CropImageActivity extends MyBaseActivity {

	/** 裁剪结果的边长 */
	private static final int CROP_SIZE = 480;

	private ImageView cropImage;
	private Bitmap croppedBitmap;

	@Override
	public int getRootViewId() {
		return R.layout.p_crop_image;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		cropImage = (ImageView) rootView.findViewById(R.id.crop_image);
		rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		rootView.findViewById(R.id.crop_done).setOnClickListener(onClickListener);
		setBackColor(mContext, rootView.findViewById(R.id.top_layout));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		croppedBitmap = cropCenterSquare(getIntent().getStringExtra("path"));
		cropImage.setImageBitmap(croppedBitmap);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.crop_done:
				saveAndFinish();
				break;
			case R.id.back_layout:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void saveAndFinish() {
		if (croppedBitmap == null) {
			finish();
			return;
		}
		File cropFile = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(cropFile);
			croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("path", cropFile.getAbsolutePath()));
		} catch (IOException e) {
			MyLog.e(e);
		}
		finish();
	}

	/**
	 * 缩小解码后取居中的最大正方形，缩放到 CROP_SIZE
	 */
	private static Bitmap cropCenterSquare(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= CROP_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
	}
}
