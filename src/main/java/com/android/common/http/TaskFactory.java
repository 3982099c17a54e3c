package com.android.common.http;

import com.android.common.cache.fi.CacheManager;
import com.android.common.cache.fi.dao.CacheImageDao;
import com.android.common.http.task.GetImageAsyncTask;
import com.android.common.http.task.HttpAsyncTask;

import java.util.Map;

public class TaskFactory {

	/**
	 * 创建普通以Get方式访问服务端的Task。任务完成后的动作在Handler中实现。
	 * @param handler 
	 * @param httpUri 
	 * @return Task
	 */
    public static HttpAsyncTask createTask(HttpHandler handler, String httpUri) {
        // Cache type 0 with no cache manager means plain GET with no caching.
        HttpAsyncTask task = new HttpAsyncTask(handler, httpUri,0);
        return task;
    }
	/**
	 * 创建以POST方式访问服务端的Task。任务完成后的动作在Handler中实现。
	 * @param handler 
	 * @param httpUri 
	 * @return Task
	 */
    public static HttpAsyncTask createTask(HttpHandler handler, String httpUri,Map<String, String> postParas) {
    	// Post parameters with cache type 0 and no cache manager.
    	HttpAsyncTask task = new HttpAsyncTask(handler, httpUri,postParas,0,null);
    	return task;
    }
	/**
	 * 创建以POST方式访问服务端的Task。任务完成后的动作在Handler中实现。
	 * @param handler 
	 * @param httpUri 
	 * @return Task
	 */
    public static HttpAsyncTask createTask(HttpHandler handler, String httpUri,String jsonString) {
    	// The JSON string is sent as the body, with no caching.
    	HttpAsyncTask task = new HttpAsyncTask(handler, httpUri,jsonString,0,null);
    	return task;
    }
	/**
	 * 创建带缓存处理的Task。
	 * 在操作结束时会首先根据cache类型自动处理缓存方面的工作。
	 * 然后再调用Handler中实现的关于请求返回结果的操作。
	 * @param handler 
	 * @param httpUri 服务端地址，不含参数
	 * @param cacheType 缓存类型（文件或是数据库）
	 * @param cacheManager 缓存控制器对象
	 * @return Task
	 */
    public static HttpAsyncTask createTask(HttpHandler handler, String httpUri,Map<String, String> postParas,int cacheType,CacheManager cacheManager) {
    	// The cache type and manager decide how the result is cached before the handler sees it.
    	HttpAsyncTask task = new HttpAsyncTask(handler, httpUri,postParas,cacheType,cacheManager);
    	return task;
    }

	/**
	 * 创建获取网络图片的Task
	 * @param handler Task完成后，该Handler会收到信息，如果不需要事后操作，则为null
	 * @param imgUrl 图片地址
	 * @param cacheDir 缓存目录
	 * @param cacheImgDao 向DAO操作图片缓存信息数据库的DAO对象
	 * @return GetImageAsyncTask类型的Task
	 */
	public static GetImageAsyncTask createTask(HttpHandler handler,String imgUrl,String cacheDir,CacheImageDao cacheImgDao){
		// A null handler is allowed when nothing needs to happen after the image loads.
		GetImageAsyncTask task = new GetImageAsyncTask(handler, imgUrl,cacheDir,cacheImgDao);
		return task;
	}
}
