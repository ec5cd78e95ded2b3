package com.zalvilor.android.adsdk;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int hkAdSize = 0x7f0300b0;
    public static final int hkAdUnitId = 0x7f0300b1;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ad_close = 0x7f0b0000;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0c0030;
  }

  public static final class style {
    private style() {}

    public static final int Dialog = 0x7f0d00a6;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] ads = { 0x7f0300b0, 0x7f0300b1 };
    public static final int ads_hkAdSize = 0;
    public static final int ads_hkAdUnitId = 1;
  }
}
