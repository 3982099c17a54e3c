/* Stand-in for Android-PickerView 4.x OptionsPickerView: a dialog with one NumberPicker per option
 * list (each followed by its label); "确定" reports the chosen indexes to the listener. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
	private final Context context;
	private final OnOptionsSelectListener listener;
	private final String[] labels;
	private final LinearLayout columns;
	private final NumberPicker[] pickers = new NumberPicker[3];
	private final int[] selected = new int[3];
	private AlertDialog dialog;

	public OptionsPickerView(Context context, OnOptionsSelectListener listener, String[] labels) {
		this.context = context;
		this.listener = listener;
		this.labels = labels;
		columns = new LinearLayout(context);
		columns.setGravity(Gravity.CENTER);
	}

	public void setPicker(List<T> options1) {
		setNPicker(options1, null, null);
	}

	public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
		columns.removeAllViews();
		List<?>[] lists = {options1, options2, options3};
		for (int i = 0; i < 3; i++) {
			pickers[i] = null;
			List<?> list = lists[i] == null ? Collections.emptyList() : lists[i];
			if (list.isEmpty()) {
				continue;
			}
			String[] values = new String[list.size()];
			for (int j = 0; j < values.length; j++) {
				values[j] = String.valueOf(list.get(j));
			}
			NumberPicker picker = new NumberPicker(context);
			picker.setDisplayedValues(values);
			picker.setMinValue(0);
			picker.setMaxValue(values.length - 1);
			picker.setWrapSelectorWheel(false);
			picker.setValue(Math.min(selected[i], values.length - 1));
			pickers[i] = picker;
			columns.addView(picker);
			if (labels[i] != null && !labels[i].isEmpty()) {
				TextView label = new TextView(context);
				label.setText(labels[i]);
				columns.addView(label);
			}
		}
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		int[] options = {option1, option2, option3};
		for (int i = 0; i < 3; i++) {
			selected[i] = options[i];
			if (pickers[i] != null) {
				pickers[i].setValue(Math.max(0, Math.min(options[i], pickers[i].getMaxValue())));
			}
		}
	}

	public void show() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(context)
					.setView(columns)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							int[] chosen = new int[3];
							for (int i = 0; i < 3; i++) {
								chosen[i] = pickers[i] == null ? 0 : pickers[i].getValue();
							}
							listener.onOptionsSelect(chosen[0], chosen[1], chosen[2], columns);
						}
					})
					.create();
		}
		dialog.show();
	}
}
