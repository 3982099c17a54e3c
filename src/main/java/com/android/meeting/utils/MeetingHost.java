package com.android.meeting.utils;

import com.android.app.global.UrlData;

/**
 * 会议服务地址：代码里写定的会议主机（conference / meeting / vmeet）都经 url() 取址。
 * 设置了配置服务地址（调试界面，UrlData.getHost()）时换成该地址的 scheme://host[:port]，路径不变；
 * 未设置时仍用代码里的主机。
 */
public class MeetingHost {

    public static String url(String url) {
        String host = UrlData.getHost().trim();
        return host.length() == 0 ? url : origin(host) + url.substring(origin(url).length());
    }

    /** scheme://host[:port] */
    private static String origin(String url) {
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return slash < 0 ? url : url.substring(0, slash);
    }
}
