/*
 * Runs AspectJ advice after action rendering and after selected activity, fragment and manager
 * methods. Each advice turns the call into a code, either the protocol target or the method name,
 * and hands it to saveEventData. saveEventData loads the last stored location from "location.txt".
 * It then builds a JsServiceDataBean or an EventDataBean, depending on which mapping holds the
 * code, and stores it through DataStatisticsDao. Codes found in neither mapping are dropped.
 */
package com.android.statistics.aop;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.android.app.db.dao.DataStatisticsDao;
import com.android.app.event.BasicProtocol;
import com.android.app.event.action.BaseAction;
import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.custom.BaseApp;
import com.android.custom.MainApp;
import com.android.custom.util.AssetsConfigHelper;
import com.android.custom.util.DeviceUtil;
import com.android.custom.util.FileUtil;
import com.android.statistics.EventDataBean;
import com.android.statistics.EventDataMapping;
import com.android.statistics.JsServiceDataBean;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class EventDataAspect {

    private static final String TAG = EventDataAspect.class.getSimpleName();

    /**
     * Matches render in any class directly inside the action package. The target is cast to
     * BaseAction, so every matched class must be one. The code recorded is the target parsed from
     * its action string.
     */
    @After("execution(* com.android.app.event.action.*.render(..))")
    public void onAction(JoinPoint joinPoint) {
        BaseAction baseAction = (BaseAction) joinPoint.getTarget();
        String actionString = baseAction.getActionString();
        BasicProtocol protocol = new BasicProtocol(actionString);
        String target = protocol.getTarget();
        saveEventData(target);
    }

    /**
     * The ** pattern matches any EditGroupActivity method whose name contains "ChatRoom". A name
     * that is not an eventMapping key is ignored later.
     */
    @After("execution(* com.android.app.ui.activity.EditGroupActivity.**ChatRoom**(..))")
    public void onActivity(JoinPoint joinPoint) {
        String methodName = joinPoint.getSignature().getName();
        saveEventData(methodName);
    }

    /**
     * Lists three methods explicitly. Their names are the eventMapping keys "addGroupContacts",
     * "doQrCodeScan" and "delMessage".
     */
    @After("(execution(* com.android.app.ui.fragment.MessageFragment.addGroupContacts(..)))" +
            "|| (execution(* com.android.app.ui.fragment.MessageFragment.doQrCodeScan(..)))" +
            "|| (execution(* com.android.app.manager.ChatManager.delMessage(..)))")
    public void onFragment(JoinPoint joinPoint) {
        String methodName = joinPoint.getSignature().getName();
        saveEventData(methodName);
    }


    /**
     * The location is read from the app-private files directory. If the JSON fails to parse, an
     * empty map is used, so the record is still saved without location fields. The builders check
     * for a null map, which covers a parse that returns null without throwing. Routing checks biz
     * services first: "dial" is in both maps and goes to saveBizServiceData.
     */
    private void saveEventData(String methodName) {
        Map<String, Object> map;
        File externalFilesDir = MainApp.getContext().getFilesDir();
        File file = new File(externalFilesDir, "location.txt");
        String jsonString = FileUtil.readString(file);
        try {
            map = JSON.parseObject(jsonString, Map.class);
        } catch (Exception e) {
            map = new HashMap<>();
        }
        MyLog.d("saveEventData: map = " + map);
        if (EventDataMapping.bizServiceMapping.containsKey(methodName)) {
            saveBizServiceData(methodName, map);
        } else if (EventDataMapping.eventMapping.containsKey(methodName)) {
            saveEventData(methodName, map);
        }
    }

    /**
     * Builds a biz-service record from the current user's ids, the code and its mapped name, the
     * current time, device and network details, the optional location, and fixed values. It then
     * writes the record through a new DataStatisticsDao created for this call.
     */
    private void saveBizServiceData(String methodName, Map<String, Object> map) {
        Map<String, String> userMap = UserInfoManager.getInstance().getUserInfo();
        JsServiceDataBean jsServiceDataBean = new JsServiceDataBean();
        jsServiceDataBean.setMemberId(MapUtil.getString(userMap, "memberId"));
        jsServiceDataBean.setSpId(MapUtil.getString(userMap, "spId"));
        jsServiceDataBean.setSpName(MapUtil.getString(userMap, "spName"));
        jsServiceDataBean.setUserId(MapUtil.getString(userMap, "userId"));

        jsServiceDataBean.setActCode(methodName);
        jsServiceDataBean.setActName(EventDataMapping.bizServiceMapping.get(methodName));
        jsServiceDataBean.setCreateTime(new Date());
        jsServiceDataBean.setDeviceId(DeviceUtil.getDeviceId());
        jsServiceDataBean.setNetType(DeviceUtil.getNetworkType(MainApp.getContext()));
        jsServiceDataBean.setType(DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getDeviceModel());
        if (map != null) {
            jsServiceDataBean.setLatitude(MapUtil.getDouble(map, "latitude"));
            jsServiceDataBean.setLongitude(MapUtil.getDouble(map, "longitude"));
            jsServiceDataBean.setProvinces(MapUtil.getString(map, "province"));
            jsServiceDataBean.setCity(MapUtil.getString(map, "city"));
        }
        jsServiceDataBean.setDataSource("App");
        jsServiceDataBean.setVersion(Protocol.appVersion);
        jsServiceDataBean.setOsVersion(Build.VERSION.SDK);
        jsServiceDataBean.setProductId("");
        // The app id comes from the assets config map under the key "umsapp.app.id".
        jsServiceDataBean.setAppId(MapUtil.getString(AssetsConfigHelper.getInstance(BaseApp.getApp()).getMap(), "umsapp.app.id"));
        DataStatisticsDao dateStatisticsDao = new DataStatisticsDao();
        dateStatisticsDao.addJsServiceData(jsServiceDataBean);
    }

    /**
     * Takes the same steps as saveBizServiceData for a plain event, using the eventMapping name
     * and DataStatisticsDao.addEvent. This overload differs from the one-argument saveEventData
     * only by its extra map parameter.
     */
    private void saveEventData(String methodName, Map<String, Object> map) {
        EventDataBean eventBean = new EventDataBean();
        Map<String, String> userMap = UserInfoManager.getInstance().getUserInfo();
        eventBean.setMemberId(MapUtil.getString(userMap, "memberId"));
        eventBean.setSpId(MapUtil.getString(userMap, "spId"));
        eventBean.setSpName(MapUtil.getString(userMap, "spName"));
        eventBean.setUserId(MapUtil.getString(userMap, "userId"));
        eventBean.setEventCode(methodName);
        eventBean.setEventName(EventDataMapping.eventMapping.get(methodName));
        eventBean.setCreateTime(new Date());
        eventBean.setNetType(DeviceUtil.getNetworkType(MainApp.getContext()));
        eventBean.setType(DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getDeviceModel());
        if (map != null) {
            eventBean.setLatitude(MapUtil.getDouble(map, "latitude"));
            eventBean.setLongitude(MapUtil.getDouble(map, "longitude"));
            eventBean.setProvinces(MapUtil.getString(map, "province"));
            eventBean.setCity(MapUtil.getString(map, "city"));
        }
        eventBean.setDeviceId(DeviceUtil.getDeviceId());
        eventBean.setDataSource("App");
        eventBean.setVersion(Protocol.appVersion);
        eventBean.setOsVersion(Build.VERSION.SDK);
        eventBean.setProductId("");
        eventBean.setAppId(MapUtil.getString(AssetsConfigHelper.getInstance(BaseApp.getApp()).getMap(), "umsapp.app.id"));
        DataStatisticsDao dateStatisticsDao = new DataStatisticsDao();
        dateStatisticsDao.addEvent(eventBean);
    }
}
