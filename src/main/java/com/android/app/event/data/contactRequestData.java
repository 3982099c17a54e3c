package com.android.app.event.data;

import android.content.Context;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class contactRequestData extends BaseData {

	/**
	 * Replaced with a new map on each build rather than cleared, so the map already queued is not
	 * changed by the second pass.
	 */
	private Map<String, Object> contactDataList;

	public contactRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		contactDataList = ObjectFactory.newHashMap();
		contactDataList.putAll(initContactLayout());
		contactDataList.put("contacts", produceContactsData());
		// errMsg is merged last, so its errcode and success keys override any keys with the same
		// names added above.
		contactDataList.putAll(errMsg);
		EventProcessor.getInstance(mContext).addAction(
				"umsapp://data/contact-list", contactDataList, mContext);
		downContact();
	}

	private void downContact() {
		MyLog.d("WWW==contact 下载");
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		ContactDownloadManager downManager = new ContactDownloadManager(
				userInfo, downCallBack);
		downManager.downloadContact();
	}

	private ContactDownloadManager.DownContactCallBack downCallBack = new ContactDownloadManager.DownContactCallBack() {

		@Override
		public void downSuccess() {
			contactDataList = ObjectFactory.newHashMap();
			contactDataList.putAll(initContactLayout());
			contactDataList.put("contacts", produceContactsData());
			contactDataList.putAll(errMsg);
			EventProcessor.getInstance(mContext).addAction(
					"umsapp://data/contact-list", contactDataList, mContext);
		}

		@Override
		public void downException(String exceptionInfo) {

		}
	};

	/**
	 * 联系人界面 addressbook 布局数据 只取部门布局
	 */
	private Map<String, String> initContactLayout() {
		String corpId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "corpId");
		String fullName = "";
		List<Map<String, String>> corpsList = MapUtil.getList(CorpManager
				.getInstance().getCorpInfo(), "corps");
		// The first company whose corpId matches the user's supplies fullName. With no match,
		// fullName stays empty.
		for (Map<String, String> corpMap : corpsList) {
			String mCorpId = MapUtil.getString(corpMap, "corpId");
			if (corpId.equals(mCorpId)) {
				fullName = MapUtil.getString(corpMap, "fullName");
				break;
			}
		}
		Map<String, String> deptMap = ObjectFactory.newHashMap();
		String memberId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "memberId");
		deptMap = ContactsDB.getInstance(mContext).selectDeptBymemberId(
				memberId);
		// The department name is read from the "name" key of the looked-up row.
		String deptName = MapUtil.getString(deptMap, "name");
		Map<String, String> deptMapFirst = ObjectFactory.newHashMap();
		deptMapFirst.put("fullName", fullName);
		deptMapFirst.put("name", deptName);
		return deptMapFirst;
	}

	/**
	 * 联系人 文件夹数据拼装 收藏联系人 置顶 设置对应拼音的键值pinyin=* 所有联系人 正常拼装
	 */
	private List<Map<String, String>> produceContactsData() {
		List<Map<String, String>> contactData = ContactsDB.getInstance(mContext)
				.getAllContact();
		List<Map<String, String>> contactFavoriteList = ContactsDB.getInstance(
				mContext).getCollectList();
		// Each favourite is inserted at index 0, so the favourites end up ahead of all contacts in
		// reverse list order. For example, favourites [A, B] on contacts [C] give [B, A, C].
		for (Map<String, String> favoriteMap : contactFavoriteList) {
			// Overwrites the entry's own pinyin value, so favourites are keyed under "*" instead
			// of their letter.
			favoriteMap.put("pinyin", "*");
			contactData.add(0, favoriteMap);
		}
		return contactData;
	}

}
