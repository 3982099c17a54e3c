package com.android.jmessage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.MessageManager;
import com.android.app.manager.UserInfoManager;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.entity.Event;
import com.android.jmessage.entity.EventType;
import com.android.jmessage.model.BizMessage;
import com.android.jmessage.utils.HandleResponseCode;
import com.android.jmessage.utils.ToastUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * JMessage chat with one user (extra targetId) or a group (extra groupId); title from conv_title,
 * with membersCount shown for a new group. Shows the conversation's messages and new ones as they
 * arrive, sends typed text, opens the @-member picker when "@" is typed in a group, plays a video
 * message or downloads a file message on tap, and forwards a message on long press. Started again
 * without extras (SINGLE_TOP) it keeps its conversation.
 */
public class ChatActivity extends FragmentActivity {
    private static final int REQUEST_AT_MEMBER = 1;
    private static final int RESULT_AT_MEMBER = 100;
    private static final int PAGE_SIZE = 100;
    private static boolean listening;

    private Conversation mConv;
    private String mMyName;
    private final List<Message> mMessages = new ArrayList<Message>();
    private MessageAdapter mAdapter;
    private TextView mTitle;
    private EditText mInput;
    private ListView mListView;

    /** Hands JMessage's message events to EventBus, where the open chat screens listen. */
    public static class JMessageReceiver {
        public void onEvent(MessageEvent event) {
            EventBus.getDefault().post(event);
        }
    }

    public static void listenJMessage() {
        if (!listening) {
            listening = true;
            JMessageClient.registerEventReceiver(new JMessageReceiver());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listenJMessage();
        mMyName = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        setContentView(buildContentView());
        EventBus.getDefault().register(this);
        openConversation(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("groupId") || intent.hasExtra("targetId")) {
            setIntent(intent);
            openConversation(intent);
        } else {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void openConversation(Intent intent) {
        long groupId = intent.getLongExtra("groupId", 0);
        String targetId = intent.getStringExtra("targetId");
        if (groupId != 0) {
            mConv = JMessageClient.getGroupConversation(groupId);
            if (mConv == null) {
                mConv = Conversation.createGroupConversation(groupId);
            }
        } else if (!TextUtils.isEmpty(targetId)) {
            mConv = JMessageClient.getSingleConversation(targetId);
            if (mConv == null) {
                mConv = Conversation.createSingleConversation(targetId);
            }
        }
        if (mConv == null) {
            finish();
            return;
        }
        String title = intent.getStringExtra("conv_title");
        if (TextUtils.isEmpty(title)) {
            title = mConv.getTitle();
        }
        int membersCount = intent.getIntExtra("membersCount", 0);
        if (mConv.getType() == ConversationType.group && membersCount > 0) {
            title = title + "(" + membersCount + ")";
        }
        mTitle.setText(title);
        refresh();
    }

    private void refresh() {
        if (mConv == null) {
            return;
        }
        mMessages.clear();
        mMessages.addAll(mConv.getMessagesFromNewest(0, PAGE_SIZE));
        Collections.reverse(mMessages);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mMessages.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Message message = event.getMessage();
        if (mConv != null && message.getTargetType() == mConv.getType() && mConv.getTargetId().equals(targetIdOf(message))) {
            refresh();
        }
    }

    private static String targetIdOf(Message message) {
        Object target = message.getTargetInfo();
        if (target instanceof GroupInfo) {
            return String.valueOf(((GroupInfo) target).getGroupID());
        }
        return target instanceof UserInfo ? ((UserInfo) target).getUserName() : null;
    }

    private void sendText() {
        String text = mInput.getText().toString();
        if (text.trim().isEmpty() || mConv == null) {
            return;
        }
        BizMessage draft = new BizMessage();
        draft.setMessageContent(new TextContent(text));
        final Conversation conv = mConv;
        JMessageClient.forwardMessage(draft, conv, null, new RequestCallback<Message>() {
            @Override
            public void gotResult(int status, String desc, Message sent) {
                if (status == 0) {
                    mInput.setText("");
                    refresh();
                    EventBus.getDefault().post(new Event.Builder().setType(EventType.updateConversation)
                            .setConversation(conv).build());
                } else {
                    HandleResponseCode.onHandle(ChatActivity.this, status, false);
                }
            }
        });
    }

    private void openMessage(final Message message) {
        if (!(message.getContent() instanceof FileContent)) {
            return;
        }
        FileContent file = (FileContent) message.getContent();
        if (file.getStringExtra("video") != null) {
            // The player takes the message as a sticky post and the address as its "url".
            EventBus.getDefault().postSticky(message);
            Map<String, String> data = ObjectFactory.newHashMap();
            data.put("url", file.getLocalPath() != null ? file.getLocalPath() : file.getFileUrl());
            IntentUtil.startActivity(this, JMessageVideoPlayerActivity.class, data);
        } else if (file.getLocalPath() != null && new File(file.getLocalPath()).exists()) {
            ToastUtil.shortToast(this, "文件已保存在 " + file.getLocalPath());
        } else {
            file.downloadFile(message, new DownloadCompletionCallback() {
                @Override
                public void onComplete(int status, String desc, File saved) {
                    if (status == 0) {
                        ToastUtil.shortToast(ChatActivity.this, "文件已保存在 " + saved.getAbsolutePath());
                    } else {
                        HandleResponseCode.onHandle(ChatActivity.this, status, false);
                    }
                }
            });
        }
    }

    private void forward(Message message) {
        List<Message> list = new ArrayList<Message>();
        list.add(message);
        MessageManager.getInstance(this).setForwardMessage(list);
        startActivity(new Intent(this, ForwardMsgActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT_MEMBER && resultCode == RESULT_AT_MEMBER && data != null) {
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                mInput.getText().insert(mInput.getSelectionStart(), name + " ");
            }
        }
    }

    private final TextWatcher atWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 1 && s.charAt(start) == '@' && mConv != null && mConv.getType() == ConversationType.group) {
                Map<String, Object> data = ObjectFactory.newHashMap();
                data.put("groupId", Long.parseLong(mConv.getTargetId()));
                IntentUtil.startActivityForResult(ChatActivity.this, AtMemberActivity.class, data, REQUEST_AT_MEMBER);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(dp(12), dp(10), dp(12), dp(10));
        TextView back = new TextView(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = new TextView(this);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setGravity(Gravity.CENTER);
        titleBar.addView(back);
        titleBar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(titleBar);

        mListView = new ListView(this);
        mListView.setDivider(null);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage(mMessages.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                forward(mMessages.get(position));
                return true;
            }
        });
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(this);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setPadding(dp(8), dp(6), dp(8), dp(6));
        mInput = new EditText(this);
        mInput.addTextChangedListener(atWatcher);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        inputBar.addView(send);
        root.addView(inputBar);
        return root;
    }

    /** One row per message: sender and time above the text (own messages on the right). */
    private class MessageAdapter extends BaseAdapter {
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ChatActivity.this);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(dp(12), dp(6), dp(12), dp(6));
                TextView header = new TextView(ChatActivity.this);
                header.setTextColor(Color.GRAY);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                row.addView(header);
                row.addView(new TextView(ChatActivity.this));
            }
            Message message = mMessages.get(position);
            UserInfo from = message.getFromUser();
            boolean mine = from != null && from.getUserName().equals(mMyName);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            ((TextView) row.getChildAt(0)).setText((from == null ? "" : from.getDisplayName()) + "  "
                    + timeFormat.format(new Date(message.getCreateTime())));
            Object content = message.getContent();
            String text = content instanceof TextContent ? ((TextContent) content).getText()
                    : content instanceof FileContent ? "[文件] " + ((FileContent) content).getFileName() : "";
            ((TextView) row.getChildAt(1)).setText(text);
            return row;
        }
    }
}
