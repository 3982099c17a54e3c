/*
 * Downloads a file from url to apkPath and reports through an optional android.os.Handler. run
 * streams the response to disk, then 300 ms later posts what 1 with the File, or with null after
 * any exception. saveUrlAs is a separate synchronous download that returns whether it finished.
 * The progress and status helpers post either a map of strings or an empty status message. The
 * cache hooks do nothing, because a download is never answered from cache.
 */
package com.android.common.http.task;

import android.os.Handler;

import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpController;
import com.android.util.MyLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class SoftDownTask extends BaseUserTask implements Runnable {
  public static final String PROGRESS = "progress";
  public static final String TOTALLENGTH = "totalLength";

  private Handler _uiHandler = null;// 通知ui用的Handler
  private HttpURLConnection httpConn;// http连接对象
  /**
   * Fixed at 2 MiB (2,097,152 bytes) and read only by publishProgress; nothing sets it from the
   * response.
   */
  private long totalLength = 1024 * 1024 * 2;
  public String url = "";
  private String apkPath = "";

  /**
   * 构造函数
   * 
   * @param httpUri
   */
  public SoftDownTask(String httpUri, String apkPath) {
    this.url = httpUri;
    this.apkPath = apkPath;
  }

  /**
   * Set the Handler for communicating with UI thread...
   * 
   * @param uiHandler
   */
  public void set_uiHandler(Handler uiHandler) {
    this._uiHandler = uiHandler;
  }

  /**
   * 
   * implement of BaseTask.notifyUIObject
   */
  @Override
  public void notifyUIObject(int uiWhat, Object object) {
    if (_uiHandler != null) {
      _uiHandler.sendMessage(_uiHandler.obtainMessage(uiWhat, object));
    }
  }

  @Override
  protected void onReturnData(Object object) {
    notifyUIObjectDelay(1, object);
  }

  /**
   * 
   * implement of Runnable.run
   */
  @Override
  public void run() {
    FileOutputStream fos = null;
    InputStream inputStream = null;
    MyLog.d("::::::::range:" + url);
    try {
      // A null or empty url ends run with no message to the handler.
      if (url == null || "".equals(url)) {
        return;
      }
      File file = new File(apkPath);
      // createNewFile does nothing if the file exists, and the FileOutputStream then truncates it,
      // so an earlier download is overwritten.
      file.createNewFile();
      fos = new FileOutputStream(file);
      URL downloadUrl = new URL(url);
      URLConnection conn = downloadUrl.openConnection();
      inputStream = conn.getInputStream();
      // 1 MiB buffer; each chunk is flushed as soon as it is written.
      byte[] buffer = new byte[1024 * 1024];
      int realLength = 0;
      while (true) {
        realLength = inputStream.read(buffer, 0, buffer.length);
        // A read into a non-empty buffer returns at least one byte or -1, so this test ends the
        // loop only at end of stream.
        if (realLength <= 0)
          break;
        fos.write(buffer, 0, realLength);
        fos.flush();
      }
      // Success and failure both report what 1 after 300 ms; the receiver tells them apart by a
      // File versus null.
      this.onReturnData(file);

    } catch (Exception e) {
      onReturnData(null);
    } finally {
      // Both streams are closed here whether the copy succeeded or not; an exception from closing
      // is only logged.
      try {
        if (fos != null) {
          fos.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        MyLog.e(e);
      }
    }
  }

  public boolean saveUrlAs(String destUrl, String fileName) {
    boolean res = false;
    try {
      // 建立url
      URL url = new URL(destUrl);
      // 打开连接
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // 输入流
      DataInputStream input = new DataInputStream(conn.getInputStream());
      // 输出流
      DataOutputStream output = new DataOutputStream(new FileOutputStream(fileName));
      // 设定读取文件时一次读取的字节数
      int total = 1024 * 4;
      // Reads 4 KiB at a time. Any exception makes the method return false, and the exception is
      // printed to standard output.
      byte[] buffer = new byte[total];
      int readLength = 0;
      // 读取文件
      while (true) {
        readLength = input.read(buffer);
        if (readLength <= 0)
          break;

        output.write(buffer, 0, readLength);
      }

      output.close();
      input.close();
      res = true;
    } catch (Exception e) {
      System.out.println(e);
      res = false;
    }
    return res;
  }

  private void publishProgress(long percentage) {
    if (_uiHandler != null) {
      Map<String, String> progresses = new HashMap<String, String>();
      // Values are posted as strings under what 10: for example, 45 becomes "45" and totalLength
      // becomes "2097152".
      progresses.put(PROGRESS, percentage + "");
      progresses.put(TOTALLENGTH, totalLength + "");
      this.notifyUIObject(10, progresses);
    }
  }

  public void notifyUIStatus(int status) {
    MyLog.d("Task END...----....---....---->>>>notifyUI Status" + status);
    if (_uiHandler != null) {
      // Sends the empty status message only if none with the same what is already pending.
      if (!_uiHandler.hasMessages(status)) {
        _uiHandler.sendEmptyMessage(status);
      }
    }
  }

  @Override
  protected void onSaveCacheAndReturnData(Object object) {
  }

  @Override
  protected void onUpdateCache(Object object) {
  }

  @Override
  public void notifyUIObjectDelay(int uiWhat, Object object) {
    if (_uiHandler != null) {
      _uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(uiWhat, object), 300);
    }
  }

  @Override
  protected void exceptionHandle(String exceptionType, Exception e) {
    MyLog.e("...---...--->>>>EXCEPTION catch : " + "what = " + exceptionType);
    // Every exception type is reported the same way, as status 2.
    notifyUIStatus(2);
  }

  @Override
  protected boolean onPreExecuteCheckCache() {
    // Always false, so a download is never answered from cache.
    return false;
  }

  @Override
  public void execute() {
    // Submits through HttpController.executeTask.
    HttpController.getInstance().executeTask(this);
  }
}
