/*
 * Shows an office document inside an embedded TbsReaderView, either from a local path or after
 * downloading it. initData reads "url" and "type" from the intent's data map. "remote" downloads
 * the URL with xUtils HttpUtils to a fixed provisional file named after the URL's extension and
 * then opens it; "local" opens the path directly; any other type leaves the view empty.
 * displayFile makes sure the reader's temp folder exists, asks preOpen whether the extension can
 * be shown, and only then opens the file. The reader is stopped in onDestroy.
 */
package com.android.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.custom.util.FileUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.Map;

public class OfficeOpenActivity extends MyBaseActivity implements TbsReaderView.ReaderCallback {

    private TbsReaderView mTbsReaderView ;
    private RelativeLayout mRelativeLayout;
    private String officeUrl;
    /**
     * Scratch folder handed to the reader as "tempPath"; displayFile creates it if it is missing.
     */
    private String tbsReaderTemp = FileUtil.CURRENT_PATH + "/TbsReaderTemp" ;
    private String openType;
    /**
     * Extension of the remote URL, for example "docx" for a URL ending in a.docx; it names the
     * download target provisional.docx.
     */
    private String documentType;

    @Override
    public int getRootViewId() {
        return R.layout.p_office_open;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {

        mTbsReaderView = new TbsReaderView(OfficeOpenActivity.this,OfficeOpenActivity.this);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.tbsView);
        // -1 is MATCH_PARENT for both width and height, so the reader fills its container.
        mRelativeLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(-1, -1));
        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        setBackColor(mContext, rootView.findViewById(R.id.ll_title_bar));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Map<String, Object> paramsMap = (Map<String, Object>)IntentUtil.getData(intent);
        officeUrl = MapUtil.getString(paramsMap, "url");
        openType = MapUtil.getString(paramsMap, "type");
        if ("remote".equals(openType)) {
            // documentType has to be set before initOffice, which builds the target path from it.
            documentType = getFileType(officeUrl);
            initOffice();
        }else if ("local".equals(openType)) {
            File file = new File(officeUrl);
            displayFile(file.toString(),file.getName());
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    private void initOffice() {
        try {
            HttpUtils http = new HttpUtils();
            // Any earlier copy at the same path is deleted first, so each open starts a fresh
            // download rather than reusing the old file.
            IoUtil.deleteFile(FileUtil.CURRENT_PATH + "/Government/provisional." + documentType);
            http.download(officeUrl, FileUtil.CURRENT_PATH + "/Government/provisional." + documentType, true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    showWaitDialog(getString(R.string.loading));
                    MyLog.d("========pdf========onstart path is:" + FileUtil.CURRENT_PATH + "/Government/provisional." + documentType);
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    MyLog.d("========pdf========onLoading");
                }

                @Override
                public void onFailure(HttpException exception, String s) {
                    // The loading dialog is closed on both the failure path and the success path.
                    dismissLoadingDialog();
                    UIUtils.showToast(mContext, "加载失败");
                    MyLog.d("========pdf========onFailure:" + s);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dismissLoadingDialog();
                    // Opens the fixed target path that was built from documentType, not a path
                    // taken from the response.
                    final File file = new File(FileUtil.CURRENT_PATH + "/Government/provisional." + documentType);
                    displayFile(file.toString(),file.getName());
                }

            });
        } catch (Exception e) {
            MyLog.d("error" + e.toString());
        }
    }

    private void displayFile(String filePath, String fileName){
        File bsReaderTempFile = new File(tbsReaderTemp);
        // mkdir creates only the last folder level, so it fails if the parent is missing; a
        // failure is only logged and opening goes on.
        if (!bsReaderTempFile.exists()) {
            MyLog.d("准备创建/TbsReaderTemp！！");
            boolean mkdir = bsReaderTempFile.mkdir();
            if (!mkdir) {
                MyLog.d("创建/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle localBundle = new Bundle();
        MyLog.d("filePath"+filePath);
        MyLog.d("tempPath"+tbsReaderTemp);
        localBundle.putString("filePath", filePath);
        localBundle.putString("tempPath", tbsReaderTemp);
        // preOpen is given the extension taken from the file name; when it returns false, the type
        // cannot be shown and openFile is not called.
        boolean result = mTbsReaderView.preOpen(getFileType(fileName), false);
        MyLog.d("查看文档---" + result);
        if (result) {
            mTbsReaderView.openFile(localBundle);
        }

    }

    /** === View监听器 === */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    OfficeOpenActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the text after the last '.', so "report.final.pdf" gives "pdf". A null or empty
     * input, or a name with no dot, gives "".
     */
    private String getFileType(String paramString) {
        String str = "";

        if (TextUtils.isEmpty(paramString)) {
            MyLog.d( "paramString---->null");
            return str;
        }

        MyLog.d( "paramString:" + paramString);

        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            return str;
        }

        str = paramString.substring(i + 1);
        MyLog.d( "paramString.substring(i + 1)------>" + str);

        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader is stopped after the activity's own teardown has run.
        mTbsReaderView.onStop();
    }
}
