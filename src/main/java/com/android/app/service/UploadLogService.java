/*
 * Uploads locally stored statistics as one JSON request each time an intent is handled. The
 * pending event, business and JS-service records are read from the DAO, and one device record is
 * added, built from device utilities, user info and an optional location. The payload is posted
 * synchronously to the upload URL. Only when the reply parses with code 200 does the service store
 * tomorrow's date under loginTime and clear the DAO; otherwise the records stay for the next run.
 * The static compress helper is separate from this upload path.
 */
package com.android.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.android.app.db.dao.DataStatisticsDao;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.custom.BaseApp;
import com.android.custom.MyManager;
import com.android.custom.util.AssetsConfigHelper;
import com.android.custom.util.DeviceUtil;
import com.android.custom.util.TimeUtil;
import com.android.statistics.BizDataBean;
import com.android.statistics.DeviceDataBean;
import com.android.statistics.EventDataBean;
import com.android.statistics.JsServiceDataBean;
import com.android.util.MapUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 上传数据Service
 */
public class UploadLogService extends IntentService {
    private static final String TAG = "UploadLogService";

    /**
     * One DAO instance serves the whole service: it is the source of the pending records and is
     * cleared only after a confirmed upload.
     */
    private final DataStatisticsDao dao = new DataStatisticsDao();

    public UploadLogService() {
        super("UploadLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The location extra may be absent; a null location still uploads, just without
        // coordinates or region in the device record.
        AMapLocation location = intent.getParcelableExtra("location");
        try {
            // Network and DAO errors end here and are only printed, so a failed upload leaves the
            // stored records in place for the next intent.
            uploadStatisticsData(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传统计日志数据
     */
    private void uploadStatisticsData(AMapLocation amapLocation) throws IOException {
        Log.d(TAG, "uploadStatisticsData: " + amapLocation);
        // eventDataBean表数据
        List<EventDataBean> eventList = dao.getEventList();
        // eventBizDataBean
        List<BizDataBean> bizList = dao.getBizList();
        // jsServiceBean
        List<JsServiceDataBean> jsServiceDataList = dao.getJsServiceDataList();

        JSONObject jsonObj = new JSONObject();
        // The payload holds four arrays under these keys; appDataList always carries exactly one
        // device record.
        jsonObj.put("appDataList", getDeviceData(amapLocation));
        jsonObj.put("bizDataList", bizList);
        jsonObj.put("umsSdkDataList", jsServiceDataList);
        jsonObj.put("eventDataList", eventList);

        String jsonString = JSON.toJSONString(jsonObj);
        Log.d(TAG, "uploadStatisticsData: jsonString = " + jsonString);

        Log.d(TAG, "uploadStatisticsData: =======" + UrlData.getUploadLogURL());
        // execute() blocks until the server answers, which is allowed here because onHandleIntent
        // runs on the IntentService worker thread.
        Response response = OkHttpUtils.postString()
                .url(UrlData.getUploadLogURL())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(jsonString)
                .build()
                .execute();
        if (response != null) {
            // string() reads the whole body in one go and a body can be consumed only once, so the
            // text is kept in this local.
            String result = response.body().string();
            Log.d(TAG, "uploadStatisticsData: result = " + result);
            try {
                // A reply that fails to parse ends in the empty catch below, which leaves the
                // local data untouched.
                Map<String, Object> map = JSON.parseObject(result, Map.class);
                int code = MapUtil.getInt(map, "code");
                // Only code 200 counts as success; any other code keeps the records, so they are
                // sent again with the next upload.
                if (code == 200) {
                    updateStoreDay();
                    dao.removeAllData();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设备数据
     */
    private List<DeviceDataBean> getDeviceData(AMapLocation location) {
        // Returns a single-element list so it fits the appDataList array of the payload.
        List<DeviceDataBean> list = new ArrayList<>();
        Map<String, String> userInfoMap = UserInfoManager.getInstance().getUserInfo();
        DeviceDataBean bean = new DeviceDataBean();
        bean.setDeviceId(DeviceUtil.getDeviceId());
        bean.setUserId(MapUtil.getString(userInfoMap, "userId"));
        bean.setOs("Android");
        // type joins brand and model with a space, while brand is also sent on its own below.
        bean.setType(DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getDeviceModel());
        bean.setPixel(DeviceUtil.getDevicePixel(this));
        bean.setServiceProvider(DeviceUtil.getSimOperatorName(this));
        bean.setNetType(DeviceUtil.getNetworkType(this));
        bean.setVersion(Protocol.appVersion);
        bean.setAppId(MapUtil.getString(AssetsConfigHelper.getInstance(BaseApp.getApp()).getMap(), "umsapp.app.id"));
        bean.setCreateTime(new Date());
        bean.setSpId(MapUtil.getString(userInfoMap, "spId"));
        bean.setBrand(DeviceUtil.getDeviceBrand());

        if (location != null) {
            bean.setLongitude(location.getLongitude());
            bean.setLatitude(location.getLatitude());
            bean.setProvinces(location.getProvince());
            bean.setCity(location.getCity());
        }

        bean.setDataSource("App");

        list.add(bean);
        return list;
    }

    /**
     * 更新 loginTime，记录下一天的日期 (yyyyMMdd)
     */
    private void updateStoreDay() {
        // Adding one calendar day to now lets month and year boundaries roll over, and the
        // eight-digit yyyyMMdd text fits in an int.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        int yyyyMMdd = Integer.parseInt(TimeUtil.formatDate(c.getTime(), "yyyyMMdd"));

        // The marker is stored as an int rather than as the formatted string.
        MyManager.getMyPreference().write("loginTime", yyyyMMdd);
    }

    /**
     * GZip 压缩，结果以 iso8859-1 编码成字符串
     */
    public static String compress(String str) throws IOException {
        // null and empty input are returned unchanged, without creating any stream.
        if ((str == null) || (str.length() <= 0)) {
            return str;
        } else {

            // 创建一个新的 byte 数组输出流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 使用默认缓冲区大小创建新的输出流
            GZIPOutputStream gzip = new GZIPOutputStream(out);

            // UTF-8 bytes are compressed; close() must come before reading the buffer so the GZIP
            // trailer is written into it.
            gzip.write(str.getBytes("utf-8"));
            gzip.close();

            // ISO-8859-1 maps each byte to one char from 0 to 255, so encoding the result back
            // with the same charset gives the exact compressed bytes.
            return out.toString("iso8859-1");

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // These lifecycle overrides only log; calling super keeps IntentService queueing each
        // intent to onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }
}
