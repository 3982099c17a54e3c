/*
 * Backs the contact picker used when creating a group chat: a filterable, letter-indexed list of
 * contact maps with a check box on each row. stringArray holds all contacts and stringArrayResults
 * the rows shown; the filter builds a new result list from stringArray and swaps it in when it
 * publishes. Check state is read from and written to CreateGroupChatActivity's static select and
 * cannot-select lists, so the adapter's context must be that activity. getView draws a letter
 * header wherever a row's pinyin initial differs from the row above, and getPositionForSection
 * maps a letter to a row.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.custom.util.StringMatcher;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "DefaultLocale","UseSparseArrays" })
public class CreateGroupAdapter extends BaseAdapter implements SectionIndexer,
		Filterable {

	// Full, unfiltered contact list; each filter pass starts from it, so a new query never narrows
	// an earlier result.
	private List<Map<String, String>> stringArray;
	// Rows currently shown. It starts as the same list object as stringArray and is replaced on
	// each filter publish, and every position lookup uses it.
	private List<Map<String, String>> stringArrayResults;
	private LayoutInflater mInflater;
	private Context mContext;
	// Index letters; section i is the letter at index i.
	private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private AvastarManager avastarManager;

	public CreateGroupAdapter(Context context,
			List<Map<String, String>> contactList,
			List<Map<String, String>> mSelectContactList) {
		mContext = context;
		this.stringArray = contactList;
		this.stringArrayResults = contactList;
		mInflater = LayoutInflater.from(mContext);

		avastarManager = new AvastarManager();
	}

	// Scans the shown rows for the first whose pinyin initial StringMatcher.match accepts against
	// letter section, then retries with each earlier letter; reaching section 0 yields row 0. A
	// row with empty or null pinyin ends the scan at that row. With no rows every loop is empty
	// and 0 is returned.
	public int getPositionForSection(int section) {
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					return j;
				} else {
					String contactPingyin = MapUtil.getString(
							stringArrayResults.get(j), "pinyin");
					if(contactPingyin == null || "".equals(contactPingyin)){
						return j;
					}
					String mSelectChar = String.valueOf(contactPingyin
							.toUpperCase().charAt(0));
					if (StringMatcher.match(
							mSelectChar,
							String.valueOf(mSections.charAt(i)))) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	// Every position reports section 0.
	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	// Counts shown rows, so it drops while a filter is active.
	public int getCount() {
		return this.stringArrayResults.size();
	}

	public Object getItem(int position) {
		return this.stringArrayResults.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating against parent with attachToRoot false applies the row layout's own layout
			// params without adding the row to the parent.
			convertView = mInflater.inflate(R.layout.a_create_chat, parent, false);
			viewHolder.layoutContact = (RelativeLayout) convertView
					.findViewById(R.id.layout_contact);
			viewHolder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			viewHolder.contactAvastar = (ImageView) convertView
					.findViewById(R.id.contact_avastar);
			viewHolder.account_name = (TextView) convertView
					.findViewById(R.id.account_name);
			viewHolder.contactCheck = (CheckBox) convertView
					.findViewById(R.id.lvitem_cb);
			viewHolder.contactDivide = (View) convertView
					.findViewById(R.id.contact_divide);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, String> currentUser = stringArrayResults.get(position);
		
		viewHolder.layoutContact.setVisibility(View.VISIBLE);
		viewHolder.contactCheck.setVisibility(View.VISIBLE);
		// contains compares maps with equals, so a row is checked whenever an equal map is in the
		// activity's static list, not only the same object.
		viewHolder.contactCheck.setChecked(CreateGroupChatActivity.selectContactList
						.contains(currentUser));
		// Reset on every bind because a recycled row may still carry the background set for a
		// cannot-select contact.
		viewHolder.contactCheck.setBackgroundResource(R.drawable.contacts_add_sel);
		final boolean cannotSelect = CreateGroupChatActivity.cannotSelectContactList
				.contains(currentUser);
		final boolean isSelect = CreateGroupChatActivity.selectContactList
				.contains(currentUser);
		// Contacts that cannot be selected get the selected-style background, and the click
		// listener below ignores them.
		if (cannotSelect) {
			viewHolder.contactCheck.setBackgroundResource(R.drawable.checkbox_is_selected);
		} else {
			viewHolder.contactCheck.setChecked(isSelect);
		}

		// Same view as viewHolder.contactCheck; the listener captures it along with this row's
		// contact and flags.
		final CheckBox checkedTextView = (CheckBox) convertView.findViewById(R.id.lvitem_cb);

		// 点击整行切换选中状态并同步到选择列表
		viewHolder.layoutContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags were computed at bind time; a row rebound for another contact gets a
				// new listener with fresh values.
				if (!cannotSelect) {
					checkedTextView.toggle();
					if (checkedTextView.isChecked()) {
						((CreateGroupChatActivity) mContext)
								.selectAdd(currentUser);
					} else {
						((CreateGroupChatActivity) mContext)
								.selectRemove(currentUser);
					}
					((CreateGroupChatActivity) mContext).refreshCount();
				}
			}
		});
		
		// Empty pinyin gives the initial 0, so adjacent rows with empty pinyin share one header.
		String curPingYing = MapUtil.getString(currentUser, "pinyin");
		char firstChar = 0;
		if (curPingYing.length() > 0) {
			firstChar = curPingYing.toUpperCase().charAt(0);
		}
		// The first row always gets a header, later rows only when their initial differs from the
		// row above; rows Bai, Bao, Chen show headers B, none, C.
		if (position == 0) {
			setSection(viewHolder.header, firstChar);
		} else {
			String prePingYing = MapUtil.getString(stringArrayResults.get(position-1), "pinyin");
			char preFirstChar = 0;
			if (prePingYing.length() > 0) {
				preFirstChar = prePingYing.toUpperCase().charAt(0);
			}
			if (firstChar != preFirstChar) {
				setSection(viewHolder.header, firstChar);
			} else {
				// Where no header is shown, the divider between rows is shown instead.
				viewHolder.header.setVisibility(View.GONE);
				viewHolder.contactDivide.setVisibility(View.VISIBLE);
			}
		}
		String userName = MapUtil.getString(stringArrayResults.get(position), "name");
		viewHolder.account_name.setText(userName);
		Map<String, String> userInfo = stringArrayResults.get(position);
		avastarManager.setPersonAvastar(viewHolder.contactAvastar, userInfo);
		return convertView;
	}

	static class ViewHolder{
		RelativeLayout layoutContact;
		CheckBox contactCheck;
		LinearLayout header;
		ImageView contactAvastar;
		TextView account_name;
		View contactDivide;
	}
	
	// Replaces any label a recycled header held with a new TextView showing the initial; the size
	// 20 is in scaled pixels and the left padding in pixels.
	private void setSection(LinearLayout header, char label) {
		TextView text = new TextView(mContext);
		header.setVisibility(View.VISIBLE);
		header.removeAllViews();
		// The color resource is resolved before it is applied.
		text.setTextColor(mContext.getResources().getColor(R.color.contact_showflag));
		// Concatenation makes the char a one-character string; the char alone would widen to int
		// and call the resource-id overload of setText.
		text.setText(label + "");
		text.setTextSize(20);
		text.setPadding(25, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);
	}

	// Each call returns a new Filter; performFiltering runs on a worker thread and publishResults
	// on the UI thread.
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// results.values is replaced even when empty, and the view is always notified.
				stringArrayResults = (ArrayList<Map<String, String>>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The constraint, pinyin and name are all lower-cased before matching.
				constraint = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				List<Map<String, String>> cityList = ObjectFactory
						.newArrayList();
				// A null or empty full list gives an empty result.
				if (stringArray != null && stringArray.size() != 0) {
					for (Map<String, String> contact : stringArray) {
						// Substring match on either field; an empty constraint keeps every contact
						// because indexOf("") is 0. A query "zh" keeps a contact whose pinyin is
						// "zhangsan" whatever its name.
						if (contact.get("pinyin").toString().toLowerCase().indexOf(constraint.toString()) > -1|| contact.get("name").toString().toLowerCase().indexOf(constraint.toString()) > -1) {
							cityList.add(contact);
						}
					}
				}
				results.values = cityList;
				results.count = cityList.size();
				return results;
			}
		};
		return filter;
	}
}
