/*
 * Keeps the local contacts database in step with the server for one member of one corp.
 * downloadContact builds the download form and asks for the current contact version.
 * contactHandler compares it with the version stored in user info under "corpId_memberId". If they
 * match, only the visible-department list is fetched and compared, and the database is rebuilt
 * only when that list changed. Otherwise downloadContactThread saves and unpacks the zip, then the
 * visible list is fetched and the database rebuilt, and after success the starred contacts are
 * fetched and marked. Results go to DownContactCallBack, and the steps share this object's fields
 * across threads and handler callbacks.
 */
package com.android.app.manager;

import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.global.UrlData;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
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

public class ContactDownloadManager
{
    /**
     * Built once per instance by getClient with its own connection manager; only
     * downloadContactThread sends through it, while every other request goes through
     * HttpController.
     */
    private DefaultHttpClient httpClient;
    /**
     * httpPost and params are created in downloadContact before the version request is sent, so
     * they exist by the time contactHandler can start downloadContactThread.
     */
    private HttpPost httpPost;

    private List<NameValuePair> params;

    /**
     * -1 means no usable Content-Length header was seen; writeFile refuses to write anything while
     * it stays -1.
     */
    private long contactLength = -1;

    private final String HTTP_OK = "0";

    private Map<String, String> userInfo;

    /**
     * Filled from the version reply in contactHandler and written to user info only after a
     * successful comparison or rebuild.
     */
    private String contactVersionNew;

    /**
     * Built in the constructor as corpId + "_" + memberId, e.g. corpId "12" and memberId "34" give
     * "12_34". It is both the user-info key for the stored version and the directory suffix for
     * the zip and its contents.
     */
    private String contactVersionKey;

    /**
     * Read once at construction, so a version stored later by this same instance is not seen by
     * it.
     */
    private String contactVersionOld;

    /**
     * Replaced by the server's visible-department list before operateContact reads it to fill the
     * rebuilt database.
     */
    private List<String> visibleDeptId = ObjectFactory.<String> newArrayList();

    /**
     * Replaced by the server's starred-contact list before starContactThread writes it.
     */
    private List<String> starContactId = ObjectFactory.<String> newArrayList();

    private String requestContactUrl;

    /**
     * Receives the outcome of the download, comparison and rebuild steps; the starred-contact step
     * after downSuccess reports nothing through it.
     */
    private DownContactCallBack downCallBack;

    /**
     * 
     * Creates an instance of ContactDownloadManager.
     */
    public ContactDownloadManager(Map<String, String> userInfo, DownContactCallBack downCallBack)
    {
        httpClient = getClient();
        // Every request from this client gets each entry of HttpConfig.clientHeaderMap added as a
        // header; the map is read at send time, so later changes to it apply.
        httpClient.addRequestInterceptor(new HttpRequestInterceptor()
        {
            @Override
            public void process(HttpRequest request, HttpContext context)
            {
                for (String header : HttpConfig.clientHeaderMap.keySet())
                {
                    request.addHeader(header, HttpConfig.clientHeaderMap.get(header));
                }

            }
        });
        this.userInfo = userInfo;
        this.contactVersionKey = MapUtil.getString(userInfo, "corpId") + "_"
                + MapUtil.getString(userInfo, "memberId");
        // Stored version for this member, read from user info under the combined key.
        this.contactVersionOld = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), this.contactVersionKey);
        // Zip download address, looked up under "api_0056".
        this.requestContactUrl = (String) UrlData.getUrlData().get("api_0056");
        this.downCallBack = downCallBack;
    }

    /**
     * Entry point: prepares the POST form with memberId and corpId, then starts the version check;
     * the download itself runs only if contactHandler finds a different version.
     */
    public void downloadContact()
    {
        httpPost = new HttpPost(requestContactUrl);
        params = ObjectFactory.<NameValuePair> newArrayList();
        params.add(new BasicNameValuePair("memberId", MapUtil.getString(userInfo, "memberId")));
        params.add(new BasicNameValuePair("corpId", MapUtil.getString(userInfo, "corpId")));
        requestContactVersion();
    }

    /**
     * Runs the zip download off the calling thread. Every failure, including a missing
     * Content-Type header or a bad Content-Length, ends in one of the catch blocks and goes to
     * downException.
     */
    Thread downloadContactThread = new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            HttpResponse response = null;
            HttpEntity entity = null;
            try
            {
                // Sends the memberId and corpId form, URL-encoded as UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                response = httpClient.execute(httpPost);
                entity = response.getEntity();

                // 获取返回的对象类型，如果是application/zip，则是解析、写入文件，否则返回相应的错误信息
                Header ctHeader = response.getFirstHeader("Content-Type");
                String type = ctHeader.getValue();
                if (type.contains("application/zip"))
                {
                    Header[] contactHead = response.getAllHeaders();
                    // Scans all headers for Content-Length, case-insensitively; an empty value
                    // leaves contactLength at -1, and a non-numeric one throws
                    // NumberFormatException into the final catch.
                    for (Header header : contactHead)
                    {
                        if ("Content-Length".equalsIgnoreCase(header.getName()))
                        {
                            String value = header.getValue();
                            if (value != null && !"".equals(value))
                            {
                                contactLength = Long.parseLong(value);
                            }
                        }
                    }
                    // 将返回的二进制流写入文件，成功则进行zip包解压，失败则回调异常

                    String zipPath = MainApp.getApp().getApplicationContext().getFilesDir().getAbsolutePath()
                            + contactVersionKey + "/contactsSqlite.zip";
                    // writeFile returns true only when the bytes read reach the declared length.
                    boolean createfile = writeFile(zipPath, entity.getContent(), contactLength);
                    if (createfile)
                    {
                        try
                        {
                            // Unpacks into the same per-member directory that holds the zip. Only
                            // after it succeeds are the visible departments requested, and
                            // visibleContactExtHandler then starts the rebuild.
                            UnZipFolder(zipPath, MainApp.getApp().getApplicationContext().getFilesDir().getAbsolutePath()
                                    + contactVersionKey + "/");
                            requestVisibleContactExt();
                        }
                        catch (Exception e)
                        {
                            // Unzip failures, including entries that resolve outside the target
                            // directory, are reported with the exception's message.
                            downCallBack.downException(e.getMessage());
                        }
                    }
                    else
                    {
                        String createFileFalse = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
                        downCallBack.downException(createFileFalse);
                    }
                }
                else
                {
                    // Any content type other than application/zip is reported as a failed download
                    // with the generic message.
                    String createFileFalse = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
                    downCallBack.downException(createFileFalse);
                }
            }
            catch (ClientProtocolException e)
            {
                downCallBack.downException(e.getMessage());
            }
            catch (IOException e)
            {
                downCallBack.downException(e.getMessage());
            }
            catch (Exception e)
            {
                downCallBack.downException(e.getMessage());
            }
        }
    });

    public static interface DownContactCallBack
    {
        public void downSuccess();

        public void downException(String e);
    }

    /**
     * Handles the version reply; errcode "0" means success and the "version" field holds the
     * server version.
     */
    private BaseHttpHandler contactHandler = new BaseHttpHandler()
    {
        @Override
        protected void onMessageHandle(Message msg)
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> contactVersionResult = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(contactVersionResult, "errcode");
            if ("0".equals(returnCode))
            {
                contactVersionNew = MapUtil.getString(contactVersionResult, "version");
                // 比对版本号，如果版本号一致，则需要比较可见范围，如果版本号不一致，则需要调下载接口下载新版通讯录
                if (contactVersionNew.equals(contactVersionOld))
                {
                    requestVisibleContact();
                }
                else
                {
                    downloadContactThread.start();
                }
            }
            else
            {
            	String createFileFalse = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
            	downCallBack.downException(createFileFalse);
            }
        }

        // Transport failures get the base handling first and are then reported with the same
        // generic failure message.
        @Override
        protected void onExceptionHandle(Message msg)
        {
            super.onExceptionHandle(msg);
        	String createFileFalse = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
        	downCallBack.downException(createFileFalse);
        }
    };

    // 版本号比对后，调可见范围接口，比对可见范围，可见范围不同，需要重建通讯录，否则，直接使用下载的通讯录
    private BaseHttpHandler visibleContactHandler = new BaseHttpHandler()
    {
        @Override
        protected void onMessageHandle(Message msg)
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> visibleContact = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(visibleContact, "errcode");
        	MyLog.d("WWW==visible contact:" + visibleContact);
            if ("0".equals(returnCode))
            {
                // The server's visible department ids from the "data" field.
                visibleDeptId = MapUtil.getList(visibleContact, "data");
                Map<String, Object> corpMap = CorpManager.getInstance().getCorpInfo();
                List<String> oldVisibleDeptId = MapUtil.getList(corpMap, "data");
                // Sorting both lists before comparing their toString forms makes the check ignore
                // order, e.g. [b, a] and [a, b] both become "[a, b]".
                Collections.sort(visibleDeptId);
                Collections.sort(oldVisibleDeptId);
                if (!visibleDeptId.toString().equals(oldVisibleDeptId.toString()))
                {
                    // Persists the new list into corp info. resetCorpInfo also clears
                    // CorpManager's cache, so the next getCorpInfo rereads the file.
                    corpMap.put("data", visibleDeptId);
                    CorpManager.getInstance().resetCorpInfo(MainApp.getApp(), corpMap);
                    // The visible range changed, so the database is rebuilt from the existing
                    // downloaded contacts.
                    operateContact.start();
                }
                else
                {
                    // Nothing changed: the version is stored again and success is reported without
                    // a rebuild, and starred contacts are not fetched on this path.
                    Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                    userInfo.put(contactVersionKey, contactVersionNew);
                    UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userInfo);
                    downCallBack.downSuccess();
                }
            }
            else
            {
            	String createFileFalse = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
            	downCallBack.downException(createFileFalse);
            }
        }
    };

    // 下载新版本通讯录后，调可见范围接口，拉取可见范围，重建通讯录，更新用户表，完成下载通讯录的流程
    private BaseHttpHandler visibleContactExtHandler = new BaseHttpHandler()
    {
        @Override
        protected void onMessageHandle(Message msg)
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> visibleContact = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(visibleContact, "errcode");
        	MyLog.d("WWW==visible contact:" + visibleContact);
            if ("0".equals(returnCode))
            {
                // After a fresh download the list is stored and the rebuild started without
                // comparing, because the unpacked database always needs its visible range set.
                visibleDeptId = MapUtil.getList(visibleContact, "data");
                Map<String, Object> corpMap = CorpManager.getInstance().getCorpInfo();
                corpMap.put("data", visibleDeptId);
                CorpManager.getInstance().resetCorpInfo(MainApp.getApp(), corpMap);
                operateContact.start();
            }
            else
            {
            	String createFileFalse = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
            	downCallBack.downException(createFileFalse);
            }
        }
    };

    /**
     * Rebuilds the contact data in a fixed order: clear the database, insert the visible ids,
     * store the new version, raise the reload flag, report success, then request starred contacts.
     */
    Thread operateContact = new Thread(new Runnable()
    {

        @Override
        public void run()
        {
            // 建库
            ContactsDB.getInstance(MainApp.getApp()).clearContactDb();
            // 插入可见范围
            ContactsDB.getInstance(MainApp.getApp()).setVisibleContact(visibleDeptId);

            // 更新用户表
            Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
            // The version is stored only after the database steps above have run.
            userInfo.put(contactVersionKey, contactVersionNew);
            UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userInfo);
            // 通讯录已重建，通讯录页签再显示时重新载入
            MyManager.getMyPreference().write("contactChangeFlag", true);

            // Success is reported before the starred contacts are requested, so starred data
            // arrives later and its failures are not reported.
            downCallBack.downSuccess();
            requestStarContact();
        }
    });

    /**
     * Handles the starred-contact reply; any errcode other than "0" is ignored without a callback.
     */
    private BaseHttpHandler starContactHandler = new BaseHttpHandler()
    {
        @Override
        protected void onMessageHandle(Message msg)
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> starContact = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(starContact, "errcode");
            MyLog.d("WWW==star con2:" + starContact);
            if ("0".equals(returnCode))
            {
                starContactId = MapUtil.getList(starContact, "data");
                // 将上传完成后的服务器端星标通知联系人表
                starContactThread.start();
            }
        }
    };

    /**
     * Writes the server's starred ids into the contacts database off the handler thread.
     */
    Thread starContactThread = new Thread(new Runnable()
    {

        @Override
        public void run()
        {
        	MyLog.d("OOO==服务端星标:" + String.valueOf(starContactId));
            ContactsDB.getInstance(MainApp.getApp()).setStart(starContactId);
        }
    });

    /**
     * Builds a client with a 10 s connect timeout and a 15 s read timeout, with http on port 80
     * and https on port 443 registered on a thread-safe connection manager.
     */
    private DefaultHttpClient getClient()
    {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParameters, schReg);

        return new DefaultHttpClient(conMgr, httpParameters);
    }

    /**
     * Streams each zip entry into outPathString. Each target path is checked with isInsideFolder
     * before anything is created, and the stream is closed and an IOException thrown for any entry
     * that resolves outside it.
     */
    private void UnZipFolder(String zipFileString, String outPathString) throws Exception
    {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";
        File outDir = new File(outPathString);

        while ((zipEntry = inZip.getNextEntry()) != null)
        {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory())
            {

                // get the folder name
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName);
                if (!isInsideFolder(outDir, folder))
                {
                    inZip.close();
                    throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                }
                folder.mkdirs();

            }
            else
            {

                File file = new File(outPathString + File.separator + szName);
                if (!isInsideFolder(outDir, file))
                {
                    inZip.close();
                    throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                }
                // Parent directories are created here because a file entry may appear without a
                // matching directory entry.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // read (len) bytes into buffer
                while ((len = inZip.read(buffer)) != -1)
                {
                    // write (len) byte from buffer at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Canonical paths resolve ".." and links. Example: base /data/files/x and entry "../y" give
     * /data/files/y, which is rejected. Appending the separator keeps a sibling such as
     * /data/files/x2 from passing the prefix test.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Saves the stream to destFilePath, first moving any existing file to a ".tmp" backup so it
     * can be put back. Returns true only when at least contactLen bytes were written.
     */
    private boolean writeFile(String destFilePath, InputStream in, long contactLen)
    {
        if (contactLen == -1)
        { // 未能获取到内容长度，不进行下载
            return false;
        }

        FileOutputStream out = null;
        boolean result = false;
        // 写入出错时，在关闭IO流后恢复备份文件
        boolean restoreBackup = false;
        try
        {
            long readFileCount = 0;
            boolean isFileExist = IoUtil.isFileExist(destFilePath);
            if (isFileExist)
            {
                IoUtil.renameFile(destFilePath, destFilePath + ".tmp");
                IoUtil.deleteFile(destFilePath);
            }
            boolean isOK = IoUtil.createFile(destFilePath);
            if (isOK)
            {
                out = new FileOutputStream(destFilePath);
                byte[] buffer = new byte[1024];
                int readCount = -1;
                while ((readCount = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, readCount);
                    readFileCount += readCount;
                }
                out.flush();
                // Example: Content-Length 2048 and a stream that ends after 1500 bytes; the backup
                // is renamed back over the partial file and the result stays false.
                if (readFileCount < contactLen)
                {
                    IoUtil.renameFile(destFilePath + ".tmp", destFilePath);
                }
                else
                {
                    result = true;
                }
            }
            else
            {
                // The file could not be created, so the backup is put back.
                IoUtil.renameFile(destFilePath + ".tmp", destFilePath);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            restoreBackup = true;
        }
        finally
        {
            if (out != null)
            { // 关闭IO流
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (restoreBackup)
        {
            IoUtil.renameFile(destFilePath + ".tmp", destFilePath);
        }
        return result;
    }

    /**
     * Asks "api_0013" for the contact version with only corpId; the reply arrives at
     * contactHandler.
     */
    private void requestContactVersion()
    {
        String loginUrl = (String) UrlData.getUrlData().get("api_0013");

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));

        HttpAsyncTask task = TaskFactory.createTask(contactHandler, loginUrl, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * Asks "api_0057" for visible departments; the reply goes to visibleContactHandler, which
     * compares before rebuilding.
     */
    private void requestVisibleContact()
    {
        String visibleContactUrl = (String) UrlData.getUrlData().get("api_0057");
        MyLog.d("WWW==visibleContactUrl:" + visibleContactUrl);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
        paramsMap.put("memberId", MapUtil.getString(userInfo, "memberId"));

        HttpAsyncTask task = TaskFactory.createTask(visibleContactHandler, visibleContactUrl, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * Same address and parameters as requestVisibleContact, but the reply goes to
     * visibleContactExtHandler, which rebuilds without comparing.
     */
    private void requestVisibleContactExt()
    {
        String visibleContactUrl = (String) UrlData.getUrlData().get("api_0057");
        MyLog.d("WWW==visibleContactUrl:" + visibleContactUrl);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
        paramsMap.put("memberId", MapUtil.getString(userInfo, "memberId"));

        HttpAsyncTask task = TaskFactory.createTask(visibleContactExtHandler, visibleContactUrl, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * Asks "api_0058" for starred contacts with corpId and memberId; the reply goes to
     * starContactHandler.
     */
    private void requestStarContact()
    {
        String loginUrl = (String) UrlData.getUrlData().get("api_0058");

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
        paramsMap.put("memberId", MapUtil.getString(userInfo, "memberId"));

        HttpAsyncTask task = TaskFactory.createTask(starContactHandler, loginUrl, paramsMap);
        HttpController.getInstance().execute(task);
    }
}
