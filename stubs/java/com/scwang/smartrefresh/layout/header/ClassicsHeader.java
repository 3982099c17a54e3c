/* Stand-in for SmartRefreshLayout 1.1's ClassicsHeader: the text row SmartRefreshLayout shows
 * above its content while refreshing. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
	public ClassicsHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setText("正在刷新...");
	}
}
