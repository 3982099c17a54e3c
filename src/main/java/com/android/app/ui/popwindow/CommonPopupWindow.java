/*
 * Builds and shows a dropdown popup from settings gathered by a fluent Builder and applied in one
 * step. The Builder creates a single CommonPopupWindow up front and writes straight into its
 * private fields. Builder.build() then calls the window's own build(), which applies content,
 * size, focus and background and shows the popup under the anchor at once. While the popup is
 * shown, the host Activity window's alpha is set to the configured value, and it is put back to
 * 1.0 on dismiss, so the Context must be an Activity. Click callbacks report first and then
 * dismiss the popup.
 */
package com.android.app.ui.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.android.custom.MyManager;
import com.android.recommend.utils.AppThemeUtils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

public class CommonPopupWindow extends PopupWindow {
	private View anchor;
	private View mContentView;
	private boolean outsideTouchable;
	/**
	 * Alpha given to the host window while the popup is open; the default 0.5 leaves the activity
	 * at half opacity until dismissal.
	 */
	private float alpha = 0.5f;
	private Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);
	private int xoff;// x轴偏移量
	private int yoff;// y轴偏移量
	/**
	 * Cast to Activity in setAlpha, so a non-Activity context fails with a ClassCastException when
	 * the popup is shown.
	 */
	private Context mContext;

	public CommonPopupWindow(Context context) {
		super();
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	private void build() {
		// Every value below is read from the fields at this moment, so Builder setters called
		// after build() do not affect this showing.
		setContentView(mContentView);
		setFocusable(true);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Width is fixed at 140dp whatever the content, for example 280px at density 2.0, while
		// the height follows the content.
		setWidth(dp2Px(140));
		setOutsideTouchable(outsideTouchable);
		setAlpha(alpha);
		setBackgroundDrawable(backgroundDrawable);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Only the alpha is restored; the dim-behind flag added in setAlpha stays on the
				// window.
				setAlpha(1.0f);
			}
		});
		// Runs last, after every property is set, and places the popup below the anchor at the
		// stored offsets.
		showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * 设置背景透明度
	 * @param bgAlpha
	 */
	private void setAlpha(float bgAlpha) {
		// Changes the whole activity window, not the popup: it writes the alpha attribute, adds
		// the dim-behind flag and writes the attributes back so the change takes effect.
		Window window = ((Activity)mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = bgAlpha;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(lp);
	}

	/**
	 * 设置popupWindow点击监听
	 */
	public interface OnPopupClickListener {
		/**
		 * setItems passes the list row index here, but setOnPopupItemClickListener passes the
		 * clicked view's id.
		 */
		void onPopupClick(int position);
	}

	private int dp2Px(int dp) {
		// Converts dp to pixels with the display density and truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, mContext.getResources().getDisplayMetrics());
	}

	public static class Builder {
		/**
		 * One window instance per Builder; each setter mutates it directly instead of keeping its
		 * own copy.
		 */
		private CommonPopupWindow popupWindow;
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Set only by the setView overloads; setIconBg and setOnPopupItemClickListener search this
		 * view, and setItems leaves it unchanged.
		 */
		private View contentView;

		public Builder(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			popupWindow = new CommonPopupWindow(context);
		}

		public Builder setView(int layoutId) {
			// Inflated without a parent, so layout parameters on the XML root are not applied.
			contentView = inflater.inflate(layoutId, null);
			popupWindow.mContentView = contentView;
			return this;
		}

		public Builder setView(View contentView) {
			this.contentView = contentView;
			popupWindow.mContentView = this.contentView;
			return this;
		}
		/**
		 * Does nothing until a view has been set; each themed icon is applied only when both its
		 * drawable and its ImageView are found.
		 */
		public Builder setIconBg(){
			if(contentView != null){
				Drawable  dropIcoTalk = AppThemeUtils.getThemeBitmap("drop_ico_talk.png", context);
				Drawable dropIcoScan = AppThemeUtils.getThemeBitmap("drop_ico_scan.png", context);

				ImageView ivDropIcoTalk = (ImageView) contentView.findViewById(R.id.iv_drop_ico_talk);
				ImageView ivDropIcoScan = (ImageView) contentView.findViewById(R.id.iv_drop_ico_scan);
				if (dropIcoTalk != null && ivDropIcoTalk != null) {
					ivDropIcoTalk.setBackground(dropIcoTalk);
				}
				if (dropIcoScan != null && ivDropIcoScan != null) {
					ivDropIcoScan.setBackground(dropIcoScan);
				}
			}

			return this;
		}

		/**
		 * 设置列表item
		 *
		 * @param data
		 *            数据
		 * @param resource
		 *            item布局
		 * @param from
		 *            datamap的key集合
		 * @param to
		 *            item布局对应的id
		 * @param listener
		 *            item点击监听
		 */
		public Builder setItems(List<Map<String, Object>> data, int resource,
				String[] from, int[] to, final OnPopupClickListener listener) {
			// A new ListView replaces any earlier content view; with null data it stays empty and
			// has no item click handling.
			ListView listView = new ListView(context);
			if (data != null) {
				SimpleAdapter adapter = new SimpleAdapter(context, data,
						resource, from, to);
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data,
							String textRepresentation) {
						// String values bound to ImageViews are loaded asynchronously as image
						// addresses, with drop_ico_talk as the placeholder; returning false for
						// anything else lets SimpleAdapter's default binding run.
						if (view instanceof ImageView
								&& data instanceof String) { // 字符串数据作为图片地址异步加载
							ImageView imageView = (ImageView) view;
							String result = (String) data;
							MyManager.getAsyncImageManager().loadImage(result,
									imageView, R.drawable.drop_ico_talk);
							return true;
						} else {
							return false;
						}
					}
				});
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Without a listener, a tap neither reports nor dismisses.
						if (listener != null) {
							listener.onPopupClick(position);
							popupWindow.dismiss();
						}
					}
				});
			}
			popupWindow.mContentView = listView;
			return this;
		}

		/**
		 * Only records the anchor and offsets; showing happens in build().
		 */
		public Builder showAsDropDown(View anchor, int xoff, int yoff) {
			popupWindow.anchor = anchor;
			popupWindow.xoff = xoff;
			popupWindow.yoff = yoff;
			return this;
		}

		public Builder setAlpha(float alpha) {
			popupWindow.alpha = alpha;
			return this;
		}

		public Builder setOutsideTouchable(boolean outsideTouchable) {
			popupWindow.outsideTouchable = outsideTouchable;
			return this;
		}

		public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
			popupWindow.backgroundDrawable = backgroundDrawable;
			return this;
		}

		public Builder setOnPopupItemClickListener(
				final OnPopupClickListener listener, final int... resId) {
			if (resId == null || resId.length == 0) {
				return this;
			}
			// Ids not found in the content view are skipped silently.
			if (contentView != null) {
				for (int id : resId) {
					// Copied to a final local so the anonymous listener can capture it; the id,
					// not a position, is what gets reported.
					final int tempId = id;
					View view = contentView.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (listener != null) {
									listener.onPopupClick(tempId);
									popupWindow.dismiss();
								}
							}
						});
					}
				}
			}
			return this;
		}

		/**
		 * Call this after the content and showAsDropDown setters, because it shows the popup
		 * immediately.
		 */
		public CommonPopupWindow build() {
			popupWindow.build();
			return popupWindow;
		}

		/**
		 * Dismissing also runs the listener installed by build(), which restores the window alpha.
		 */
		public void setDismiss() {
			popupWindow.dismiss();
		}
	}
}
