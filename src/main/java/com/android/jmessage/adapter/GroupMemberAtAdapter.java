/*
 * Lists group members so one can be picked for an @-mention. Each row shows an avatar and a
 * nickname. The detail and count views are hidden, and the divider and name margins are scaled by
 * screen density. Tapping a row passes that member to the hosting context through setAtMember.
 * This requires the context given to the constructor to be an AtMemberActivity.
 */
package com.android.jmessage.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.AvastarManager;
import com.android.jmessage.activity.AtMemberActivity;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;

public class GroupMemberAtAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Screen density, used to turn the fixed dp margins below into pixels.
     */
    private DisplayMetrics displayMetrics;
    private List<UserInfo> listContacts;
    private AvastarManager avastarManager;
    private List<UserInfo> selectDelMember;

    public GroupMemberAtAdapter(Context context, List<UserInfo> listcontacts, DisplayMetrics dm) {
        this.mContext = context;
        this.listContacts = listcontacts;
        mInflater = LayoutInflater.from(context);
        avastarManager = new AvastarManager();
        displayMetrics = dm;
        selectDelMember = ObjectFactory.newArrayList();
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
        // Every row reports the same item id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DepartViewHolder contactViewHolder;
        if (convertView == null) {
            contactViewHolder = new DepartViewHolder();
            convertView = mInflater.inflate(R.layout.a_group_at, null);
            contactViewHolder.groupDetailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_groupdetails);
            contactViewHolder.avastar = (ImageView) convertView.findViewById(R.id.avastar);
            contactViewHolder.childUserName = (TextView) convertView.findViewById(R.id.child_user_name);
            contactViewHolder.childDetail = (TextView) convertView.findViewById(R.id.child_detail);
            contactViewHolder.departDivide = convertView.findViewById(R.id.child_group_divide);
            contactViewHolder.departBelowDivide = convertView.findViewById(R.id.child_group_belowdivide);
            contactViewHolder.selectCount = (TextView)convertView.findViewById(R.id.select_count); 
            convertView.setTag(contactViewHolder);
        } else {
            contactViewHolder = (DepartViewHolder) convertView.getTag();
        }

        // The lower divider is always hidden. The upper divider is hidden only on the first row,
        // so lines appear only between members. Both branches set visibility because a recycled
        // row may come from any position.
        contactViewHolder.departBelowDivide.setVisibility(View.INVISIBLE);
        if (position == 0) {
            contactViewHolder.departDivide.setVisibility(View.INVISIBLE);
        } else {
            contactViewHolder.departDivide.setVisibility(View.VISIBLE);
        }

        // Visibility is forced on each bind so that a reused row always shows its avatar.
        contactViewHolder.avastar.setVisibility(View.VISIBLE);
        UserInfo groupMemberInfo = (UserInfo) listContacts.get(position);
        avastarManager.setPersonAvastar(contactViewHolder.avastar, groupMemberInfo);
        String userName = groupMemberInfo.getNickname();
        contactViewHolder.childUserName.setText(userName);
        // The gray name color is reapplied on every bind rather than once at inflation.
        int color = mContext.getResources().getColor(R.color.notice_my_gray);
        contactViewHolder.childUserName.setTextColor(color);
        contactViewHolder.childDetail.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) contactViewHolder.departDivide
                .getLayoutParams();
        // The divider is indented by 15 dp converted to pixels and truncated. At density 2.0 that
        // is 30 px, and at 1.5 it is 22 px.
        layout.leftMargin = (int) (15 * displayMetrics.density);
        RelativeLayout.LayoutParams layoutnameParams = (RelativeLayout.LayoutParams) contactViewHolder.childUserName
                .getLayoutParams();
        // The name is indented by 12 dp. At density 2.0 that is 24 px. This changes the name's
        // existing params object in place.
        layoutnameParams.leftMargin = (int) (12 * displayMetrics.density);
        // Reassigning the divider's params makes the view lay itself out again with the new
        // margin.
        contactViewHolder.departDivide.setLayoutParams(layout);

        // The count view is hidden on every row.
        contactViewHolder.selectCount.setVisibility(View.GONE);

        // The listener captures this bind's position and looks up the member only at tap time. If
        // the list changes before the tap, whichever member then sits at that index is passed. The
        // cast fails unless mContext is an AtMemberActivity.
        contactViewHolder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AtMemberActivity) mContext).setAtMember(listContacts.get(position));
            }
        });

        return convertView;
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class DepartViewHolder {
        ImageView avastar;
        TextView childUserName;
        RelativeLayout groupDetailLayout;
        TextView childDetail;
        TextView selectCount;
        View departDivide;
        View departBelowDivide;
    }
}
