/*
 * Turns app events into JSON log records and stores them in the local database on a thread pool.
 * The constructor, run once by the lazy singleton, captures device, app, user and location details
 * into fields; each insert method copies the shared ones into a bean of its own kind, adds its
 * event data and a log type, serialises it with Gson and hands a TrackerContent to insert. loadAll
 * and deleteAll run a query or a delete of all stored records on the same pool, with loadAll's
 * result delivered to a callback on the worker thread.
 */
package com.android.logger.db;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.jmessage.support.google.gson.Gson;

import com.android.app.manager.UserInfoManager;
import com.android.custom.BaseApp;
import com.android.custom.MainApp;
import com.android.custom.util.AppUtils;
import com.android.custom.util.AssetsConfigHelper;
import com.android.custom.util.DeviceUtil;
import com.android.logger.activeandroid.query.Delete;
import com.android.logger.activeandroid.query.Select;
import com.android.statistics.EventDataMapping;
import com.android.logger.bean.BaseBean;
import com.android.logger.bean.BusinessBean;
import com.android.logger.bean.ErrorBean;
import com.android.logger.bean.EventBean;
import com.android.logger.bean.JssdkBean;
import com.android.logger.bean.PageBean;
import com.android.logger.manager.LocationManager;
import com.android.logger.manager.ThreadPoolManager;
import com.android.util.MapUtil;
import com.android.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TrackerDataManager {
    private static final String TAG = "TrackerDataManager";

    /**
     * Log type codes written into each bean: 1 app info, 2 business, 3 page, 4 click event, 5 JS
     * SDK, 6 error.
     */
    public static final int TYPE_EVENT = 4;

    public static final int TYPE_PAGE = 3;
    public static final int TYPE_BIZ = 2;
    public static final int TYPE_JSSDK = 5;
    private static final int TYPE_CRASH = 6;
    private static final int TYPE_APP = 1;

    private final String os;
    private final String type;

    private final String appId;
    private final String isolation;
    private final String appName;
    private final String brand;
    private final String deviceId;
    private final String netType;
    private final String osVersion;
    private final String pixel;
    private final String version;
    /**
     * User and location fields are set only in the constructor, so later records keep the values
     * from the first getInstance call even if the user or location changes.
     */
    private String memberId;
    private String spId;
    private String name;
    private String userId;
    private String corpId;
    private String spName;
    private double latitude;
    private double longitude;
    private String city;
    private String province;
    private String address;
    private Context mContext;
    /**
     * Reassigned on every insert; the field holds only the most recently submitted task.
     */
    private AddEventToDbTask addTask;
    private final DeleteTask deleteTask;

    private static TrackerDataManager instance;

    private TrackerDataManager() {
        os = "Android";
        type = "Android Phone";
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();

        this.memberId = MapUtil.getString(userInfo, "memberId");
        this.spId = MapUtil.getString(userInfo, "spId");
        this.spName = MapUtil.getString(userInfo, "spName");

        this.userId = MapUtil.getString(userInfo, "userId");
        this.corpId = MapUtil.getString(userInfo, "corpId");
        this.name = MapUtil.getString(userInfo, "name");

        // Each location value is read from LocationManager once, here, through five separate
        // calls, and kept for all later records.
        this.latitude = LocationManager.getInstance().getaMapLocation().getLatitude();
        this.longitude = LocationManager.getInstance().getaMapLocation().getLongitude();
        this.address = LocationManager.getInstance().getaMapLocation().getAddress();
        this.city = LocationManager.getInstance().getaMapLocation().getCity();
        this.province = LocationManager.getInstance().getaMapLocation().getProvince();

        mContext = MainApp.getContext();

        addTask = new AddEventToDbTask();
        deleteTask = new DeleteTask();

        appId = AssetsConfigHelper.getInstance(BaseApp.getApp()).getAppId();
        isolation = AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId();
        appName = AppUtils.getAppName(mContext);
        // Brand and model are joined with an underscore into one field.
        brand = DeviceUtil.getBrand() + "_" + DeviceUtil.getModel();
        deviceId = DeviceUtil.getDeviceId();
        netType = DeviceUtil.getNetworkType(mContext);
        osVersion = DeviceUtil.getOSVersion();
        pixel = DeviceUtil.getDevicePixel(mContext);
        version = Utils.getVersionName(mContext);
    }

    /**
     * Same double-checked pattern as Tracker: the lock is taken only while the instance is still
     * null.
     */
    public static TrackerDataManager getInstance() {
        if (instance == null) {
            synchronized (TrackerDataManager.class) {
                if (instance == null) {
                    instance = new TrackerDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * A fresh task is made per call because the pool may run it later; reusing one task would let
     * the next update replace its content before it is saved.
     */
    private void insert(TrackerContent error) {
        addTask = new AddEventToDbTask();
        addTask.update(error);
        ThreadPoolManager.executeTask(addTask);
    }

    public void insertPageInfo(Activity activity, Fragment fragment, long duration) {
        PageBean bean = new PageBean();

        bean.setAppId(appId);
        bean.setAppName(appName);
        bean.setBrand(brand);
        bean.setDeviceId(deviceId);
        bean.setNetType(netType);
        bean.setOs(os);
        bean.setOsVersion(osVersion);
        bean.setPixel(pixel);
        bean.setVersion(version);

        bean.setCreateTime(System.currentTimeMillis());
        bean.setDataSource("App");
        bean.setCity(city);
        bean.setProvinces(province);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);

        bean.setIsolation(isolation);
        // getDisplayName gives the long name of the default time zone in the default locale, not
        // an offset or id.
        bean.setTimezone(TimeZone.getDefault().getDisplayName());
        bean.setServiceId(DeviceUtil.getDeviceUniqueId(mContext));
        bean.setLogType(TYPE_PAGE);

        // A fragment takes precedence: its class name is the page name, and the activity is only
        // read when fragment is null, so activity may be null only when a fragment is passed.
        bean.setPageName(fragment == null ? activity.getComponentName().getClassName() : fragment.getClass().getName());
        bean.setDuration(duration);

        // A new Gson instance is made per record; the bean goes on only as JSON text.
        String json = new Gson().toJson(bean);
        insert(new TrackerContent(json));
    }

    public void insertError(String errcode, String errorName, String errorDesc, String errorAction, String errorActionDesc) {
        ErrorBean bean = new ErrorBean();

        bean.setAppId(appId);
        bean.setAppName(appName);
        bean.setBrand(brand);
        bean.setDeviceId(deviceId);
        bean.setNetType(netType);
        bean.setOs(os);
        bean.setOsVersion(osVersion);
        bean.setPixel(pixel);
        bean.setVersion(version);

        bean.setCreateTime(System.currentTimeMillis());
        bean.setDataSource("App");
        bean.setCity(city);
        bean.setProvinces(province);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);
        bean.setTimezone(TimeZone.getDefault().getDisplayName());
        bean.setServiceId(DeviceUtil.getDeviceUniqueId(mContext));
        bean.setIsolation(isolation);
        // Errors use log type 6 and, unlike page records, carry the user and member fields plus
        // spId and spName.
        bean.setLogType(TYPE_CRASH);

        bean.setUserId(this.userId);
        bean.setSpId(spId);
        bean.setSpName(spName);
        bean.setMemberId(memberId);
        bean.setMemberName(name);

        bean.setErrorCode(errcode);
        bean.setErrorName(errorName);
        bean.setDesc(errorDesc);
        bean.setErrorAction(errorAction);
        bean.setErrorActionDesc(errorActionDesc);

        String json = new Gson().toJson(bean);
        insert(new TrackerContent(json));
    }

    public void insertJssdkEvent(String methodName) {
        JssdkBean bean = new JssdkBean();

        bean.setAppId(appId);
        bean.setAppName(appName);
        bean.setBrand(brand);
        bean.setDeviceId(deviceId);
        bean.setNetType(netType);
        bean.setOs(os);
        bean.setOsVersion(osVersion);
        bean.setPixel(pixel);
        bean.setVersion(version);

        bean.setCreateTime(System.currentTimeMillis());
        bean.setDataSource("App");
        bean.setCity(city);
        bean.setProvinces(province);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);
        bean.setTimezone(TimeZone.getDefault().getDisplayName());
        bean.setServiceId(DeviceUtil.getDeviceUniqueId(mContext));
        bean.setIsolation(isolation);
        bean.setLogType(TYPE_JSSDK);

        bean.setUserId(this.userId);
        bean.setMemberId(memberId);
        bean.setMemberName(name);
        bean.setSpId(spId);
        bean.setSpName(spName);

        bean.setActCode(methodName);

        // The readable action name comes from EventDataMapping.bizServiceMapping keyed by the
        // method name; the raw name is kept in actCode either way.
        final String methodMapTemp = EventDataMapping.bizServiceMapping.get(methodName);
        bean.setActName(methodMapTemp);
        // Start time and create time come from two separate clock reads, so they can differ by a
        // millisecond or so.
        bean.setStartTime(System.currentTimeMillis());

        String json = new Gson().toJson(bean);
        insert(new TrackerContent(json));
    }


    public void insertClickEvent(String methodName, String target) {
        EventBean bean = new EventBean();
        bean.setAppId(appId);
        bean.setAppName(appName);
        bean.setBrand(brand);
        bean.setDeviceId(deviceId);
        bean.setNetType(netType);
        bean.setOs(os);
        bean.setOsVersion(osVersion);
        bean.setPixel(pixel);
        bean.setVersion(version);
        bean.setEventCode(methodName);
        // The event name is looked up in EventDataMapping.eventMapping by the code;
        // Tracker.addViewClickEvent always passes "app_click" here.
        final String methodTemp = EventDataMapping.eventMapping.get(methodName);
        bean.setEventName(methodTemp);
        // Unlike the page, error and JS SDK records, this one sets no data source or time zone,
        // and adds a separate timestamp from its own clock read.
        bean.setCreateTime(System.currentTimeMillis());

        bean.setCity(city);
        bean.setProvinces(province);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);

        bean.setTimestamp(System.currentTimeMillis());
        bean.setIsolation(isolation);
        bean.setUserId(userId);
        bean.setSpId(spId);
        bean.setSpName(spName);
        bean.setMemberId(memberId);
        bean.setMemberName(name);
        bean.setServiceId(DeviceUtil.getDeviceUniqueId(mContext));
        bean.setTarget(target);
        bean.setLogType(TYPE_EVENT);
        String json = new Gson().toJson(bean);
        insert(new TrackerContent(json));

    }

    /**
     * Builds a log-type-1 bean with only the shared device, app and location fields; it is
     * returned to the caller and not stored here.
     */
    public BaseBean getAppInfo() {
        BaseBean baseBean = new BaseBean();
        baseBean.setAppId(appId);
        baseBean.setAppName(appName);
        baseBean.setBrand(brand);
        baseBean.setDeviceId(deviceId);
        baseBean.setNetType(netType);
        baseBean.setOs(os);
        baseBean.setOsVersion(osVersion);
        baseBean.setPixel(pixel);
        baseBean.setVersion(version);

        baseBean.setLogType(TYPE_APP);
        baseBean.setCreateTime(System.currentTimeMillis());
        baseBean.setDataSource("App");
        baseBean.setCity(city);
        baseBean.setProvinces(province);
        baseBean.setLatitude(latitude);
        baseBean.setLongitude(longitude);

        baseBean.setIsolation(isolation);
        baseBean.setTimezone(TimeZone.getDefault().getDisplayName());
        baseBean.setServiceId(DeviceUtil.getDeviceUniqueId(mContext));
        return baseBean;
    }


    public void insertBizEvent(Map<String, String> bizMap) {
        BusinessBean bean = new BusinessBean();
        bean.setAppId(appId);
        bean.setAppName(appName);
        bean.setBrand(brand);
        bean.setDeviceId(deviceId);
        bean.setNetType(netType);
        bean.setOs(os);
        bean.setOsVersion(osVersion);
        bean.setPixel(pixel);
        bean.setVersion(version);
        bean.setLogType(TYPE_BIZ);
        // The business id comes from the map's "appId" key, distinct from this class's own appId,
        // which is set above.
        String bizId = MapUtil.getString(bizMap, "appId");
        bean.setBusinessId(bizId);
        String bizName = MapUtil.getString(bizMap, "name");
        bean.setBusinessName(bizName);
        String url = MapUtil.getString(bizMap, "url");
        bean.setBusinessUrl(url);
        // Business records carry no user, service id, time zone or data source fields.
        bean.setCreateTime(System.currentTimeMillis());
        bean.setCity(city);
        bean.setProvinces(province);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);
        bean.setIsolation(isolation);

        String json = new Gson().toJson(bean);
        insert(new TrackerContent(json));
    }

    public void deleteAll() {
        // The one DeleteTask instance is reused for each call; it has no fields, so repeated
        // submissions do not interfere.
        ThreadPoolManager.executeTask(deleteTask);
    }

    class DeleteTask implements Runnable {

        @Override
        public void run() {
            Delete delete = new Delete();
            // Deletes every TrackerContent row at once, with no filter.
            delete.from(TrackerContent.class).execute();
        }
    }

    /**
     * Returns at once; the query runs on the pool and the callback is invoked on that worker
     * thread, not the caller's.
     */
    public void loadAll(OnQueryAllCallback callback) {
        QueryAllTask task = new QueryAllTask(callback);
        ThreadPoolManager.executeTask(task);
    }

    public interface OnQueryAllCallback {
        void onQueryComplete(List<TrackerContent> all);
    }

    public class QueryAllTask implements Runnable {
        public OnQueryAllCallback callback;

        private QueryAllTask(OnQueryAllCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            Select select = new Select();
            List<TrackerContent> all = select.from(TrackerContent.class).execute();
            // A null callback still runs the query but discards its result.
            if (callback != null) {
                callback.onQueryComplete(all);
            }
        }
    }

    class AddEventToDbTask implements Runnable {
        private TrackerContent trackerContent;

        public void update(TrackerContent error) {
            this.trackerContent = error;
        }

        @Override
        public void run() {
            // A task run before update is called has no content and does nothing.
            if (trackerContent != null) {
                trackerContent.save();
            }
        }
    }
}
