package com.zalvilor.android.adsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalvilor.android.adsdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "1.2.5";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.zalvilor.android.adsdk";
}
