package com.android.logger.bean;

/**
 * 每条日志共有的应用、设备与位置字段（Gson 按字段名输出）；logType：1 应用 2 业务 3 页面 4 事件 5 jssdk 6 崩溃
 */
public class BaseBean {
    private String appId;
    private String appName;
    private String brand;
    private String deviceId;
    private String netType;
    private String os;
    private String osVersion;
    private String pixel;
    private String version;
    private int logType;
    private long createTime;
    private String dataSource;
    private String city;
    private String provinces;
    private double latitude;
    private double longitude;
    private String isolation;
    private String timezone;
    private String serviceId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setIsolation(String isolation) {
        this.isolation = isolation;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
