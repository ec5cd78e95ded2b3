package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Run modes of the pools: 0 loads the third-party ids one after another.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0})
public @interface AdPoolModle {
}
