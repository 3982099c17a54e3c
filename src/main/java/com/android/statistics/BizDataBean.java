package com.android.statistics;

/**
 * 一条业务应用记录（上传时的 bizDataList）；字段即 BaseDataBean 的共有字段。
 */
public class BizDataBean extends BaseDataBean {
}
