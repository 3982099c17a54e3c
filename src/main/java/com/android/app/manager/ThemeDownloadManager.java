/*
 * Downloads a per-user theme archive when the configured theme version differs from the one
 * recorded for this user, unpacks it into a per-user folder and records the new version. The
 * constructor works out the storage key, folder, old and new versions and the URL once.
 * downloadTheme either reports success at once or hands the transfer to DownloadUtil, whose
 * outcome arrives in DownLoadFileHandler. After a finished download the handler unzips through
 * UnZipFolder, which checks every entry with resolveZipEntry, then saves the version and calls the
 * callback.
 */
package com.android.app.manager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.android.app.global.UrlData;
import com.android.custom.MainApp;
import com.android.custom.util.DownloadUtil;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * Title:皮肤下载管理
 * </p>
 */
public class ThemeDownloadManager {
    /** 皮肤JSON版本号键值 */
    private String themeVersionKey;
    /** 存储目录 */
    private String themeDir;
    /** 皮肤原始版本号 */
    private String themeVersionOld;
    /** 皮肤配置的新版本号 */
    private String themeVersionNew;
    /** 请求参数 */
    private List<NameValuePair> params;

    private String requestWebUrl;

    private DownThemeCallBack downCallBack;
    private Map<String, String> userInfo;
    private ProgressDialog themePrgDialog;

    /**
     * @param userInfo 已缓存用户信息
     * @param themePrgDialog 进度条
     * @param downCallBack 返回结果
     */
    public ThemeDownloadManager(Map<String, String> userInfo, ProgressDialog themePrgDialog, DownThemeCallBack downCallBack) {
        this.userInfo = userInfo;
        this.themePrgDialog = themePrgDialog;
        this.downCallBack = downCallBack;
        // The key is per company and member, e.g. corpId "c1" and memberId "m2" give
        // "c1_theme_m2". It names both the stored version entry and the theme folder, so two users
        // on one device keep separate themes.
        themeVersionKey = MapUtil.getString(userInfo, "corpId") + "_theme_" + MapUtil.getString(userInfo, "memberId");
        themeDir = FileUtil.CURRENT_PATH + "/Government/" + themeVersionKey + "/";

        // The installed version is read from the user info that UserInfoManager persists, where
        // the handler writes it after a successful unpack.
        themeVersionOld = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), themeVersionKey);

        Map<String, String> themeData = MapUtil.getMap(UrlData.getConfigData(), "theme");
        // Joins themeId and version with an underscore, e.g. "t5" and "3" give "t5_3", so a change
        // in either value counts as a new theme.
        themeVersionNew = MapUtil.getString(themeData, "themeId") + "_" + MapUtil.getString(themeData, "version");

        requestWebUrl = MapUtil.getString(themeData, "url");
    }

    //下载或更新皮肤文件
    public void downloadTheme() {
        // Equal strings mean the current theme is already unpacked, so the callback fires
        // synchronously with no network access.
        if (!themeVersionOld.equals(themeVersionNew)) {
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("memberId", MapUtil.getString(userInfo, "memberId")));// 用户手机号码
            params.add(new BasicNameValuePair("corpId", MapUtil.getString(userInfo, "corpId")));

            DownloadUtil downloadUtil = new DownloadUtil();
            downloadUtil.setHandler(new DownLoadFileHandler());

            //创建目标目录
            File file = new File(themeDir);
            // The folder has to exist before DownloadUtil writes resource.zip into it.
            file.mkdirs();

            //下载文件
            downloadUtil.downloadFile(themeDir + "resource.zip", requestWebUrl, themePrgDialog, "application/zip");
        } else {
            downCallBack.downSuccess();
        }

    }

    /**
     * <p>
     * Title:下载handler
     * </p>
     * <p>
     * msg.what为3且arg1为2时表示下载异常，其余为下载完成
     * </p>
     */
    @SuppressLint("HandlerLeak")
    private class DownLoadFileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                if (msg.arg1 == 2) {
                    String resString = msg.obj.toString();
                    downCallBack.downException(resString);
                } else {
                    // The version is stored only after unzip succeeds, so a failed extraction
                    // leaves the old version in place and the next downloadTheme call downloads
                    // again.
                    try {
                        // 解压缩
                        UnZipFolder(themeDir + "resource.zip", themeDir);
                        // 自更新配置信息
                        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                        // The map comes freshly read from login.txt, so the new key is added to
                        // the full saved set and written back together with it.
                        userInfo.put(themeVersionKey, themeVersionNew);
                        UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userInfo);
                        downCallBack.downSuccess();
                    } catch (Exception e) {
                        // Any failure here, including the IOException resolveZipEntry throws for
                        // an entry outside the theme folder, reaches the caller as downException.
                        downCallBack.downException(e.getMessage());
                    }
                }
                break;
            default:
                downCallBack.downException(msg.obj.toString());
                break;
            }
        }
    };

    /**
     * <p>
     * Title: 解压ZIP文件
     * </p>
     * @param zipFileString
     * 文件目录
     * @param outPathString
     * 存放目录
     * @throws Exception
     */
    private void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry = null;
        String szName = "";

        // Entries are written in archive order; a file entry whose folder has no directory entry
        // of its own has its parent folder created here.
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveZipEntry(outPathString, szName);
                folder.mkdirs();
            } else {
                File file = resolveZipEntry(outPathString, szName);
                file.getParentFile().mkdirs();
                file.createNewFile();
                //获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    //从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Returns the entry's File only if its canonical path is the output folder or lies beneath it,
     * else throws IOException. Canonical paths resolve "..", so with base /d/theme an entry
     * "../x.png" becomes /d/x.png and is rejected. Comparing against base plus a separator keeps a
     * sibling such as /d/theme2 from passing as inside /d/theme.
     */
    private File resolveZipEntry(String outPathString, String szName) throws IOException {
        String basePath = new File(outPathString).getCanonicalPath();
        File target = new File(outPathString + File.separator + szName);
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry outside target directory: " + szName);
        }
        return target;
    }

    /**
     * <p>Title: 皮肤下载回调</p>
     */
    public interface DownThemeCallBack {
        void downSuccess();
        void downException(String message);
    }
}
