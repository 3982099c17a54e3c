/*
 * Shows one contact's details and lets the user call, text, email, chat with, favorite, or export
 * that contact to the device phone book. initData picks the data source from the "enterdetail"
 * intent value. A directory contact is read from ContactsDB, a phone-book contact comes from the
 * intent map itself, and any other value triggers a member-info HTTP request whose handler fills
 * contactData. setContactDetailData copies the name, mobile and email into the local* fields that
 * the export button later reads, and loads contactIsCollect, which the favorite toggle depends on.
 * Sending a message reuses a stored room if one exists; otherwise it creates one over HTTP and
 * saves it in the background before opening the chat.
 */
package com.android.app.ui.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.AvastarManager;
import com.android.app.manager.FavoriteManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailActivity extends MyBaseActivity {
    private Context mContext;

    /**
     * Key for every ContactsDB lookup and favorite change; it is read from the intent in initData
     * and not reassigned afterwards.
     */
    private String contactId;

    private TextView contactName;
    private ImageView contactSex;
    private TextView phoneNum;
    private TextView eMail;
    private Button msgSendButton;
    private MyDataBase mDataBase;
    private AvastarManager avastarManager;

    private LinearLayout extendinfoLayout;
    private LayoutInflater mInflater;
    /**
     * Intent extras map; refreshUserInfo reads memberId from it again when building its request.
     */
    private Map<String, String> mData;

    private FavoriteManager favoriteManager;// 收藏管理

    /**
     * The contact currently shown. It is replaced wholesale by the member-info response, so every
     * action reads whichever source filled it last.
     */
    private Map<String, String> contactData;
    private RelativeLayout contactMobileLayout;
    private RelativeLayout contactEmailLayout;

    /**
     * These three stay null until setContactDetailData runs; the export click checks localPhoneNum
     * for null so it does nothing before data is loaded.
     */
    private String localUserName; // 保存到本地通讯录用户名
    private String localPhoneNum; // 保存到本地通讯录号码
    private String localEmail; // 保存到本地通讯录邮箱

    private LinearLayout titleBackLayout;
    private CheckBox contactFavorite;
    private ImageView addLocalBtn;
    /**
     * Last known favorite state. Only addCollect and delCollect change it, and only after their
     * database write succeeds.
     */
    private boolean contactIsCollect = false;
    private CircleImageView contactUserHead; // 头像 CircleImageView


    /**
     * 从哪里进入本详情画面的列挙
     */
    public enum ContactDetailFrom {
        /* 从通讯里界面来 */
        CONTACT("contact"),
        /* 本地通讯录来 */
        LOCALCONTACT("localContact"),
        /* 创建房间后进入 */
        ROOM("room");

        private final String value;

        /**
         * The stored string is what callers put under "enterdetail", and initData compares it with
         * equals.
         */
        ContactDetailFrom(String groupType) {
            this.value = groupType;
        }

        public String getValue() {
            return value;
        }
    }

    private TextView contactText;
    private MyProgressDialog mWaitDialog;


    @Override
    public int getRootViewId() {
        return R.layout.p_contact_detail;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {

        // Kept as a field so the anonymous listeners, handlers and tasks below can reach the
        // activity.
        mContext = this;
        TitleNavigationColorUtil.initWindow(mContext, R.drawable.status_pic);
        mDataBase = MyDataBase.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);

        contactUserHead = (CircleImageView) rootView.findViewById(R.id.contact_user_head);
        contactText = (TextView) rootView.findViewById(R.id.contact);

        contactName = (TextView) rootView.findViewById(R.id.contact_name);
        contactSex = (ImageView) rootView.findViewById(R.id.contact_sex);

        phoneNum = (TextView) rootView.findViewById(R.id.mobile_num);
        titleBackLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
        contactFavorite = (CheckBox) rootView.findViewById(R.id.contact_favorite);
        contactMobileLayout = (RelativeLayout) rootView.findViewById(R.id.contact_mobile_layout);
        contactEmailLayout = (RelativeLayout) rootView.findViewById(R.id.contact_email_layout);
        eMail = (TextView) rootView.findViewById(R.id.email_account);
        extendinfoLayout = (LinearLayout) rootView.findViewById(R.id.extendinfo_layout);
        msgSendButton = (Button) rootView.findViewById(R.id.send_msg_btn);

        // Every clickable view shares one listener that dispatches on the view id.
        titleBackLayout.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mobile_icon).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.sms_icon).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mail_icon).setOnClickListener(onClickListener);
        contactText.setOnClickListener(onClickListener);
        msgSendButton.setOnClickListener(onClickListener);
        addLocalBtn = (ImageView) rootView.findViewById(R.id.add_local_btn);
        addLocalBtn.setOnClickListener(onClickListener);
        contactFavorite.setOnClickListener(onClickListener);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        avastarManager = new AvastarManager();
        //收藏管理初始化
        favoriteManager = new FavoriteManager(this, favoriteHandler);
        // The same map also serves as contactData in the phone-book branch.
        mData = (Map<String, String>) IntentUtil.getData(getIntent());
        String memberId = MapUtil.getString(mData, "memberId");

        contactId = MapUtil.getString(mData, "contactId");
        String contactDetailFrom = MapUtil.getString(mData, "enterdetail");
        // Example: "contact" loads the row from ContactsDB; "localContact" shows the intent data
        // as-is; "room", or any other or missing value, falls to the network branch.
        if (ContactDetailFrom.CONTACT.getValue().equals(contactDetailFrom)) {
            // memberId为空时不能发送消息
            if ("".equals(memberId)) {
                msgSendButton.setEnabled(false);
            }

            contactData = ContactsDB.getInstance(mContext).selectContactById(contactId);
            setContactDetailData();
        } else if (ContactDetailFrom.LOCALCONTACT.getValue().equals(contactDetailFrom)) {
            msgSendButton.setEnabled(false);
            // A phone-book entry has no member id, so messaging is disabled above and only the
            // name, mobile and avatar come from this map.
            contactData = (Map<String, String>) IntentUtil.getData(getIntent());
            setLocalContactDetailData();
        } else {
            // Both calls are asynchronous and independent: a background database query and an HTTP
            // request whose reply later fills the view.
            hideFavorite();
            refreshUserInfo();
        }
    }


    /**
     * Hides the favorite box when contactId has no row in ContactsDB, because favorites are
     * written there by that id. The query runs off the main thread and the visibility change
     * happens in onPostExecute on the main thread.
     */
    private void hideFavorite() {
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... params) {
                return ContactsDB.getInstance(mContext).selectContactById(contactId);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (result.isEmpty()) {
                    contactFavorite.setVisibility(View.GONE);
                }
            }
        }.execute();
    }


    /**
     * Posts the memberId from the intent to the URL registered as "api_0016". memberInfoHandle
     * receives the parsed reply.
     */
    private void refreshUserInfo() {
        String memberId = MapUtil.getString(mData, "memberId");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", memberId);
        String getMemberInfoURL = (String) UrlData.getUrlData().get("api_0016");
        HttpAsyncTask task = TaskFactory.createTask(memberInfoHandle,
                getMemberInfoURL, paramsMap);
        HttpController.getInstance().execute(task);

    }


    private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            // contactData is replaced even when the reply carries an error, but the screen is only
            // redrawn when errcode is "0".
            contactData = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(contactData, "errcode");
            // 成功返回
            if ("0".equals(returnCode)) {
                setContactDetailData();
            }
        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each case uses the current contactData, so the actions act on whichever source
            // filled it last.
            switch (v.getId()) {
                // 跳转到首页
                case R.id.contact:
                    Map<String, String> mContactMap = ObjectFactory.newHashMap();
                    // Opens the home screen on menu index "2".
                    mContactMap.put("menu_index", "2");
                    IntentUtil.startActivity(mContext, HomeActivity.class, mContactMap);
                    break;
                // 拨打电话
                case R.id.mobile_icon:
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // requires the platform's call permission.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + MapUtil.getString(contactData, "mobile")));
                    startActivity(phoneIntent);
                    break;
                // 返回键
                case R.id.back_layout:
                    finish();
                    break;
                // 导出通讯录
                case R.id.add_local_btn:
                    // Null means setContactDetailData has not run yet, for example while the
                    // member-info request is pending, so there is nothing to export.
                    if (localPhoneNum == null) {
                        break;
                    }

                    // 先去本地通讯录匹配，如果没有则显示可导出，否则显示已导出，不可再导出
                    boolean isAdd = getContactNameFromPhoneBook(mContext, localPhoneNum);
                    // True means the number was not found in the phone book, so an export is
                    // allowed.
                    if (isAdd) {
                        try {
                            addLocalContact(localUserName, localPhoneNum, localEmail);
                            Toast.makeText(mContext, R.string.add_localcontact_success, Toast.LENGTH_SHORT).show();

                            // Switches to the same "exported" icon that setContactDetailData shows
                            // when the number is already in the phone book.
                            addLocalBtn.setBackground(getResources().getDrawable(R.drawable.ico_exportcontact_select));

                        } catch (Exception e) {

                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.add_localcontact_fail, Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(mContext, R.string.add_already, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 收藏
                case R.id.contact_favorite:
                    // 点击时勾选状态已被切换，先恢复为当前收藏状态再处理
                    contactFavorite.setChecked(contactIsCollect);
                    contactCollect(contactIsCollect);
                    break;
                // 发短信
                case R.id.sms_icon:
                    // Opens the messaging app through the mms-sms MIME type with the recipient
                    // pre-filled and an empty body.
                    Intent smsIntent = new Intent("android.intent.action.VIEW");
                    smsIntent.putExtra("address", MapUtil.getString(contactData, "mobile"));
                    smsIntent.putExtra("sms_body", "");
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(smsIntent);

                    break;
                // 发邮件
                case R.id.mail_icon:
                    sendEmail();
                    break;
                // 发送消息
                case R.id.send_msg_btn:
                    createSingleRoom();
                    break;
            }
        }
    };

    /**
     * On errcode "0", the room is saved in a background task and the chat is opened at once
     * without waiting for the save, then this screen closes. Any other code shows the server's
     * errmsg.
     */
    private MyBaseHttpHandler createRoomHandler = new MyBaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> roomDetailMap = (Map<String, String>) msg.obj;
            String errorCode = MapUtil.getString(roomDetailMap, "errcode");
            if ("0".equals(errorCode)) {
                new SaveRoomDetailTask(roomDetailMap).execute();
                IntentUtil.startActivity(mContext, ChatRoomActivity.class,
                        roomDetailMap);

                finish();
            } else {
                String errorMsg = MapUtil.getString(roomDetailMap, "errmsg");
                UIUtils.showToast(mContext, errorMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * Passed to FavoriteManager in initData; it adds nothing beyond Handler's default message
     * handling.
     */
    private Handler favoriteHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * 发送广播更改
     */
    public void sendAvatar() {
        // Broadcasts a bare action string with no extras; receivers only learn that the event
        // happened.
        Intent intent = new Intent();
        intent.setAction("com.fragment.ContactDetailActivity");
        sendBroadcast(intent);
    }

    /**
     * Fills the detail view from contactData and stores the name, mobile and email for export. It
     * then reads the favorite state and phone-book presence, and builds rows from the "ext" JSON.
     * Mobile and email rows are hidden when their value is an empty string.
     */
    private void setContactDetailData() {
        String userName = MapUtil.getString(contactData, "name");
        localUserName = userName;
        String strEmail = MapUtil.getString(contactData, "email");
        localEmail = strEmail;

        String telPhoneNum = MapUtil.getString(contactData, "mobile");
        localPhoneNum = telPhoneNum;
        String sex = MapUtil.getString(contactData, "gender");

        String extendInfo = MapUtil.getString(contactData, "ext");
        // "ext" holds a JSON array of maps with "label" and "value" keys; when parsing yields
        // null, the extra-rows section below is skipped.
        List<Map<String, String>> extendList = (List<Map<String, String>>) JSON
                .parse(extendInfo);
        String memberId = MapUtil.getString(contactData, "memberId");

        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String myMemId = MapUtil.getString(userInfo, "memberId");

        contactName.setText(userName);
        // Only "F" selects the female icon; every other value, including an empty one, shows the
        // male icon.
        if ("F".equals(sex)) {
            contactSex.setBackgroundResource(R.drawable.female);
        } else {
            contactSex.setBackgroundResource(R.drawable.male);
        }

        // 传进来的对象的email有没有
        if ("".equals(strEmail)) {
            contactEmailLayout.setVisibility(View.GONE);
        } else {
            contactEmailLayout.setVisibility(View.VISIBLE);
            eMail.setText(strEmail);
        }


        if ("".equals(telPhoneNum)) {
            contactMobileLayout.setVisibility(View.GONE);
        } else {
            contactMobileLayout.setVisibility(View.VISIBLE);
            phoneNum.setText(telPhoneNum);
        }
        // Hides the send button on the signed-in user's own profile, compared by memberId.
        if (memberId.equals(myMemId)) {
            msgSendButton.setVisibility(View.GONE);
        } else {
            msgSendButton.setVisibility(View.VISIBLE);
        }

        // 设置头像
        avastarManager.setPersonAvastar(contactUserHead, contactData);

        // Must run before any favorite click, because the click handler restores the checkbox to
        // this value.
        contactIsCollect = ContactsDB.getInstance(this).isCollect(contactId);

        contactFavorite.setChecked(contactIsCollect);

        // Here false means the number is already in the phone book, so the export icon starts in
        // its exported state.
        boolean isAdd = getContactNameFromPhoneBook(mContext, localPhoneNum);
        if (!isAdd) {
            addLocalBtn
                    .setBackground(getResources().getDrawable(R.drawable.ico_exportcontact_select));
        }
        // 加载动态数据,扩展字段
        if (extendList != null) {
            // The position row is added only when "ext" parsed to a list and "post" is non-empty;
            // it then comes first in the section.
            View mView = mInflater.inflate(R.layout.l_contact_item, null);
            TextView mPropertyName = (TextView) mView.findViewById(R.id.property_name);
            TextView mPropertyValue = (TextView) mView.findViewById(R.id.property_value);
            String postValue = MapUtil.getString(contactData, "post");
            if (!postValue.equals("")) {
                mPropertyName.setText(R.string.contact_position);
                mPropertyValue.setText(postValue);
                extendinfoLayout.addView(mView);
            }
            for (final Map<String, String> mProperty : extendList) {
                // Each property gets its own freshly inflated row, because a View can be added to
                // only one parent.
                mView = mInflater.inflate(R.layout.l_contact_item, null);
                TextView extendName = (TextView) mView.findViewById(R.id.property_name);
                TextView extendValue = (TextView) mView.findViewById(R.id.property_value);
                final String mName = MapUtil.getString(mProperty, "label");
                final String mValue = MapUtil.getString(mProperty, "value");

                // Rows with an empty label or an empty value are skipped entirely.
                if (!mName.equals("") && !mValue.equals("")) {
                    extendName.setText(mName);
                    extendValue.setText(mValue);
                    // 固定电话
                    ImageView mobileIcon = (ImageView) mView.findViewById(R.id.mobile_icon);
                    // Labels starting with the Chinese text for "landline" get a call icon that
                    // dials the row's value; on other rows the icon is hidden.
                    if (mName.startsWith("固定电话")) {
                        mobileIcon.setVisibility(View.VISIBLE);
                        mobileIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                        + mValue));
                                startActivity(phoneIntent);
                            }
                        });
                    } else {
                        mobileIcon.setVisibility(View.GONE);
                    }
                    extendinfoLayout.addView(mView);
                }
            }
        }
    }

    /**
     * A phone-book entry shows only its name, avatar and mobile. Gender, email, favorite and
     * export are hidden, since it already lives in the device phone book.
     */
    private void setLocalContactDetailData() {
        String userName = MapUtil.getString(contactData, "name");
        String telPhoneNum = MapUtil.getString(contactData, "mobile");
        contactName.setText(userName);
        contactSex.setVisibility(View.GONE);
        contactEmailLayout.setVisibility(View.GONE);
        contactFavorite.setVisibility(View.GONE);
        addLocalBtn.setVisibility(View.GONE);
        avastarManager.setPersonAvastar(contactUserHead, contactData);
        if ("".equals(telPhoneNum)) {
            contactMobileLayout.setVisibility(View.GONE);
        } else {
            contactMobileLayout.setVisibility(View.VISIBLE);
            phoneNum.setText(telPhoneNum);
        }
    }

    // 发送email
    private void sendEmail() {
        // Builds an ACTION_SEND intent with the address in EXTRA_EMAIL as a one-element array and
        // an empty subject and body. It shows a chooser titled from resources instead of picking a
        // mail app directly.
        String emailAddress = MapUtil.getString(contactData, "email");
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("plain/text");

        String[] emailReciver = new String[]{emailAddress};
        String emailSubject = "";
        String emailBody = "";

        email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        String choiseSoft = getResources().getString(R.string.choose_emailsend_soft);
        startActivity(Intent.createChooser(email, choiseSoft));
    }

    /**
     * An empty room id from the database means no one-to-one room exists yet, so a new one is
     * requested from the server; otherwise the stored room detail opens the chat directly and this
     * screen closes.
     */
    private void createSingleRoom() {
        String memberId = MapUtil.getString(contactData, "memberId");
        String roomId = mDataBase.getRoomId(memberId);

        // 已有与此用户的房间
        if (!"".equals(roomId)) {
            Map<String, String> roomDetailMap = mDataBase
                    .getRoomDetail(roomId);

            IntentUtil.startActivity(mContext, ChatRoomActivity.class, roomDetailMap);
            finish();

        } else {
            // 没有个人房间
            sendCreateRoom();
        }
    }

    /**
     * Persists a newly created room off the main thread. It saves the room detail first, then one
     * room-contact row per entry in "members", keyed by the room's roomId. Example: a reply
     * listing two members produces one room record plus two member rows.
     */
    private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void> {

        private Map<String, String> roomDetail;

        public SaveRoomDetailTask(Map<String, String> roomDetail) {
            this.roomDetail = roomDetail;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mDataBase.saveRoomDetail(roomDetail);
            // 保存房间内所有成员信息
            String roomId = MapUtil.getString(roomDetail, "roomId");
            List<Map<String, String>> memberList = MapUtil.getList(roomDetail, "members");
            for (Map<String, String> mMemberData : memberList) {
                Map<String, String> roomContact = ObjectFactory.newHashMap();
                roomContact.put("roomId", roomId);
                roomContact.put("memberId", MapUtil.getString(mMemberData, "memberId"));
                roomContact.put("name", MapUtil.getString(mMemberData, "name"));
                roomContact.put("icon", MapUtil.getString(mMemberData, "icon"));
                mDataBase.saveRoomContact(roomContact);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    private void sendCreateRoom() {
        List<Object> userIds = ObjectFactory.newArrayList();
        userIds.add(MapUtil.getString(contactData, "memberId"));
        // Example: memberId "1001" becomes the members parameter ["1001"].
        JSONArray userJson = new JSONArray(userIds);

        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("members", userJson.toJSONString());

        // The request goes to the URL registered as "api_0025", and createRoomHandler handles the
        // reply.
        String createURL = (String) UrlData.getUrlData().get("api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createRoomHandler,
                createURL, paramsMap);
        HttpController.getInstance().execute(task);
    }


    /**
     * The flag is the current state: true removes the favorite, false adds it.
     */
    private void contactCollect(boolean collectFlg) {
        if (collectFlg) {
            delCollect();
        } else {
            addCollect();
        }
    }

    /**
     * Marks the contact in ContactsDB first. Only on success does it update contactIsCollect and
     * the checkbox, tell FavoriteManager, and set "contactChangeFlag" to true in preferences. On
     * failure, the box keeps the state the click handler restored.
     */
    private void addCollect() {

        boolean successFlag = ContactsDB.getInstance(mContext).setStart(contactId);
        if (successFlag) {
            String collectSuccess = mContext.getResources().getString(R.string.collect_success);
            UIUtils.showToast(mContext, collectSuccess);

            String favId = contactId;
            contactIsCollect = true;
            contactFavorite.setChecked(contactIsCollect);


            favoriteManager.addContact(FavoriteManager.CollectEnum.USER.getValue(), favId);
            MyManager.getMyPreference().write("contactChangeFlag", true);

        } else {
            String collectFalse = mContext.getResources().getString(R.string.collect_fail);
            UIUtils.showToast(mContext, collectFalse);
        }
    }

    /**
     * Mirror of addCollect: it clears the mark in ContactsDB and changes local state,
     * FavoriteManager and the preference flag only when that succeeds.
     */
    private void delCollect() {
        boolean successFlag = ContactsDB.getInstance(mContext).unsetStart(contactId);
        if (successFlag) {
            String cancelCollectSuccess = mContext.getResources().getString(
                    R.string.cancel_collect_success);
            UIUtils.showToast(mContext, cancelCollectSuccess);


            String favId = contactId;
            contactIsCollect = false;
            contactFavorite.setChecked(contactIsCollect);
            favoriteManager.deleteConllect(FavoriteManager.CollectEnum.USER.getValue(), favId);
            MyManager.getMyPreference().write("contactChangeFlag", true);

        } else {
            String delCollectFalse = mContext.getResources().getString(
                    R.string.cancel_collect_fail);
            UIUtils.showToast(mContext, delCollectFalse);
        }
    }


    @Override
    public void dismissLoadingDialog() {
        // The null check and reset make repeated calls harmless.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    /**
     * Looks up the phone book for a row whose number exactly equals phoneNum, compared as a
     * string. It returns true when no row matches or the matched display name is empty; true is
     * the "can export" answer the callers expect.
     */
    public boolean getContactNameFromPhoneBook(Context context, String phoneNum) {
        String contactName = "";
        MyLog.d("WWW==开始查找number");
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{phoneNum}, null);
        if (pCur.moveToFirst()) {
            contactName = pCur
                    .getString(pCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        pCur.close();

        // 本地通讯录中没有该号码时返回true
        return "".equals(contactName);
    }

    /**
     * Inserts an empty raw contact to get its id, then adds name, phone and email data rows linked
     * through raw_contact_id. Any failure propagates to the export click, which shows the failure
     * toast.
     */
    private void addLocalContact(String name, String phoneNum, String email) throws Exception {
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        // parseId reads the new row id from the end of the URI returned by the insert; every data
        // row below depends on it.
        long contactid = ContentUris.parseId(resolver.insert(uri, values));
        uri = Uri.parse("content://com.android.contacts/data");
        values.put("raw_contact_id", contactid);
        values.put("mimetype", "vnd.android.cursor.item/name");
        values.put("data1", name);
        resolver.insert(uri, values);
        // The same ContentValues object is reused, so it is cleared between rows to keep fields
        // from the previous row out of the next insert.
        values.clear();
        values.put("raw_contact_id", contactid);
        values.put("mimetype", "vnd.android.cursor.item/phone_v2");
        values.put("data1", phoneNum);
        resolver.insert(uri, values);
        values.clear();
        values.put("raw_contact_id", contactid);
        values.put("mimetype", "vnd.android.cursor.item/email_v2");
        values.put("data1", email);
        resolver.insert(uri, values);
    }


}
