package com.android.app.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: reads a QR code and finishes with the decoded text under the extra "result".
 * The frame to scan is a picture the user picks (there is no camera preview here); a picture
 * without a readable QR code, or no picture, finishes without a result.
 */
public class CaptureActivity extends Activity {

	private static final int REQUEST_PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setGravity(Gravity.CENTER);
		hint.setBackgroundColor(Color.BLACK);
		hint.setTextColor(Color.WHITE);
		hint.setText("请选择含二维码的图片");
		setContentView(hint);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_IMAGE) {
			return;
		}
		String text = resultCode == RESULT_OK && data != null ? decode(data.getData()) : null;
		if (text != null) {
			Intent result = new Intent();
			result.putExtra("result", text);
			setResult(RESULT_OK, result);
		} else {
			if (resultCode == RESULT_OK) {
				UIUtils.showToast(this, "未识别到二维码");
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The text of the QR code in the picture, or null. */
	private String decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (Exception e) {
			MyLog.e("qr decode failed: " + e);
			return null;
		}
	}
}
