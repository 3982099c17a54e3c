package com.android.app.ui.view.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Emoji panel: fills the given layout with a grid of the faces plus a delete key at the end, and
 * reports a tapped face (as its code covered by the face picture) or the delete key.
 */
public class SelectFaceHelper {

	private static final int COLUMNS = 7;

	private final Context mContext;
	private OnFaceOprateListener mOnFaceOprateListener;

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	public SelectFaceHelper(Context context, View emojiLayout) {
		mContext = context;
		final int faceCount = Math.min(MsgFaceUtils.faceImgs.length, MsgFaceUtils.faceImgNames.length);
		final int cellSize = (int) (44 * context.getResources().getDisplayMetrics().density);
		GridView gridView = new GridView(context);
		gridView.setNumColumns(COLUMNS);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return faceCount + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < faceCount ? MsgFaceUtils.faceImgNames[position] : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell;
				if (position < faceCount) {
					ImageView image = new ImageView(mContext);
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					image.setPadding(cellSize / 6, cellSize / 6, cellSize / 6, cellSize / 6);
					image.setImageResource(MsgFaceUtils.faceImgs[position]);
					cell = image;
				} else {
					TextView delete = new TextView(mContext);
					delete.setGravity(Gravity.CENTER);
					delete.setText("\u232B");
					cell = delete;
				}
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				return cell;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnFaceOprateListener == null) {
					return;
				}
				if (position < faceCount) {
					mOnFaceOprateListener.onFaceSelected(
							ParseEmojiMsgUtil.getExpressionString(mContext, MsgFaceUtils.faceImgNames[position]));
				} else {
					mOnFaceOprateListener.onFaceDeleted();
				}
			}
		});
		((ViewGroup) emojiLayout).removeAllViews();
		int rows = (faceCount + 1 + COLUMNS - 1) / COLUMNS;
		((ViewGroup) emojiLayout).addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				rows * cellSize));
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mOnFaceOprateListener = listener;
	}
}
