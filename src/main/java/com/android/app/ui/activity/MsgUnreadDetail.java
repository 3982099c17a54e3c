package com.android.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.AvastarManager;
import com.android.app.manager.ChatManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 群消息未读人员：extra "unread" 为未读成员的 JSON 数组，点按成员打开其详情
 */
public class MsgUnreadDetail extends MyBaseActivity {

	private ListView unreadListView;
	private TextView titleText;
	private List<Map<String, String>> unreadMembers;

	@Override
	public int getRootViewId() {
		return R.layout.p_member_selected;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		rootView.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rootView.findViewById(R.id.del_group_member).setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(R.id.member_selected_title);
		unreadListView = (ListView) rootView.findViewById(R.id.group_member_list);
		setBackColor(mContext, rootView.findViewById(R.id.ll_title_bar));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData(Bundle savedInstanceState) {
		Map<String, String> data = (Map<String, String>) IntentUtil.getData(getIntent());
		unreadMembers = (List<Map<String, String>>) JSON.parse(MapUtil.getString(data, "unread"));
		if (unreadMembers == null) {
			unreadMembers = ObjectFactory.newArrayList();
		}
		titleText.setText(unreadMembers.size() + getResources().getString(R.string.persons_unread));
		unreadListView.setAdapter(new UnreadAdapter());
		unreadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new ChatManager(MsgUnreadDetail.this).showContactDetail(mContext,
						MapUtil.getString(unreadMembers.get(position), "memberId"));
			}
		});
	}

	private class UnreadAdapter extends BaseAdapter {
		private final AvastarManager avastarManager = new AvastarManager();

		@Override
		public int getCount() {
			return unreadMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return unreadMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.a_member_selected, null);
				convertView.findViewById(R.id.member_selected_del).setVisibility(View.GONE);
				convertView.findViewById(R.id.child_detail).setVisibility(View.GONE);
			}
			Map<String, String> member = unreadMembers.get(position);
			avastarManager.setAtPersonAvastar((ImageView) convertView.findViewById(R.id.avastar), member);
			((TextView) convertView.findViewById(R.id.child_user_name)).setText(MapUtil.getString(member, "name"));
			return convertView;
		}
	}
}
