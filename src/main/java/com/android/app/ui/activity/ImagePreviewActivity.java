/*
 * Shows a swipeable full-screen gallery of image URLs with a page counter, plus a button that
 * saves the image on screen to the public DCIM folder. initData decodes a JSON extra holding the
 * URL list and a start index, clamps the index, and sets up a horizontal RecyclerView that a
 * PagerSnapHelper snaps one page at a time. A scroll listener rewrites the page label each time
 * scrolling stops. Saving first checks that both storage permissions are granted and requests them
 * if not. It then downloads the URL with OkHttpUtils into DCIM and asks the media scanner to index
 * the new file.
 */
package com.android.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.app.ui.adapter.ImagePreviewAdapter;
import com.android.custom.util.FileUtil;
import com.android.util.LogUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = "ImagePreviewActivity";

    /**
     * Request code sent with the request for both storage permissions.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private RecyclerView recyclerView;
    private TextView pageTxtView;
    private TextView saveTxtView;
    private ImageView backImgView;
    private LinearLayoutManager layoutManager;

    /**
     * Absolute DCIM path set in initData; every saved image goes here, under the name FileUtil
     * derives from its URL.
     */
    private String destDir;
    /**
     * Position shown first, taken from the extra and reset to 0 when it falls outside the list.
     */
    private int index;
    private ArrayList<String> urls;

    @Override
    public int getRootViewId() {
        return R.layout.activity_image_preview;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findViewById(R.id.rv_images_preview);
        backImgView = (ImageView) findViewById(R.id.iv_preview_back);
        pageTxtView = (TextView) findViewById(R.id.tv_images_page);
        saveTxtView = (TextView) findViewById(R.id.tv_image_save);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The extra is a JSON object with "urls", an array of strings, and "index", an integer,
        // for example {"urls":["a.jpg","b.jpg"],"index":1}.
        String content = intent.getStringExtra("ImagePreviewData");
        try {
            JSONObject result = new JSONObject(content);
            // The "urls" value is read with org.json and turned back into text with
            // String.valueOf, so fastjson can parse it into a list of strings.
            urls = (ArrayList<String>)JSON.parseArray(String.valueOf(result.get("urls")), String.class);
            // The cast unboxes an Integer, so "index" must be a JSON integer small enough to be
            // held as one.
            index = (int)result.get("index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An index of 5 with three URLs, or an index of -1, falls back to the first image.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The snap helper makes every swipe settle on exactly one image, so the first fully
        // visible item is the current page.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(urls);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(index);
        backImgView.setOnClickListener(this);
        saveTxtView.setOnClickListener(this);
        // The label is 1-based: index 0 with three URLs is formatted through cur_page_count as
        // page 1 of 3.
        pageTxtView.setText(String.format(getResources().getString(R.string.cur_page_count), index+1, urls.size()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The label is only updated once scrolling has stopped, so it never shows a
                // half-swiped position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    pageTxtView.setText(String.format(getResources().getString(R.string.cur_page_count), itemPosition + 1, urls.size()));
                }

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_preview_back:
                finish();
                break;

            case R.id.tv_image_save:
                // While a swipe is still settling, no item may be fully visible and the call
                // returns NO_POSITION; the first partly visible item is used instead.
                int itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (itemPosition == RecyclerView.NO_POSITION) {
                    itemPosition = layoutManager.findFirstVisibleItemPosition();
                }
                String url = urls.get(itemPosition);
                // If the first permission is missing, a request for both is sent and the second
                // check is skipped by short-circuit. The tap that sent the request does not save;
                // a later tap does, once access is granted.
                if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                    checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
                    saveImageToSdcard(url);
                }

                break;

            default:
                break;
        }

    }

    /** 权限监听器 */
    private PermissionsListener permissionsListener = new PermissionsListener() {
        @Override
        public void permission(boolean isPermission) {
        }
    };

    /**
     * Returns true only when the permission is already granted. Otherwise it registers the
     * listener, asks for both REQUESTED_PERMISSIONS under requestCode, and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ((MyBaseActivity) mContext).setPermissionsListener(permissionsListener);
            ActivityCompat.requestPermissions((MyBaseActivity) mContext, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    private void saveImageToSdcard(String url) {
        String destFileName = FileUtil.getFileName(url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(destDir, destFileName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.showToast(mContext, R.string.download_file_failed);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        LogUtil.d(TAG, "inProgress:" + progress);
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        LogUtil.d(TAG, "onResponse:" + response.getAbsolutePath());
                        UIUtils.showToast(mContext, R.string.download_file_succeed);
                        Uri uri = Uri.fromFile(response);
                        // Sending ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI asks the
                        // media scanner to index the new file, so gallery apps can list it.
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                });
    }
}
