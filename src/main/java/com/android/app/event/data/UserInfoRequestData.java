package com.android.app.event.data;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.BaseApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * Title: UserInfoRequestData<br/>
 * Description：用户信息Data<br/>
 */

public class UserInfoRequestData extends BaseData {
    private static final String TAG = "UserInfoRequestData";

    public UserInfoRequestData(String name, Object data, Context context) {
        super(name, data, context);
    }

    /**
     * Shows the locally stored contact detail first, then the server's user info.
     */
    @Override
    public void render() {
        //本地用户信息
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String contactDetailInof = MapUtil.getString(ContactsDB.getInstance(mContext).getContactDetail(memberId), "contactDetail");
        // The cached detail is parsed and dispatched only when the stored string is non-empty; the
        // network request below runs either way.
        if (!"".equals(contactDetailInof)) {
            Map<String, Object> myDetailData = JSON.parseObject(contactDetailInof, Map.class);
            EventProcessor.getInstance().addAction("umsapp://data/user-info", myDetailData, mContext);
        }
        // Runs whether or not a cached copy was shown, so the server copy always follows.
        requestUserInfo();
    }

    private void requestUserInfo() {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");

        String spId = MapUtil.getString(userInfo, "spId");

        String isolationId = AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId();

        String userInfoUrl = MapUtil.getString(UrlData.getUrlData(), "USER_INFO");
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("memberId", memberId);
        paramsMap.put("spId", spId);
        paramsMap.put("isolationId", isolationId);

        // Asynchronous post; the result arrives on userInfoHandler, not here.
        OkHttpAnsy.getInstance(mContext).doPost(userInfoUrl, paramsMap, userInfoHandler);
    }

    private BaseHttpHandler userInfoHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            // Only the "data" entry is forwarded, under the same action key as the cached copy, so
            // consumers handle both alike.
            Map<String, Object> dataMap = MapUtil.getMap(map, "data");
            Log.d(TAG, "onMessageHandle: map = " + dataMap);
            EventProcessor.getInstance().addAction("umsapp://data/user-info", dataMap, mContext);

        }

        @Override
        protected void onExceptionHandle(Message msg) {
            // On failure nothing is dispatched, so listeners keep whatever cached copy was sent
            // earlier.
            super.onExceptionHandle(msg);
        }
    };
}
