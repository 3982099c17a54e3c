/* Stand-in for SmartRefreshLayout 1.1's ClassicsFooter: the text row SmartRefreshLayout shows
 * below its content while loading more. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {
	public ClassicsFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setText("正在加载...");
	}
}
