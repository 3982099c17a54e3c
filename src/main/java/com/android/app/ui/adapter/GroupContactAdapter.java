/*
 * Shows group members as cells followed by action cells: one "invite" cell, plus a "remove" cell
 * when isCreate and isGroup are both set. When delete icons are on, tapping a member's icon starts
 * a remove request. The request goes through HttpController with the room id and a JSON array
 * holding the member id. On errcode "0" the handler deletes the member from the local database,
 * removes it from the list and redraws. The context must be an EditGroupActivity, because it is
 * cast to one for the group detail, dialogs and title. The click records delMemberIndex and sets
 * isDelMember; the async callback reads the index and clears both, so only one removal runs at a
 * time.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.EditGroupActivity;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class GroupContactAdapter extends BaseAdapter {

	private boolean isDelIconVisible = false;// 删除按钮图标是否可见
	private final String HTTP_OK = "0";// 删除请求OK
	/**
	 * Set on click and read in the response handler; -1 means no removal is pending.
	 */
	private int delMemberIndex = -1;// 删除成员在联系人列表中的索引
	/**
	 * Blocks further delete clicks until the server response has been handled, so delMemberIndex
	 * cannot be overwritten mid-request.
	 */
	private boolean isDelMember = false;// 是否在执行删除联系人操作
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, String>> contactList;
	private AvastarManager avastarManager;
	private boolean isGroup = false; // 是否为有群成员
	private boolean isCreate = false; // 是否为创建群       
	private MyProgressDialog mWaitDialog; // 加载对话框
	/**
	 * Colour shared by the invite and remove cells; member cells reset to gray on every bind.
	 */
	private int mAddDelColor;

	public GroupContactAdapter(Context context, List<Map<String, String>> contactList,
			boolean isCreate, boolean isGroup, ScrollView groupEditMain) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.groupEditMain = groupEditMain;
		this.contactList = contactList;
		this.isCreate = isCreate;
		this.isGroup = isGroup;
		avastarManager = new AvastarManager();
		mAddDelColor = mContext.getResources().getColor(R.color.invitation_color);
	}

	@Override
	public int getCount() {
		// An empty or null list gives 0 cells, so the invite cell also disappears. With 3 members
		// in a created group the count is 5: positions 0–2 are members, 3 is invite and 4 is
		// remove.
		if(contactList != null && !contactList.isEmpty()){
			if(isCreate && isGroup){//创建的群聊，要考虑移除群成员bug
				return contactList.size() + 2;
			}else{
				return contactList.size() + 1;
			}
		} else {
			return 0;
		}
	}

	public void setContactData(List<Map<String, String>> contactList) {
		this.contactList = contactList;
	}

	public void setIsCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	@Override
	public Object getItem(int arg0) {
		// Positions past the members are action cells, so a fresh placeholder Object is returned
		// instead of reading past the list.
		return arg0 < contactList.size() ? contactList.get(arg0) : new Object();
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setDelIconVisibile(boolean isVisibile) {
		isDelIconVisible = isVisibile;
	}

	public boolean getDelIconVisibile() {
		return isDelIconVisible;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Action-cell positions always inflate a fresh view, while member rows may reuse any
		// earlier view, including a former action cell.
		if (convertView == null || position >= contactList.size()) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_group_contact, null);
			viewHolder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
			viewHolder.contactDelIcon = (TextView) convertView.findViewById(R.id.contact_del_icon);
			viewHolder.contactAvastar = (CircleImageView) convertView.
					findViewById(R.id.gva_item_imageind);
			viewHolder.king = (ImageView) convertView.findViewById(R.id.king);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置lable字体颜色
		int mTextColor = this.mContext.getResources().getColor(
				R.color.groupdetails_text_gray);
		// Reset on every bind because action cells switch the colour to mAddDelColor and their
		// views can be reused.
		viewHolder.contactName.setTextColor(mTextColor);

		if(isCreate && isGroup){//创建的群聊，要考虑移除群成员bug
			// Checked before any list access, since contactList.get at these positions would be
			// out of range.
			if (position == contactList.size() + 1) {// 显示移除按钮
				viewHolder.contactAvastar.setImageResource(R.drawable.group_delete_sel);
				viewHolder.contactDelIcon.setVisibility(View.GONE);
				// 设置文字‘移除’
				String strDel = mContext.getResources().getString(R.string.del);
				viewHolder.contactName.setText(strDel);
				viewHolder.contactName.setTextColor(mAddDelColor);
				return convertView;
			} else if (position == contactList.size()) {// 显示邀请新成员
				viewHolder.contactAvastar.setImageResource(R.drawable.group_add_sel);
				viewHolder.contactDelIcon.setVisibility(View.GONE);
				// 设置文字‘邀请’
				String invitation = mContext.getResources().getString(R.string.invitation);
				viewHolder.contactName.setText(invitation);
				viewHolder.contactName.setTextColor(mAddDelColor);
				return convertView;
			}
		}else{
			if(position == contactList.size()){
				viewHolder.contactAvastar.setImageResource(R.drawable.group_add_sel);
				viewHolder.contactDelIcon.setVisibility(View.GONE);
				String invitation = mContext.getResources().getString(R.string.invitation);
				viewHolder.contactName.setText(invitation);
				viewHolder.contactName.setTextColor(mAddDelColor);
				return convertView;
			}
		}

		final Map<String, String> contactMap = contactList.get(position);
		// 在第一个联系人前面显示创建者的楼冠，在成员删除操作区域不显示楼冠
		if (position == 0 && isGroup) {
			viewHolder.king.setVisibility(View.VISIBLE);
		} else {
			viewHolder.king.setVisibility(View.GONE);
		}
		// 群组成员头像用户ID
		avastarManager.setPersonAvastar(viewHolder.contactAvastar, contactMap);
		String name = MapUtil.getString(contactMap, "name");
		// For example, a five-character name gets a trailing U+3000 ideographic space, while names
		// of four characters or fewer stay as they are.
		if (name.length() > 4) {// 中文字符超过4位，后面留出一个全角空格
			name = name + "\u3000";
		}
		viewHolder.contactName.setText(name);

		if (!isDelIconVisible) {
			viewHolder.contactDelIcon.setVisibility(View.GONE);
		} else {
			// 群组删除成员选择区域第一个成员不显示删除按钮，但占位置
			if (position == 0) {
				viewHolder.contactDelIcon.setVisibility(View.GONE);
			} else {
				viewHolder.contactDelIcon.setVisibility(View.VISIBLE);
			}
			viewHolder.contactDelIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignores taps while a removal is pending; the flag is cleared only in the
					// response handler.
					if (!isDelMember) {
						isDelMember = true;
						// The id is read when clicked, so it belongs to whatever member is at this
						// position at that time.
						String delMemberId = MapUtil.getString(contactList.get(position),
								"memberId");
						delMemberIndex = position;
						delGroupMember(delMemberId);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Invalidated after a removal so the enclosing scroll view redraws with the shorter grid.
	 */
	private ScrollView groupEditMain;
	/**
	 * 群删除成员异步处理回调接口
	*/
	private BaseHttpHandler delGroupMemberHandler = new BaseHttpHandler(){
		@Override
		public void onMessageHandle(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Object> delMemberMap = (Map<String, Object>)msg.obj;
			// Success is only the string "0"; any other code, or a missing one, goes to the error
			// branch.
			String returnCode = MapUtil.getString(delMemberMap, "errcode");
			if (HTTP_OK.equals(returnCode)) {// 远程返回成功时.
				String roomId = MapUtil.getString(
						((EditGroupActivity)mContext).getGroupDetail(), "roomId");
				// Depends on delMemberIndex still pointing to the clicked member, which holds as
				// long as the list is unchanged while the request is running.
				String delMemberId = MapUtil.getString(contactList.get(delMemberIndex), "memberId");
				MyDataBase.getInstance(mContext).deleteRoomContact(roomId, delMemberId);
				// The id is read before this remove, because removing shifts every later member
				// down one index.
				contactList.remove(delMemberIndex);
				notifyDataSetChanged();				
				groupEditMain.postInvalidate();
				((EditGroupActivity)mContext).setEditGroupTitle();
			} else {
				String resultMsg = MapUtil.getString(delMemberMap, "resultMsg");
				// Falls back to a generic network-error text when the server sends no message.
				if(Utils.isEmpty(resultMsg)){
					resultMsg = mContext.getResources().getString(R.string.http_exception);
				}
				UIUtils.showToast(MainApp.getApp(), resultMsg);
			}
			// Runs on success and failure alike, so the dialog always closes and the next delete
			// tap is accepted.
			dismissLoadingDialog();// 取消等待对话框
			delMemberIndex = -1;
			isDelMember = false;// 恢复到删除前状态
		}
	};

	/**
	 * 删除群成员操作
	 * @param delUserId 删除用户ID
	 */
	private void delGroupMember(String delUserId) {
		showWaitDialog();
		// The room id comes from the hosting activity's group detail, the same place the response
		// handler reads it from.
		Map<String, Object> groupDetail = ((EditGroupActivity)mContext).getGroupDetail();
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));
		List<Object> userIds = ObjectFactory.newArrayList();
		userIds.add(delUserId);
		// Even a single removal is sent as a JSON array string, such as ["id1"], under "members".
		paramsMap.put("members", new JSONArray(userIds).toJSONString());
		// The endpoint is looked up from the shared URL table by its key rather than being built
		// here.
		String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0032");
		HttpAsyncTask task = TaskFactory.createTask(delGroupMemberHandler, delGroupMemberURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	static class ViewHolder {
		TextView contactName;
		ImageView contactAvastar;
		TextView contactDelIcon;
		ImageView king;
	}

	/**
	 * 显示等待对话框
	 */
	private void showWaitDialog() {
		String isUpdateContact = mContext.getResources().getString(R.string.is_remove_member);

		// Kept in a field so dismissLoadingDialog can close this exact dialog when the response
		// arrives.
		mWaitDialog = new MyProgressDialog(isUpdateContact); 
		((EditGroupActivity)mContext).showDialog(null, mWaitDialog);
	}

	/**
	 * 取消等待对话框
	 */
	protected void dismissLoadingDialog() {
		// 取消对话框
		try {
			// The null check and the reset to null make a second dismiss call harmless; any
			// exception is only printed.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
