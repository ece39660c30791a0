package com.renvalin.mall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvalin.mall";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sixi";
  public static final int VERSION_CODE = 10202;
  public static final String VERSION_NAME = "1.2.2";
  public static final boolean ENABLE_DEBUG = false;
}
