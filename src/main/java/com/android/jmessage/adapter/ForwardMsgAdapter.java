/*
 * Shows conversations as rows, each with a name and an avatar, for choosing where to forward a
 * message. When multi-select is on, each row also shows a checkbox. Tapping a row in that mode
 * checks or unchecks it and adds or removes the conversation in a shared selection list, which
 * getSelectChats returns. Every tap, in either mode, then reports the row position to the
 * registered callback. Group avatars load asynchronously, and each reply is matched against the
 * conversation the recycled row currently shows.
 */
package com.android.jmessage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.view.CircleImageView;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;

public class ForwardMsgAdapter extends BaseAdapter {
    private Context mContext;
    private List<Conversation> mConvList;

    private AvastarManager avastarManager;
    private boolean mutiSelectFlag;
    /**
     * Conversations the user has checked. getSelectChats returns this same list object, so the
     * caller sees later taps. Turning multi-select off does not clear it.
     */
    private List<Conversation> selectChatList;

    private OnItemClickCallback itemCallBack;

    public ForwardMsgAdapter(Context context, List<Conversation> convList) {
        this.mContext = context;
        mConvList = convList;
        avastarManager = new AvastarManager();
        selectChatList = ObjectFactory.newArrayList();
    }

    @Override
    public int getCount() {
        return mConvList.size();
    }

    @Override
    public Object getItem(int position) {
        return mConvList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    public void setMutiSelect(boolean muti) {
        mutiSelectFlag = muti;
        // Redraws every visible row so that getView shows or hides each checkbox for the new mode.
        this.notifyDataSetChanged();
    }

    public boolean getMutiSelect() {
        return mutiSelectFlag;
    }

    public List<Conversation> getSelectChats() {
        return selectChatList;
    }

    public void setItemClickCallback(OnItemClickCallback callBack) {
        itemCallBack = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final because both the click listener and the avatar callback capture it.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.forward_item_list, null);
            holder.selectItem = (CheckBox)convertView.findViewById(R.id.cb_select_chat_item);
            holder.name = (TextView) convertView.findViewById(R.id.conv_item_name);
            holder.avatar = (CircleImageView)convertView.findViewById(R.id.msg_item_head_icon);
            holder.messageItemLayout = (RelativeLayout) convertView.findViewById(R.id.msg_item_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if(mutiSelectFlag){
            holder.selectItem.setVisibility(View.VISIBLE);
        }else{
            holder.selectItem.setVisibility(View.GONE); 
        }

        final Conversation conversation = mConvList.get(position);
        // Marks which conversation this possibly recycled row now displays. The group avatar
        // callback compares against this before writing.
        holder.boundConv = conversation;
        if (conversation.getType() == ConversationType.group) {
            holder.name.setText(conversation.getTitle());
            final GroupInfo mGroupInfo = (GroupInfo) conversation
                    .getTargetInfo();
            if (mGroupInfo != null) {
                // The callback may come back after this row has been recycled for another
                // position. It only writes to the holder while the row is still bound to this
                // conversation. When the group info is null the avatar is not reset at all.
                mGroupInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {

                    @Override
                    public void gotResult(int status, String desc,
                            Bitmap bitmap) {
                        if (holder.boundConv != conversation) {
                            return;
                        }
                        // A status of 0 shows the loaded bitmap. Any other status falls back to
                        // the built-in group drawable.
                        if (status == 0) {
                            holder.avatar.setImageBitmap(bitmap);
                        } else {
                            holder.avatar.setImageResource(R.drawable.group);
                        }
                    }
                });
            }
        } else {
            // Any conversation that is not a group is treated as one-to-one, and its target info
            // is cast to UserInfo.
            UserInfo userInfo = ((UserInfo) conversation.getTargetInfo());
            holder.name.setText(userInfo.getDisplayName());
            avastarManager.setPersonAvastar(holder.avatar, userInfo);
        }

        // The check state is set from the selection list on every bind. Without this, a recycled
        // row would keep the previous conversation's tick. The match uses contains, so it goes by
        // the list's equality check.
        if(selectChatList.contains(conversation)){
            holder.selectItem.setChecked(true); 
        }else{
            holder.selectItem.setChecked(false); 
        }
        // A new listener replaces the old one on each bind, so it captures this bind's position
        // and conversation.
        holder.messageItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mutiSelectFlag)
                {
                    // The toggle reads the checkbox rather than the list. The two stay in step
                    // because the bind above sets the checkbox from the list.
                    if(holder.selectItem.isChecked())
                    {
                        holder.selectItem.setChecked(false);
                        selectChatList.remove(conversation);
                    }
                    else
                    {
                        holder.selectItem.setChecked(true);
                        selectChatList.add(conversation);
                    }
                }
                
                // This runs after the selection update and also when multi-select is off. A
                // callback reading getSelectChats therefore already sees this tap.
                if(itemCallBack != null){
                    itemCallBack.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        CheckBox selectItem;
        TextView name;
        CircleImageView avatar;
        RelativeLayout messageItemLayout;
        Conversation boundConv;
    }

    public interface OnItemClickCallback {
        void onItemClick(int position);
    }
}
