/*
 * Downloads one image into a local file and reports that file to an HttpHandler. The constructor
 * fixes the target file from the directory path plus a name derived from the URL.
 * onPreExecuteCheckCache serves that file while it is under a day old; otherwise run sends a
 * conditional GET keyed on the file's modification time. A 200 body is written over the file and a
 * 304 reuses it, and both post IMAGE_GET_SUCCESS with the File. Every other outcome posts an empty
 * what 5, and each notification also calls onHttpResponse with this task.
 */
package com.android.common.http.task;

import com.android.common.cache.fi.bean.CacheImageBean;
import com.android.common.cache.fi.dao.CacheImageDao;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConnection;
import com.android.common.http.HttpController;
import com.android.common.http.HttpHandler;
import com.android.util.IoUtil;
import com.android.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * desc : process the task of getting Image bytes</br>
 * 
 */
public class GetImageAsyncTask extends BaseUserTask implements Runnable {
  public static final int IMAGE_GET_SUCCESS = 0;
  public String _uri = "";
  private int _retryTimes = 0;
  private HttpHandler httpHandler = null;
  private File imageFile;
  private String responseLastModifed;

  public GetImageAsyncTask(HttpHandler handler, String imgUrl, String path,
      CacheImageDao cacheImageDao) {

    this.httpHandler = handler;
    this._uri = imgUrl;
    String imgName = Utils.getImgName(imgUrl);
    // path is joined to the name with no separator added, so it must end with one: if the derived
    // name is a.png, "/sdcard/img/" gives "/sdcard/img/a.png", but "/sdcard/img" gives
    // "/sdcard/imga.png".
    this.imageFile = new File(path + imgName);
  }

  /**
   * implement of api Runnable.run
   */
  public void run() {
    // The listener is told the request has started before any network work begins.
    notifyHttpReqestingListener();
    try {
      get();
    } catch (HttpResponseException e) {
      exceptionHandle("HttpResponseException", e);
    } catch (ClientProtocolException e) {
      exceptionHandle("ClientProtocolException", e);
    } catch (IOException e) {
      exceptionHandle("IOException", e);
    } catch (NullPointerException e) {
      exceptionHandle("NullPointerException", e);
    }
  }

  private void get() throws HttpResponseException, ClientProtocolException, IOException {
    // When the file does not exist, File.lastModified returns 0, so "0" is sent; otherwise the
    // file's time in milliseconds is sent.
    HttpResponse httpResponse = HttpConnection.getHttpConnection().doGetImge(_uri,
        String.valueOf(imageFile.lastModified()));
    if (httpResponse != null) {
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      if (statusCode == 200) {
        byte[] imageGzip = EntityUtils.toByteArray(httpResponse.getEntity());
        if (httpResponse.containsHeader("Last-Modified")) {
          responseLastModifed = httpResponse.getFirstHeader("Last-Modified").getValue();
        }
        // A 200 response with a missing or empty body falls through to the error message.
        if (imageGzip != null && imageGzip.length != 0) {
          onSaveCacheAndReturnData(imageGzip, null);
          return;
        }
      } else if (statusCode == 304 && imageFile.exists()) {
        notifyUIObject(IMAGE_GET_SUCCESS, imageFile);
        return;
      }
    }
    // Reached for a null response, any status other than 200 or 304, or the unmet cases above;
    // exceptionHandle here ignores its arguments, so passing null is enough.
    exceptionHandle("HttpResponseException", null);
  }

  private void notifyHttpReqestingListener() {
    if (httpHandler != null) {
      httpHandler.onHttpRequest();
    }
  }

  /**
   * implement of BaseTask.onReturnData
   */
  @Override
  protected void onReturnData(Object object) {
  }

  /**
   * implement of BaseUserTask.onSaveCacheAndReturnData
   * 
   */
  @Override
  protected void onSaveCacheAndReturnData(Object object) {
    try {
      IoUtil.writeFile((byte[]) object, imageFile);
      notifyUIObject(IMAGE_GET_SUCCESS, imageFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The file is written before the UI is notified, so the receiver gets complete bytes. Any
   * failure deletes the file, so a partial write is never served later by onPreExecuteCheckCache.
   */
  protected void onSaveCacheAndReturnData(Object object, Date date) {
    try {
      IoUtil.writeFile((byte[]) object, imageFile);
      notifyUIObject(IMAGE_GET_SUCCESS, imageFile);
      if (responseLastModifed == null || "".equals(responseLastModifed)) {
        responseLastModifed = String.valueOf(imageFile.lastModified());
      }
      // Whatever header arrived, the value recorded is the file's own modification time from the
      // write just done, in milliseconds.
      responseLastModifed = String.valueOf(imageFile.lastModified());
      saveCacheImageInfo(responseLastModifed, imageFile.getAbsolutePath());
    } catch (Exception e) {
      e.printStackTrace();
      clearImageRecord();
    }
  }

  private void clearImageRecord() {
    imageFile.delete();
  }

  private void saveCacheImageInfo(String lastModified, String path) {
    CacheImageBean model = new CacheImageBean();
    model.setCacheDate(System.currentTimeMillis());
    model.setUrl(_uri);
    model.setLastModified(lastModified);
    model.setImageName(path);
  }

  @Override
  protected void onUpdateCache(Object object) {
  }

  /**
   * implement of BaseUserTask.onPreExecuteCheckCache
   */
  @Override
  public boolean onPreExecuteCheckCache() {
    boolean res = false;

    // Example: a file written 25 hours ago is 90,000,000 ms old, over the 86,400,000 ms limit. It
    // is deleted and false is returned, so the network fetch runs.
    if (imageFile.exists() && !isOvertime(imageFile.lastModified())) {
      res = true;
      notifyUIObject(IMAGE_GET_SUCCESS, imageFile);
    } else {
      clearImageRecord();
    }

    return res;
  }

  private boolean isOvertime(long lastModified) {

    // The limit is one day, 1000 × 60 × 60 × 24 = 86,400,000 ms. A modification time in the future
    // gives a negative difference and counts as fresh.
    if ((System.currentTimeMillis() - lastModified) > 1000L * 60 * 60 * 24) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * implement of BaseTask.notifyUIObject
   */
  @Override
  public void notifyUIObject(int uiWhat, Object object) {
    if (httpHandler != null) {
      // Posts only when hasMessages reports nothing pending for the same what and object, but
      // onHttpResponse is called either way.
      if (!httpHandler.hasMessages(uiWhat, object)) {
        httpHandler.sendMessage(httpHandler.obtainMessage(uiWhat, object));
      }
      httpHandler.onHttpResponse(this);
    }
  }

  /**
   * implement of BaseTask.notifyUIObjectDelay
   */
  @Override
  public void notifyUIObjectDelay(int uiWhat, Object object) {
    if (httpHandler != null) {
      if (!httpHandler.hasMessages(uiWhat, object)) {
        // Same rule as notifyUIObject, with the message delayed by 200 ms.
        httpHandler.sendMessageDelayed(httpHandler.obtainMessage(uiWhat, object), 200);
      }
      httpHandler.onHttpResponse(this);
    }
  }

  /**
   * implement of BaseUserTask.exceptionHandle
   * 
   */
  @Override
  protected void exceptionHandle(String exceptionType, Exception e) {
    // Type and exception are ignored: every failure becomes an empty what 5 message plus
    // onHttpResponse.
    if (httpHandler != null) {
      httpHandler.sendEmptyMessage(5);
      httpHandler.onHttpResponse(this);
    }
  }

  @Override
  public void execute() {
    // Submits through HttpController.executeImageTask, not the execute method that HttpAsyncTask
    // uses.
    HttpController.getInstance().executeImageTask(this);
  }
}
