/*
 * Shows the members picked so far as a list with a delete button on each row, kept in the
 * adapter's own list filled from the constructor argument. getView binds avatar, name and dividers
 * from that list. A tap on a row's delete area removes that member both from the list and from the
 * ContactSelectManager singleton, then redraws, so the two stay in step.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.manager.ContactSelectManager;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

public class MemberSelectedAdapter extends BaseAdapter {
    /**
     * Holds the shown rows; getCount, getItem, getView and the delete handler all read or change
     * this list.
     */
    private List<Map<String, String>> listContacts = ObjectFactory.newArrayList();
    private Context mContext;
    private LayoutInflater mInflater;
    private AvastarManager avastarManager;
    private DisplayMetrics displayMetrics;

    /**
     * Items are appended to listContacts with addAll, so later deletes act on listContacts and not
     * on the list passed in; displayMetrics supplies the density used to turn the dp margins in
     * getView into pixels.
     */
    public MemberSelectedAdapter(Context context, List<Map<String, String>> listContacts, DisplayMetrics displayMetrics) {
        this.mContext = context;
        this.listContacts.addAll(listContacts);
        mInflater = LayoutInflater.from(context);
        avastarManager = new AvastarManager();
        this.displayMetrics = displayMetrics;
    }

    @Override
    public int getCount() {
        return listContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return listContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DepartViewHolder contactViewHolder;
        // A recycled row already carries its holder as the tag, so the view lookups below run only
        // when a row is first inflated.
        if (convertView == null) {
            contactViewHolder = new DepartViewHolder();
            convertView = mInflater.inflate(R.layout.a_member_selected, null);
            contactViewHolder.groupDetailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_groupdetails);
            contactViewHolder.avastar = (ImageView) convertView.findViewById(R.id.avastar);
            contactViewHolder.childUserName = (TextView) convertView.findViewById(R.id.child_user_name);
            contactViewHolder.childDetail = (TextView) convertView.findViewById(R.id.child_detail);
            contactViewHolder.memberSelectedDel = (RelativeLayout) convertView.findViewById(R.id.member_selected_del);
            contactViewHolder.departDivide = convertView.findViewById(R.id.child_group_divide);
            contactViewHolder.departBelowDivide = convertView.findViewById(R.id.child_group_belowdivide);
            convertView.setTag(contactViewHolder);
        } else {
            contactViewHolder = (DepartViewHolder) convertView.getTag();
        }
        // INVISIBLE rather than GONE keeps the bottom divider's space in the layout.
        contactViewHolder.departBelowDivide.setVisibility(View.INVISIBLE);//隐藏底部分割线
        // The first row hides its top divider so the list does not begin with a line, and every
        // later row shows it to separate it from the row above.
        if (position == 0) {
            contactViewHolder.departDivide.setVisibility(View.INVISIBLE);
        } else {
            contactViewHolder.departDivide.setVisibility(View.VISIBLE);
        }
        contactViewHolder.memberSelectedDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is fetched before the removal so the same object can then be handed to
                // ContactSelectManager; remove(Object) drops the first entry equal to it.
                Map<String, String> memberDetail = listContacts.get(position);
                listContacts.remove(memberDetail);
                //联系人选择管理器，移除选择成员
                ContactSelectManager.getInstance().removeSelectMember(memberDetail);
                // Rebinding runs getView again for the remaining rows, so they are redrawn at
                // their new positions.
                notifyDataSetChanged();
            }
        });
        contactViewHolder.avastar.setVisibility(View.VISIBLE);//显示头像

        Map<String, String> memberInfo = listContacts.get(position);
        avastarManager.setPersonAvastar(contactViewHolder.avastar, memberInfo);    //设置人Avastar
        String userName = MapUtil.getString(memberInfo, "name");

        contactViewHolder.childUserName.setText(userName);
        int color = mContext.getResources().getColor(R.color.notice_my_gray);
        contactViewHolder.childUserName.setTextColor(color);
        contactViewHolder.childDetail.setVisibility(View.GONE);

        RelativeLayout.LayoutParams groupDetailParams =
                (RelativeLayout.LayoutParams) contactViewHolder.departDivide.getLayoutParams();
        // Margins are given in dp and multiplied by screen density, then truncated by the int
        // cast: at density 1.5, 15 becomes 22 pixels.
        groupDetailParams.leftMargin = (int) (displayMetrics.density * 15);//设置间距左边距为15
        RelativeLayout.LayoutParams userNameParams =
                (RelativeLayout.LayoutParams) contactViewHolder.childUserName.getLayoutParams();
        // At density 3.0 this gives 12 × 3.0 = 36 pixels.
        userNameParams.leftMargin = (int) (displayMetrics.density * 12);//设置用户名左边距为12
        contactViewHolder.departDivide.setLayoutParams(groupDetailParams);
        return convertView;
    }

    /**
     * ViewHolder优化调用效率
     * <p/>
     * DepartViewHolder 作为内部类使用
     */
    static class DepartViewHolder {
        ImageView avastar;
        TextView childUserName;
        TextView childDetail;
        View departDivide;
        View departBelowDivide;
        RelativeLayout groupDetailLayout;
        RelativeLayout memberSelectedDel;
    }

}
