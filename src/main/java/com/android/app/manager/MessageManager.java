/*
 * Takes raw push payload strings, batches them on a main-thread Handler after a one-second delay,
 * and parses each one as JSON to dispatch on its "type" field to chat, alert or alert-cancel
 * handling. Chat messages go one of two ways. If the app is in the foreground with the screen on
 * and the UI has flagged the message list or this room as showing, they become broadcasts to the
 * running screen; otherwise they become a system notification, unless the room is on the
 * database's do-not-disturb list. Alerts and cancellations always broadcast to the alert side
 * first. They then either refresh the reminder screen or post a notification. Every notification
 * uses id 100, so each new one replaces the one shown. The singleton also holds chat messages
 * picked for forwarding, and offers helper broadcasts that refresh other screens.
 */
package com.android.app.manager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.BizMessageActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.custom.MainApp;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid98.R;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageManager {

    /**
     * Shared singleton, created lazily by getInstance and then kept for the life of the process.
     */
    private static MessageManager instance;

    /**
     * Message code the handler uses to drain msgList; resumeResolveMsg keeps at most one of these
     * queued.
     */
    private final int TYPE_MSG = 1;

    private Context mContext;

    /**
     * App database that supplies the do-not-disturb room list and the per-room unread counters.
     */
    private MyDataBase mDataBase;

    /**
     * Database that stores messages whose corpId differs from the current user's corp.
     */
    private GlobalDB mygloGlobalDB;

    //消息列表
    private ArrayList<String> msgList;

    /**
     * Used only to read screen state through the reflected isScreenOn method.
     */
    private PowerManager manager;

    public static final String HOMEACTION = "com.fragment.homeMessageService";

    public static final String HOMEACTIVITY = "com.android.app.ui.activity.HomeActivity";

    public static final String NOTICEACTION = "com.android.app.ui.fragment.NoticeFragment";

    public static final String REMINDTACTION = "com.android.ui.fragment.RemindFragment";

    public static final String ALERTSERVICEACTION = "com.service.AlertService";

    public static final String REMINDCANCLE = "com.service.AlertService.cancle";

    public static final String ALERTFRAGMENTACTION = "com.android.app.ui.fragment.RemindFragment";

    public static final String SINGLECHATACTION = "com.android.app.ui.activity.SingleChatActivity";

    public static final String GROUPCHATACTION = "com.android.app.ui.activity.GroupChatActivity";

    public static final String SERVICELISTACTION = "com.android.app.ui.activity.ServiceListActivity";

    public static final String WEIXINMESSAGEACTION = "com.android.app.ui.activity.NewsMessageActivity";

    public static final String CHATROOMACTION = "com.android.app.ui.activity.ChatRoomActivity";

    /**
     * Set by the UI through setMsgFragmentRunning; while true, chat messages are broadcast instead
     * of notified when the app is in front.
     */
    private boolean msgFragmentRunning = false;

    /**
     * While true, alert messages refresh the reminder screen instead of posting a notification.
     */
    private boolean rmdFragmentRunning = false;

    /**
     * Room the UI reports as open; a chat message for this room is broadcast rather than notified.
     */
    private String runningRoomId = "";

    //待转发的消息（聊天界面选中，转发界面取用）
    private List<cn.jpush.im.android.api.model.Message> forwardMessage;

    /**
     * Reflected PowerManager.isScreenOn; stays null if the lookup fails, and isScreenOn then
     * reports false because the failed invoke is caught.
     */
    private static Method mReflectScreenState;

    /**
     * Maps message categories to the string codes "1" to "4".
     */
    public enum MsgCategory {
        CHAT("1"), // 对应单聊
        GROUPCHAT("2"), // 对应群聊
        SERVICE("3"), // 对应服务号
        WEIXIN("4");// 对应商务信息
        private final String value;

        MsgCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Only the context passed on the first call is kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    private MessageManager(Context context) {
        this.mContext = context;
        this.mDataBase = MyDataBase.getInstance(mContext);
        this.mygloGlobalDB = GlobalDB.getInstance(mContext);
        manager = (PowerManager) MainApp.getApp().getSystemService(Context.POWER_SERVICE);
        try {
            // A missing method is swallowed here, which leaves mReflectScreenState null.
            mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException nsme) {
        }

        msgList = new ArrayList<String>();
    }

    /**
     * Several calls within the one-second delay share a single pass: only the first schedules the
     * handler, and the pass drains everything queued by then.
     */
    public void addMessage(String msgContent) {
        msgList.add(msgContent);
        resumeResolveMsg();
    }

    @SuppressLint("HandlerLeak")
    private Handler sendMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_MSG:
                    if (msgList.size() != 0) {
                        @SuppressWarnings("unchecked")
                        //先复制待处理列表再逐条处理
                        ArrayList<String> tempList = (ArrayList<String>)(msgList.clone());
                        msgList.removeAll(tempList);
                        for(String messageContent : tempList){
                            dealWithMessage(messageContent);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 恢复数据处理
     */
    private void resumeResolveMsg() {
        // Schedules a drain only when something is queued and no drain is pending; for example,
        // three addMessage calls within a second produce one delayed message that handles all
        // three.
        if (msgList.size() > 0) {
            if (!sendMessageHandler.hasMessages(TYPE_MSG)) {
                sendMessageHandler.sendEmptyMessageDelayed(TYPE_MSG, 1 * 1000);
            }
        }
    }

    /**
     * 处理消息推送消息
     *
     * @param messageContent
     */
    private void dealWithMessage(String messageContent) {
        // Payloads that are not valid JSON are dropped silently, and unknown "type" values fall
        // through all branches and are ignored.
        Map<String, Object> msgMap;
        try {
            msgMap = JSON.parseObject(messageContent, Map.class);
        } catch (Exception e) {
            return;
        }
        String type = MapUtil.getString(msgMap, "type");
        if ("MESSAGE".equals(type)) {
            //接收到聊天消息
            dealWithMsgMessage(messageContent);
        } else if ("ALERT".equals(type)) {
            //接收到提醒消息
            dealWithAltMessage(messageContent);
        } else if ("ALERT_CANCEL".equals(type)) {
            //接收到提醒取消消息
            dealWithAltCancleMessage(messageContent);
        }
    }

    /**
     * 处理聊天消息
     *
     * @param messageContent
     */
    private void dealWithMsgMessage(String messageContent) {
        Map<String, Object> messageMap;
        try {
            messageMap = JSON.parseObject(messageContent, Map.class);
        } catch (Exception e) {
            return;
        }
        //当前屏幕是否是亮屏状态
        boolean isScreenOn = isScreenOn(manager);

        String roomId = MapUtil.getString(messageMap, "roomId");
        //对企业圈消息做保存
        String msgcorp = MapUtil.getString(messageMap, "corpId");
        // A message from another corp is saved and the home screen refreshed, but the method still
        // continues; addNotification later posts nothing for it because the corp ids differ.
        String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
        if (!corpId.equals(msgcorp)) {
            mygloGlobalDB.saveCorpsMessage(messageMap);
            sendHomeBordercast();
        }
        //判断此App是否在前台运行
        if (isAppOnForeground() && isScreenOn) {
            //App在前台运行
            //判断Fragment是否正在显示,判断进入的Fragment是否是RoomId联系人窗口
            if (msgFragmentRunning || runningRoomId.equals(roomId)) {
                // 如果消息Fragment正在运行，或者进入房间正好是消息发过来的房间，
                //		通过广播发送给此Activity（ChatRoomActivity），进行统一处理
                String roomType = MapUtil.getString(messageMap, "roomType");
                // An open HomeActivity takes precedence, so only a home refresh is sent even when
                // the chat screen also matches.
                if (isActivityRunning(HOMEACTIVITY)) {
                    sendHomeBordercast();
                } else if ("single".equals(roomType) && isActivityRunning(CHATROOMACTION)) {
                    // The chat-room screen must be the top activity of some task; otherwise
                    // nothing is broadcast and no notification is posted either.
                    sendBroadcast(messageContent, "SingleChatActivity");

                } else if ("group".equals(roomType) && isActivityRunning(CHATROOMACTION)) {
                    sendBroadcast(messageContent, "GroupChatActivity");

                } else if ("server".equals(roomType)) {
                    //公众号消息不发送广播

                } else if ("business".equals(roomType) && (isActivityRunning(CHATROOMACTION)
                        || isActivityRunning(BizMessageActivity.class.getName()))) {
                    //发送商务消息
                    sendBroadcast(messageContent, "NewsMessageActivity");
                }
            } else {
                //通知通告栏
                List<String> noDistrubList = mDataBase.getNoDisturbList();
                //免打扰判断
                if (!noDistrubList.contains(roomId)) {
                    // The notification goes out only when the room is absent from the
                    // do-not-disturb list.
                    addNotification(messageMap);
                }

            }
        } else {
            // App在后台运行或屏幕未亮
            //取出免打扰列表，通知栏不添加提示
            List<String> noDistrubList = mDataBase.getNoDisturbList();
            MyLog.d("YYY==noDistrubList:" + noDistrubList);
            MyLog.d("YYY==roomId:" + roomId);
            // Same do-not-disturb filter as the foreground case, applied whenever the app is in
            // the background or the screen is off.
            if (!noDistrubList.contains(roomId)) {
                addNotification(messageMap);
            }
        }
    }

    /**
     * 处理提醒消息
     *
     * @param messageContent
     */
    private void dealWithAltMessage(String messageContent) {
        Map<String, Object> messageMap;
        try {
            messageMap = JSON.parseObject(messageContent, Map.class);
        } catch (Exception e) {
            return;
        }
        // The alert service gets the raw payload before any UI decision, so it sees every alert
        // whether or not the reminder screen is showing.
        this.sendBroadcast(messageContent, "AlertService");
        if (rmdFragmentRunning) {
            //判断提醒界面发送广播处理刷新
            Intent intent = new Intent();
            intent.setAction(ALERTFRAGMENTACTION);
            mContext.sendBroadcast(intent);
        } else {
            // The "note" field becomes the notification body text.
            String alertContent = MapUtil.getString(messageMap, "note");
            String strAction = REMINDTACTION;
            //通知通告栏
            NotificationManager noticeManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification noticefication = new Notification();
            noticefication.flags = Notification.FLAG_AUTO_CANCEL;
            int icon = R.drawable.app_icon;
            String tickerText = mContext.getResources().getString(R.string.notice_new_remind,
                    mContext.getResources().getString(wd.android.framework.R.string.app_name));
            noticefication.icon = icon;
            noticefication.when = System.currentTimeMillis();
            noticefication.tickerText = tickerText;

            //页面跳转Intent
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.setAction(strAction);
            IntentUtil.setData(intent, messageMap);
            //设置PendingIntent的跳转Activity
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            noticefication.defaults = Notification.DEFAULT_SOUND;
            String appName = mContext.getResources().getString(wd.android.framework.R.string.app_name);
            // The Builder result is the notification that is actually posted; from the earlier
            // object it takes only the timestamp set above.
            noticefication = new Notification.Builder(mContext).setSmallIcon(icon).setTicker(tickerText).setWhen(noticefication.when).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setContentTitle(appName).setContentText(alertContent).setContentIntent(pendingIntent).build();
            // 提醒管理者显示提示

            noticeManager.notify(100, noticefication);
        }
    }

    /**
     * 处理取消消息
     *
     * @param messageContent
     */
    private void dealWithAltCancleMessage(String messageContent) {
        Map<String, Object> messageMap;
        try {
            messageMap = JSON.parseObject(messageContent, Map.class);
        } catch (Exception e) {
            return;
        }
        //取消去闹钟
        this.sendBroadcast(messageContent, "AlertCancle");

        //统一处理撤销的操作
        if (rmdFragmentRunning) {
            Intent intent = new Intent();
            intent.setAction(ALERTFRAGMENTACTION);
            mContext.sendBroadcast(intent);
        }

        // 提醒管理者显示取消
        String alertContent = MapUtil.getString(messageMap, "note");
        String strAction = REMINDTACTION;
        //通知通告栏
        NotificationManager noticeManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noticefication = new Notification();
        noticefication.flags = Notification.FLAG_AUTO_CANCEL;

        int icon = R.drawable.app_icon;
        String tickerText = mContext.getResources().getString(R.string.notice_new_remind, mContext.getResources().getString(wd.android.framework.R.string.app_name));
        noticefication.icon = icon;
        noticefication.when = System.currentTimeMillis();
        noticefication.tickerText = tickerText;

        //页面跳转Intent
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.setAction(strAction);
        IntentUtil.setData(intent, messageMap);
        //设置PendingIntent的跳转Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        noticefication.defaults = Notification.DEFAULT_SOUND;
        String appName = mContext.getResources().getString(wd.android.framework.R.string.app_name);
        noticefication = new Notification.Builder(mContext).setSmallIcon(icon).setTicker(tickerText).setWhen(noticefication.when).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setContentTitle(appName).setContentText(alertContent).setContentIntent(pendingIntent).build();
        // 提醒管理者显示提示

        noticeManager.notify(100, noticefication);


    }


    /**
     * 发送广播主动刷新HomeFragment
     */
    public void sendHomeBordercast() {
        Intent intent = new Intent();
        intent.setAction(this.HOMEACTION);
        mContext.sendBroadcast(intent);
    }

    /**
     * 发送群组广播用于刷新群组与联系人
     */
    public void sendGroupContactBordercast() {
        Intent intent = new Intent();
        intent.setAction("com.fragment.groupContact");
        mContext.sendBroadcast(intent);
    }

    /**
     * 发送服务详情广播
     */
    public void sendServiceDetail() {
        Intent intent = new Intent();
        intent.setAction("com.fragment.serviceDetail");
        mContext.sendBroadcast(intent);
    }

    /**
     * 发送左边菜单广播更新
     */
    public void sendLeftMenu(String position) {
        // The "actionPosition" extra carries the caller's menu position string to the receiver.
        Intent intent = new Intent();
        intent.putExtra("actionPosition", position);
        intent.setAction("com.fragment.leftMenuFragment");
        mContext.sendBroadcast(intent);
    }

    /**
     * Posts a chat notification only when the payload's corpId equals the logged-in user's corpId.
     * The roomType picks the target screen action, which HomeActivity receives through the pending
     * intent. For MESSAGE payloads it also bumps the room's unread count.
     */
    public void addNotification(Map<String, Object> contentMap) {
        //判断是否是本公司发过来的消息，不是则不提醒
        String msgcorp = MapUtil.getString(contentMap, "corpId");
        String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
        MyLog.d("WWW==msgcorp:" + msgcorp);
        MyLog.d("WWW==corpId:" + corpId);
        if (msgcorp.equals(corpId)) {
            String roomType = MapUtil.getString(contentMap, "roomType");
            String roomId = MapUtil.getString(contentMap, "roomId");
            // 消息
            String messageContent = MapUtil.getString(contentMap, "note");
            // 添加action，用于区分单聊群聊
            String strAction = SINGLECHATACTION;
            if ("single".equals(roomType)) {
                strAction = SINGLECHATACTION;
            } else if ("group".equals(roomType)) {
                strAction = GROUPCHATACTION;
            } else if ("server".equals(roomType)) {
                strAction = SERVICELISTACTION;
            } else if ("business".equals(roomType)) {
                strAction = WEIXINMESSAGEACTION;
            }
            // 通知通告栏
            NotificationManager noticeManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification noticefication = new Notification();
            noticefication.flags = Notification.FLAG_AUTO_CANCEL;
            int icon = R.drawable.app_icon;
            String tickerText = mContext.getResources().getString(
                    R.string.notice_new_message,
                    mContext.getResources().getString(wd.android.framework.R.string.app_name));
            noticefication.icon = icon;
            noticefication.when = System.currentTimeMillis();
            noticefication.tickerText = tickerText;

            // 页面跳转Intent
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.setAction(strAction);
            // The whole payload map is attached to the intent so the opened screen can locate the
            // room.
            IntentUtil.setData(intent, contentMap);
            // 设置PendingIntent的跳转Activity
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            noticefication.defaults = Notification.DEFAULT_SOUND;
            String appName = mContext.getResources().getString(
                    wd.android.framework.R.string.app_name);
            noticefication = new Notification.Builder(mContext).setSmallIcon(icon).setTicker(tickerText).setWhen(noticefication.when).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setContentTitle(appName).setContentText(messageContent).setContentIntent(pendingIntent).build();
            // 提醒管理者显示提示

            noticeManager.notify(100, noticefication);

            // 添加Badger值
            String type = MapUtil.getString(contentMap, "type");
            if ("MESSAGE".equals(type)) {
                // The unread counter rises only for posted notifications; broadcast-handled
                // messages do not touch it here.
                mDataBase.addOneRoomUnread(roomId);
                if (isActivityRunning(this.HOMEACTIVITY)) {
                    sendHomeBordercast();
                }
            }
        }

    }

    /**
     * 判断当前activity是否在前台
     *
     * @param activityName 是activity的名字
     * @return
     */
    private boolean isActivityRunning(String activityName) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获取运行中的任务，参数为最多返回的数量
        List<ActivityManager.RunningTaskInfo> appTask = activityManager
                .getRunningTasks(24);

        // 找到当前综合页
        for (ActivityManager.RunningTaskInfo taskInfo : appTask) {
            if (taskInfo.topActivity.getClassName().equals(activityName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    public void setMsgFragmentRunning(boolean runFlag) {
        this.msgFragmentRunning = runFlag;
    }

    public void setRmdFragmentRunning(boolean runFlag) {
        this.rmdFragmentRunning = runFlag;
    }

    public void setRunningRoomId(String roomId) {
        this.runningRoomId = roomId;
    }

    /**
     * 检查App是在前台还是后台运行,已经运行在前台返回true,在后台运行返回false
     *
     * @return boolean
     */

    private boolean isAppOnForeground() {
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return isForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(mContext.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    /**
     * Any failure, including a null reflected method, yields false, which sends chat messages down
     * the notification path.
     */
    private static boolean isScreenOn(PowerManager pm) {
        boolean isScreenOn = false;
        try {
            isScreenOn = (Boolean) mReflectScreenState.invoke(pm);
        } catch (Exception ie) {
        }
        return isScreenOn;
    }

    /**
     * Maps a logical target name to its action constant; a name with no match leaves the intent
     * without an action. The raw JSON goes in the "Msg" extra, and delivery is limited to this
     * app's package.
     */
    private void sendBroadcast(String msgContent, String action) {
        Intent intent = new Intent();
        if ("SingleChatActivity".equals(action)) {
            intent.setAction(SINGLECHATACTION);
        } else if ("GroupChatActivity".equals(action)) {
            intent.setAction(GROUPCHATACTION);
            // Only group-chat broadcasts carry the extra "flag" = "refresh".
            intent.putExtra("flag", "refresh");
        } else if ("NewsMessageActivity".equals(action)) {
            intent.setAction(WEIXINMESSAGEACTION);
        } else if ("HomeActivity".equals(action)) {
            intent.setAction(this.HOMEACTION);
        } else if ("AlertService".equals(action)) {
            intent.setAction(ALERTSERVICEACTION);
        } else if ("AlertCancle".equals(action)) {
            intent.setAction(REMINDCANCLE);
        }
        intent.putExtra("Msg", msgContent);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * 时间转换
     */

    @SuppressLint("SimpleDateFormat")
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        try {
            Date d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time = str.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }



    /**
     * Messages a chat screen selected for forwarding; the forwarding screen reads them back here,
     * and the list is stored as given.
     */
    public List<cn.jpush.im.android.api.model.Message> getForwardMessage() {
        return forwardMessage;
    }

    public void setForwardMessage(List<cn.jpush.im.android.api.model.Message> forwardMessage) {
        this.forwardMessage = forwardMessage;
    }
}
