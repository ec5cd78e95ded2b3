package com.zalvilor.android.adsdk.ads.mediator;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

/**
 * The app's native ad listener: the adapters' own listener under the SDK's name.
 */
public interface HkNativeAdListener extends HawkNativeAdapter.NativeAdapterListener {
}
