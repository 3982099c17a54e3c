/*
 * Binds one incoming voice message, taken from chatList at the given position, to the left-side
 * chat row that the base class holds. Both constructors call setViewHolder. It reads the message
 * map and fills in the time header, avatar and sender name. It then resets the row's other widgets
 * and shows the duration, play-state icon and unread dot, and starts an AudioFileLoader for the
 * audio URL. Clicking the content marks the voice as visited, writes the new content JSON back
 * into the message map and saves it through SaveMessageListTask. It then asks chatManager to play
 * the audio, using chatAdapter.audioState and chatAdapter.audioUrls indexed by position.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.manager.AudioFileLoader;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class LeftViewVoice extends BaseLeftView {
    
    public LeftViewVoice(List<Map<String, Object>> chatList, int position, Context mContext,
        Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
        super(chatList, position, mContext, propertyMap, chatAdapter);
        setViewHolder();
        // Only this constructor stores the holder as the view's tag; the convertView constructor
        // binds without setting it.
        leftView.setTag(leftViewHolder);
    }
    
    public LeftViewVoice(List<Map<String, Object>> chatList, int position,
        Context mContext, View convertView,
        Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
        super(chatList, position, mContext, convertView, propertyMap, chatAdapter);
        
        setViewHolder();
    }
    
    public void setViewHolder() {
        Map<String, Object> messageMap = chatList.get(position);
        String fromId = MapUtil.getString(messageMap, "senderId");
        String msgType = MapUtil.getString(messageMap, "messageType");
        chatManager.getMessageEnum(msgType);
        
        // When StringUtil.isInPreMinute is true for this position, the time header is hidden;
        // otherwise sentTime is formatted and shown.
        if (StringUtil.isInPreMinute(chatList, position)) {
            leftViewHolder.conversationTime.setVisibility(View.GONE);
        }
        else {
            leftViewHolder.conversationTime.setVisibility(View.VISIBLE);
            long sendTime = MapUtil.getLong(messageMap, "sentTime");
            leftViewHolder.conversationTime.setText(StringUtil.getChatTime(sendTime));
        }
        // 设置内容区域点击监听器
        // 这里的监听器是为了上层获取不到点击，并不做逻辑
        leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        // 显示用户头像，可以点击头像跳入到用户详细信息界面
        avastarManager.setChatAvastar(leftViewHolder.userAvastar, messageMap);
        leftViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                chatManager.showContactDetail(mContext, fromId);
            }
        });
        // 设置发送人名称
        String sendName = MapUtil.getString(messageMap, "senderName");
        leftViewHolder.sendName.setText(sendName);
        
        // 设置显示提示的布局内容为空，以及隐藏
        leftViewHolder.voiceNoread.setVisibility(View.GONE);
        // The holder is shared by many message types and may come from a recycled convertView, so
        // every widget a voice row does not use is reset here, along with the unread dot and
        // status view, before the voice fields are filled in.
        leftViewHolder.audioStatus.setVisibility(View.GONE);
        leftViewHolder.audioLenControll.setText("");
        leftViewHolder.imageDisplay.setVisibility(View.GONE);
        leftViewHolder.msgSongIcon.setVisibility(View.VISIBLE);
        leftViewHolder.voiceDuration.setVisibility(View.VISIBLE);
        leftViewHolder.contentText.setVisibility(View.GONE);
        leftViewHolder.imgLoadIcon.setVisibility(View.GONE);
        leftViewHolder.sendFailInfo.setVisibility(View.GONE);
        leftViewHolder.alertInfo.setVisibility(View.GONE);
        
        
        /*******************************语音布局start************************************/
        //拿到聊天里语音内容
        String strContent = MapUtil.getString(messageMap, "content");
        final Map<String, Object> contentMap = JSON.parseObject(strContent,
            Map.class);
        String voiceTime = StringUtil.getContent(contentMap, "duration");
        // A missing or empty duration is treated as "0", so the parse below sees a number.
        if (voiceTime == null || "".equals(voiceTime)) {
            voiceTime = "0";
        }
        // The duration is in milliseconds and is integer-divided to whole seconds, so "3500" shows
        // as 3″ and "800" as 0″. A value that is not an integer throws NumberFormatException here.
        int voicet = Integer.parseInt(voiceTime);
        voicet = voicet / 1000;
        voiceTime = String.valueOf(voicet);
        // 显示语音时间内容
        leftViewHolder.voiceDuration.setVisibility(View.VISIBLE);
        leftViewHolder.voiceDuration.setText(voiceTime + "″");
        // 设置语音长度控制
        chatManager.showVoiceLenth(
            leftViewHolder.audioLenControll, voiceTime);
        final String audioUrl = MapUtil.getString(contentMap, "url");
        // 设置语音文件播放动作控制，播放闪烁背景，录音执行后更改图片状态。页面启动执行停止更改图片状态
        if (chatAdapter.audioState.get(position) == 0) {
            // 未播放时显示静态图标
            leftViewHolder.msgSongIcon
                .setBackgroundResource(R.drawable.song_left_icon);
        }
        else {
            // Any nonzero audioState entry for this position counts as playing, so the frame
            // animation is loaded and started again each time the row is bound.
            AnimationDrawable animationDrawableleft = (AnimationDrawable) mContext
                .getResources().getDrawable(R.drawable.left_frame);
            leftViewHolder.msgSongIcon
                .setBackgroundDrawable(animationDrawableleft);
            animationDrawableleft.start();
        }
        // 增加未读语音标志
        //拿到是否播放过的标志位
        String visited = MapUtil.getString(contentMap, "visited");
        // Only the exact string "false" shows the unread dot; a missing or other visited value
        // hides it.
        if ("false".equals(visited)) {
            leftViewHolder.voiceNoread.setVisibility(View.VISIBLE);
        } else {
            leftViewHolder.voiceNoread.setVisibility(View.GONE);
        }
        // Hands the icon, the status view, the adapter's audioUrls list and this position to the
        // loader. The click handler below reads audioUrls.get(position), so it expects an entry at
        // that index.
        new AudioFileLoader(mContext, leftViewHolder.msgSongIcon,
            leftViewHolder.audioStatus, chatAdapter.audioUrls, position)
                .LoadImage(audioUrl);
        
        
        // 配置点击语音内容触发动作，点击语音文件更换图片显示，并开始播放。如果再执行就结束文件播放
        leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //基于聊天里语音contentMap添加新的状态
                //在聊天里设置为已播放
                contentMap.put("visited", "true");
                //将聊天里的map转换为String
                JSONObject  json = new JSONObject();
                // Every value is copied through MapUtil.getString, so the rebuilt JSON stores all
                // content fields, duration included, as strings.
                Set<String> keys = contentMap.keySet();
                //通过json获取键值对
                for (String key : keys) {
                    json.put(key,MapUtil.getString(contentMap, key));
                }
                String audioContent = json.toJSONString(); 
                // messageMap is the same map object held in chatList, so the next bind reads
                // visited as "true" and hides the unread dot.
                messageMap.put("content", audioContent);
                //重新保存消息
                new SaveMessageListTask(messageMap).execute();
                // Playback gets the adapter's audioState list and this row's URL from audioUrls by
                // position.
                chatManager.playAudio(messageMap,
                    chatAdapter.audioState,
                    chatAdapter.audioUrls.get(position), position, chatAdapter);
                // Refreshing the adapter rebinds all rows, so the dot and play icon are redrawn
                // from the updated content and audioState.
                chatAdapter.notifyDataSetChanged();

            }
        });
        /*******************************语音布局end************************************/
    }
    
    @Override
    public LeftChatViewHolder getChatViewHolder() {
        return leftViewHolder;
    }
    
    @Override
    public View getChatView() {
        return leftView;
    }
}
