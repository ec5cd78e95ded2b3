package com.zalvilor.android.adsdk.ads.nativ;

import com.zalvilor.android.adsdk.ads.entity.Image;

import java.util.List;

/**
 * The assets of a native ad the SDK serves itself.
 */
public interface INativeAd {
    String getAdTitle();

    String getAdDescription();

    String getAdCallToAction();

    double getAdStarRate();

    List<Image> getAdIcons();

    List<Image> getAdImages();
}
