/*
 * Joins a video conference for the activity given to initConfig, which must be called before
 * startConf because the permission checks, progress dialog and HTTP calls all use that stored
 * activity. startConf saves the join options in fields, drops taps closer than one second apart,
 * enables document and whiteboard sharing on the engine and checks five runtime permissions before
 * calling start. start shows the spinner and either posts a password check, whose handler calls
 * enterConf on success, or calls enterConf directly. The config reply handler builds a
 * KHBConfConfig from the server data, sets it on the engine and starts the conference.
 */
package com.android.meeting.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpHandler;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.util.MapUtil;
import com.fenronix.khbuilib.engine.KHBConfConfig;
import com.fenronix.khbuilib.engine.KHBEngine;
import com.fenronix.khbuilib.ui.bean.ConfExtraData;
import com.fenronix.khbuilib.ui.bean.ConfFunction;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class KhbManager {

    /**
     * Created lazily by getInstance; most other state is static, so it is shared through the class
     * and survives from one join to the next.
     */
    private static KhbManager khbManager = null;
    private static boolean mIsOpenLoudSpeaker;
    private static boolean mIsOpenMic;
    private static boolean mIsOpenCam;
    private static boolean mIsOpenCameraVideo;
    private static String mToken;
    private static String mPwd;
    private static String mRoomId;
    private static String userId;
    private String mName = "";
    private Boolean mIsVerifyPwd = true;
    private static MyBaseActivity mContext;
    /**
     * All five are asked for in one request whenever any one is missing; startConf checks them by
     * index 0 to 4, so adding an entry here also needs a check there.
     */
    static String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * Starts at 0, so the first isFastClick call always sees a gap of at least 1000 ms and returns
     * false.
     */
    private static long lastClickTime;
    private static final int MIN_DELAY_TIME = 1000;  // 两次点击间隔不能少于1000ms

    private KhbManager() {
    }

    /**
     * Returns true when the previous call was under MIN_DELAY_TIME ago. lastClickTime is updated
     * even on a rejected call, so steady tapping stays rejected: a first call, then calls 500 ms
     * and 1200 ms after it, give false, true (500 ms gap) and true (700 ms gap from the 500 ms
     * call).
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static KhbManager getInstance() {
        if (khbManager == null) {
            synchronized (KhbManager.class) {
                if (khbManager == null) {
                    khbManager = new KhbManager();
                }
            }
        }
        return khbManager;
    }

    private static ProgressDialog progressDialog = null;

    /**
     * Stores the activity in a static field and prepares one shared spinner; the dialog is built
     * only when none exists, so it stays tied to the activity passed on the first call. Returns
     * the singleton so startConf can be chained.
     */
    public KhbManager initConfig(MyBaseActivity context) {

        this.mContext = context;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加入中...");
        progressDialog.setCancelable(false);
        return khbManager;
    }

    public void startConf(String token, String pwd, String roomId, boolean isOpenCameraVideo, boolean isOpenMic,
                          boolean isOpenCam, String name, boolean isVerifyPwd, boolean isOpenLoudSpeaker) {
        // The options are stored before the tap check, so a second tap within a second still
        // overwrites them but does not start a new join.
        mToken = token;
        mPwd = pwd;
        mRoomId = roomId;

        mIsOpenMic = isOpenMic;
        mIsOpenCameraVideo = isOpenCameraVideo;
        mIsOpenCam = isOpenCam;
        mName = name;
        mIsVerifyPwd = isVerifyPwd;
        mIsOpenLoudSpeaker = isOpenLoudSpeaker;
        if (isFastClick()) {
            return;
        }
        // Document and whiteboard sharing are switched on in the engine before any permission or
        // network step.
        HashMap<String, Boolean> hashMap = new HashMap<>();
        hashMap.put("documentShare", true);
        hashMap.put("whiteboardShare", true);
        ConfFunction confFunction = new ConfFunction();
        confFunction.setFunctions(hashMap);
        KHBEngine.Companion.getInstance().setConfFunction(confFunction);
        // Runtime permission checks apply from API 23; below that, install-time grants are enough
        // and start runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // The || chain stops at the first missing permission, whose check has already
            // requested the whole set; the method then returns without joining, so the join only
            // begins on a later startConf call once all five are granted.
            if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)
                    || !checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)
                    || !checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)
                    || !checkSelfPermission(REQUESTED_PERMISSIONS[3], PERMISSION_REQ_ID)
                    || !checkSelfPermission(REQUESTED_PERMISSIONS[4], PERMISSION_REQ_ID)) {
                return;
            }
            start();
        } else {
            start();
        }
    }

    /**
     * Registered with the activity on each permission request; its empty body means the permission
     * result does not resume the join.
     */
    private MyBaseActivity.PermissionsListener permissionsListener = new MyBaseActivity.PermissionsListener() {
        @Override
        public void permission(boolean isPermission) {
        }
    };

    /**
     * Returns true only if this one permission is granted; otherwise it registers the listener,
     * asks for every entry in REQUESTED_PERMISSIONS in one request, and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            mContext.setPermissionsListener(permissionsListener);
            ActivityCompat.requestPermissions(mContext, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }

    private void start() {
        //弹框
        try {
            // Showing a dialog on a finishing activity fails, so it is skipped; any other
            // exception from show is logged and the join still goes on.
            if (!mContext.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            Log.i("TAG", "start: ---->" + e.getMessage());
        }
        //判断是否开启密码
        if (mIsVerifyPwd) {
            // The reply goes to verifyHandler, which continues to enterConf only when the server
            // returns code 1; the spinner stays up meanwhile.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("conf_id", mRoomId);
            hashMap.put("password", mPwd);
            hashMap.put("disting", "normal");
            OkHttpAnsy.getInstance(mContext)
                    .doPost(MeetingHost.url("https://vmeet.example/api/conference/verify"),
                            mToken,
                            hashMap,
                            verifyHandler);
        } else {
            enterConf();
        }

    }

    /**
     * Public so a caller can skip the password step; the reply goes to getConfigHandler, which
     * starts the engine. It does not show the spinner itself.
     */
    public void enterConf() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("conf_id", mRoomId);
        hashMap.put("noSlash", true);

        OkHttpAnsy.getInstance(mContext)
                .doPost(MeetingHost.url("https://vmeet.example/api/conference/config"),
                        mToken,
                        hashMap,
                        getConfigHandler);
    }


    /**
     * Expects msg.obj to be the parsed reply map. Code 1 means the password passed; any other code
     * closes the spinner and shows the server's msg text as a toast.
     */
    private HttpHandler verifyHandler = new HttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, Object> httpCacheMap = (Map<String, Object>) msg.obj;
            int code = MapUtil.getInt(httpCacheMap, "code");
            Log.i("TAG", "onMessageHandle: =======>" + code);
            if (code == 1) {
                enterConf();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext, String.valueOf(httpCacheMap.get("msg")), Toast.LENGTH_SHORT).show();
            }
        }
    };


    private HttpHandler getConfigHandler = new HttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first, so the spinner disappears on both success and failure of the config
            // request.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Map<String, Object> httpMap = (Map<String, Object>) msg.obj;
            int code = MapUtil.getInt(httpMap, "code");
            if (code == 1) {
                Map<String, Object> dataMap = MapUtil.getMap(httpMap, "data");
                // The data map is written to JSON with fastjson and read back with Gson, so
                // ConfExtraData is filled from the same fields.
                String strVo = JSON.toJSONString(dataMap);
                Gson gson = new Gson();
                ConfExtraData ced = gson.fromJson(strVo, ConfExtraData.class);

                String domain = (String) dataMap.get("address");
                String webUrl = (String) dataMap.get("webUrl");
                // A missing address falls back to a bare scheme prefix.
                if (domain == null) {
                    domain = "http://";
                }
                Log.i("TAG", "handleMessage: ----->" + domain);
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                // When no user info is available, userId keeps the value a previous join left in
                // the static field, or null on the first join.
                if (userInfo != null) {
                    userId = userInfo.get("userId");
                }
                // The engine is initialised with the application context on every successful
                // config reply, before the config is set and the conference started.
                KHBEngine.Companion.getInstance().init(mContext.getApplicationContext(), true);
                KHBEngine kHBEngine = KHBEngine.Companion.getInstance();
                KHBConfConfig config = null;
                // The second user id is the user id with the current millisecond time appended,
                // e.g. user id 42 at time 5000 gives 425000, so each join gets a different value.
                config = new KHBConfConfig(
                        domain,//域名地址
                        userId,//用户id
                        mName,//用户名
                        mToken,//token
                        webUrl,//网页地址
                        "zh_CN",//语言
                        mName,//用户名
                        userId + System.currentTimeMillis(),//用户id,
                        mRoomId,//房间id
                        mIsOpenCameraVideo,
                        mIsOpenMic,//是否开麦
                        mIsOpenCam,//是否开摄像头
                        ced,
                        MapUtil.getString(dataMap, "meetname"),//会议名
                        MapUtil.getString(dataMap, "yaoqinglianjie"),//邀请信息
                        6815872
                );


                kHBEngine.setConfig(config);
                Log.i("TAG", "handleMessage: --->" + "iscreator"+ced.isCreateUser()+"-----" + "peerID"+userId + System.currentTimeMillis());
                // Speaker mode is applied after setConfig and before startConf, using the flag
                // saved by startConf.
                KHBEngine.Companion.getInstance().setSpeakerphoneOn(mIsOpenLoudSpeaker);
                KHBEngine.Companion.getInstance().startConf(mContext);
            } else {
                // On failure only the server's msg text is shown; the engine is not touched.
                Toast.makeText(mContext, String.valueOf(httpMap.get("msg")), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Lets a caller close the shared spinner; does nothing before initConfig has created it.
     */
    public void dismissPg() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
