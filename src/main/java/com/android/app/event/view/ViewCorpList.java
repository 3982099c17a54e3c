/*
 * Clears both local databases, then opens corp-list.html in MyWebViewActivity with the protocol
 * string plus url= as the "url" extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :单位列表
 * @describe :清空本地数据后打开单位列表
 */
public class ViewCorpList extends BaseView {

	public ViewCorpList(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		// Both clears run on the calling thread and finish before the page opens, so the list
		// starts with no stored chat or contact data.
		MyDataBase.getInstance(mContext).clearMyDataBase();
		ContactsDB.getInstance(mContext).clearContactDb();

		String corpListUrl = "url=" + getThemeUrlPath("corp-list.html");
		String eventStr = addParms(viewString, corpListUrl);

		Map<String, String> corpListData = new HashMap<String, String>();
		corpListData.put("url", eventStr);
		IntentUtil.startActivity(mContext,
				MyWebViewActivity.class,
				corpListData);
	}
}
