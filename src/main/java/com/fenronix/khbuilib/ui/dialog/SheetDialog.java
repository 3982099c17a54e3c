package com.fenronix.khbuilib.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.khbuilib.ui.dialog.base.BaseDialog;
import com.fenronix.khbuilib.ui.dialog.listener.OnSheetItemClickL;

/**
 * A list of choices with an optional title and a cancel row; picking an item tells the listener
 * and closes the sheet.
 */
public class SheetDialog extends BaseDialog<SheetDialog> {
	private final String[] items;
	private String title = "";
	private boolean titleShow = true;
	private OnSheetItemClickL onOperItemClickL;
	private TextView titleView;

	/** animateView: the view the sheet belongs to (not used for placement here) */
	public SheetDialog(Context context, String[] items, View animateView) {
		super(context);
		this.items = items;
	}

	public SheetDialog title(String title) {
		this.title = title;
		return this;
	}

	public SheetDialog isTitleShow(boolean isTitleShow) {
		this.titleShow = isTitleShow;
		return this;
	}

	public void setOnOperItemClickL(OnSheetItemClickL onOperItemClickL) {
		this.onOperItemClickL = onOperItemClickL;
	}

	@Override
	public View onCreateView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 24, 0, 24);
		root.addView(titleView);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener((parent, view, position, id) -> {
			if (onOperItemClickL != null) {
				onOperItemClickL.onOperItemClick(parent, view, position, id);
			}
			dismiss();
		});
		root.addView(list);
		TextView cancel = new TextView(context);
		cancel.setText(android.R.string.cancel);
		cancel.setGravity(Gravity.CENTER);
		cancel.setPadding(0, 24, 0, 24);
		cancel.setOnClickListener(v -> dismiss());
		root.addView(cancel);
		return root;
	}

	@Override
	public void setUiBeforeShow() {
		titleView.setText(title);
		titleView.setVisibility(titleShow ? View.VISIBLE : View.GONE);
	}
}
