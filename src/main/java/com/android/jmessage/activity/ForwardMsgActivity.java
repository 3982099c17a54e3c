/*
 * Lists the user's conversations so that the messages held by MessageManager can be forwarded to
 * one or more of them. The feedback_Android conversation and chat rooms are left out. In
 * single-select mode, tapping a row forwards every pending message to that conversation and closes
 * the screen. In multi-select mode, taps build a selection in the adapter, and the send control
 * forwards each message to each selected conversation. Each successful forward shows a toast and
 * posts an updateConversation event on the default EventBus; each failed one is passed to
 * HandleResponseCode.
 */
package com.android.jmessage.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.android.app.manager.MessageManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.jmessage.adapter.ForwardMsgAdapter;
import com.android.jmessage.entity.Event;
import com.android.jmessage.entity.EventType;
import com.android.jmessage.utils.HandleResponseCode;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ForwardMsgActivity extends MyBaseActivity {
    private ListView mListView;
    private TextView mutiSelect;
    private TextView sendForwardMsg;
    /**
     * Filled once in initData and handed to the adapter, so a row position from the item callback
     * is used directly as an index into this list.
     */
    private List<Conversation> forwardList = new ArrayList<Conversation>();
    private ForwardMsgAdapter mAdapter;
    private RelativeLayout forwardMsgSendControl;
    private TextView chatSelectInfo;
    private Dialog mDialog;

    @Override
    public int getRootViewId() {
        return R.layout.activity_forward_msg;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The back, multi-select toggle and send views all share onClickListener, which switches
        // on the view id.
        mListView = (ListView) findViewById(R.id.forward_business_list);
        mutiSelect = (TextView) findViewById(R.id.muti_select);
        sendForwardMsg = (TextView) findViewById(R.id.send_forward_msg);
        forwardMsgSendControl = (RelativeLayout) findViewById(R.id.forward_msg_send_control);
        chatSelectInfo = (TextView) findViewById(R.id.chat_select_info);
        findViewById(R.id.common_back).setOnClickListener(onClickListener);
        mutiSelect.setOnClickListener(onClickListener);
        sendForwardMsg.setOnClickListener(onClickListener);
        setBackColor(mContext, rootView.findViewById(2131297587));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Keeps a conversation only if its target id is not feedback_Android and its type is not
        // chatroom. With an empty conversation list, the adapter is simply built over an empty
        // list.
        List<Conversation> conversationList = JMessageClient.getConversationList();
        for(Conversation conv:conversationList){
            if(!conv.getTargetId().equals("feedback_Android")){
                if(conv.getType()!= ConversationType.chatroom){
                    forwardList.add(conv);
                }
            }
        }
        mAdapter = new ForwardMsgAdapter(this, forwardList);
        // The callback is set before the adapter is attached, so the first tap on a row already
        // reaches itemClickCallback.
        mAdapter.setItemClickCallback(itemClickCallback);
        mListView.setAdapter(mAdapter);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_back:
                    finish();
                    break;

                case R.id.muti_select:
                    // The adapter is created only in initData, so a tap before then does nothing.
                    if(mAdapter == null) return;
                    // Flips the adapter's mode, and the label then names the mode a further tap
                    // would switch to: single_select while in multi mode, multi_select otherwise.
                    if (mAdapter.getMutiSelect()){
                        mAdapter.setMutiSelect(false);
                        mutiSelect.setText(getResources().getString(R.string.multi_select));
                    } else {
                        mAdapter.setMutiSelect(true);
                        mutiSelect.setText(getResources().getString(R.string.single_select));
                    }
                    break;

                case R.id.send_forward_msg:
                    sendForwardMsg();
                    break;

                default:
                    break;
            }
        }
    };

    private ForwardMsgAdapter.OnItemClickCallback itemClickCallback = new ForwardMsgAdapter.OnItemClickCallback() {
        @Override
        public void onItemClick(int position) {
            // The bar is driven by the selection size read at the time of each tap. For example,
            // three selected chats show the send bar and pass "3" into chat_select. Once the count
            // falls back to zero, the bar hides and the toggle reappears.
            if(mAdapter.getMutiSelect()){
                if(mAdapter.getSelectChats().size()>0) {
                    forwardMsgSendControl.setVisibility(View.VISIBLE);
                    mutiSelect.setVisibility(View.GONE);
                    String sendCount = String.valueOf(mAdapter.getSelectChats().size());
                    sendForwardMsg.setText(getResources().getString(R.string.forward_msg_send));
                    chatSelectInfo.setText(getResources().getString(R.string.chat_select,sendCount));
                }else{
                    forwardMsgSendControl.setVisibility(View.GONE);
                    mutiSelect.setVisibility(View.VISIBLE);
                }
            }else {
                // In single-select mode, each pending message is forwarded to the tapped
                // conversation, and conv is final so the async callback can name it in the update
                // event.
                final Conversation conv = forwardList.get(position);
                List<Message> forwardMessage = MessageManager.getInstance(mContext).getForwardMessage();
                for(Message forwardMsg : forwardMessage) {
                    JMessageClient.forwardMessage(forwardMsg, conv, null, new RequestCallback() {
                        @Override
                        public void gotResult(int status, String desc, Object extra) {
                            if (status == 0) {
                                Toast.makeText(mContext, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new Event.Builder().setType(EventType.updateConversation)
                                        .setConversation(conv).build());
                            } else {
                                HandleResponseCode.onHandle(mContext, status, false);
                            }
                        }
                    });
                }
                // The screen closes right after the requests are issued, without waiting for their
                // callbacks.
                finish();
            }
        }
    };

    private void sendForwardMsg(){
        List<Message> forwardMessage = MessageManager.getInstance(mContext).getForwardMessage();
        // Forwarding is done per message and per selected conversation. With 2 pending messages
        // and 3 selected chats, this makes 6 forward calls and so up to 6 success toasts.
        List<Conversation> forwardConversion = mAdapter.getSelectChats();
        for(Message forwardMsg : forwardMessage) {
            for(final Conversation conv: forwardConversion) {
                JMessageClient.forwardMessage(forwardMsg, conv, null, new RequestCallback() {
                    @Override
                    public void gotResult(int status, String desc, Object extra) {
                        if (status == 0) {
                            Toast.makeText(mContext, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new Event.Builder().setType(EventType.updateConversation)
                                    .setConversation(conv).build());
                        } else {
                            HandleResponseCode.onHandle(mContext, status, false);
                        }
                    }
                });
            }
        }
        // Closes as soon as all requests are issued, the same way the single-select path does;
        // results arrive only through the callbacks.
        finish();
    }
}
