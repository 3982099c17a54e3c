package com.android.app.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.global.Tag;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选本机图片：完成时以结果码 8 返回所选路径列表（select_picture_list）
 */
public class PickPictureTotalActivity extends MyBaseActivity {

	private static final int COLUMNS = 3;

	private final List<String> picturePaths = new ArrayList<String>();
	private final ArrayList<String> selectedPaths = new ArrayList<String>();
	private GridView pictureGrid;
	private TextView doneText;

	@Override
	public int getRootViewId() {
		return R.layout.p_pick_picture;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		doneText = (TextView) rootView.findViewById(R.id.pick_picture_done);
		doneText.setOnClickListener(onClickListener);
		pictureGrid = (GridView) rootView.findViewById(R.id.pick_picture_grid);
		pictureGrid.setNumColumns(COLUMNS);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = picturePaths.get(position);
				if (!selectedPaths.remove(path)) {
					selectedPaths.add(path);
				}
				((CheckBox) view.getTag()).setChecked(selectedPaths.contains(path));
				refreshDoneText();
			}
		});
		setBackColor(mContext, rootView.findViewById(R.id.top_layout));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 最新的图片在前
		try {
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					picturePaths.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			MyLog.e(e);
		}
		if (picturePaths.isEmpty()) {
			UIUtils.showToast(mContext, getResources().getString(R.string.not_found_pic));
		}
		pictureGrid.setAdapter(new PictureAdapter());
		refreshDoneText();
	}

	private void refreshDoneText() {
		String complete = getResources().getString(R.string.complete);
		doneText.setText(selectedPaths.isEmpty() ? complete : complete + "(" + selectedPaths.size() + ")");
		doneText.setEnabled(!selectedPaths.isEmpty());
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pick_picture_done:
				Intent intent = new Intent();
				intent.putStringArrayListExtra(Tag.SELECT_PICTURELIST, selectedPaths);
				setResult(Tag.RESULT_CODE_SELECT_PICTURE, intent);
				finish();
				break;
			case R.id.back_layout:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picturePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return picturePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = displayMetrics.widthPixels / COLUMNS;
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(mContext);
				cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(size, size));
				CheckBox check = new CheckBox(mContext);
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				cell.setTag(check);
			}
			String path = picturePaths.get(position);
			((ImageView) cell.getChildAt(0)).setImageBitmap(decodeThumbnail(path, size));
			((CheckBox) cell.getTag()).setChecked(selectedPaths.contains(path));
			return cell;
		}
	}

	/**
	 * 按格子大小缩小解码，避免整图读入
	 */
	private static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
