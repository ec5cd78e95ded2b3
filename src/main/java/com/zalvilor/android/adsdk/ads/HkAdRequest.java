package com.zalvilor.android.adsdk.ads;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;

/**
 * The request of banner and interstitial ads: the same targeting as a mediated request.
 */
public class HkAdRequest extends HawkAdRequest {
}
