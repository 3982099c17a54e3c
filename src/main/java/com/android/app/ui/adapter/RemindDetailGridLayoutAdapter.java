package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 提醒详情里一组成员的头像九宫格：每个成员一个头像加姓名，点按打开联系人详情
 */
public class RemindDetailGridLayoutAdapter extends BaseAdapter {

	private final RemindDetailAdapter remindDetailAdapter;
	private final Context mcontext;
	private final List<Map<String, String>> mListData;
	private final LayoutInflater inflater;
	private final AvastarManager avastarManager = new AvastarManager();

	public RemindDetailGridLayoutAdapter(RemindDetailAdapter remindDetailAdapter, Context context,
			List<Map<String, String>> mListData) {
		this.remindDetailAdapter = remindDetailAdapter;
		this.mcontext = context;
		this.mListData = mListData;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> memberMap = mListData.get(position);
		View view = inflater.inflate(R.layout.a_work_grid_item, null);
		avastarManager.setPersonAvastar((ImageView) view.findViewById(R.id.work_item_image), memberMap);
		((TextView) view.findViewById(R.id.work_item_name)).setText(MapUtil.getString(memberMap, "name"));
		view.findViewById(R.id.work_item_unread).setVisibility(View.GONE);
		view.findViewById(R.id.del_item).setVisibility(View.GONE);
		view.findViewById(R.id.add_item).setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String memberId = MapUtil.getString(memberMap, "memberId");
				Map<String, String> contactMap = ContactsDB.getInstance(mcontext).selectContactBymemberId(memberId);
				if (contactMap == null || contactMap.isEmpty()) {
					contactMap = memberMap;
				}
				IntentUtil.startActivity(mcontext, ContactDetailActivity.class, contactMap);
			}
		});
		return view;
	}
}
