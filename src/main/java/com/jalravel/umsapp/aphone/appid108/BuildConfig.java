package com.jalravel.umsapp.aphone.appid108;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.jalravel.umsapp.aphone.appid213";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.0.0";
  public static final String API_HOST = "https://appcloud.service.example";
  public static final String OSS_DIR = "umsapp/";
  public static final String LOG_HOST = "https://applog.service.example";
  public static final String CONTACTS_HOST = "https://api.service.example";
}
