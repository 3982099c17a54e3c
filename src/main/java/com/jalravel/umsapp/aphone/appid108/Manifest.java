package com.jalravel.umsapp.aphone.appid108;

public final class Manifest {
  /**
   * Permission names are prefixed with APPLICATION_ID (appid213), not this class's package name
   * (appid108).
   */
  public static final class permission {
    /**
     * Permission to use JPush service.
     */
    public static final String JPUSH_MESSAGE="com.jalravel.umsapp.aphone.appid213.permission.JPUSH_MESSAGE";
    /**
     * Permission to use MIPUSH service.
     */
    public static final String MIPUSH_RECEIVE="com.jalravel.umsapp.aphone.appid213.permission.MIPUSH_RECEIVE";
  }
}
