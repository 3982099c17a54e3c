package com.android.app.event.data;

import android.content.Context;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

/**
 * @title 组织结构
 * @describe 前端请求组织结构需要的数据流程，需要组织树
 */
public class structureRequestData extends BaseData {

	public structureRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	public void render() {
		List<Map<String, String>> groupList = ContactsDB.getInstance(mContext)
				.getAllGroups();
		List<Map<String, Object>> structureTemp = ObjectFactory
				.newArrayList();
		// Each group returned by getAllGroups adds one subtree, in the order the query returns
		// them.
		for (Map<String, String> map : groupList) {
			structureTemp.addAll(getGroupContact(MapUtil.getString(map, "deptId")));
		}
		Map<String, Object> structureRoot = ObjectFactory.newHashMap();
		structureRoot.put("name", "组织架构");
		structureRoot.put("id", "0001");
		structureRoot.put("children", structureTemp);
		// errMsg is merged last, so any entry of its own named "name", "id" or "children" would
		// replace the tree values set above.
		structureRoot.putAll(errMsg);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/load",
				structureRoot, mContext);
	}
	
	/**
	 * Returns a one-entry list: this department's map, whose "children" entry holds the entries of
	 * its sub-departments, or its contacts for a leaf department.
	 */
	private List<Map<String, Object>> getGroupContact(String deptId) {
		List<Map<String, Object>> selectContactList = ObjectFactory
				.newArrayList();
		List<Map<String, String>> childGroups = ContactsDB.getInstance(mContext)
				.selectChildGroup(deptId);
		// Recursion depth equals the nesting depth of departments, and each level stops at a
		// department that has no child groups.
		if (childGroups.size() > 0) {// 有子部门
			List<Map<String, Object>> children = ObjectFactory.newArrayList();
			for (Map<String, String> map : childGroups) {
				String childGroupId = MapUtil.getString(map, "deptId");
				// Each recursive call returns a one-entry list, so children holds one department
				// map per child group, in query order.
				children.addAll(getGroupContact(childGroupId));
			}
			Map<String, Object> dept = ContactsDB.getInstance(mContext)
					.selectDeptDetailByDeptId(deptId);
			// The department map from selectDeptDetailByDeptId is changed in place to carry its
			// subtree.
			dept.put("children", children);
			selectContactList.add(dept);
		} else {// 无子部门
			List<Map<String, String>> contactList = ObjectFactory
					.newLinkedList();
			contactList = ContactsDB.getInstance(mContext)
					.selectGroupContactById(deptId);
			Map<String, Object> deptData = ContactsDB.getInstance(mContext).
					selectDeptDetailByDeptId(deptId);
			// A leaf's "children" holds contact maps, not department maps, so the deepest level of
			// the tree mixes the two kinds of entry.
			deptData.put("children", contactList);
			selectContactList.add(deptData);
		}
		return selectContactList;
	}
}
