/*
 * Shows a department tree so the user can pick chat contacts, then opens a single chat, creates a
 * group chat, or returns to an existing chat after adding members. initData reads the intent map,
 * seeds ContactSelectManager with any existing chat members, and resolves the department id from
 * the local database or the server. InitChildGroupTask resets the child lists and starts the
 * sub-department and member-page requests. Each HTTP handler converts the server maps into adapter
 * rows and posts TYPE_GROUPCHILD_REF to refreshGroupDetail, which builds or updates the adapter.
 * Paging shares currentPage and isRequestingNext, and the selection count in ContactSelectManager
 * drives the create button and the selected-members bar.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.global.UrlData;
import com.android.app.manager.ContactSelectManager;
import com.android.app.manager.NavigatorManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.GroupSelectAdapter;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.BaseApp;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.ChatActivity;
import com.android.jmessage.entity.Event;
import com.android.jmessage.entity.EventType;
import com.android.jmessage.utils.ToastUtil;
import com.android.recommend.utils.AppThemeUtils;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupSelectActivity extends MyBaseActivity {

	/**
	 * Result code for leaving without creating or adding anything: used by the back view, the back
	 * key, and the create button when nothing is selected.
	 */
	public static final int GROUP_SELECT_NOMAL_BACK = 100;

	/**
	 * Result code for returning to an existing chat after picking members; onActivityResult also
	 * passes it on when a child started with request code 3 returns it.
	 */
	public static final int CHAT_MEMBER_ADD_BACK = 101;

	/**
	 * Member limit shown in the create button text. onResume and onItemClick subtract the existing
	 * chat members in add mode, or 1 otherwise; for example, adding to a group of 5 shows 195.
	 */
	public static final int totleConfigMembers = 200;
	private Context mContext;

	private LinearLayout groupDetailBack;

	private TextView groupName;

	private ImageView ivUpArrow;

	private TextView navigatorText;

	private ExpandableListView expandableListView;

	/**
	 * The only message code refreshGroupDetail acts on; every data change posts it so the adapter
	 * is rebuilt on the main thread.
	 */
	private final int TYPE_GROUPCHILD_REF = 1;

	/**
	 * Intent data map read as deptId, deptName, permission, add_friend_group_id and targetId.
	 * initData may overwrite deptId and deptName, and the same map is handed to the adapter and to
	 * MemberSelectedActivity.
	 */
	private Map<String, Object> groupDetailMap;

	/**
	 * Sub-departments of the current department, filled once by subjectGroupHandler; replaced with
	 * a fresh empty list on each InitChildGroupTask run.
	 */
	private List<Map<String, String>> childGroups;

	/**
	 * Members of the current department across all loaded pages; only rows whose isIm is "1" are
	 * added, so its size can be smaller than the number of rows fetched.
	 */
	private List<Map<String, String>> childContacts;

	private GroupSelectAdapter groutSelectAdapter;

	/**
	 * Root department id, taken from ContactsDB or from the first entry of the root request, then
	 * copied into groupDetailMap as deptId.
	 */
	private String rootGroupId;

	private TextView createChat;

	private String isolationId;

	/**
	 * 1-based page number sent to the member endpoint; requestNextMemberList increments it before
	 * each follow-up request.
	 */
	private int currentPage = 1;

	private final int pageSize = 50;

	/**
	 * Keeps the scroll listener and the handlers from sending overlapping next-page requests; set
	 * before the request and cleared only in nextMemberHandler after a successful, non-empty page.
	 */
	private boolean isRequestingNext = false;

	/**
	 * Id of an existing chat group to add members to; 0 means none, which is either a fresh
	 * selection or a single chat when targetId is set.
	 */
	private long mGroupId = 0;

	/**
	 * Member id of the single-chat partner when members are being added to a single chat; empty in
	 * every other mode, and checked by the create button.
	 */
	private String mTargetId = "";

	// 已选中的人数布局
	private RelativeLayout selectInfoLayout;

	private TextView memberSelectInfo;

	/**
	 * Themed arrow image; null when the theme has no such file, in which case the layout's own
	 * background stays.
	 */
	private Drawable iconSelectTopArrow;

	@Override
	public int getRootViewId() {
		return R.layout.p_group_conversation_select;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		groupDetailBack = (LinearLayout) rootView
				.findViewById(R.id.group_detail_back);
		groupName = (TextView) rootView.findViewById(R.id.group_name);
		navigatorText = (TextView) rootView.findViewById(R.id.navigator_text);
		rootView.findViewById(R.id.contact).setOnClickListener(onClickListener);
		expandableListView = (ExpandableListView) findViewById(R.id.list);
		expandableListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
						// Loads the next page only when scrolling stops with the last row visible,
						// that is when the last visible position equals count minus 1.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚到最底部后自动加载，
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
								requestNextMemberList();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {
					}
				});
		groupDetailBack.setOnClickListener(onClickListener);
		createChat = (TextView) rootView.findViewById(R.id.create_group_chat);
		AppThemeUtils.setViewBackGroundColor(createChat);
		createChat.setVisibility(View.VISIBLE);
		createChat.setOnClickListener(onClickListener);
		// Starts disabled; onResume and onItemClick enable it once at least one contact is
		// selected.
		createChat.setEnabled(false);
		// member select info
		selectInfoLayout = (RelativeLayout) rootView
				.findViewById(R.id.select_info);
		selectInfoLayout.setOnClickListener(onClickListener);
		memberSelectInfo = (TextView) rootView
				.findViewById(R.id.member_select_info);
		AppThemeUtils.setMyTextColor(memberSelectInfo);

		setBackColor(mContext, rootView.findViewById(R.id.layout_title_bar));

		ivUpArrow = (ImageView)rootView.findViewById(R.id.iv_up_arrow);
		iconSelectTopArrow = AppThemeUtils.getThemeBitmap("icon_select_top_arrow.png", this);
		if (iconSelectTopArrow != null) {
			ivUpArrow.setBackground(iconSelectTopArrow);
		}

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Unchecked cast of the intent data; a null result would fail on the next containsKey, so
		// callers must always pass a map.
		groupDetailMap = (Map<String, Object>) IntentUtil.getData(getIntent());
		isolationId = AssetsConfigHelper.getInstance(BaseApp.getApp())
				.getIsolationId();
		// The presence of add_friend_group_id selects add mode. A value of 0 means a single chat,
		// so the partner and the current user are registered as existing members; any other value
		// loads the members of that group conversation.
		if (groupDetailMap.containsKey("add_friend_group_id")) {
			mGroupId = MapUtil.getLong(groupDetailMap, "add_friend_group_id");
			if (mGroupId == 0) {
				mTargetId = MapUtil.getString(groupDetailMap, "targetId");
				String myMemberId = MapUtil.getString(
						UserInfoManager.getInstance().getUserInfo(), "memberId");
				ContactSelectManager.getInstance()
						.addGroupMember(mTargetId);
				ContactSelectManager.getInstance()
						.addGroupMember(myMemberId);
			} else {
				// Existing group members are read from the local group conversation's target info,
				// keyed by each member's user name.
				Conversation conv = JMessageClient.getGroupConversation(mGroupId);
				GroupInfo mGroupInfo = (GroupInfo) conv.getTargetInfo();
				List<UserInfo> mMemberInfoList = mGroupInfo.getGroupMembers();
				for (UserInfo userInfo : mMemberInfoList) {
					String memberId = userInfo.getUserName();
					ContactSelectManager.getInstance()
							.addGroupMember(memberId);
				}
			}
		} else {
			mGroupId = 0;
		}

		// An empty deptId means the screen opens at the root: the title becomes the select_contact
		// string and the root id comes from the database, or from the server when none is stored.
		String groupId = MapUtil.getString(groupDetailMap, "deptId");
		if ("".equals(groupId)) {
			groupDetailMap.put("deptName", getResources().getString(R.string.select_contact));
			Map<String, String> rootDept = ContactsDB.getInstance(mContext).getRootDepartment();
			if (rootDept.isEmpty()) {
				requestRootName();
			} else {
				rootGroupId = MapUtil.getString(rootDept, "deptId");
				groupDetailMap.put("deptId", rootGroupId);
				new InitChildGroupTask().execute();
			}
		} else {
			new InitChildGroupTask().execute();
		}
		// Runs straight away, before the async loading, using deptName as it stands now, possibly
		// the select_contact title set above.
		setGroupDetailData();
	}

	/**
	 * 初始化组结构和包含的成员经常使用的数据
	 */
	private class InitChildGroupTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Only replaces both lists with new empty ones, so the real loading starts in
		 * onPostExecute on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			childGroups = ObjectFactory.newArrayList();
			childContacts = ObjectFactory.newArrayList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Posts a refresh with the empty lists first, so the adapter exists before any server
			// data arrives.
			refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
			requestGroupList();
			// Departments whose permission is "false" show sub-departments only; their members are
			// never requested here or in requestNextMemberList.
			String permission = MapUtil.getString(groupDetailMap, "permission");
			if ("false".equals(permission)) {
				return;
			}
			requestMemberList(subjectMemberHandler);
		}
	}

	/**
	 * Asks SUB_DEPARTMENT for top-level entries by sending groupId "0" without members;
	 * groupPermissionHandler takes the first entry as the root.
	 */
	private void requestRootName() {
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String spId = MapUtil.getString(userInfo, "spId");
		String memberId = MapUtil.getString(userInfo, "memberId");
		String groupPermission = MapUtil.getString(UrlData.getUrlData(), "SUB_DEPARTMENT");
		JSONObject contentJson = new JSONObject();
		contentJson.put("spId", spId);
		contentJson.put("businessType", isolationId);
		contentJson.put("groupId", "0");
		contentJson.put("needMember", "false");
		contentJson.put("memberId", memberId);
		contentJson.put("view", "true");
		OkHttpAnsy.getInstance(mContext).doPostJson(groupPermission, contentJson.toJSONString(), groupPermissionHandler);
	}

	/**
	 * Requests the sub-departments of the current deptId without members; the reply goes to
	 * subjectGroupHandler.
	 */
	private void requestGroupList() {
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String spId = MapUtil.getString(userInfo, "spId");
		String memberId = MapUtil.getString(userInfo, "memberId");
		String groupId = MapUtil.getString(groupDetailMap, "deptId");
		String subjectGroupUrl = MapUtil.getString(UrlData.getUrlData(), "SUB_DEPARTMENT");
		JSONObject contentJson = new JSONObject();
		contentJson.put("businessType", isolationId);
		contentJson.put("groupId", groupId);
		contentJson.put("memberId", memberId);
		contentJson.put("needMember", "false");
		contentJson.put("spId", spId);
		contentJson.put("isApp", "1");
		contentJson.put("view", "true");
		OkHttpAnsy.getInstance(mContext).doPostJson(subjectGroupUrl, contentJson.toJSONString(), subjectGroupHandler);
	}

	/**
	 * Requests one page of members for the current department, sent as a one-element idList plus a
	 * page object; with currentPage 2 the body holds page 2 and pageSize 50. The caller picks the
	 * handler, so the first page and later pages are processed differently.
	 */
	private void requestMemberList(BaseHttpHandler handler) {
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String spId = MapUtil.getString(userInfo, "spId");
		String memberId = MapUtil.getString(userInfo, "memberId");
		JSONObject contentJson = new JSONObject();
		contentJson.put("businessType", isolationId);
		contentJson.put("spId", spId);
		contentJson.put("memberId", memberId);
		contentJson.put("view", "true");
		List<Object> groupIds = ObjectFactory.newArrayList();
		String groupId = MapUtil.getString(groupDetailMap, "deptId");
		groupIds.add(groupId);
		JSONArray groupJson = new JSONArray(groupIds);
		contentJson.put("idList", groupJson);
		JSONObject pageJson = new JSONObject();
		pageJson.put("page", currentPage);
		pageJson.put("pageSize", pageSize);
		contentJson.put("page", pageJson);
		String subjectMemberUrl = MapUtil.getString(UrlData.getUrlData(), "DEPART_MENBER");
		OkHttpAnsy.getInstance(mContext).doPostJson(subjectMemberUrl, contentJson.toJSONString(), handler);
	}

	/**
	 * Increments currentPage before sending, so a page that fails is not retried.
	 */
	private void requestNextMemberList() {
		String permission = MapUtil.getString(groupDetailMap, "permission");
		if ("false".equals(permission)) {
			return;
		}
		if (!isRequestingNext) {
			currentPage++;
			isRequestingNext = true;
			requestMemberList(nextMemberHandler);
		}
	}

	/**
	 * On errcode "200" with data, stores the first entry as the root department in ContactsDB with
	 * an empty parentId and sort "0", so later visits find it locally, then starts loading. Any
	 * other reply leaves the list empty.
	 */
	private BaseHttpHandler groupPermissionHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> groupPermissionMap = (Map<String, Object>) msg.obj;
			String errorCode = MapUtil.getString(groupPermissionMap, "errcode");
			if ("200".equals(errorCode)) {
				List<Map<String, Object>> groupDataList = MapUtil.getList(groupPermissionMap, "data");
				if (!groupDataList.isEmpty()) {
					Map<String, Object> rootGroupMap = groupDataList.get(0);
					String deptName = MapUtil.getString(rootGroupMap, "name");
					rootGroupId = MapUtil.getString(rootGroupMap, "id");
					Map<String, String> rootDept = ObjectFactory.newHashMap();
					rootDept.put("deptId", rootGroupId);
					rootDept.put("deptName", deptName);
					rootDept.put("parentId", "");
					rootDept.put("sort", "0");
					ContactsDB.getInstance(mContext).saveRootDepartment(rootDept);
					rootGroupId = MapUtil.getString(rootDept, "deptId");
					groupDetailMap.put("deptId", rootGroupId);
					new InitChildGroupTask().execute();
				}
			}
		}
	};

	/**
	 * Renames id, name, parentId and permission to the deptId-style keys the adapter and
	 * ContactsDB use, and stores the departments in the database.
	 */
	private BaseHttpHandler subjectGroupHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> groupPermissionMap = (Map<String, Object>) msg.obj;
			String errorCode = MapUtil.getString(groupPermissionMap, "errcode");
			if ("200".equals(errorCode)) {
				List<Map<String, String>> subGroupList = MapUtil.getList(groupPermissionMap, "data");
				if (!subGroupList.isEmpty()) {
					List<Map<String, String>> mSubDepartments = ObjectFactory.newArrayList();
					Map<String, String> dealMap;
					for (Map< String, String> groupMap : subGroupList) {
						dealMap = ObjectFactory.newHashMap();
						dealMap.put("deptId", MapUtil.getString(groupMap, "id"));
						dealMap.put("deptName", MapUtil.getString(groupMap, "name"));
						dealMap.put("parentId", MapUtil.getString(groupMap, "parentId"));
						dealMap.put("permission", MapUtil.getString(groupMap, "permission"));
						mSubDepartments.add(dealMap);
					}
					ContactsDB.getInstance(mContext).saveDepartment(mSubDepartments);
					// Shows the server list only when no groups are loaded yet, so the first
					// non-empty reply after a reset wins.
					if (childGroups.isEmpty()) {
						childGroups = mSubDepartments;
						refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
					}
				}
			}
		}
	};

	/**
	 * Handles the first member page. A row map is built for every entry, but only rows with isIm
	 * "1" are added to childContacts.
	 */
	private BaseHttpHandler subjectMemberHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> groupPermissionMap = (Map<String, Object>) msg.obj;
			String errorCode = MapUtil.getString(groupPermissionMap, "errcode");
			if ("200".equals(errorCode)) {
				List<Map<String, String>> memberList = MapUtil.getList(groupPermissionMap, "data");
				if (!memberList.isEmpty()) {
					Map<String, String> departMemberMap;
					for (Map<String, String> memberMap : memberList) {
						departMemberMap = ObjectFactory.newHashMap();
						departMemberMap.put("contactId", MapUtil.getString(memberMap, "id"));
						departMemberMap.put("memberId", MapUtil.getString(memberMap, "memberId"));
						departMemberMap.put("avatar", MapUtil.getString(memberMap, "imageUrl"));
						departMemberMap.put("name", MapUtil.getString(memberMap, "name"));
						departMemberMap.put("mobile", MapUtil.getString(memberMap, "mobile"));
						String isIm = MapUtil.getString(memberMap, "isIm");
						departMemberMap.put("isIm", isIm);
						String groupId = MapUtil.getString(groupDetailMap, "deptId");
						departMemberMap.put("deptId", groupId);
						if ("1".equals(isIm)) {
							childContacts.add(departMemberMap);
						}
					}
					Map<String, Object> pageMap = MapUtil.getMap(groupPermissionMap, "page");
					int total = MapUtil.getInt(pageMap, "total");
					// Fetches more when the kept rows don't fill a page and more exist: 50
					// returned, 30 with isIm, total 120 gives 30 < 50 and 50 < 120, so page 2 is
					// requested.
					if (childContacts.size() < pageSize && pageSize < total) {
						requestNextMemberList();
					}
					refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
				}
			}
		}
	};

	/**
	 * Handles later pages and drops non-IM rows before building their maps.
	 */
	private BaseHttpHandler nextMemberHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> groupPermissionMap = (Map<String, Object>) msg.obj;
			String errorCode = MapUtil.getString(groupPermissionMap, "errcode");
			if ("200".equals(errorCode)) {
				List<Map<String, String>> memberList = MapUtil.getList(groupPermissionMap, "data");
				if (!memberList.isEmpty()) {
					Map<String, String> departMemberMap;
					for (Map<String, String> memberMap : memberList) {
						departMemberMap = ObjectFactory.newHashMap();
						String isIm = MapUtil.getString(memberMap, "isIm");
						if (!"1".equals(isIm)) {
							continue;
						}
						departMemberMap.put("contactId", MapUtil.getString(memberMap, "id"));
						departMemberMap.put("memberId", MapUtil.getString(memberMap, "memberId"));
						departMemberMap.put("avatar", MapUtil.getString(memberMap, "imageUrl"));
						departMemberMap.put("name", MapUtil.getString(memberMap, "name"));
						departMemberMap.put("mobile", MapUtil.getString(memberMap, "mobile"));
						departMemberMap.put("isIm", isIm);
						String groupId = MapUtil.getString(groupDetailMap, "deptId");
						departMemberMap.put("deptId", groupId);
						childContacts.add(departMemberMap);
					}
					refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
					// The flag is cleared before the size check, so the next-page request below is
					// not blocked by this page's request.
					isRequestingNext = false;
					// Keeps fetching while fewer than 50 IM members are loaded across all pages; a
					// page with no data ends the chain because nothing inside the if runs.
					if (childContacts.size() < pageSize) {
						requestNextMemberList();
					}
				}
			}
		}
	};

	/**
	 * Created on the main thread as a field, so every refresh runs there. The first message builds
	 * the adapter with the current lists; later ones pass in new list references, which
	 * InitChildGroupTask may have replaced.
	 */
	private Handler refreshGroupDetail = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TYPE_GROUPCHILD_REF) {
				if (groutSelectAdapter == null) {
					groutSelectAdapter = new GroupSelectAdapter(mContext,groupDetailMap,
							childGroups, childContacts, displayMetrics);
					expandableListView.setAdapter(groutSelectAdapter);
				} else {
					groutSelectAdapter.setGroupContactData(childGroups, childContacts);
					groutSelectAdapter.notifyDataSetChanged();
				}
				// 设置item选中中状态改变的接口
				groutSelectAdapter.setItemClickCallback(itemClickCallback);
				// Expands every group after each refresh, and the group click listener below
				// returns true, so the user can't collapse a group.
				for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {  
					expandableListView.expandGroup(i);  
				}
				expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long groupId) {
						return true;
					}
				});
			}
		}
	};

	/**
	 * Pushes the current name onto NavigatorManager (onDestroy pops it) and shows the navigator
	 * path. The root shows the contact string instead of the select_contact title.
	 */
	private void setGroupDetailData() {
		String strGroupName = MapUtil.getString(groupDetailMap, "deptName");
		groupName.setText(strGroupName);

		String selectContact = getResources().getString(R.string.select_contact);
		if (selectContact.equals(strGroupName)) {
			String contact = getResources().getString(R.string.contact);
			NavigatorManager.getInstance().putContactName(contact);
		} else {
			NavigatorManager.getInstance().putContactName(strGroupName);
		}
		String deptName = NavigatorManager.getInstance().getNavigator();
		SpannableStringBuilder builder = new SpannableStringBuilder(deptName);
		// ForegroundColorSpan 为文字前景色，
		ForegroundColorSpan redSpan = new ForegroundColorSpan(AppThemeUtils.getAppThemeColor());
		// Colors everything before the current name except the character just before it. For a
		// 14-character path ending in a 5-character name, the span covers indices 0 to 7. When the
		// path is no longer than the name, the plain text is shown.
		if (deptName.length() - strGroupName.length() > 0) {
			builder.setSpan(redSpan, 0, deptName.length() - strGroupName.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			navigatorText.setText(builder);
		} else {
			navigatorText.setText(deptName);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_detail_back:
				setResult(GROUP_SELECT_NOMAL_BACK, new Intent());
				finish();
				break;
			// Opens HomeActivity with menu_index "2"; this activity stays open.
			case R.id.contact:
				Map<String, String> mContactMap = ObjectFactory.newHashMap();
				mContactMap.put("menu_index", "2");
				IntentUtil.startActivity(mContext, HomeActivity.class, mContactMap);
				break;
			case R.id.create_group_chat:
				/**
				 * 此处存在两种情况，一种是选择联系人，创建单聊或群聊，另一种是向已存在的群聊中添加成员，
				 * 这种情况下要将该页面返回群聊界面
				 */
				if (mGroupId != 0) {
					setResult(CHAT_MEMBER_ADD_BACK, new Intent());
					finish();
					break;
				}
				if (!"".equals(mTargetId)) {
					setResult(CHAT_MEMBER_ADD_BACK, new Intent());
					finish();
					break;
				}
				// One selected contact opens a single chat and more than one creates a group; none
				// returns like the back button, which only happens when the button is disabled
				// anyway.
				List<Map<String, String>> selectContacts = ContactSelectManager
						.getInstance().getSelectContactList();
				if (selectContacts.size() == 1) {
					createSinalChat(selectContacts);
				} else if (selectContacts.size() > 1) {
					createGroupChat(selectContacts);
				} else {
					setResult(GROUP_SELECT_NOMAL_BACK, new Intent());
					finish();
					break;
				}
				break;
			case R.id.select_info:
				// Shows the current selection; on return, onResume recounts because the selection
				// may have changed there.
				IntentUtil.startActivity(mContext, MemberSelectedActivity.class,
						groupDetailMap);
				overridePendingTransition(R.anim.activity_open,
						android.R.anim.fade_in);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 直接创建新聊天
	 */
	private void createSinalChat(List<Map<String, String>> selectContacts) {
		// Uses only the first selected contact, whose memberId serves as the chat target id.
		Map<String, String> selectContact = selectContacts.get(0);

		Intent intent = new Intent(GroupSelectActivity.this, ChatActivity.class);

		String memberId = MapUtil.getString(selectContact, "memberId");
		String username = MapUtil.getString(selectContact, "name");
		intent.putExtra("targetId", memberId);
		intent.putExtra("conv_title", username);
		intent.putExtra("targetAppKey", MainApp.getApp().getJushTargetKey());

		Conversation conv = JMessageClient.getSingleConversation(memberId);
		// Creates the conversation locally when none exists and posts createConversation on the
		// default EventBus so subscribers can add it; this activity is not finished.
		if (conv == null) {
			conv = Conversation.createSingleConversation(memberId);
			EventBus.getDefault().post(new Event.Builder()
					.setType(EventType.createConversation).setConversation(conv).build());
		}
		startActivity(intent);
	}

	/**
	 * Creates a group with an empty name and description, then adds the selected members. The chat
	 * opens only after both calls succeed, with the member count plus 1 for the current user.
	 */
	private void createGroupChat(List<Map<String, String>> selectContacts) {
		JMessageClient.createGroup("", "", new CreateGroupCallback() {
			@Override
			public void gotResult(int responseCode, String responseMsg,
								  long groupId) {
				if (responseCode == 0) {
					if (selectContacts.size() > 1) {
						List<String> selectMemberIds = ObjectFactory
								.newArrayList();
						for (Map<String, String> map : selectContacts) {
							selectMemberIds.add(MapUtil.getString(map,
									"memberId"));
						}
						JMessageClient.addGroupMembers(groupId,
								selectMemberIds, new BasicCallback() {
									@Override
									public void gotResult(int responseCode,
														  String responseMessage) {
										if (responseCode == 0) {
											createGroup(groupId,
													selectMemberIds.size() + 1);
										} else if (responseCode == 810007) {
											ToastUtil.shortToast(mContext,
													"不能添加自己");
										} else {
											ToastUtil
													.shortToast(mContext, "添加失败");
										}
									}
								});
					}

				} else {
					ToastUtil.shortToast(mContext, responseMsg);
				}
			}
		});
	}

	/**
	 * Finds or creates the local group conversation, announces a new one on EventBus, and opens
	 * ChatActivity in group mode with the title, member count and group id.
	 */
	private void createGroup(long groupId, int groupMembersSize) {
		Conversation groupConversation = JMessageClient
				.getGroupConversation(groupId);
		if (groupConversation == null) {
			groupConversation = Conversation.createGroupConversation(groupId);
			EventBus.getDefault().post(
					new Event.Builder().setType(EventType.createConversation)
							.setConversation(groupConversation).build());
		}
		Intent intent = new Intent();
		intent.putExtra("fromGroup", true);
		intent.putExtra("conv_title", groupConversation.getTitle());
		intent.putExtra("membersCount", groupMembersSize);
		intent.putExtra("groupId", groupId);
		intent.setClass(mContext, ChatActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 is handled: when that child returns CHAT_MEMBER_ADD_BACK, the same
		// code is passed back to this activity's caller and the activity closes.
		if (requestCode == 3) {
			if (resultCode == CHAT_MEMBER_ADD_BACK) {
				setResult(CHAT_MEMBER_ADD_BACK, new Intent());
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns GROUP_SELECT_NOMAL_BACK; other keys go on to the system.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(GROUP_SELECT_NOMAL_BACK, new Intent());
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != groutSelectAdapter) {
			// 从已选人页面返回此页面
			groutSelectAdapter.reCalculateSelectCount();
			groutSelectAdapter.notifyDataSetChanged();
		}
		// Button text gets the selected count and the remaining limit: with 3 selected and not in
		// add mode it shows 3 and 199. In add mode, the existing member count is subtracted from
		// 200 instead.
		int allCount = ContactSelectManager.getInstance().getContactSelectCount();
		int contInfo = allCount;
		int totolInfo = totleConfigMembers;
	    boolean isChatFrom = groupDetailMap.containsKey("add_friend_group_id");
	    if (isChatFrom){
	      totolInfo -= ContactSelectManager.getInstance().groupChatMemberCount();
        }else{
	      totolInfo --;
        }
		String selectComplete = mContext.getResources().getString(R.string.create_chat_submit,
				String.valueOf(contInfo), String.valueOf(totolInfo));
		// The bar and the enabled button need at least one selection; the text is updated either
		// way so the limit always shows.
		if (allCount != 0) {
			createChat.setText(selectComplete);
			createChat.setEnabled(true);
			String selectInfo = getResources().getString(R.string.member_select, String.valueOf(contInfo));
			memberSelectInfo.setText(selectInfo);
			selectInfoLayout.setVisibility(View.VISIBLE);
		} else {
			createChat.setText(selectComplete);
			createChat.setEnabled(false);
			selectInfoLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the name pushed in setGroupDetailData so the navigator path stays in step with
		// the open department screens.
		NavigatorManager.getInstance().popContactName();
	}

	/**
	 * Called by the adapter when a selection changes; repeats onResume's count, limit and
	 * visibility update so the button and bar follow each tap.
	 */
	private GroupSelectAdapter.OnItemClickCallback itemClickCallback = new GroupSelectAdapter.OnItemClickCallback() {

		@Override
		public void onItemClick() {
			int allCount = ContactSelectManager.getInstance().getContactSelectCount();
			int contInfo = allCount;
			int totolInfo = totleConfigMembers;
			boolean isChatFrom = groupDetailMap.containsKey("add_friend_group_id");
			if (isChatFrom){
				totolInfo -= ContactSelectManager.getInstance().groupChatMemberCount();
			}else{
				totolInfo --;
			}
			String selectComplete = mContext.getResources().getString(
					R.string.create_chat_submit, String.valueOf(contInfo), String.valueOf(totolInfo));
			if (allCount != 0) {
				createChat.setText(selectComplete);
				createChat.setEnabled(true);
				String selectInfo = getResources().getString(R.string.member_select, String.valueOf(contInfo));
				memberSelectInfo.setText(selectInfo);
				selectInfoLayout.setVisibility(View.VISIBLE);
			} else {
				createChat.setText(selectComplete);
				createChat.setEnabled(false);
				selectInfoLayout.setVisibility(View.INVISIBLE);
			}
		}

	};

}
