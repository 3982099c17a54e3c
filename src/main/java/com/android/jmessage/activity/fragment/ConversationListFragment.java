package com.android.jmessage.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.android.app.ui.activity.ChatRoomActivity;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.ChatActivity;
import com.android.jmessage.controller.BizMessageController;
import com.android.jmessage.controller.MenuItemController;
import com.android.jmessage.entity.Event;
import com.android.jmessage.model.BizConversation;
import com.jalravel.umsapp.aphone.appid213.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The JMessage conversations, newest first, followed by the own-server chat rooms
 * (BizMessageController). A tap opens the chat (ChatActivity, or ChatRoomActivity for a room); the
 * "+" menu starts a group chat (MenuItemController). Refreshes on new messages and on
 * created/updated conversations.
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation> mConversations = new ArrayList<Conversation>();
    private List<Conversation> mBizConversations = new ArrayList<Conversation>();
    private ListView mListView;
    private PopupWindow mMenuPopWindow;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(getActivity());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        titleBar.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getActivity());
        title.setText("消息");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        final TextView add = new TextView(getActivity());
        add.setText("+");
        add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(add);
            }
        });
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(add);
        root.addView(titleBar);
        mListView = new ListView(getActivity());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openConversation(mConversations.get(position));
            }
        });
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ChatActivity.listenJMessage();
        new BizMessageController().getBizMessageList(true, new BizMessageController.OnBizConversationListener() {
            @Override
            public void onConversationList(List<Conversation> conversationList) {
                mBizConversations = conversationList;
                refresh();
            }
        });
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissPopWindow();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationEvent(Event event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        refresh();
    }

    private void refresh() {
        if (mListView == null) {
            return;
        }
        mConversations.clear();
        for (Conversation conv : JMessageClient.getConversationList()) {
            if (conv.getType() != ConversationType.chatroom) {
                mConversations.add(conv);
            }
        }
        mConversations.addAll(mBizConversations);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Conversation conv : mConversations) {
            Map<String, String> row = new HashMap<String, String>();
            List<Message> latest = conv.getMessagesFromNewest(0, 1);
            Message message = latest.isEmpty() ? null : latest.get(0);
            String title = conv.getTitle() == null ? conv.getTargetId() : conv.getTitle();
            long time = message == null ? 0 : message.getCreateTime();
            if (conv instanceof BizConversation) {
                BizConversation room = (BizConversation) conv;
                time = room.getLastTime();
                if (room.getUnReadMessageCnt() > 0) {
                    title = title + " (" + room.getUnReadMessageCnt() + ")";
                }
            }
            row.put("title", title);
            row.put("message", (time > 0 ? timeFormat.format(new Date(time)) + "  " : "") + preview(message));
            rows.add(row);
        }
        mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private static String preview(Message message) {
        Object content = message == null ? null : message.getContent();
        if (content instanceof TextContent) {
            return ((TextContent) content).getText();
        }
        return content instanceof FileContent ? "[文件] " + ((FileContent) content).getFileName() : "";
    }

    private void openConversation(Conversation conv) {
        if (conv instanceof BizConversation) {
            IntentUtil.startActivity(getActivity(), ChatRoomActivity.class, ((BizConversation) conv).getMessageItem());
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("conv_title", conv.getTitle());
        if (conv.getType() == ConversationType.group) {
            intent.putExtra("groupId", Long.parseLong(conv.getTargetId()));
        } else {
            intent.putExtra("targetId", conv.getTargetId());
        }
        startActivity(intent);
    }

    private void showPopWindow(View anchor) {
        if (mMenuPopWindow == null) {
            TextView createGroup = new TextView(getActivity());
            createGroup.setId(R.id.create_group_ll);
            createGroup.setText("发起群聊");
            createGroup.setPadding(dp(16), dp(12), dp(16), dp(12));
            createGroup.setBackgroundColor(0xFFFFFFFF);
            createGroup.setOnClickListener(new MenuItemController(this));
            mMenuPopWindow = new PopupWindow(createGroup, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMenuPopWindow.setOutsideTouchable(true);
        }
        mMenuPopWindow.showAsDropDown(anchor);
    }

    public void dismissPopWindow() {
        if (mMenuPopWindow != null && mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismiss();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
