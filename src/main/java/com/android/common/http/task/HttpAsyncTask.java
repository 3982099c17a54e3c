/*
 * Runs one POST request, parses the response body into a JSON map and delivers it to an
 * HttpHandler, optionally through a CacheManager keyed by the request URI.
 * initTaskEndOperationType picks a mode from the cache type and a cache lookup. Mode 0 returns
 * data directly, mode 1 saves to the cache and then returns, and mode 2 means the cached copy was
 * already posted and fresh data only refreshes the cache. get reads that mode after the response
 * arrives. Because taskEndOperationType starts at 0, skipping initTaskEndOperationType before run
 * delivers the data without caching. Failures go through exceptionHandle, which turns status codes
 * and exception types into handler message codes.
 */
package com.android.common.http.task;

import com.alibaba.fastjson.JSON;
import com.android.common.cache.fi.CacheManager;
import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpConnection;
import com.android.common.http.HttpController;
import com.android.common.http.HttpHandler;
import com.android.util.MyLog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class HttpAsyncTask extends BaseUserTask implements Runnable {
  private int _httpMethodType = 0;
  private String _httpUri = "";
  private Map<String, String> _postParas = null;
  private String jsonString = "";
  /**
   * 0 means no caching in initTaskEndOperationType; any other value is passed to CacheManager as
   * the cache type.
   */
  private int _cacheType = 0;

  /**
   * 0 returns only, 1 saves the cache and returns, 2 updates the cache; get switches on it.
   */
  private int taskEndOperationType = 0;

  private HttpHandler httpHandler = null;

  private int _retryTimes = 0;
  /**
   * Starts true; checkCacheUpdateTime clears it when the cached copy is under a day old or has a
   * time of 0.
   */
  public boolean isNeedUpadteCache = true;
  private Object object;
  /**
   * Monitor used only for the timed wait in exceptionHandle.
   */
  private Object lock = new Object();
  private boolean isRefresh = false;
  private CacheManager cacheManager;

  /**
   * the constructor for posting string in json format. sets the http method type to POST
   * 
   * @param handler
   * @param httpUri
   * @param _jsonParas
   * @param cacheType
   */
  public HttpAsyncTask(HttpHandler handler, String httpUri, String _jsonParas, int cacheType,
      CacheManager cacheManager) {
    // A non-empty json string stored here is what makes get use the string overload instead of
    // _postParas.
    _httpMethodType = 1;
    this._httpUri = httpUri;
    this.jsonString = _jsonParas;
    this._cacheType = cacheType;
    this.httpHandler = handler;
    this.cacheManager = cacheManager;
  }

  /**
   * the constructor for posting string in key-value pattern. sets the http method type to POST
   * 
   * @param handler
   * @param httpUri
   * @param postParas
   * @param cacheType
   */
  public HttpAsyncTask(HttpHandler handler, String httpUri, Map<String, String> postParas,
      int cacheType, CacheManager cacheManager) {
    _httpMethodType = 1;
    this._httpUri = httpUri;
    this._postParas = postParas;
    this._cacheType = cacheType;
    this.httpHandler = handler;
    this.cacheManager = cacheManager;
  }

  /**
   * the constructor without parameters and without a cache manager. delegates to the json
   * constructor with an empty json string
   * 
   * @param handler
   * @param httpUri
   * @param cacheType
   */
  public HttpAsyncTask(HttpHandler handler, String httpUri, int cacheType) {
    // The empty json string and null _postParas make get call the map overload with null
    // parameters.
    this(handler, httpUri, "", cacheType, null); // 框架默认不用缓存
  }

  public int get_cacheType() {
    return _cacheType;
  }

  public void setRefresh(boolean isRefresh) {
    this.isRefresh = isRefresh;
  }

  public boolean isRefresh() {
    return this.isRefresh;
  }

  /**
   * notify the ui
   */
  public void notifyHttpReqestingListener() {
    if (this.httpHandler != null) {
      this.httpHandler.onHttpRequest();
    }
  }

  /**
   * check the cacheType and if the cache is already updated,then set the final TaskEndOperationType
   */
  public void initTaskEndOperationType() {
    if (get_cacheType() == 0) {
      setTaskEndOperationType(0);
    } else {
      boolean preExecuteRes = false;
      // A refresh skips the cache lookup, so preExecuteRes stays false and mode 1 overwrites the
      // cache with the new response.
      if (!isRefresh()) {
        preExecuteRes = onPreExecuteCheckCache();
      }
      // Example: with cache type 3, no refresh and a stored entry, the cached map has already been
      // posted as what 1. Mode 2 is chosen, so the fresh map later arrives as a second what 1.
      if (preExecuteRes) {
        setTaskEndOperationType(2);
      } else {
        setTaskEndOperationType(1);
      }
    }
  }

  /**
   * implement of Runnable.run()
   */
  public void run() {

    // Catches run from specific to general. UnknownHostException is listed before IOException
    // because it is a subclass, and each one maps to its own exceptionType string.
    try {
      get();
    } catch (SecurityException e) {
      exceptionHandle("SecurityException", e);
    } catch (UnknownHostException e) {
      exceptionHandle("UnknownHostException", e);
    } catch (HttpResponseException e) {
      exceptionHandle("HttpResponseException", e);
    } catch (ClientProtocolException e) {
      exceptionHandle("ClientProtocolException", e);
    } catch (NullPointerException e) {
      exceptionHandle("NullPointerException", e);
    } catch (IOException e) {
      e.printStackTrace();
      exceptionHandle("IOException", e);
    } catch (Exception e) {
      e.printStackTrace();
      exceptionHandle("Exception", e);
    }
  }

  /**
   * set taskEndOperationType
   * 
   * @param taskNotifyOperation
   */
  public void setTaskEndOperationType(int taskNotifyOperation) {
    MyLog.d("===setTaskEndOperationType===" + taskNotifyOperation);

    this.taskEndOperationType = taskNotifyOperation;

  }

  /**
   * get taskEndOperationType
   * 
   * @return
   */
  public int getTaskEndOperationType() {
    return taskEndOperationType;
  }

  private void get() throws ClientProtocolException, IOException, HttpResponseException {
    HttpConnection.HttpData httpData = null;
    MyLog.d("_httpUri = " + _httpUri + ",_postParas = " + _postParas);
    // A non-empty json string takes priority; otherwise the map, possibly null, is sent.
    if (!"".equals(jsonString)) {
      httpData = HttpConnection.getHttpConnection().doHttpRequest(_httpMethodType, _httpUri,
          jsonString);
    } else {
      httpData = HttpConnection.getHttpConnection().doHttpRequest(_httpMethodType, _httpUri,
          _postParas);
    }
    Map map = null;
    MyLog.d("WWW==httpData.responseData:" + new String(httpData.responseData));
      if (null != httpData.responseData) {
        if (MyLog.isDebug()) {
          MyLog.d(">>>>>return data json/xml>>>>" + new String(httpData.responseData));
        }
        // The body must be a JSON object; fastjson parses it into a Map, and a null result leads
        // to what 11 below.
        map = JSON.parseObject(httpData.responseData, Map.class);
        MyLog.d("responseMap:" + map);
        Header[] headers = httpData.headers;
        // 解析header中的ACCESSTOKEN,保存并做为下次提交使用
        for (Header header : headers) {
          // The header name is matched case-insensitively.
          if ("ACCESSTOKEN".equalsIgnoreCase(header.getName())) {
            String accessToken = header.getValue();
            HttpConfig.addHeader("ACCESSTOKEN", accessToken);
          }
        }
      }
      // map stays null when the body is null, so one what 11 covers both an absent body and a body
      // that parsed to null.
      if (map == null) {
        notifyUIObject(11, map);
      } else {
        // Example: when initTaskEndOperationType found a cached entry, the mode is 2 and the fresh
        // map goes to onUpdateCache. Any mode other than 0, 1 or 2 delivers nothing.
        switch (taskEndOperationType) {
          case 0: {
            onReturnData(map);
            break;
          }
          case 1: {
            onSaveCacheAndReturnData(map);
            break;
          }
          case 2: {
            onUpdateCache(map);
            break;
          }
          default:
            break;
        }
      }
  }

  /**
   * implement of method onReturnData (BaseTask)
   */
  protected void onReturnData(Object object) {
    notifyUIObject(1, object);
  }

  @Override
  protected void onSaveCacheAndReturnData(Object object) {
    // An empty map is sent to the UI but never cached, so an empty response cannot replace stored
    // data.
    if (((HashMap) object).size() == 0 || ((HashMap) object).isEmpty()) {
      notifyUIObject(1, object);
    } else {
      if (cacheManager != null) {
        ((Map) object).remove("headers");
        byte[] data = JSON.toJSONString(object).getBytes();
        // Entries are keyed by URI only, so requests to the same URI with different parameters
        // share one entry.
        boolean _success = this.cacheManager.saveCache(_httpUri, _cacheType, data);
        if (_success) {
          this.notifyUIObject(1, object);
        } else {
          // When the save fails, the data is not delivered; the UI gets what 4 with null instead.
          this.notifyUIObject(4, null);
        }
      } else {
        this.notifyUIObject(1, object);
      }
    }
  }

  @Override
  protected void onUpdateCache(Object object) {
    // Fresh data is posted before the cache write, so the UI never waits on it. The write's result
    // is only logged.
    this.notifyUIObject(1, object);
    if (((HashMap) object).size() == 0 || ((HashMap) object).isEmpty()) {
      // 如果传入缓存的数据为空，则不缓存
    } else {
      if (cacheManager != null) {
        boolean _success = this.cacheManager.updateCache(_httpUri, _cacheType, object);
        MyLog.d("_success = " + _success);
        // 这里不需要判断更新缓存是否成功
      }
    }
  }

  /**
   * implement of method onPreExecuteCheckCache (BaseTask)
   */
  public boolean onPreExecuteCheckCache() {
    boolean res = true;
    MyLog.d("TASK BEGIN...---...--->>>>do onPreExecuteCheckCache....--->");
    MyLog.d("*************************** get cache url:  " + _httpUri);
    Object cacheObject = null;
    if (cacheManager != null) {
      CacheBean cacheBean = this.cacheManager.checkCache(_httpUri);
      // An entry with no parse result is treated as a miss.
      if (cacheBean != null && cacheBean.getParseResult() != null) {
        cacheObject = JSON.parseObject(cacheBean.getParseResult(), Map.class);
        // getCacheTime must hold a decimal long, or Long.parseLong throws NumberFormatException
        // out of this method.
        long time = Long.parseLong(cacheBean.getCacheTime());
        checkCacheUpdateTime(time);
      }
    }
    MyLog.d("TASK BEGIN...---...--->>>>GET...cache data...--->" + (cacheObject != null));

    if (cacheObject != null) {
      HashMap map = (HashMap) cacheObject;
      // A hit posts the cached map at once as what 1, before any network request, and returns true
      // so the caller picks mode 2.
      notifyUIObject(1, cacheObject);
    } else {

      res = false;
    }
    return res;
  }

  /**
   * 判断 缓存的时间是否需要更新
   * 
   * @param cacheTime
   */
  private void checkCacheUpdateTime(long cacheTime) {

    // A cache time of 0 is treated as never needing an update.
    if (cacheTime == 0) {
      isNeedUpadteCache = false;
    } else {
      // This is the absolute distance between now and the cache time, so a time in the future
      // counts the same as one in the past.
      long secondCache =
          (System.currentTimeMillis() - cacheTime) > 0 ? (System.currentTimeMillis() - cacheTime) :
              (cacheTime - System.currentTimeMillis());
      // Example: cached 2 hours ago gives 7,200,000 ms, under 86,400,000 ms (one day), so the flag
      // is cleared. At 25 hours the flag keeps its current value.
      if (secondCache < 86400000L) {
        MyLog.d("...checkCache....---->no updating cache");
        isNeedUpadteCache = false;
      }
    }
  }

  /**
   * implement of BaseTask.notifyUIObject
   */
  public void notifyUIObject(int uiWhat, Object object) {
    MyLog.d("Task END...----....---....---->>>>notifyUI Object");
    if (httpHandler != null) {
      // Posts only when hasMessages finds no pending message with this what and object;
      // onHttpResponse runs in both cases.
      if (!httpHandler.hasMessages(uiWhat, object)) {
        httpHandler.sendMessage(httpHandler.obtainMessage(uiWhat, object));
      }
      httpHandler.onHttpResponse(this);
    }
  }

  /**
   * implement of BaseTask.notifyUIObjectDelay
   */
  public void notifyUIObjectDelay(int uiWhat, Object object) {
    MyLog.d("Task END...----....---....---->>>>notifyUI Object Delay" + object);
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
   */
  protected void exceptionHandle(String exceptionType, Exception e) {
    // A null exception produces no message and no onHttpResponse call.
    if (e != null) {
      MyLog.e("EXCEPTION url : " + _httpUri);
      MyLog.e("EXCEPTION url e: " + e);
      if (exceptionType.equals("IOException")) {
        // For IOException the calling thread blocks on lock for up to one second before the
        // failure is reported.
        synchronized (lock) {
          try {
            lock.wait(1000);
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
        }
      }
      if ("HttpResponseException".equals(exceptionType)) {
        if (e instanceof HttpResponseException) {
          // Status 700 is reported as what 17 and status 402 as what 0, and both skip the retry
          // and error handling below.
          if (((HttpResponseException) e).getStatusCode() == 700) {
            notifyUIObject(17, null);
            return;
          }
          if (((HttpResponseException) e).getStatusCode() == 402) {
            notifyUIObject(0, null);
            return;
          }
        }
      }
      // While _retryTimes is below zero, the counter is incremented and the task is resubmitted
      // through processErrorTaskRetry with no UI message.
      if (_retryTimes < 0) {
        _retryTimes++;
        MyLog.e("[*retry task , submit to controller");
        HttpController.getInstance().processErrorTaskRetry(this);
      } else {
        // Example: a 404 HttpResponseException is neither 700 nor 402, so with _retryTimes at 0 it
        // sends an empty what 16 with onHttpResponse, then what 11. An UnknownHostException
        // reaching this point sends what 5.
        if ("HttpResponseException".equals(exceptionType) && e instanceof HttpResponseException) {
          httpResponseError();
          notifyUIObject(11, null);
        } else {
          MyLog.e("TASK_NOTIFY_TASK_ERROR_FAIL");
          notifyUIObject(5, null);
        }
      }
    }
  }

  public void httpResponseError() {
    if (httpHandler != null) {
      httpHandler.sendEmptyMessage(16);
      httpHandler.onHttpResponse(this);
    }
  }

  /**
   * Sends an empty what 5 and calls onHttpResponse, as httpResponseError does with 16.
   */
  public void httpConnectFail() {
    if (httpHandler != null) {
      httpHandler.sendEmptyMessage(5);
      httpHandler.onHttpResponse(this);
    }
  }

  /**
   * 
   * implement of Object.toString
   */
  public String toString() {
    return "http task : _httpUri = " + _httpUri + ", CheckCache = ";
  }

  public void setObject(Object object) {
    this.object = object;
  }

  public Object getObject() {
    return this.object;
  }

  public void execute() {
    // Submits through HttpController.execute, while the image and download tasks use their own
    // controller methods.
    HttpController.getInstance().execute(this);
  }
}
