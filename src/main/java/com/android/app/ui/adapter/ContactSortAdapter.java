/*
 * Backs a list of contacts grouped under a header for each first letter of the row's "pinyin"
 * value, with an extra first row that shows corporation and department names. The constructor and
 * setContactData insert an extra map at index 0 of the given list. List index and list position
 * therefore line up, and getCount is the contact count plus one. getView picks one of two row
 * layouts by position, and for each contact row compares its initial with the row above to decide
 * whether to draw a letter header. getSections and getPositionForSection serve section jumps, such
 * as fast scroll, over the same 27-character section string.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.fragment.ContactsFragment;
import com.android.custom.util.StringMatcher;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

@SuppressLint({"ResourceAsColor", "DefaultLocale", "UseSparseArrays"})
public class ContactSortAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	// Each row is a key/value map, read through the keys "pinyin", "name", "mobile", "installed"
	// and "memberId". It is the caller's list object, and the extra first map is added to it in
	// place.
	private List<Map<String, String>> stringArrayResults;
	private LayoutInflater mInflater;
	// Section letters in index order: "*" at 0, then A to Z at 1 to 26. getSections and
	// getPositionForSection both index into this string, so section numbers agree between them.
	private String mSections = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	// One listener is shared by all three clickable areas of the first row, so it must tell them
	// apart by the clicked view.
	private OnClickListener myListener;
	// View type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount() -
	// 1, which here is 0 and 1.
	private static final int VALUE_contact_FIRST = 0;
	private static final int VALUE_contact = 1;
	private AvastarManager avastarManager;

	/**
	 * 初始化适配器
	 */
	public ContactSortAdapter(Context _context, List<Map<String, String>> arr,
			OnClickListener _myListener) {
		this.context = _context;
		this.stringArrayResults = arr;
		this.myListener = _myListener;

		// The extra map carries only "pinyin" = "*". It occupies position 0, which getView draws
		// with the header layout and never binds as a contact.
		Map<String, String> contactFirst = ObjectFactory.newHashMap();
		contactFirst.put("pinyin", "*");
		// Inserting at 0 shifts every contact down by one, which is why getView binds contact data
		// only for positions above 0.
		this.stringArrayResults.add(0, contactFirst);
		mInflater = LayoutInflater.from(context);
		avastarManager = new AvastarManager();
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					return j;
				}
				String contactPingyin = MapUtil.getString(
						stringArrayResults.get(j), "pinyin");
				if (contactPingyin == null || "".equals(contactPingyin)) {
					return j;
				}
				String mSelectChar = String.valueOf(contactPingyin
						.toUpperCase().charAt(0));
				if (StringMatcher.match(mSelectChar,
						String.valueOf(mSections.charAt(i)))) {
					return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// One single-character string per character of mSections, 27 entries, so entry k matches
		// the section number k that getPositionForSection receives.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	// Like the constructor, adds the extra first map to the new list in place. Passing the same
	// list object twice adds it twice. Nothing here notifies observers, so the list redraws only
	// when notified elsewhere.
	public void setContactData(List<Map<String, String>> contactList) {
		this.stringArrayResults = contactList;

		Map<String, String> contactFirst = ObjectFactory.newHashMap();
		contactFirst.put("pinyin", "*");
		this.stringArrayResults.add(0, contactFirst);
	}

	@Override
	public int getCount() {
		// The total includes the extra first row, so n contacts give n + 1.
		return stringArrayResults != null ? stringArrayResults.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return stringArrayResults != null ? stringArrayResults.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts keep two recycling pools, so a reused convertView always carries the holder
		// type that matches its position's type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VALUE_contact_FIRST;
		} else {
			return VALUE_contact;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderFirst viewHolderFirst = null;
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case VALUE_contact_FIRST:
				viewHolderFirst = new ViewHolderFirst();
				// Passing parent with false takes layout params from the parent without attaching
				// the view, which the ListView does itself.
				convertView = mInflater.inflate(
						R.layout.a_contacts_sort_first, parent, false);
				viewHolderFirst.groupClickLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_click_layout);
				viewHolderFirst.myDept = (RelativeLayout) convertView
						.findViewById(R.id.my_dept);
				viewHolderFirst.localContactLayout = (RelativeLayout) convertView
						.findViewById(R.id.local_contact_click);
				viewHolderFirst.corpText = (TextView) convertView
						.findViewById(R.id.corp);
				viewHolderFirst.myDeptText = (TextView) convertView
						.findViewById(R.id.my_dept_text);

				convertView.setTag(viewHolderFirst);

				break;
			case VALUE_contact:
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.a_contacts_sort,
						parent, false);
				viewHolder.layoutContact = (RelativeLayout) convertView
						.findViewById(R.id.layout_contact);
				viewHolder.header = (LinearLayout) convertView
						.findViewById(R.id.section);
				viewHolder.contactAvastar = (ImageView) convertView
						.findViewById(R.id.contact_avastar);
				viewHolder.imageBirth = (ImageView) convertView
						.findViewById(R.id.image_birth);
				viewHolder.uninstallIcon = (ImageView) convertView
						.findViewById(R.id.uninstall_icon);
				viewHolder.account_name = (TextView) convertView
						.findViewById(R.id.account_name);
				viewHolder.account_tel = (TextView) convertView
						.findViewById(R.id.account_tel);
				viewHolder.lvitem_cb = (CheckBox) convertView
						.findViewById(R.id.lvitem_cb);
				viewHolder.layoutLastInfo = (LinearLayout) convertView
						.findViewById(R.id.layout_last_info);
				viewHolder.tvContactsCount = (TextView) convertView
						.findViewById(R.id.tv_contacts_count);
				viewHolder.contactDivide = convertView
						.findViewById(R.id.contact_divide);
				convertView.setTag(viewHolder);
				break;
			}
		} else {
			// A recycled view holds in its tag the holder made for this same view type, so the
			// cast matches.
			switch (type) {
			case VALUE_contact_FIRST:
				viewHolderFirst = (ViewHolderFirst) convertView.getTag();
				break;
			case VALUE_contact:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			}
		}

		if (position == 0) {
			// The header row reads the static deptMapFirst owned by ContactsFragment. An empty
			// name leaves the text view as it already was.
			String fullName = MapUtil.getString(ContactsFragment.deptMapFirst,
					"fullName");
			String deptName = MapUtil.getString(ContactsFragment.deptMapFirst,
					"name");
			if (!"".equals(fullName)) {
				viewHolderFirst.corpText.setText(fullName);
			}
			if (!"".equals(deptName)) {
				viewHolderFirst.myDeptText.setText(deptName);
			}

			// All three areas share myListener, and the listener is reattached on every bind.
			viewHolderFirst.groupClickLayout.setOnClickListener(myListener);
			viewHolderFirst.myDept.setOnClickListener(myListener);
			viewHolderFirst.localContactLayout.setOnClickListener(myListener);
		}

		if (position > 0) {
			// Resets the visibility states and the avatar image, because a recycled row still
			// shows the previous contact's state.
			viewHolder.layoutContact.setVisibility(View.VISIBLE);
			viewHolder.layoutLastInfo.setVisibility(View.GONE);
			viewHolder.lvitem_cb.setVisibility(View.INVISIBLE);
			viewHolder.contactAvastar
					.setImageResource(R.drawable.head_human);

			Map<String, String> currentUser = stringArrayResults.get(position);
			String curPingYing = MapUtil.getString(currentUser, "pinyin");
			// Rows whose pinyin is exactly "*" form the starred group, which has its own label
			// rather than a letter.
			if ("*".equals(curPingYing)) {
				char firstChar = '*';
				// Position 1 is the first contact after the extra row, so a "*" contact there
				// always opens the group.
				if (position == 1) {
					setSection(viewHolder.header, "* 星标联系人");
				} else {
					Map<String, String> preUser = stringArrayResults
							.get(position - 1);
					String prePingYing = MapUtil.getString(preUser, "pinyin");
					char preFirstChar = 0;
					if (prePingYing.length() > 0) {
						preFirstChar = prePingYing.toUpperCase().charAt(0);
					}
					
					// preFirstChar is '*' only when the previous contact is also starred. In that
					// case the header is hidden and only the divider shows.
					if (firstChar != preFirstChar) {
						setSection(viewHolder.header, "* 星标联系人");
					} else {
						viewHolder.header.setVisibility(View.GONE);
						viewHolder.contactDivide.setVisibility(View.VISIBLE);
					}
				}
			} else {
				char firstChar = 0;
				// An empty pinyin gives char 0, so consecutive empty-pinyin rows share one header
				// that shows that char.
				if (curPingYing.length() > 0) {
					firstChar = curPingYing.toUpperCase().charAt(0);
				}
				if (position == 0) {
					setSection(viewHolder.header, firstChar);
				} else {
					// Example: at position 1 the previous row is the extra map with "*", so a
					// lettered contact gets a header. With "ZHANG" then "ZHAO", both initials are
					// 'Z', so the second row hides its header. A header appears at every change of
					// initial, so one header per letter needs the list ordered by initial.
					Map<String, String> preUser = stringArrayResults
							.get(position - 1);
					String prePingYing = MapUtil.getString(preUser, "pinyin");
					char preFirstChar = 0;
					if (prePingYing.length() > 0) {
						preFirstChar = prePingYing.toUpperCase().charAt(0);
					}
					if (firstChar != preFirstChar) {
						setSection(viewHolder.header, firstChar);
					} else {
						viewHolder.header.setVisibility(View.GONE);
						viewHolder.contactDivide.setVisibility(View.VISIBLE);
					}
				}
			}

			String installed = MapUtil.getString(stringArrayResults
					.get(position), "installed");
			// Only the exact value "0" shows the icon; a missing or any other value hides it.
			if ("0".equals(installed)) {
				viewHolder.uninstallIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.uninstallIcon.setVisibility(View.GONE);
			}

			String userName = MapUtil.getString(stringArrayResults
					.get(position), "name");
			viewHolder.account_name.setText(userName);
			String account = MapUtil.getString(stringArrayResults
					.get(position), "mobile");
			viewHolder.account_tel.setText(account);

			Map<String, String> userInfo = stringArrayResults.get(position);
			// The default image set above stays in place for rows whose avatar is not loaded here.
			avastarManager.setPersonAvastar(viewHolder.contactAvastar, userInfo);
			String memberId = MapUtil.getString(userInfo, "memberId");
			// Runs a database lookup by memberId on every bind of a contact row.
			boolean isBirthDay = MyDataBase.getInstance(context).isBirthDay(memberId);
			if (isBirthDay) {
				viewHolder.imageBirth.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageBirth.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	// Header-row views, looked up once per inflated view and cached in its tag.
	static class ViewHolderFirst {
		RelativeLayout groupClickLayout;
		RelativeLayout myDept;
		RelativeLayout localContactLayout;
		TextView corpText;
		TextView myDeptText;
	}

	// Contact-row views, looked up once per inflated view and cached in its tag.
	static class ViewHolder {
		RelativeLayout layoutContact;
		LinearLayout header;
		ImageView contactAvastar;
		ImageView imageBirth;
		ImageView uninstallIcon;
		TextView account_name;
		TextView account_tel;
		CheckBox lvitem_cb;
		LinearLayout layoutLastInfo;
		TextView tvContactsCount;
		View contactDivide;
	}

	// Replaces the header content with one new TextView holding the letter. removeAllViews keeps a
	// recycled header from stacking old labels. The text is 20 sp with 25 px left padding.
	private void setSection(LinearLayout header, char firstChar) {
		TextView text = new TextView(context);
		header.setVisibility(View.VISIBLE);
		header.removeAllViews();
		text.setTextColor(context.getResources().getColor(R.color.contact_showflag));
		text.setText(firstChar + "");
		text.setTextSize(20);
		text.setPadding(25, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);
	}

	// Same as the letter version but shows a whole label at 18 sp. It is used for the starred
	// group.
	private void setSection(LinearLayout header, String mString) {
		TextView text = new TextView(context);
		header.setVisibility(View.VISIBLE);
		header.removeAllViews();
		text.setTextColor(context.getResources().getColor(R.color.contact_showflag));
		text.setText(mString);
		text.setTextSize(18);
		text.setPadding(25, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);
	}
}
