/*
 * Supplies the attachment options offered in a chat: two entries (images and file) for a single
 * chat, three for a group chat (adding remind). The constructor picks a table by matching chatType
 * against the single and group enum values and builds a list of maps from parallel resource
 * arrays. getView binds each map's icon and label through a cached ViewHolder.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.ChatManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatStyleAdapter extends BaseAdapter {
	/**
	 * These single-chat arrays are read by the same index, so entry i of icons, names and details
	 * must describe one option, and none may be shorter than goodsNamec.
	 */
	private Integer[] imgeIDc = { R.drawable.icon_image,R.drawable.icon_file};
	private int[] goodsNamec = { R.string.images,R.string.file};
	private String[] goodsDetailc = { "0","0"};
	/**
	 * Group-chat version of the same parallel arrays, with the extra remind option last.
	 */
	private Integer[] groupImgeIDc = { R.drawable.icon_image,R.drawable.icon_file,R.drawable.icon_at_sel};
	private int[] groupGoodsNamec = { R.string.images,R.string.file,R.string.remind};
	private String[] groupGoodsDetailc = { "0","0","0"};
	private List<Map<String, Object>> chatStyleData;
	private LayoutInflater mInflater;

	/**
	 * A chatType that matches neither single nor group leaves chatStyleData null, so getCount
	 * reports zero rows.
	 */
	public ChatStyleAdapter(Context context, String chatType) {
		mInflater = LayoutInflater.from(context);
		if(ChatManager.ChatTypeEnum.SINGLE.getValue().equals(chatType)){
			chatStyleData = getChatListItemc();
		}else if(ChatManager.ChatTypeEnum.GROUP.getValue().equals(chatType)){
			chatStyleData = getGroupListItemc();
		}
	
	}

	@Override
	public int getCount() {
		return chatStyleData == null ? 0 : chatStyleData.size();
	}

	@Override
	public Object getItem(int position) {
		return chatStyleData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder
	{
		public ImageView chatStyleIcon;
		public TextView chatStyleName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in its tag; recycled rows
		// reuse the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_chat_style,
					null);
			holder.chatStyleIcon = (ImageView) convertView
					.findViewById(R.id.chat_style_icon);
			holder.chatStyleName = (TextView) convertView
					.findViewById(R.id.chat_style_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> chatStyleItem = chatStyleData.get(position);
		// Both entries hold resource ids stored as Integer, so setText receives a string resource
		// id, not text.
		holder.chatStyleIcon.setImageResource(MapUtil.getInt(chatStyleItem, "url"));
		holder.chatStyleName.setText(MapUtil.getInt(chatStyleItem, "name"));
		return convertView;
	}
	
	/**
	 * Builds one map per option; the "detail" value is stored, but getView does not read it.
	 */
	private List<Map<String, Object>> getChatListItemc() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < goodsNamec.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", imgeIDc[i]);
			map.put("name", goodsNamec[i]);
			map.put("detail", goodsDetailc[i]);
			listItems.add(map);
		}
		return listItems;
	}
	
	private List<Map<String, Object>> getGroupListItemc() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < groupGoodsNamec.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", groupImgeIDc[i]);
			map.put("name", groupGoodsNamec[i]);
			map.put("detail", groupGoodsDetailc[i]);
			listItems.add(map);
		}
		return listItems;
	}
}
