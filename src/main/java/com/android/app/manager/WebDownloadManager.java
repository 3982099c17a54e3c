/*
 * Fetches a per-user resource zip over HTTP POST, stores it under the app's files directory,
 * unpacks it there, then saves the new version in user info and reports the outcome through the
 * callback. downloadContact fills in the form parameters and starts the single shared download
 * thread. That thread checks that the reply is a zip, reads its Content-Length, writes the body
 * with writeFile and extracts it with UnZipFolder. A version-query handler can either report
 * success at once, when the server version equals the stored one, or start the same thread. Every
 * failure reaches the caller through downException rather than as a thrown exception.
 */
package com.android.app.manager;

import android.os.Message;

import com.android.app.global.UrlData;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class WebDownloadManager {
    /**
     * Stays -1 when the reply carries no Content-Length, and writeFile refuses to write in that
     * case.
     */
    private long contactLength = -1;
    /**
     * The value of the "errcode" field that contactHandler treats as success.
     */
    private final String HTTP_OK = "0";

    private List<NameValuePair> params;
    private HttpPost httpPost;
    private DefaultHttpClient httpClient;
    private String requestWebUrl;
    private Map<String, String> userInfo;
    private String webVersionOld;
    private String webVersionNew;
    /**
     * Holds "corpId_memberId", for example "c1_m2". It names the extraction directory and is also
     * the user-info key under which the downloaded version is stored.
     */
    private String webVersionKey;
    private DownContactCallBack downCallBack;

    /**
     * Each download attempt normally ends in one of these two calls, made from whichever thread
     * finished the work.
     */
    public interface DownContactCallBack {
        public void downSuccess();

        public void downException(String exception);
    }

    public WebDownloadManager(Map<String, String> userInfo, DownContactCallBack downCallBack) {
        httpClient = getClient();
        // The header map is read each time a request is sent, not when the client is built, so
        // entries added later still go out on every request.
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

            @Override
            public void process(HttpRequest request, HttpContext context) {
                for (String header : HttpConfig.clientHeaderMap.keySet()) {
                    request.addHeader(header, HttpConfig.clientHeaderMap.get(header));
                }
            }
        });
        this.userInfo = userInfo;
        webVersionKey = MapUtil.getString(userInfo, "corpId") + "_" + MapUtil.getString(userInfo, "memberId");
        requestWebUrl = "http://203.0.113.10:8042/mock/m/theme/sample.zip";
        this.downCallBack = downCallBack;
    }

    /**
     * Must run before the download thread does its work, because the thread reads httpPost and
     * params. A Java Thread can be started only once, so this may be called at most once per
     * instance, counting the start in contactHandler.
     */
    public void downloadContact() {
        httpPost = new HttpPost(requestWebUrl);
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("memberId", MapUtil.getString(userInfo, "memberId")));
        params.add(new BasicNameValuePair("corpId", MapUtil.getString(userInfo, "corpId")));
        downloadWebThread.start();
    }

    /**
     * Created together with the instance and shared by downloadContact and contactHandler, which
     * both start this same Thread object.
     */
    Thread downloadWebThread = new Thread(new Runnable() {

        public void run() {
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                // If there is no Content-Type header, getFirstHeader returns null. The resulting
                // NullPointerException is caught by the last catch and reported through
                // downException.
                if (response.getFirstHeader("Content-Type").getValue().contains("application/zip")) {
                    Header[] contactHead = response.getAllHeaders();
                    // If several Content-Length headers appear, the last one wins. A value that is
                    // not a number throws NumberFormatException, which the generic catch turns
                    // into downException.
                    for (Header header : contactHead) {
                        if ("Content-Length".equals(header.getName())) {
                            String value = header.getValue();
                            if (value != null && !"".equals(value)) {
                                contactLength = Long.parseLong(value);
                            }
                        }
                    }
                    String zipPath = MainApp.getApp().getApplicationContext().getFilesDir().getAbsolutePath() + webVersionKey + "/resource.zip";
                    boolean result = writeFile(zipPath, entity.getContent(), contactLength);
                    if (result) {
                        try {
                            UnZipFolder(zipPath, MainApp.getApp().getApplicationContext().getFilesDir().getAbsolutePath() + webVersionKey + "/");
                            // User info gets the new version only after extraction has succeeded,
                            // so a failed unzip leaves the stored version unchanged.
                            Map<String, String> temp = UserInfoManager.getInstance().getUserInfo();
                            temp.put(webVersionKey, webVersionNew);
                            UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), temp);
                            downCallBack.downSuccess();
                        } catch (Exception e) {
                            downCallBack.downException(e.getMessage());
                        }
                    } else {
                        String createFileFalse = MainApp.getApp().getResources().getString(R.string.create_file_fail);
                        downCallBack.downException(createFileFalse);
                    }
                } else {
                    String createFileFalse = MainApp.getApp().getResources().getString(R.string.create_file_fail);
                    downCallBack.downException(createFileFalse);
                }
            } catch (ClientProtocolException exception) {
                downCallBack.downException(exception.getMessage());
            } catch (IOException exception) {
                downCallBack.downException(exception.getMessage());
            } catch (Exception exception) {
                downCallBack.downException(exception.getMessage());
            }
        }
    });

    /**
     * Reads the entries in order. Each entry name is checked by resolveZipEntry before anything is
     * created, and file data is copied in 1 KB chunks until read returns -1, which marks the end
     * of the current entry. Any exception stops the extraction and reaches the caller.
     */
    private void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            String szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                // Directory entries end in "/", so "img/" becomes "img" before it is resolved.
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveZipEntry(outPathString, szName);
                folder.mkdirs();
            } else {
                File file = resolveZipEntry(outPathString, szName);
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the check.
     * The target must equal the base or begin with the base plus a separator, which means a
     * sibling such as "/x/dir2" is refused for the base "/x/dir". An entry like "../a" ends up
     * outside the base and raises IOException.
     */
    private static File resolveZipEntry(String outPathString, String szName) throws IOException {
        File target = new File(outPathString + File.separator + szName);
        String basePath = new File(outPathString).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + szName);
        }
        return target;
    }

    /**
     * Handles the reply to requestContactVersion. When errcode is "0" and the server version
     * equals webVersionOld, nothing is downloaded; when the version differs, the download thread
     * is started. Any other code is reported as create_file_fail.
     */
    private BaseHttpHandler contactHandler = new BaseHttpHandler() {

        protected void onMessageHandle(Message msg) {
            Map<String, Object> contactVersionResult = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(contactVersionResult, "errcode");
            if (HTTP_OK.equals(returnCode)) {
                webVersionNew = MapUtil.getString(contactVersionResult, "version");
                if (webVersionNew.equals(webVersionOld)) {
                    downCallBack.downSuccess();
                } else {
                    downloadWebThread.start();
                }
            } else {
                String createFileFalse = MainApp.getApp().getResources().getString(R.string.create_file_fail);
                downCallBack.downException(createFileFalse);
            }
        }

        // Transport failures go through the base handling first and then reach the caller with the
        // same create_file_fail message.
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            String createFileFalse = MainApp.getApp().getResources().getString(R.string.create_file_fail);
            downCallBack.downException(createFileFalse);
        }
    };

    /**
     * Returns true only when at least contactLen bytes were written. An existing file is renamed
     * to ".tmp" first, and that copy is renamed back if creating the file fails, if the stream
     * ends early or if an IOException occurs. The method always closes the input stream it was
     * given, including the response entity's stream.
     */
    private boolean writeFile(String destFilePath, InputStream in, long contactLen) {
        if (contactLen == -1) {
            return false;
        }
        FileOutputStream fos = null;
        // 写入到文件
        long readFileCount = 0;
        try {
            if (IoUtil.isFileExist(destFilePath)) {
                IoUtil.renameFile(destFilePath, destFilePath + ".tmp");
                IoUtil.deleteFile(destFilePath);
            }
            if (!IoUtil.createFile(destFilePath)) {
                IoUtil.renameFile(destFilePath + ".tmp", destFilePath);
                return false;
            }
            fos = new FileOutputStream(destFilePath);
            byte[] buffer = new byte[1024];
            int readCount = 0;
            while ((readCount = in.read(buffer)) != -1) {
                fos.write(buffer, 0, readCount);
                readFileCount += readCount;
            }
            fos.flush();
            // For example, with a declared length of 5000 and a stream that ends after 4096 bytes,
            // this returns false. More bytes than declared still counts as success.
            if (readFileCount < contactLen) {
                IoUtil.renameFile(destFilePath + ".tmp", destFilePath);
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // restore the previous file after a failed write
        IoUtil.renameFile(destFilePath + ".tmp", destFilePath);
        return false;
    }

    /**
     * Sets a 10-second connect timeout and a 15-second read timeout. It registers http on port 80
     * and https on port 443, and uses a thread-safe connection manager, since requests run on a
     * background thread.
     */
    private DefaultHttpClient getClient() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParameters, schReg);
        return new DefaultHttpClient(conMgr, httpParameters);
    }

    /**
     * Sends only corpId to the URL stored under "api_0013", and the reply is delivered to
     * contactHandler.
     */
    private void requestContactVersion() {
        String loginUrl = (String) UrlData.getUrlData().get("api_0013");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("corpId", userInfo.get("corpId"));
        HttpAsyncTask task = TaskFactory.createTask(contactHandler, loginUrl, paramsMap);
        HttpController.getInstance().execute(task);
    }

}
