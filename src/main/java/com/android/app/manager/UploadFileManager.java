/*
 * Turns a gallery pick or camera shot into a cropped image and uploads it, and separately uploads
 * recorded voice files. onRequestImgResult finds a file path for the picture and sends it to
 * CropImageActivity. When the crop returns a path, it signals the handler and calls
 * toUploadImgFile. Both upload methods build a form for UploadUtil against the endpoint stored
 * under "api_0023" in UrlData, with mHandler set on UploadUtil before each upload.
 */
package com.android.app.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.CropImageActivity;
import com.android.custom.util.StringUtil;
import com.android.custom.util.UploadUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadFileManager {
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Sent to mHandler as an empty message just before an image upload starts.
     */
    private final int TO_UPLOAD_FILE = 1;
    private final int UPLOAD_FILE_DONE = 2; // 上传文件响应
    /**
     * onRequestImgResult acts only on these codes paired with RESULT_OK: 7 for the crop screen
     * returning, 8 for a gallery pick, 9 for a camera shot. Any other pairing is ignored.
     */
    private final int FLAG_MODIFY_FINISH = 7;
    private final int FLAG_CHOOSE_IMG = 8; // 选择IMG
    private final int FLAG_CHOOSE_PHONE = 9; // 拍照
    private final String IMAGE_PATH = "CoreUMSApp";

    private float filesize = 0.00f;
    private int nowprogress = 0;
    private final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    private final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    /**
     * Folder the camera shot is read from, named CoreUMSApp/DCIM/Camera/temp under external
     * storage.
     */
    private final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "/DCIM/Camera/temp");

    private String localTempImageFileName = "";// 「本地临时」照片文件名称

    public UploadFileManager() {

    }

    /**
     * onRequestImgResult uses mActivity for queries, toasts and launching the crop screen, so it
     * needs this constructor rather than the empty one.
     */
    public UploadFileManager(Activity mActivity, Handler mHandler) {
        this.mActivity = mActivity;
        this.mHandler = mHandler;
    }

    public void setCallbackHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * <p>Title: onRequestCode的结果处理</p>
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onRequestImgResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    // A null cursor, or one with no rows, leaves no path to crop, so only a toast
                    // is shown.
                    if (null == cursor) {
                        String notFoundPic = mActivity.getResources().getString(R.string.not_found_pic);
                        UIUtils.showToast(mActivity, notFoundPic);
                        return;
                    }

                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        String notFoundPic = mActivity.getResources().getString(R.string.not_found_pic);
                        UIUtils.showToast(mActivity, notFoundPic);
                        return;
                    }

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    Intent intent = new Intent(mActivity, CropImageActivity.class);
                    intent.putExtra("path", path);
                    mActivity.startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    Intent intent = new Intent(mActivity, CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    mActivity.startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {
            // The captured photo is looked up by localTempImageFileName inside the camera temp
            // folder.
            File file = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            Intent intent = new Intent(mActivity, CropImageActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            mActivity.startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String picPath = data.getStringExtra("path");
                // The start message is queued before toUploadImgFile is called, so the handler
                // learns an upload is starting before the request is made.
                mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
                toUploadImgFile(picPath);
            }
        }
    }

    /**
     * <p>Title: 上传文件至服务器</p>
     *
     * @param picPath
     */
    public void toUploadImgFile(String picPath) {

        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setHandler(mHandler);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", Protocol.appId);
        // The mobile field is the logged-in member id, read fresh from login.txt through
        // UserInfoManager.
        params.put("mobile", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId"));
        // The uploaded name is fixed to temp.jpg, whatever the local file is called.
        params.put("name", "temp.jpg");
        params.put("ip", "00");
        params.put("client", "android");

        //地址服务器地址、按实际配置
        uploadUtil.uploadFile(picPath, MapUtil.getString(UrlData.getUrlData(), "api_0023"), params);
    }

    /**
     * <p>Title: 上传语音文件</p>
     *
     * @param messageMap
     */
    public void toUploadAudioFile(Map<String, Object> messageMap) {
        String strContent = MapUtil.getString(messageMap, "content");
        // The message's content field holds a JSON string, which is parsed to get the local
        // recording path and its duration.
        Map<String, Object> contentMap = JSON.parseObject(strContent, Map.class);


        String voicePath = StringUtil.getContent(contentMap, "locapath");
        String voiceTime = StringUtil.getContent(contentMap, "duration");

        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setHandler(mHandler);

        // Unlike the image upload, the phone number comes from the message's sender rather than
        // the logged-in user.
        String phone = MapUtil.getString(messageMap, "sender_mobile");
        Map<String, String> params = new HashMap<String, String>();
        // The local path is both sent as the audio field and used as the file to upload.
        params.put("audio", voicePath);
        params.put("appid", Protocol.appId);
        params.put("mobile", phone);
        params.put("duration", voiceTime);
        params.put("name", "temp.amr");
        params.put("ip", "00");
        params.put("client", "android");

        //地址服务器地址、按实际配置
        uploadUtil.uploadFile(voicePath, MapUtil.getString(UrlData.getUrlData(), "api_0023"), params);
    }
}
