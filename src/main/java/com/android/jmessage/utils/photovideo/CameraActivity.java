package com.android.jmessage.utils.photovideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.framework.util.IntentUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Records a video with the device's camera app, limited to max_record_duration seconds (IntentUtil
 * data; empty: no limit), keeps it in the app's movies folder and returns RESULT_OK with extra
 * "path" (the file) to the caller. take_camera_type "1" is a video, the only kind asked for.
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_VIDEO_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Map<String, Object> params = (Map<String, Object>) IntentUtil.getData(getIntent());
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Integer.parseInt(MapUtil.getString(params, "max_record_duration")));
        } catch (NumberFormatException e) {
            // no limit given
        }
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO_CAPTURE) {
            return;
        }
        File video = resultCode == RESULT_OK && data != null && data.getData() != null ? save(data.getData()) : null;
        if (video != null) {
            setResult(RESULT_OK, new Intent().putExtra("path", video.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Copies the recorded video into the app's movies folder; null when it can't be read. */
    private File save(Uri uri) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File file = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        InputStream in = null;
        OutputStream out = null;
        try {
            dir.mkdirs();
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            MyLog.e("CameraActivity: " + e);
            return null;
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
    }
}
