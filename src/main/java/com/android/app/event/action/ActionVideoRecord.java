/*
 * Opens a camera screen for video recording once camera, microphone and storage permissions are
 * held. render checks the three permissions in order. On the first missing one it registers a
 * listener and requests all three, then stops. When the listener reports a grant, it calls render
 * again. Once every check passes, the recording time limit from the action string is passed to
 * CameraActivity, which is started for a result.
 */
package com.android.app.event.action;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.utils.photovideo.CameraActivity;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ActionVideoRecord extends BaseAction {
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * The order matters: render checks entries 0, 1 and 2 by index.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public ActionVideoRecord(String actionStr, Context context) {
        super(actionStr, context);
    }

    @Override
    public void render() {
        // The || chain short-circuits, so only the first missing permission triggers a request,
        // and render returns without starting the camera.
        if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) ||
                !checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) ||
                !checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            return;
        }
        BasicProtocol protocol = new BasicProtocol(actionString);
        Map<String, String> protocolParam = protocol.getParams();
        Map<String, String> dataMap = ObjectFactory.newHashMap();
        // limitTime from the action's parameters becomes the camera's maximum record duration.
        dataMap.put("max_record_duration", MapUtil.getString(protocolParam, "limitTime"));
        dataMap.put("take_camera_type", String.valueOf(1));

        // The result arrives at the activity under request code 88, not here.
        IntentUtil.startActivityForResult((MyBaseActivity) mContext, CameraActivity.class, dataMap, 88);
    }


    private MyBaseActivity.PermissionsListener permissionsListener = new MyBaseActivity.PermissionsListener() {
        @Override
        public void permission(boolean isPermission) {
            if (isPermission) {
                // Re-running render repeats every check, so a partial grant issues another request
                // instead of opening the camera.
                ActionVideoRecord.this.render();
            }
        }
    };

    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(mContext,
                permission) !=
                PackageManager.PERMISSION_GRANTED) {

            ((MyBaseActivity) mContext).setPermissionsListener(permissionsListener);

            // All three permissions are requested together, whichever one failed the check.
            ActivityCompat.requestPermissions((MyBaseActivity) mContext,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }

        return true;
    }

}
