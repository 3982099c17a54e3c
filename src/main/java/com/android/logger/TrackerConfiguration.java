package com.android.logger;

/**
 * Tracker.init 的配置；目前没有可配置项，日志的上传地址取自配置文档的 APP_LOG。
 */
public class TrackerConfiguration {
}
