package com.renvevex.ssamplusapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renvevex.ssamplusapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 244;
  public static final String VERSION_NAME = "2.44";

}
