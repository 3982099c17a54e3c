/*
 * Binds an outgoing file message (listMessage) to the right-side chat row and drives its upload.
 * setViewHolder fills in the time header, avatar and name and hides the widgets that are not used
 * for files. It shows an unread-count label for group messages that the creator sent successfully,
 * then branches on the message state. NOT_SEND is marked IS_SENDING in chatList and passed to
 * uploadFile; SEND_FAIL shows failure text and a long-press dialog; SEND_SUCCESS opens
 * FileDetailActivity on click; IS_SENDING shows progress. uploadFile posts the file path and
 * roomId through UploadUtil, whose results arrive in SendImageHandler. That handler swaps the
 * local message for the server's copies on errcode "0", stops push and routes to login on "4011",
 * and otherwise stores the message as SEND_FAIL.
 */
package com.android.app.ui.adapter.chatviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.FileDetailActivity;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.MainApp;
import com.android.custom.util.FileUtil;
import com.android.custom.util.StringUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RightViewFile extends BaseRightView {
    public RightViewFile(List<Map<String, Object>> chatList,
        Map<String, Object> listMessage, int position, Context mContext,
        Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
        super(chatList, listMessage, position, mContext, propertyMap,
            chatAdapter);
        setViewHolder();
        rightView.setTag(rightViewHolder);
    }
    
    public RightViewFile(List<Map<String, Object>> chatList,
        Map<String, Object> listMessage, int position,
        Context mContext, View convertView,
        Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
        super(chatList, listMessage, position, mContext, convertView, propertyMap, chatAdapter);
        setViewHolder();
    }
    
    public void setViewHolder() {
        String fromId = MapUtil.getString(listMessage, "senderId");
        MyLog.d("WWW==listMessage:"+ listMessage);
        String memberId = MapUtil.getString(
            UserInfoManager.getInstance().getUserInfo(), "memberId");
        String messageId = MapUtil.getString(listMessage, "messageId");
        // isCreator is true only when the creator value from the base class equals the current
        // user's memberId; it gates the unread label below.
        boolean isCreator = creator.equals(memberId);
        String msgType = MapUtil.getString(listMessage, "messageType");
        ChatManager.MessageEnum messageType = chatManager.getMessageEnum(msgType);
        
        // The index is looked up from listMessage itself with indexOf rather than taken from
        // position.
        if (StringUtil.isInPreMinute(chatList, chatList.indexOf(listMessage))) {
            rightViewHolder.conversationTime.setVisibility(View.GONE);
        }
        else {
            rightViewHolder.conversationTime.setVisibility(View.VISIBLE);
            long sendTime = MapUtil.getLong(listMessage, "sentTime");
            rightViewHolder.conversationTime.setText(StringUtil
                .getChatTime(sendTime));
        }
        // 设置内容区域点击监听器
        // 这里的监听器是为了上层获取不到点击，并不做逻辑
        rightViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        // 显示用户头像，可以点击头像跳入到用户详细信息界面
        avastarManager.setChatAvastar(rightViewHolder.userAvastar, listMessage);
        rightViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                chatManager.showContactDetail(mContext, fromId);
            }
        });
        // 设置发送人名称
        String sendName = MapUtil.getString(listMessage, "senderName");
        rightViewHolder.sendName.setText(sendName);
        
        
        // 设置显示提示的布局内容为空，以及隐藏
        rightViewHolder.voiceNoread.setVisibility(View.GONE);
        rightViewHolder.audioStatus.setVisibility(View.GONE);
        // Only the file layout stays visible; voice, image and text widgets are hidden, and the
        // bubble gets the file background.
        rightViewHolder.audioLenControll.setVisibility(View.GONE);
        rightViewHolder.imgLoadIcon.setVisibility(View.GONE);
        rightViewHolder.imageDisplay.setVisibility(View.GONE);
        rightViewHolder.contentText.setVisibility(View.GONE);
        rightViewHolder.msgSongIcon.setVisibility(View.GONE);
        rightViewHolder.voiceDuration.setVisibility(View.GONE);
        rightViewHolder.fileLayout.setVisibility(View.VISIBLE);
        rightViewHolder.contentLayout.setBackgroundDrawable(mContext
            .getResources().getDrawable(R.drawable.dialog_rightboxfile));
        String msgState = MapUtil.getString(listMessage, "state");
        ChatManager.MessageState messageState = chatManager.getMessageState(msgState);
        String unread = MapUtil.getString(listMessage, "unread");
        // unread is a JSON array of member maps. When it parses to null, the count stays 0 and no
        // label is shown.
        final List<Map<String, String>> unreadMembers = (List) JSON.parse(unread);
        int unreadNum = 0;
        if (unreadMembers != null) {
            unreadNum = unreadMembers.size();
        }
        // The label appears only for a group chat where the current user is the creator and the
        // message was sent successfully. For example, 3 unread members give "3" followed by the
        // persons_unread string.
        if (ChatManager.ChatTypeEnum.GROUP == chatType && isCreator
            && ChatManager.MessageState.SEND_SUCCESS == messageState) {
            if (unreadNum > 0) {
                String unreadPersons = String.valueOf(unreadNum)
                    + mContext.getResources().getString(R.string.persons_unread);
                rightViewHolder.msgUnreadText.setText(unreadPersons);
                rightViewHolder.msgUnreadText.setVisibility(View.VISIBLE);
            }
            else {
                rightViewHolder.msgUnreadText.setVisibility(View.GONE);
            }
        }
        else {
            rightViewHolder.msgUnreadText.setVisibility(View.GONE);
        }
        
        // 配置点击查看未读人员名单触发动作，并显示未读人员名单页面
        rightViewHolder.msgUnreadText
            .setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The listener is attached even when the label is hidden. The unread list is
                    // passed to MsgUnreadDetail as a JSON string under "unread".
                    Map<String, String> properMap = ObjectFactory.newHashMap();
                    // 将未读成员列表作为参数传入MsgUnreadDetail
                    properMap.put("unread", JSON.toJSONString(unreadMembers));
                    IntentUtil.startActivity(mContext, MsgUnreadDetail.class,
                        properMap);
                }
            });
        rightViewHolder.alertInfo.setVisibility(View.GONE);
        /*******************************文件布局start************************************/
        //拿到文件内容
        String fileContent = MapUtil
            .getString(listMessage, "content");
        // The content JSON supplies the name, format and hsize shown here, and also the filePath
        // that uploadFile reads.
        final Map<String, Object> contentMap = JSON.parseObject(fileContent,
            Map.class);
        String fileName = MapUtil.getString(contentMap, "name");
        String fileFormat = MapUtil.getString(contentMap,
            "format");
        String fileSize = MapUtil.getString(contentMap,
            "hsize");
        // The icon resource is chosen from the file format.
        rightViewHolder.fileIcon.setImageResource(FileUtil.getFileIconResId(fileFormat));
        rightViewHolder.fileName.setText(fileName);
        rightViewHolder.fileSize.setText(fileSize);
        String state = MapUtil.getString(listMessage, "state");
        ChatManager.MessageState imgState = chatManager.getMessageState(state);
        // A recycled row may still carry the long-press dialog of a failed message, so it is
        // cleared before the state branch; only SEND_FAIL sets it again.
        rightViewHolder.fileLayout.setOnLongClickListener(null);
        if (ChatManager.MessageState.NOT_SEND == imgState) {
            // 文件未被发送时，就显示进度条，并且启动上传该文件
            rightViewHolder.fileProgress.setVisibility(View.VISIBLE);
            // The state is switched to IS_SENDING before the upload starts. A later rebind of this
            // row then takes the IS_SENDING branch instead of starting a second upload. The map is
            // stored back at the index getPosition returns for messageId.
            listMessage.put("state", ChatManager.MessageState.IS_SENDING.getValue());
            chatList.set(getPosition(messageId), listMessage);
            uploadFile(listMessage);
        }
        else if (ChatManager.MessageState.SEND_SUCCESS == imgState
            || ChatManager.MessageState.SEND_FAIL == imgState
            || ChatManager.MessageState.IS_SENDING == imgState) {
            // Failure shows the alert info and the send-fail text, and hides the progress bar.
            if (ChatManager.MessageState.SEND_FAIL == imgState) {
                // 设置发送失败信息显示
                setSendFailInfo(rightViewHolder.alertInfo);
                // 如果是发送失败，长按时显示操作对话框
                rightViewHolder.fileProgress.setVisibility(View.GONE);
                rightViewHolder.fileState.setVisibility(View.VISIBLE);
                rightViewHolder.fileState.setText(mContext.getResources()
                    .getString(R.string.notice_send_fail));
                rightViewHolder.fileLayout
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press opens the common dialog for this message type, at the
                            // message's current index in chatList.
                            chatManager
                                .commonAlertDialog(messageType, chatList,
                                    chatList.indexOf(listMessage), chatAdapter,
                                    chatType, true)
                                .show();
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
            }
            else if (ChatManager.MessageState.SEND_SUCCESS == imgState) {
                //点击文件布局，跳转到FileDetailActivity界面
                rightViewHolder.fileProgress.setVisibility(View.GONE);
                rightViewHolder.fileState.setVisibility(View.VISIBLE);
                rightViewHolder.fileState.setText(mContext.getResources()
                    .getString(R.string.send_success));
                rightViewHolder.fileLayout
                    .setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The whole message map is passed to FileDetailActivity as the start
                            // parameters.
                            IntentUtil.startActivity(mContext,
                                FileDetailActivity.class, listMessage);
                        }
                    });
            }
            else if (ChatManager.MessageState.IS_SENDING == imgState) {
                // 文件是正在发送的话就显示发送进度
                rightViewHolder.fileProgress.setVisibility(View.VISIBLE);
            }
        }
        /*******************************文件布局end************************************/
    }
    
    @Override
    public RightChatViewHolder getChatViewHolder() {
        return rightViewHolder;
    }
    
    @Override
    public View getChatView() {
        return rightView;
    }
    
    // 上传文件
    protected void uploadFile(Map<String, Object> messageMap) {
    	// Nothing is uploaded when chatList is empty, and the message stays in the IS_SENDING
    	// state already set above.
    	if(!chatList.isEmpty()){
    	    MyLog.d("WWW==发送的file:" + messageMap);
            String strContent = MapUtil
                .getString(messageMap, "content");
            // The local path to upload is read from filePath inside the content JSON.
            final String picPath = MapUtil.getString(JSON.parseObject(strContent,
                Map.class), "filePath");
            UploadUtil uploadUtil = new UploadUtil();
            // A new handler is bound to this message map, so the upload result updates exactly
            // this message.
            uploadUtil.setHandler(new SendImageHandler(messageMap));
            Map<String, String> params_info = new HashMap<String, String>();
            String roomId = MapUtil.getString(messageMap,
                "roomId");
            params_info.put("roomId", roomId);
            // The upload goes to the api_0052 URL with roomId as its only form parameter. The
            // row's progress bar and state text are handed to UploadUtil.
            uploadUtil.uploadFile(
                picPath,
                MapUtil.getString(
                    UrlData.getUrlData(), "api_0052"),
                params_info, rightViewHolder.fileProgress, rightViewHolder.fileState);
    	}
    }
    
    /**
     * Receives upload results for one message. It keeps the map and its original messageId,
     * captured at construction, so the local record can still be found and deleted after the
     * server assigns new messages.
     */
    private class SendImageHandler extends Handler {
        // 当前消息的数据
        private Map<String, Object> fileMap;
        // 当前消息的ID
        private String oldMessageId;
        
        @SuppressLint("HandlerLeak")
        public SendImageHandler(Map<String, Object> messageMap) {
            this.fileMap = messageMap;
            this.oldMessageId = MapUtil.getString(messageMap,
                "messageId");
            if (chatList.isEmpty()) {
            }
            else if (!chatList.contains(messageMap)) {
            }
            else {
                ;
            }
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            // what 2 carries the finished request with the response in obj; what 3 means the
            // upload is in progress. Other values are ignored.
            switch (msg.what) {
                case 2:
                    String resultCode = "";
                    // 对请求错误的统一处理
                    if (msg.arg1 == 2 || msg.arg1 == 3) {
                        // 值为false代表连接请求错误
                        // 对错误消息进行响应显示
                        String resString = msg.obj.toString();
                        UIUtils.showToast(mContext, resString);
                        // Error arg1 values 2 and 3 toast the response text and set resultCode to
                        // "false". That skips the JSON parse below and falls through to the
                        // failure branch.
                        resultCode = "false";
                    }
                    
                    // 请求成功的话
                    Map<String, String> resultMap = ObjectFactory.newHashMap();
                    if (!"false".equals(resultCode)) {
                        String resString = msg.obj.toString();
                        // A successful request's body is parsed as a map, and its errcode becomes
                        // the result code.
                        resultMap = JSON.parseObject(resString, Map.class);
                        resultCode = MapUtil.getString(resultMap,
                            "errcode");
                    }
                    MyLog.d("WWW==文件发送完毕resultMap:" + resultMap);
                    List<Map<String, Object>> msgUnreadListData;
                    // If chatList no longer contains this message map, the result is only logged
                    // and neither the list nor the database changes.
                    if (!chatList.contains(this.fileMap)) {
                        // 这里无法处理，因为fileMap的所引不存在
                        MyLog.d("WWW==323error");
                    }
                    // 4011时解注册推送并跳转到登录页面
                    else if ("4011".equals(resultCode)) {
                        // Code 4011 toasts errmsg, clears the push alias with an empty string,
                        // stops push and dispatches the login view action. The message is left in
                        // chatList and the database as it was.
                        String errorMsg = MapUtil
                            .getString(resultMap,
                                "errmsg");
                        Toast.makeText(MainApp.getApp(), errorMsg,
                            Toast.LENGTH_SHORT).show();
                        // 解注册推送
                        JPushInterface.setAlias(MainApp.getApp(), "",
                            new TagAliasCallback() {
                                
                                @Override
                                public void gotResult(int arg0, String arg1,
                                    Set<String> arg2) {
                                    
                                }
                            });
                        // 停止推送服务
                        JPushInterface.stopPush(MainApp.getApp());
                        EventProcessor.getInstance(mContext).addAction(
                            "umsapp://view/login", mContext);
                    }
                    else if ("0".equals(resultCode)) {
                        // 成功的话就更新状态
                        msgUnreadListData = MapUtil.getList(resultMap,
                            "messages");
                        String roomId = MapUtil.getString(this.fileMap,
                            "roomId");
                        MyLog.d("WWW==文件发送完毕fileMap:" + fileMap);
                        String roomType = MapUtil.getString(this.fileMap,
                            "roomType");
                        ChatManager.ChatTypeEnum chatType = ChatManager
                            .getChatType(roomType);
                        // The local record stored under the old message ID is deleted from the
                        // table that matches the room type, before the server copies are saved.
                        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                            mDataBase
                                .deleteSingleChat(this.oldMessageId);
                        }
                        else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                            mDataBase.deleteGroupChat(this.oldMessageId);
                        }
                        else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                            mDataBase.deleteNewsMessage(this.oldMessageId);
                        }
                        // Each server message that isInChatData does not report as present is
                        // marked SEND_SUCCESS and given the local roomId. The first one takes
                        // fileMap's slot; after that, indexOf(fileMap) is -1, so the rest are
                        // appended. For example, with fileMap at index 4 and two returned
                        // messages, the first replaces index 4 and the second is added at the end.
                        for (Map<String, Object> mMap : msgUnreadListData) {
                            if (!isInChatData(mMap)) {
                                // 将服务器的信息状态改变为发送成功
                                mMap.put("state",
                                    ChatManager.MessageState.SEND_SUCCESS
                                        .getValue());
                                mMap.put("roomId",roomId);
                                mMap.put("roomType", msgType);
                                // 如果消息不在聊天数据中，就替换当前消息或添加
                                if (!isInChatData(mMap)) {
                                    if (chatList.indexOf(fileMap) >= 0) {
                                        chatList.set(
                                            chatList.indexOf(fileMap),
                                            mMap);
                                    }
                                    else {
                                        chatList.add(mMap);
                                    }
                                }
                                // A 0 (not playing) entry is appended to audioState for each
                                // server message taken in.
                                chatAdapter.audioState.add(0);
                                // 将成功发送了的文件信息保存到数据库当中
                                if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                                    // The server copy is saved to the table for the chat type; a
                                    // room type that matches none of the three is not saved.
                                    mDataBase.saveSingleChat(mMap);
                                }
                                else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                                    mDataBase.saveGroupChat(mMap);
                                }
                                else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                                    mDataBase.saveNewsMessage(mMap);
                                }
                            }
                        }
                        // The refresh rebinds the rows, so the replaced message renders in the
                        // SEND_SUCCESS branch.
                        chatAdapter.notifyDataSetChanged();
                    }
                    else {
                        // 发送失败的话就更新状态
                        // 将服务器的信息状态改变为发送失败
                        fileMap.put("state",
                            ChatManager.MessageState.SEND_FAIL.getValue());
                        // When chatList is not empty, the failed map is written back at the index
                        // getPosition finds for the old message ID. It is then saved by chat type,
                        // so a rebind shows the failure text and long-press dialog.
                        if (!chatList.isEmpty()) {
                            chatList.set(getPosition(this.oldMessageId),
                                fileMap);
                        }
                        String roomType = MapUtil.getString(this.fileMap,
                            "roomType");
                        ChatManager.ChatTypeEnum chatType = ChatManager
                            .getChatType(roomType);
                        // 保存数据库信息
                        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                            mDataBase.saveSingleChat(fileMap);
                        }
                        else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                            mDataBase.saveGroupChat(fileMap);
                        }
                        else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                            mDataBase.saveNewsMessage(fileMap);
                        }
                        // 刷新列表显示发送失败状态
                        chatAdapter.notifyDataSetChanged();
                    }
                    break;
                // Only a flag on the adapter is set while sending; the row itself is not redrawn
                // here.
                case 3:
                    // 发送中
                    chatAdapter.imageisSending = true;
                    break;
            }
        }
    }
}
