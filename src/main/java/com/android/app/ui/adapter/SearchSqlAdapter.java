/*
 * Binds contact search results from a Cursor with "_id", "name" and "mobile" columns into list
 * rows. The Cursor can come from the caller or be built by toCursor from a list of server results.
 * bindView fills each row's text, then finds the local contact by mobile number for the avatar. A
 * click on the row reopens that contact as a map and starts ContactDetailActivity with it.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * @Description: 搜索联系人适配器
 */
public class SearchSqlAdapter extends CursorAdapter {
	private Context mContext;
	/**
	 * Holds the contact map from the latest bind or click; each bindView overwrites it.
	 */
	private Map<String, String> pararMap;
	/**
	 * Layout resource that newView inflates for each row.
	 */
	int res_layout;
	private AvastarManager avastarManager;
	
	public SearchSqlAdapter(final Context mContext, Cursor cursor , int layout) {
		super(mContext, cursor);
		this.mContext=mContext;
		res_layout=layout;
		this.avastarManager=new AvastarManager();
	}

	/**
	 * 服务器搜索结果（name、mobile）的列表形式，行号作 _id
	 */
	public SearchSqlAdapter(Context mContext, List<Map<String, String>> listItems, String keyWord) {
		// Server results always use the a_contacts_sort row layout.
		this(mContext, toCursor(listItems), R.layout.a_contacts_sort);
	}

	private static Cursor toCursor(List<Map<String, String>> listItems) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name", "mobile" });
		for (Map<String, String> item : listItems) {
			// The _id is the row count before the add, so rows are numbered 0, 1, 2 in list order.
			cursor.addRow(new Object[] { cursor.getCount(), MapUtil.getString(item, "name"), MapUtil.getString(item, "mobile") });
		}
		return cursor;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		LinearLayout header = (LinearLayout) view.findViewById(R.id.section);
		RelativeLayout headers =(RelativeLayout) view.findViewById(R.id.rl_main_cons);
		ImageView searthImageView = (ImageView) view.findViewById(R.id.contact_avastar);
		final TextView accountTextName = (TextView) view.findViewById(R.id.account_name);// 联系人名称
		TextView accountIdText = (TextView) view.findViewById(R.id.account_id);
		final TextView accountTextPhone = (TextView) view.findViewById(R.id.account_tel);// 电话
		CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.lvitem_cb);
		// The checkbox stays INVISIBLE and keeps its space, while the section header is GONE and
		// takes none.
		mCheckBox.setVisibility(View.INVISIBLE);
		header.setVisibility(View.GONE);
		accountIdText.setText(cursor.getString(cursor.getColumnIndex("_id")));
		accountTextName.setText(cursor.getString(cursor.getColumnIndex("name")));
		accountTextPhone.setText(cursor.getString(cursor.getColumnIndex("mobile")));
		// The avatar comes from the local contact that matches this row's mobile number.
		this.pararMap = ContactsDB.getInstance(mContext).selectContactByMobile(accountTextPhone.getText().toString());
		avastarManager.setPersonAvastar(searthImageView, this.pararMap);
		headers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Looks the contact up again from the row's own phone text, because the shared
				// field may hold a later-bound row.
				pararMap = ContactsDB.getInstance(mContext).selectContactByMobile(accountTextPhone.getText().toString());
				pararMap.put("enterdetail", "contact");
				IntentUtil.startActivity(mContext, ContactDetailActivity.class, pararMap);
			}
		});

	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with attachToRoot false applies the parent's layout params, while the
		// list attaches the row itself.
		return li.inflate(res_layout, parent, false);
	}

}
