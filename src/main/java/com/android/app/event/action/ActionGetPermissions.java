package com.android.app.event.action;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.app.event.EventProcessor;
import com.android.app.ui.activity.MyBaseActivity;

/**
 * <p>Add描述:工作台获取权限的支持</p>
 */
public class ActionGetPermissions extends BaseAction {
    public ActionGetPermissions(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    private static final String[] ABOUT_CAMERA_REQUESTED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] ABOUT_LOCATION_REQUESTED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * One request code serves both groups. What runs afterwards is decided by the listener set on
     * the activity, not by this code.
     */
    private static final int PERMISSION_REQ_ID = 22;

    @Override
    public void render() {
        // If actionString contains both markers, both groups are checked in one pass. Within a
        // group the && chain short-circuits, so after the first missing permission the remaining
        // checks are not evaluated.
        if (actionString.contains("about_camera_permissions")) {
            // Step 1: 检查App 是否被授权(相机和存储)
            if (checkSelfPermission(ABOUT_CAMERA_REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                    checkSelfPermission(ABOUT_CAMERA_REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                    checkSelfPermission(ABOUT_CAMERA_REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
                EventProcessor.getInstance().addAction("umsapp://data/result", "", mContext);
            }
        }

        if (actionString.contains("about_location_permissions")) {
            // Step 1: 检查App 是否被授权(定位精确和位置粗略)
            if (checkSelfPermission(ABOUT_LOCATION_REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                    checkSelfPermission(ABOUT_LOCATION_REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
                EventProcessor.getInstance().addAction("umsapp://data/result", "", mContext);
            }
        }
    }

    private MyBaseActivity.PermissionsListener permissionsListener = new MyBaseActivity.PermissionsListener() {
        @Override
        public void permission(boolean isPermission) {
            // A refusal sends nothing back, so the web side gets no reply when the user declines.
            if (isPermission) {
                render();
            }
        }
    };

    /**
     * Returns true when the permission is already granted. Otherwise mContext must be a
     * MyBaseActivity, as the casts require. The listener is registered before the request so the
     * activity can call back into this action.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        // 如果没有权限
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            // Step 2: 动态权限申请
            ((MyBaseActivity) mContext).setPermissionsListener(permissionsListener);
            if(actionString.contains("about_camera_permissions")){
                ActivityCompat.requestPermissions((MyBaseActivity) mContext, ABOUT_CAMERA_REQUESTED_PERMISSIONS, requestCode);
            }
            if(actionString.contains("about_location_permissions")){
                ActivityCompat.requestPermissions((MyBaseActivity) mContext, ABOUT_LOCATION_REQUESTED_PERMISSIONS, requestCode);
            }
            return false;
        }
        return true;
    }

}
