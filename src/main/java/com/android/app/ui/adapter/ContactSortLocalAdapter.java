/*
 * Backs a list of contacts grouped under a header for each first letter of the row's "pinyin"
 * value, using the caller's list as-is with no extra first row. Every position uses the same
 * contact layout. getView compares each row's initial with the row above to show either a header
 * or a divider, and gives the starred "*" rows their own label. getSections and
 * getPositionForSection serve section jumps, such as fast scroll, over a 27-character section
 * string.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.custom.util.StringMatcher;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

@SuppressLint({"ResourceAsColor", "DefaultLocale", "UseSparseArrays"})
public class ContactSortLocalAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	// Rows are key/value maps read through "pinyin", "name", "mobile" and "installed". Positions
	// map one-to-one to list indexes.
	private List<Map<String, String>> stringArrayResults;
	private LayoutInflater mInflater;
	// "*" at index 0, then A to Z at 1 to 26, shared by getSections and getPositionForSection so
	// section numbers agree.
	private String mSections = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private AvastarManager avastarManager;

	/**
	 * 初始化适配器
	 */
	public ContactSortLocalAdapter(Context _context, List<Map<String, String>> arr) {
		this.context = _context;
		this.stringArrayResults = arr;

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
		// 27 single-character strings, one per character of mSections, in section-number order.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	public void setContactData(List<Map<String, String>> contactList) {
		// Swaps in the new list without adding anything or notifying observers.
		this.stringArrayResults = contactList;
	}

	@Override
	public int getCount() {
		return stringArrayResults != null ? stringArrayResults.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return stringArrayResults != null ? stringArrayResults.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_contacts_sort, parent,
					false);
			viewHolder.layoutContact = (RelativeLayout) convertView
					.findViewById(R.id.layout_contact);
			viewHolder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			viewHolder.contactAvastar = (ImageView) convertView
					.findViewById(R.id.contact_avastar);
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
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.layoutContact.setVisibility(View.VISIBLE);
		viewHolder.layoutLastInfo.setVisibility(View.GONE);
		viewHolder.lvitem_cb.setVisibility(View.INVISIBLE);
		viewHolder.contactAvastar.setImageResource(R.drawable.head_human);

		String curPingYing = MapUtil.getString(stringArrayResults.get(position),
				"pinyin");
		// Rows whose pinyin is exactly "*" get the starred label instead of a letter.
		if ("*".equals(curPingYing)) {
			char firstChar = '*';
			// Position 0 has no row above it, so it always opens its group with a header.
			if (position == 0) {
				setSection(viewHolder.header, "* 星标联系人");
			} else {
				String prePingYing = MapUtil.getString(
						stringArrayResults.get(position - 1), "pinyin");
				char preFirstChar = 0;
				if (prePingYing.length() > 0) {
					preFirstChar = prePingYing.toUpperCase().charAt(0);
				}
				if (firstChar != preFirstChar) {
					setSection(viewHolder.header, "* 星标联系人");
				} else {
					viewHolder.header.setVisibility(View.GONE);
					viewHolder.contactDivide.setVisibility(View.VISIBLE);
				}
			}
		} else {
			char firstChar = 0;
			if (curPingYing.length() > 0) {
				firstChar = curPingYing.toUpperCase().charAt(0);
			}
			if (position == 0) {
				setSection(viewHolder.header, firstChar);
			} else {
				// Example: pinyin "LI" then "LIU" both give 'L', so the second row hides its
				// header and shows the divider. A header appears at each change of initial, so one
				// header per letter needs the list ordered by initial.
				String prePingYing = MapUtil.getString(
						stringArrayResults.get(position - 1), "pinyin");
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

		String installed = MapUtil.getString(
				stringArrayResults.get(position), "installed");
		// Only the exact value "0" shows the icon; a missing or any other value hides it.
		if ("0".equals(installed)) {
			viewHolder.uninstallIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.uninstallIcon.setVisibility(View.GONE);
		}

		String userName = MapUtil.getString(
				stringArrayResults.get(position), "name");
		viewHolder.account_name.setText(userName);
		String account = MapUtil.getString(
				stringArrayResults.get(position), "mobile");
		viewHolder.account_tel.setText(account);

		Map<String, String> userInfo = stringArrayResults.get(position);
		avastarManager.setPersonAvastar(viewHolder.contactAvastar, userInfo);

		return convertView;
	}

	// Row views, found once per inflated view and reused through the tag.
	static class ViewHolder {
		RelativeLayout layoutContact;
		LinearLayout header;
		ImageView contactAvastar;
		ImageView uninstallIcon;
		TextView account_name;
		TextView account_tel;
		CheckBox lvitem_cb;
		LinearLayout layoutLastInfo;
		TextView tvContactsCount;
		View contactDivide;
	}

	// Replaces the header content with a single new letter TextView at 20 sp and 25 px left
	// padding. removeAllViews stops recycled headers from stacking labels.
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
	
	// Same as the letter version but shows a whole label at 18 sp.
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
