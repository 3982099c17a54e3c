/*
 * Builds an image-processing watermark query from the current time in GMT+08, then switches the
 * shared image helper into upload mode and opens the activity's image picker.
 */
package com.android.app.event.action;

import android.content.Context;
import android.util.Base64;

import com.android.app.manager.image.ImageForJs;
import com.android.app.ui.activity.MyBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ActionUploadOssWaterPic extends BaseAction {

    public ActionUploadOssWaterPic(String actionStr, Context context) {
        super(actionStr, context);
    }

    @Override
    public void render() {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String ee = dff.format(new Date());
        String base64Token = Base64.encodeToString(ee.getBytes(), 0);
        // Replacing "+" and "/" with "-" and "_" gives the URL-safe Base64 alphabet, so the token
        // can sit inside a query string.
        base64Token = base64Token.replace("+", "-");
        base64Token = base64Token.replace("/", "_");

        String s = "?x-oss-process=image/watermark,text_" + base64Token
                + ",color_ffffff,size_24,shadow_60,g_se,x_24";

        // The context must be a MyBaseActivity, or the cast throws a ClassCastException.
        ImageForJs.getInstance((MyBaseActivity) mContext).setUploadFile();
        ((MyBaseActivity) mContext).chooseImage();
    }

}
