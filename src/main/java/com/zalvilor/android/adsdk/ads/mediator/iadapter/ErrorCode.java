package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that carries an SDK error code (0 internal, 1 invalid request, 2 network, 3 no
 * fill, 10 no config, 11 unknown unit, 13 filtered, 20 no adapter, ...).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {
}
