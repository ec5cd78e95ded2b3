package com.ralsadex.mibc.library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralsadex.mibc.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 21709916;
  public static final String VERSION_NAME = "v7.0.0.0.0325.1";
  public static final boolean FLAG_ENABLED = true;
  public static final boolean FLAG_DISABLED = false;
  public static final int RELEASE_CHANNEL = 2;
}
