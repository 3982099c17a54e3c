/* Stand-in for Android-PickerView 4.x OptionsPickerBuilder: collects the options of an
 * OptionsPickerView. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
	private final Context context;
	private final OnOptionsSelectListener listener;
	private String[] labels = {"", "", ""};
	private int option1;

	public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public OptionsPickerBuilder setItemVisibleCount(int count) {
		// NumberPicker always shows three rows; the count changes nothing here.
		return this;
	}

	public OptionsPickerBuilder setLabels(String label1, String label2, String label3) {
		labels = new String[]{label1, label2, label3};
		return this;
	}

	public OptionsPickerBuilder setSelectOptions(int option1) {
		this.option1 = option1;
		return this;
	}

	public <T> OptionsPickerView<T> build() {
		OptionsPickerView<T> view = new OptionsPickerView<>(context, listener, labels);
		view.setSelectOptions(option1, 0, 0);
		return view;
	}
}
