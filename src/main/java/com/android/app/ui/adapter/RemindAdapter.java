/*
 * Binds a list of reminders, each a string map, into swipeable RemindSlideView rows. Each row
 * shows the sender, title, text, time and a status, which getRemindConfirm works out from the
 * alert time and the unconfirmed count. Swiping a row open shows a hide button, plus a revoke
 * button when the logged-in user sent the reminder. Hiding updates the local list, the database
 * and a service broadcast at once, then tells the server. Revoking first asks the server, and only
 * on success broadcasts the cancel and asks RemindFragment to refresh. mMessageItems keeps one
 * entry per list position, so it is rebuilt whenever the list is replaced.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.db.GlobalDB;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.RemindSlideView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemindAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 提醒列表项布局Inflater
     */
    private LayoutInflater mInflater;

    /**
     * 提醒实际数据列表
     */
    private List<Map<String, String>> remindListData;

    /**
     * One MessageItem per position, in step with remindListData; getView stores the row's current
     * RemindSlideView in the matching entry.
     */
    private List<MessageItem> mMessageItems = new ArrayList<RemindAdapter.MessageItem>();
    private String currentAlertId;
    /**
     * The row that was last slid fully open; onSlide closes it when another row starts to slide,
     * so at most one row stays open.
     */
    private RemindSlideView mLastSlideViewWithStatusOn;
    private Map<String, String> alertItem;
    /**
     * The row whose revoke request is in flight; revokeRoomHandler serialises it into the cancel
     * broadcast.
     */
    private Map<String, String> mRevokingItem;
    protected final String HTTP_OK = "0";
    /**
     * The three results of getRemindConfirm, which getView compares against to pick each row's
     * style and labels.
     */
    private final int TIMEOUT = 0;
    private final int ALLCONFIRM = 1;
    private final int NOTALLCONFIRM = 2;

    /**
     * Width of the swipe-revealed button area, given in dp here and turned into pixels by the
     * constructor.
     */
    private int mHolderWidth = 134;

    /**
     * getItem returns this holder rather than the reminder map, so callers get the row's slide
     * view.
     */
    public class MessageItem {
        public RemindSlideView remindSlideView;
    }

    /**
     * Caches the row's child views on the RemindSlideView tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        RelativeLayout remind_item;
        View remind_content_view_top;
        CircleImageView remind_content_icon;
        TextView sent_name;
        TextView remind_title;
        TextView remind_text;
        TextView remind_time;
        TextView remind_persons;
        TextView is_revoked;
        RelativeLayout remind_all_persons;
        ViewGroup holder_revoke;
        ViewGroup holder_hide;

        public ViewHolder(View view) {
            remind_item = (RelativeLayout) view.findViewById(R.id.remind_item);
            remind_content_view_top = (View) view.findViewById(R.id.remind_content_view_top);
            remind_content_icon = (CircleImageView) view.findViewById(R.id.remind_content_icon);
            sent_name = (TextView) view.findViewById(R.id.remind_sent_name);
            remind_title = (TextView) view.findViewById(R.id.remind_content_title);
            remind_text = (TextView) view.findViewById(R.id.remind_content_text);
            remind_time = (TextView) view.findViewById(R.id.remind_content_time);
            remind_persons = (TextView) view.findViewById(R.id.remind_persons);
            is_revoked = (TextView) view.findViewById(R.id.is_revoked);
            remind_all_persons = (RelativeLayout) view.findViewById(R.id.remind_all_persons);
            holder_revoke = (RelativeLayout) view.findViewById(R.id.holder_revoke);
            holder_hide = (RelativeLayout) view.findViewById(R.id.holder_hide);
        }
    }

    /**
     * 构造器
     *
     * @param context
     * @param listItems
     */
    public RemindAdapter(Context context, List<Map<String, String>> listItems) {
        // Without a context the constructor builds no MessageItems and no inflater, and
        // mHolderWidth stays in dp.
        super();
        mContext = context;
        remindListData = listItems;
        if (mContext != null) {
            int size = listItems.size();
            for (int i = 0; i < size; i++) {
                MessageItem mItem = new MessageItem();
                mMessageItems.add(mItem);
            }
            mInflater = LayoutInflater.from(mContext);
            // Converts 134 dp to pixels for the screen density; at density 2.0 this gives 268 px.
            mHolderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, context
                    .getResources().getDisplayMetrics()));

        }
    }

    @Override
    public int getCount() {
        return remindListData == null ? 0 : remindListData.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes mMessageItems, not remindListData, so it depends on both lists having the same
        // size.
        return mMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns TIMEOUT once the current UTC time is past dateAlert, whatever the unconfirmed count.
     * Otherwise it returns ALLCONFIRM when countUnconfirmed is 0 and NOTALLCONFIRM when it is not.
     * For example, dateAlert 1000 with now 2000 gives TIMEOUT; now 500 with 3 unconfirmed gives
     * NOTALLCONFIRM.
     */
    public int getRemindConfirm(Map<String, String> listItem) {
        long dateAlert = MapUtil.getLong(listItem, "dateAlert");
        long currentTime = TimeUtil.getCurrentUtcTime();
        int countUnconfirmed = MapUtil.getInt(listItem, "countUnconfirmed");
        return currentTime > dateAlert ? TIMEOUT : countUnconfirmed == 0 ? ALLCONFIRM : NOTALLCONFIRM;

    }

    /**
     * 为组变量赋值，并通知UI更改
     *
     * @param listItems
     */
    public void setRemindListData(List<Map<String, String>> listItems) {
        remindListData = listItems;

        notifyDataSetChanged();
        // Rebuilds one fresh MessageItem per new reminder, so getItem and getView index the same
        // positions as the new list.
        mMessageItems.clear();
        int size = listItems.size();
        for (int i = 0; i < size; i++) {
            MessageItem mItem = new MessageItem();
            mMessageItems.add(mItem);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, String> remindItem = remindListData.get(position);
        // alertItem and currentAlertId hold whichever row was bound last, not the row the user
        // acts on; the revoke click records its own row in mRevokingItem before sending.
        alertItem = remindListData.get(position);
        final String alertId = MapUtil.getString(remindItem, "alertId");
        currentAlertId = alertId;
        String isRevoked = MapUtil.getString(remindItem, "revoked");
        // A row counts as revoked when "revoked" is either "1" or "true".
        boolean isCanceled = "1".equals(isRevoked) || "true".equals(isRevoked) ? true : false;
        final String senderId = MapUtil.getString(remindItem, "senderId");
        // Id of the logged-in user, taken from UserInfoManager; the revoke click checks it against
        // the row's senderId.
        final String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        final int currentType = getRemindConfirm(remindItem);
        ViewHolder viewHolder;
        // A recycled row is always a RemindSlideView, because getView returns only RemindSlideView
        // rows.
        RemindSlideView remindSlideView = (RemindSlideView) convertView;
        if (remindSlideView == null) {
            View itemView = mInflater.inflate(R.layout.a_remind, null);
            // *******需要创建RemindSlideView
            remindSlideView = new RemindSlideView(mContext);
            remindSlideView.setContentView(itemView);
            viewHolder = new ViewHolder(remindSlideView);
            remindSlideView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) remindSlideView.getTag();
        }

        if (position == 0) {
            viewHolder.remind_content_view_top.setVisibility(View.VISIBLE);
        }

        // Works out the current user's display name from the contacts database. Comparing it with
        // senderName decides ownership for the revoke button, the "我" label and the revoked label.
        String userName = MapUtil.getString(
                ContactsDB.getInstance(mContext).getAvatarInfo(memberId), "name");
        String sentName = MapUtil.getString(remindItem, "senderName");
        // Revoke is offered only on the user's own reminders that have not expired and are not
        // revoked. Those rows reveal two buttons at full width; the others reveal only hide at
        // half width, 134 px at density 2.0.
        if (sentName.equals(userName) && currentType != TIMEOUT && !isCanceled) {
            viewHolder.holder_revoke.setVisibility(View.VISIBLE);
            remindSlideView.setHolderWidth(mHolderWidth);
        } else {
            viewHolder.holder_revoke.setVisibility(View.GONE);
            remindSlideView.setHolderWidth(mHolderWidth / 2);
        }

        MessageItem item = mMessageItems.get(position);
        item.remindSlideView = remindSlideView;
        // Closes the row, because a recycled view may still be slid open from its old position.
        item.remindSlideView.shrink();
        remindSlideView.setOnSlideListener(new RemindSlideView.OnSlideListener() {

            @Override
            public void onSlide(View view, int status) {
                // When a different row starts sliding, the previously opened row is closed first.
                if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                    mLastSlideViewWithStatusOn.shrink();
                }

                // 2: slid fully open
                if (status == 2) {
                    mLastSlideViewWithStatusOn = (RemindSlideView) view;
                }
            }
        });

        viewHolder.holder_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberId.equals(senderId) && currentType != TIMEOUT) {
                    // Records this row before the request goes out, so the response handler
                    // broadcasts the row that was clicked.
                    mRevokingItem = remindItem;
                    revokeremind(alertId);
                }
            }
        });
        viewHolder.holder_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding works at once on this device: it tells the alert service to delete the
                // reminder, drops the row, deletes the cancel record from GlobalDB, and then sends
                // the hide request to the server.
                Intent intent = new Intent();
                intent.setAction("com.service.AlertService.delete");
                intent.putExtra("Msg", JSON.toJSONString(remindItem));
                mContext.sendBroadcast(intent);
                remindListData.remove(remindItem);
                notifyDataSetChanged();
                GlobalDB.getInstance(mContext).deleteCancleRemind(alertId);
                hideRemind(alertId);
            }
        });

        // The user's own reminders show "我" as the sender name.
        if (sentName.equals(userName)) {
            viewHolder.sent_name.setText("我");
        } else {
            viewHolder.sent_name.setText(sentName);
        }
        String remindTitle = MapUtil.getString(remindItem, "title");
        String remindText = MapUtil.getString(remindItem, "content");
        // dateAlert must be a numeric string here, or Long.parseLong throws NumberFormatException.
        String remindTime = TimeUtil.utc2Time(Long.parseLong(MapUtil.getString(remindItem, "dateAlert")));
        viewHolder.remind_title.setText(remindTitle);
        viewHolder.remind_text.setText(remindText);
        viewHolder.remind_time.setText(remindTime);

        // Expired reminders that were not revoked get the grey colours, with the count,
        // all-confirmed and revoked labels hidden. All other rows get the normal colours, and the
        // block below sets their labels.
        if (currentType == TIMEOUT && !isCanceled) {

            viewHolder.remind_item
                    .setBackgroundDrawable(mContext.getResources().getDrawable(R.color.remind_out_back));
            viewHolder.remind_content_icon.setImageResource(R.color.remind_icon);
            viewHolder.remind_title.setTextColor(mContext.getResources().getColor(R.color.remind_out));
            viewHolder.remind_time.setTextColor(mContext.getResources().getColor(R.color.remind_out));
            viewHolder.remind_text.setTextColor(mContext.getResources().getColor(R.color.remind_out));
            viewHolder.remind_persons.setVisibility(View.GONE);
            viewHolder.remind_all_persons.setVisibility(View.GONE);
            viewHolder.is_revoked.setVisibility(View.GONE);

        } else {
            viewHolder.remind_item.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.conversation_list_sel));

            viewHolder.remind_content_icon.setImageResource(R.color.remind_use_icon);
            viewHolder.remind_title.setTextColor(mContext.getResources().getColor(R.color.all_remind));
            viewHolder.remind_time.setTextColor(mContext.getResources().getColor(R.color.remind_content_time));
            viewHolder.remind_text.setTextColor(mContext.getResources().getColor(R.color.remind_content_text));

        }

        // Revoked rows hide both confirmation labels. The sender sees the revoked label; everyone
        // else sees the text replaced by the revoked message.
        if (isCanceled) {
            if (sentName.equals(userName)) {
                viewHolder.is_revoked.setVisibility(View.VISIBLE);
                viewHolder.remind_persons.setVisibility(View.GONE);
                viewHolder.remind_all_persons.setVisibility(View.GONE);
            } else {
                viewHolder.is_revoked.setVisibility(View.GONE);
                viewHolder.remind_persons.setVisibility(View.GONE);
                viewHolder.remind_all_persons.setVisibility(View.GONE);
                viewHolder.remind_text.setText(mContext.getResources().getString(R.string.is_revoked));
            }
        } else if (currentType == NOTALLCONFIRM) {
            viewHolder.remind_persons.setVisibility(View.VISIBLE);
            viewHolder.remind_all_persons.setVisibility(View.GONE);
            viewHolder.is_revoked.setVisibility(View.GONE);
            // Shows the unconfirmed count followed by the part_confirm string; a count of 3 shows
            // "3" plus that text.
            int notConfirmPersons = MapUtil.getInt(remindItem, "countUnconfirmed");
            String notRemindPersons = String.valueOf(notConfirmPersons)
                    + mContext.getResources().getString(R.string.part_confirm);
            viewHolder.remind_persons.setText(notRemindPersons);
        } else if (currentType == ALLCONFIRM) {
            viewHolder.remind_persons.setVisibility(View.GONE);
            viewHolder.is_revoked.setVisibility(View.GONE);
            viewHolder.remind_all_persons.setVisibility(View.VISIBLE);
        }

        return remindSlideView;
    }

    /**
     * The hide response causes no UI change, because the row was already removed before the
     * request was sent.
     */
    private BaseHttpHandler hideRoomHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> resultMap = (Map<String, String>) msg.obj;
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * Posts the alertId to the URL stored under "api_0044"; the request runs through
     * HttpController and the reply goes to hideRoomHandler.
     */
    private void hideRemind(String alertId) {
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("alertId", alertId);
        String hideRoomURL = (String) UrlData.getUrlData().get("api_0044");
        HttpAsyncTask task = TaskFactory.createTask(hideRoomHandler, hideRoomURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * Posts the alertId to the URL stored under "api_0043"; the outcome reaches revokeRoomHandler.
     */
    private void revokeremind(String alertId) {
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("alertId", alertId);
        String hideRoomURL = (String) UrlData.getUrlData().get("api_0043");
        HttpAsyncTask task = TaskFactory.createTask(revokeRoomHandler, hideRoomURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * On errcode "0", the service is told to cancel mRevokingItem, RemindFragment is asked to refresh,
     * and a success toast is shown; any other code or an exception shows the failure toast.
     */
    private BaseHttpHandler revokeRoomHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> resultMap = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(resultMap, "errcode");
            if (HTTP_OK.equals(returnCode)) {
                Intent intent = new Intent();
                intent.setAction("com.service.AlertService.cancle");
                intent.putExtra("Msg", JSON.toJSONString(mRevokingItem));
                mContext.sendBroadcast(intent);

                Intent refreshntent = new Intent();
                // An action-only broadcast that RemindFragment listens for to reload its list.
                refreshntent.setAction("com.android.app.ui.fragment.RemindFragment");
                mContext.sendBroadcast(refreshntent);

                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(mContext, R.string.revoke_success, 0).show();
            } else {
                Toast.makeText(mContext, R.string.revoke_fail, 0).show();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            Toast.makeText(mContext, R.string.revoke_fail, 0).show();
        }
    };
}
