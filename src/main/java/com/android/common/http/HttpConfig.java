/*
 * Holds shared HTTP settings: one static, mutable map of client request headers and constants for
 * timeouts, retries, cache period, port and buffer size.
 */
package com.android.common.http;

import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * Communication configuration class, based on the use of HttpURLConnection implemented communication
 */
public class HttpConfig {
    //存放客户端头部信息
	public static final Map<String,String> clientHeaderMap=ObjectFactory.newHashMap();
    /**
     * Clears the shared map and adds charset=UTF-8 before copying the given entries, so a
     * "charset" key in _headerMap replaces the default. An empty map leaves only charset. The
     * shared instance is returned.
     */
    public static Map<String,String> resetHeaderMap(Map<String,String> _headerMap){
		clientHeaderMap.clear();
		clientHeaderMap.put("charset", "UTF-8");
		clientHeaderMap.putAll(_headerMap);
		return clientHeaderMap;
	}
	/**
	 * Adds or replaces the key in the one static map that every caller shares.
	 */
	public static Map<String,String> addHeader(String _key,String _value){
		clientHeaderMap.put(_key,_value);
		return clientHeaderMap;
	}
	/**
	 * Same effect as addHeader.
	 */
	public static Map<String,String> updateHeaderMap(String _key,String _value){
		return addHeader(_key,_value);
	}
	/**
	 * Returns the live shared map, so a change through it is seen by every user of HttpConfig.
	 */
	public static Map<String, String> getHeaderMap() {
        return clientHeaderMap;
    }
    /**
     * 连接超时时间
     */
    public static final int CONNECTIONTIMEOUT = 5000;
    /**
     * 读取超时时间
     */
    public static final int READTIMEOUT = 20000;
    /**
     * 重试次数
     */
    public static final int RETRYCOUNT = 2;
    /**
     * 用来指定缓存更新的周期,单位：毫秒 ,现定为24小时
     */
    public static final int UPDATE_CACHE_TIMES = 1000 * 60 * 60 * 24;

	/**
	 * 字符编码头部的键名
	 */
	public static final String CHARSET = "charset";

    /**
     * 默认端口
     */
    public static final int PORT = 80;


	public static final String RQUESET_URL = "requestUrl";
	
	public static final String CACHE_UPDATE_TIME = "cacheUpdateTime";
	
	public static final String HEADERS = "headers";

	// 定制的，特定请求需要设置的重试次数
	public static final int CUSTOM_RETRYCOUNT = 0;
	
	public static final String HEADER_ACCEPT_ENCODING="Accept-Encoding";
	public static final String ENCODING_GZIP="gzip";
	//缓冲区大小
	public static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
}
