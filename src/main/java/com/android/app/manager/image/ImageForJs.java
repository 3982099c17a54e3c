package com.android.app.manager.image;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.PickPictureTotalActivity;
import com.android.common.http.HttpHandler;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.BaseApp;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.custom.util.FileUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.LogUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ImageForJs {
    private static final String TAG = "ImageForJs";
    /**
     * Message code whose case in myHandler parses a server upload reply from msg.obj; it is the
     * only code in this class not posted by the OSS callbacks below.
     */
    private static final int UPLOAD_FILE_DONE = 2;

    /**
     * errcode value treated as success in the UPLOAD_FILE_DONE case.
     */
    protected final String HTTP_OK = "0";
    /**
     * Codes 3 to 7 are posted from uploadFileToOSS and each has its own case in myHandler; any
     * other code falls to the default case, which only hides the dialog and clears the mode flags.
     */
    private final int UPLOAD_PICLIST_DONE = 3;
    private final int UPLOAD_PICLIST_FAIL = 4;
    private final int UPLOAD_PIC_DONE = 5;
    private final int UOLOAD_OSS_FILE = 6;
    private final int UPLOAD_AVATAR_DONE = 7;
    /**
     * PHOTO_BACH makes the OSS callbacks collect URLs for a batch instead of reporting each one;
     * selectSinglePicture sets INTERCEPT, and the shown code assigns no other value.
     */
    private enum PhotoUploadEnum{INTERCEPT, NO_INTERCEPT, ONLY_PHOTO, PHOTO_BACH}

    /**
     * Mode flags read by myHandler and toUploadFile, set through setUploadAvatar and setUploadFile
     * and cleared together by uploadComplete, so they must be set again before each upload that
     * needs them.
     */
    private boolean uploadAvatar = false;
    private boolean uploadFile = false;

    /**
     * Replaced by toUploadFile, selectPictureList and selectSinglePicture; dialogs, toasts, DB
     * lookups and EventProcessor actions all use whichever activity was passed last.
     */
    private MyBaseActivity mActivity;
    private static ImageForJs instance;
    /**
     * Dispatches every upload result by msg.what; the OSS callbacks post here rather than touching
     * the activity themselves.
     */
    private HttpHandler myHandler = new HttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_FILE_DONE:
                    String flag = "";
                    LogUtil.d(TAG, "Upload msg.arg1:" + msg.arg1);
                    LogUtil.d(TAG, "Upload :" + msg.obj);
                    // An arg1 of 2 or 3 marks a failed upload: flag becomes "false", the reply
                    // text is only logged, and the final else branch shows the failure toast.
                    if (msg.arg1 == 2
                            || msg.arg1 == 3) {
                        String msgStr = msg.obj.toString();
                        flag = "false";
                        LogUtil.d(TAG, "Upload Error:" + msgStr);
                    }
                    Map<String, Object> retMap = ObjectFactory.newHashMap();
                    if (!"false".equals(flag)) {
                        String s = msg.obj.toString();
                        // The reply is JSON and its errcode becomes flag, e.g.
                        // {"errcode":"0","url":"u"} gives flag "0" and the success branch.
                        try {
                            retMap = JSON.parseObject(s, Map.class);
                            flag = MapUtil.getString(retMap, "errcode");
                        } catch (Exception e) {
                            String no = mActivity.getResources().getString(R.string.submit_fail);
                            UIUtils.showToast(mActivity, no);
                        }
                    }
                    // errcode 4011 shows the server message, clears the push alias, stops push
                    // delivery and opens the login view.
                    if ("4011".equals(flag)){
                        String msgStr = MapUtil.getString(retMap, "errmsg");
                        Toast.makeText(MainApp.getApp(), msgStr, Toast.LENGTH_SHORT).show();

                        JPushInterface.setAlias(MainApp.getApp(), 0, "");
                        JPushInterface.stopPush(MainApp.getApp());

                        EventProcessor.getInstance().addAction("umsapp://view/login", mActivity);
                        // Returning here skips dismissLoadingDialog and uploadComplete below,
                        // leaving the dialog and the mode flags as they were.
                        return;
                    }
                    if (HTTP_OK.equals(flag)) {
                        // Avatar replies nest the URL under data.url, while file and picture
                        // replies carry url at the top level.
                        if (uploadAvatar) {
                            Map<String, String> mapWrapper = MapUtil.getMap(retMap, "data");
                            String filePath = MapUtil.getString(mapWrapper, "url");
                            if (!TextUtils.isEmpty(filePath)) {
                                String yes = mActivity.getResources().getString(R.string.submit_succeed);
                                UIUtils.showToast(mActivity, yes);
                                Map<String, Object> resultMap = ObjectFactory.newHashMap();
                                resultMap.put("avatar", filePath);
                                EventProcessor.getInstance().addAction("umsapp://data/load", resultMap, mActivity);
                                UserInfoManager userInfoManager = UserInfoManager.getInstance();
                                Map<String, String> userMap = userInfoManager.getUserInfo();
                                userMap.put("avatar", filePath);
                                userInfoManager.resetUserInfo(mActivity, userMap);
                                // When the logged-in member also has a contacts row, the change
                                // flag is written and the member detail is fetched again so
                                // myInfoHandle can update that row's avatar.
                                if (isInContact()) {
                                    MyManager.getMyPreference().write("contactChangeFlag", true);
                                    saveMyInfo();
                                }
                            }
                        } else if(uploadFile) {
                            String filePath = MapUtil.getString(retMap, "url");
                            if (!"".equals(filePath)) {
                                String yes = mActivity.getResources().getString(R.string.submit_succeed);
                                UIUtils.showToast(mActivity, yes);
                                Map resultMap = ObjectFactory.newHashMap();
                                resultMap.put("url", filePath);
                                EventProcessor.getInstance().addAction("umsapp://data/upload-file", resultMap, mActivity);
                            }
                        } else {
                            String filePath = MapUtil.getString(retMap, "url");
                            if (!"".equals(filePath)) {
                                String yes = mActivity.getResources().getString(R.string.submit_succeed);
                                UIUtils.showToast(mActivity, yes);
                                EventProcessor.getInstance().addAction("umsapp://data/photo", filePath, mActivity);
                            }
                        }
                    } else {
                        String no = mActivity.getResources().getString(R.string.submit_fail);
                        UIUtils.showToast(mActivity, no);
                    }
                    // Reached after success and ordinary failure, so the mode flags are cleared
                    // after every reply except 4011.
                    mActivity.dismissLoadingDialog();
                    uploadComplete();
                    break;
                // Posted once, when the last batch URL arrives; the whole list goes out in one
                // action, in completion order rather than the order of mPicList.
                case UPLOAD_PICLIST_DONE:
                    mActivity.dismissLoadingDialog();
                    // 上传成功
                    EventProcessor.getInstance().addAction("umsapp://data/photo", hasUploadList, mActivity);
                    break;
                // Posted once per failed batch item, so a batch with two failures shows two
                // toasts.
                case UPLOAD_PICLIST_FAIL:
                    // 上传失败
                    String no = mActivity.getResources().getString(R.string.submit_fail);
                    UIUtils.showToast(mActivity, no);
                    break;
                // Single OSS picture: obj is its URL, with the watermark suffix if one was set.
                case UPLOAD_PIC_DONE:
                    mActivity.dismissLoadingDialog();
                    String imgUrl = (String) msg.obj;
                    EventProcessor.getInstance().addAction("umsapp://data/photo", imgUrl, mActivity);
                    break;
                // OSS file upload: the URL is wrapped as {url: ...}, matching the server file
                // branch.
                case UOLOAD_OSS_FILE:
                    Map<String, Object> resultMap = ObjectFactory.newHashMap();
                    resultMap.put("url", msg.obj);
                    EventProcessor.getInstance().addAction("umsapp://data/upload-file", resultMap, mActivity);
                    break;
                case UPLOAD_AVATAR_DONE:
                    LogUtil.d("debugdebug","handleMessage: cas22222222222222" );
                    mActivity.dismissLoadingDialog();
                    Map<String, String> map = ObjectFactory.newHashMap();
                    String avatar = (String) msg.obj;
                    LogUtil.d("debugdebug","handleMessage: avatar====="+avatar );
                    map.put("avatar",avatar);
                    EventProcessor.getInstance().addAction("umsapp://data/load", map, mActivity);
                    updateUserAvatar(avatar);
                    break;
                default:
                    mActivity.dismissLoadingDialog();
                    uploadComplete();
                    break;
            }
        }
    };
    private int picIndex = 0;
    private PhotoUploadEnum photoEnum;
    /**
     * URLs of finished batch uploads, appended from the callbacks of several parallel puts under
     * the instance lock.
     */
    private List<String> hasUploadList;
    /**
     * Paths of the current batch; its size is the count the success callbacks wait for.
     */
    private List<String> mPicList;
    /**
     * Suffix added to the next single OSS URL. It is cleared after that upload succeeds or fails,
     * so it applies to one upload only. Batch uploads neither append it nor clear it.
     */
    private String ossWater = "";

    private ImageForJs(MyBaseActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The activity is used only when the instance is first created; later calls ignore it, and the
     * upload methods replace mActivity themselves.
     */
    public static ImageForJs getInstance(MyBaseActivity mActivity) {
        if (instance == null)
            instance = new ImageForJs(mActivity);
        return instance;
    }
    public enum FileType {
        AVATAR, PHOTO, FILE
    }

    /**
     * Puts localPic into the flag-apps bucket through Protocol.getOss() and returns once the
     * request is queued. The callbacks then either add to the batch or post a message chosen by
     * fileType.
     */
    public void uploadFileToOSS(FileType fileType, String localPic) {
        String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        String fileName = FileUtil.getFileName(localPic);
        String filePath = "";
        if (fileType == FileType.AVATAR) {
            filePath = "avatar/";
        } else if (fileType == FileType.PHOTO) {
            filePath = "photo/";
        } else if (fileType == FileType.FILE) {
            filePath = "file/";
        }
        // Key layout is umsapp/<folder>/<memberId><millis><fileName>; e.g. memberId m1, millis
        // 1234 and a.jpg give umsapp/photo/m11234a.jpg, and the millis part separates repeated
        // uploads of one file name.
        final String objectKey = "umsapp/" + filePath;
        final String urlName = memberId + System.currentTimeMillis() + fileName;
        PutObjectRequest put = new PutObjectRequest("flag-apps", objectKey + urlName, localPic);
        String name = "";
        // Only the header's file name is encoded; if encoding throws, the header carries an empty
        // name.
        try {
            name = URLEncoder.encode(fileName, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The extended filename* form marks the object as an attachment named after the UTF-8
        // encoded original file name.
        String dispo = "attachment; filename*=utf-8''" + name;
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentDisposition(dispo);
        put.setMetadata(metadata);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtil.d(ImageForJs.TAG, "WWW==oss upload total:" + totalSize);
                LogUtil.d(ImageForJs.TAG, "WWW==oss upload current:" + currentSize);
            }
        });
        Protocol.getOss().asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Flags are cleared on the callback thread as soon as the put succeeds,
                        // before any result message is handled.
                        uploadComplete();
                        // Public URL is OSS_ENDPOINT + /flag-apps/ + key, e.g.
                        // <endpoint>/flag-apps/umsapp/photo/m11234a.jpg.
                        String fileUrl = MapUtil.getString(UrlData.getUrlData(), "OSS_ENDPOINT") + "/flag-apps/" + objectKey + urlName;
                        LogUtil.d(ImageForJs.TAG, "WWW==oss ssssfileUrl:" + fileUrl);
                        if (photoEnum == PhotoUploadEnum.PHOTO_BACH) {
                            // Batch callbacks can run concurrently, so add and the size check are
                            // done under one lock. Only the callback that brings the count up to
                            // mPicList.size() sends DONE; with three paths, that is the third
                            // success.
                            synchronized (ImageForJs.this) {
                                hasUploadList.add(fileUrl);
                                if (hasUploadList.size() == mPicList.size()) {
                                    myHandler.sendEmptyMessage(UPLOAD_PICLIST_DONE);
                                }
                            }
                            return;
                        }
                        SimpleDateFormat dff = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                        // Batch URLs return above, before this suffix is appended.
                        String fileWaterUrl = fileUrl + ossWater;
                        LogUtil.d(ImageForJs.TAG, "fileUrlfileWaterUrl:" + fileWaterUrl);
                        // Cleared right after use so the suffix does not carry over to the next
                        // upload.
                        setOssWater("");
                        // The toast is posted through its handler instead of being shown from this
                        // callback's thread.
                        showSuccessToastHandle.sendEmptyMessage(0);
                        // The URL sent on carries the watermark suffix, if one was set.
                        if (fileType == FileType.FILE) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = UOLOAD_OSS_FILE;
                            msg.obj = fileWaterUrl;
                            myHandler.sendMessage(msg);
                        }
                        else if (fileType == FileType.PHOTO) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = UPLOAD_PIC_DONE;
                            msg.obj = fileWaterUrl;
                            myHandler.sendMessage(msg);
                        }
                        else if(fileType== FileType.AVATAR){
                            Message msg = myHandler.obtainMessage();
                            msg.what = UPLOAD_AVATAR_DONE;
                            msg.obj = fileWaterUrl;
                            myHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                            ServiceException serviceException) {
                        LogUtil.d(ImageForJs.TAG, "WWW==clientExcepion:"
                                + (clientExcepion != null ? clientExcepion.getMessage() : null));
                        // A failed batch item only posts UPLOAD_PICLIST_FAIL; hasUploadList then
                        // stays below mPicList.size(), so UPLOAD_PICLIST_DONE is never sent for
                        // that batch.
                        if (photoEnum == PhotoUploadEnum.PHOTO_BACH) {
                            myHandler.sendEmptyMessage(UPLOAD_PICLIST_FAIL);
                            return;
                        }
                        // A single upload's suffix is dropped on failure too.
                        setOssWater("");
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtil.e("WWWErrorCode", serviceException.getErrorCode());
                            LogUtil.e("WWWRequestId", serviceException.getRequestId());
                            LogUtil.e("WWWHostId", serviceException.getHostId());
                            LogUtil.e("WWWRawMessage", serviceException.getRawMessage());
                        }
                        // Single-upload failure: the failure toast goes through its handler, then
                        // the dialog is dismissed and the mode flags are cleared.
                        showFailToastHandle.sendEmptyMessage(0);
                        mActivity.dismissLoadingDialog();
                        uploadComplete();
                    }
                });

    }

    /**
     * Server upload path: replaces mActivity, hands myHandler to UploadUtil and posts the file
     * with the memberId parameter; uploadAvatar and uploadFile decide how myHandler reports a
     * reply.
     */
    public void toUploadFile(MyBaseActivity mActivity, String path) {
        this.mActivity = mActivity;
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setHandler(myHandler);
        Map<String, String> params = new HashMap<>();
        String memId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        params.put("memberId", memId);
        // setUploadFile must be called before this to use APP_UPLOAD_FILE; otherwise
        // CHAT_MESSAGE_UPLOAD is used, including for avatar uploads.
        if (uploadFile){
            mActivity.showWaitDialog(mActivity.getString(R.string.upload_file));
            uploadUtil.uploadFile(path, MapUtil.getString(UrlData.getUrlData(), "APP_UPLOAD_FILE"), params);
        }else {
            mActivity.showWaitDialog(mActivity.getString(R.string.upload_pic));
            uploadUtil.uploadFile(path, MapUtil.getString(UrlData.getUrlData(),"CHAT_MESSAGE_UPLOAD"), params);
        }
    }

    /**
     * Opens the picker on the stored activity with request code 0x6, which that activity's result
     * handling has to match.
     */
    public void selectPictures() {
        IntentUtil.startActivityForResult(mActivity, PickPictureTotalActivity.class, null, 0x6);
    }

    public void selectPictureList(MyBaseActivity mActivity, List<String> mList) {
        // An empty list returns before any state changes, so no dialog is shown and no upload
        // starts.
        if (mList.isEmpty())
            return;
        this.mActivity = mActivity;
        this.mPicList = mList;
        // A fresh list for each batch, so results of an earlier batch do not count toward this
        // one.
        hasUploadList = new ArrayList<>();
        this.picIndex = 0;
        this.photoEnum = PhotoUploadEnum.PHOTO_BACH;
        mActivity.showWaitDialog(mActivity.getString(R.string.upload_file));

        // One thread per path, all uploading at once as PHOTO; the batch mode set above makes
        // their callbacks count rather than report.
        for (final String picPath : mPicList) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFileToOSS(FileType.PHOTO, picPath);
                }
            });
            thread.start();
        }
    }

    public void selectSinglePicture(MyBaseActivity mActivity, final FileType fileType, final String picPath) {
        this.mActivity = mActivity;
        // Leaves batch mode so the callbacks report this upload alone.
        this.photoEnum = PhotoUploadEnum.INTERCEPT;
        mActivity.showWaitDialog(mActivity.getString(R.string.upload_file));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFileToOSS(fileType, picPath);
            }
        });
        thread.start();
    }

    /**
     * Handles the reply to saveMyInfo: with errcode 0 and a non-empty avatar, it writes that
     * avatar into the contacts row of the returned memberId; any other reply is ignored.
     */
    private BaseHttpHandler myInfoHandle = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> map = (Map) msg.obj;
            String value = MapUtil.getString(map, "errcode");
            if (!"0".equals(value)) {
                return;
            } else {
                String avatar = MapUtil.getString(map, "avatar");
                if ("".equals(avatar)) {
                    return;
                } else {
                    String memberId = MapUtil.getString(map, "memberId");
                    ContactsDB.getInstance(mActivity).updateUserAvatar(avatar,memberId);
                }
            }
        }
    };

    /**
     * Both toast handlers let the OSS callbacks show a toast through a Handler, and they read
     * mActivity only when the message is handled.
     */
    public Handler showSuccessToastHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String yes = mActivity.getResources().getString(R.string.submit_succeed);
            UIUtils.showToast(mActivity, yes);
        }
    };
    public Handler showFailToastHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String no = mActivity.getResources().getString(R.string.submit_fail);
            UIUtils.showToast(mActivity, no);
        }
    };

    /**
     * True when the contacts DB has a row for the logged-in memberId.
     */
    private boolean isInContact() {
        String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        Map<String, String> userDetailMap = ContactsDB.getInstance(mActivity)
                .selectContactBymemberId(memberId);
        return !userDetailMap.isEmpty();
    }

    /**
     * Requests the member detail by memberId; myInfoHandle applies the reply.
     */
    private void saveMyInfo() {
        String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("memberId", memberId);
        String getMemberInfoURL = (String) UrlData.getUrlData().get("MEMBER_DETAIL");
        OkHttpAnsy.getInstance(MainApp.getApp()).doPost(getMemberInfoURL, paramsMap, myInfoHandle);
    }

    /**
     * Set before a single OSS upload to add a suffix to its reported URL; the next completion
     * consumes it.
     */
    public void setOssWater(String ossWater) {
        this.ossWater = ossWater;
    }

    /**
     * Marks the next server reply as an avatar for myHandler; the OSS path goes by FileType
     * instead and never reads this flag.
     */
    public void setUploadAvatar() {
        uploadAvatar = true;
    }

    public boolean isUploadAvatar() {
        return uploadAvatar;
    }

    /**
     * Picks APP_UPLOAD_FILE in toUploadFile and the upload-file action in myHandler.
     */
    public void setUploadFile() {
        uploadFile = true;
    }

    /**
     * Resets both mode flags after each server reply except 4011, at every OSS success and after
     * single OSS failures.
     */
    private void uploadComplete() {
        uploadAvatar = false;
        uploadFile = false;
    }

    /**
     * Receives the replies to both avatar posts in updateUserAvatar and does nothing with them.
     */
    private HttpHandler uploadAvatarHandler = new HttpHandler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * A null URL does nothing. Otherwise the URL is posted to MEMBER_AVATAR (with the isolation
     * id) and to MEMBER_UPLOAD_AVATAR without waiting for replies, then merged into the member's
     * own cached contact detail.
     */
    public void updateUserAvatar(String avatarUrl) {
            if (avatarUrl == null) {
                return;
            }
            String uploadUrl = MapUtil.getString(UrlData.getUrlData(), "MEMBER_AVATAR");
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("avaUrl", avatarUrl);
            String isolationId = AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId();
            paramsMap.put("isolationId", isolationId);
            OkHttpAnsy.getInstance(MainApp.getApp()).doPost(uploadUrl, paramsMap, uploadAvatarHandler);

        Map<String, String> paramsMemberMap = new HashMap<String, String>();
        String memberAvatarUrl = MapUtil.getString(UrlData.getUrlData(), "MEMBER_UPLOAD_AVATAR");
        paramsMemberMap.put("avatar", avatarUrl);
        OkHttpAnsy.getInstance(MainApp.getApp()).doPost(memberAvatarUrl, paramsMemberMap, uploadAvatarHandler);

        String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        // The cached detail is a JSON string stored under contactDetail for the logged-in
        // memberId.
        String contactDetailInfo = MapUtil.getString(ContactsDB.getInstance(mActivity).getContactDetail(memberId), "contactDetail");
            Map<String, Object> myDetailData;
            // Existing detail is kept and only avatar is replaced, e.g. {"name":"A"} becomes
            // {"name":"A","avatar":url}; with no stored detail the saved map holds only avatar.
            if (!"".equals(contactDetailInfo)) {
                myDetailData = JSON.parseObject(contactDetailInfo, Map.class);
            } else {
                myDetailData = ObjectFactory.newHashMap();
            }
            myDetailData.put("avatar", avatarUrl);
            ContactsDB.getInstance(mActivity).saveContactDetail(memberId, JSON.toJSONString(myDetailData));
        }
    }
