/*
 * Renders a PDF with PDFView, either from a local path or after downloading it. initData reads
 * "type" and "url" from the intent's data map. "remote" downloads to a fixed provisional.pdf under
 * FileUtil.CURRENT_PATH with xUtils and then loads it; "local" loads the path directly. The page
 * the view reports through onPageChanged is kept in pageNumber, and readPdf uses it as the default
 * page whenever a file is loaded. onPause deletes a provisional.pdf at the root of external
 * storage if one exists.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.android.custom.util.FileUtil;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Map;

public class PdfReadActivity extends MyBaseActivity implements OnPageChangeListener {

    private PDFView pdfview;
    private String pdfUrl;
    private Context mContext;
    /**
     * Starts at 1; onPageChanged overwrites it with each page the view reports.
     */
    private int pageNumber = 1;
    private String openType;

    @Override
    public int getRootViewId() {
        // mContext is assigned here as a side effect of returning the layout id.
        mContext =this;
        return R.layout.p_pdf_reader;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        TitleNavigationColorUtil.Translucent(mContext);
        pdfview = (PDFView) findViewById(R.id.pdfview);
        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        setBackColor(mContext, rootView.findViewById(R.id.ll_title_bar));
    }



    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Map<String, Object> paramsMap = (Map<String, Object>)IntentUtil.getData(intent);
        openType = MapUtil.getString(paramsMap, "type");
        pdfUrl = MapUtil.getString(paramsMap, "url");
        if ("remote".equals(openType)) {
            downloadPdf();
        } else if ("local".equals(openType)) {
            File file = new File(pdfUrl);
            readPdf(file);

        }
    }

    private void downloadPdf() {

        try {
            HttpUtils http = new HttpUtils();
            // The fixed target is deleted first, so the new download does not build on an earlier
            // file.
            IoUtil.deleteFile(FileUtil.CURRENT_PATH + "/Government/provisional.pdf");
            http.download(pdfUrl, FileUtil.CURRENT_PATH + "/Government/provisional.pdf", true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    showWaitDialog(getString(R.string.loading));
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onFailure(HttpException exception, String s) {
                    dismissLoadingDialog();
                    UIUtils.showToast(mContext, "加载失败");
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dismissLoadingDialog();
                    // Loads the fixed target path once the download has succeeded.
                    File file = new File(FileUtil.CURRENT_PATH + "/Government/provisional.pdf");
                    readPdf(file);

                }

            });
        } catch (Exception e) {
            MyLog.d("error" + e.toString());
        }

    }

    private void readPdf(File file) {

        // Opens at pageNumber and registers this activity for page changes, so pageNumber follows
        // the reader.
        pdfview.fromFile(file)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .load();
    }

    /** === View监听器 === */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    PdfReadActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause; nothing happens when no such file exists.
        File file = new File(Environment.getExternalStorageDirectory() + "/provisional.pdf");
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the page the view reports, so the next load of a file opens at that page.
        pageNumber = page;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
