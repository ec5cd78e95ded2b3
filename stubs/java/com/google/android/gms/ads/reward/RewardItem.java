// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members this app calls.
package com.google.android.gms.ads.reward;

/** The reward a finished video grants. */
public interface RewardItem {
}
