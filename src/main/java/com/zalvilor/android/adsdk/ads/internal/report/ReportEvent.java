package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import org.json.JSONObject;

/**
 * One report event: its upload body, whether it is sent at all, and whether at once.
 */
public interface ReportEvent {
    JSONObject getParams(Context context);

    boolean isNecessaryReport();

    boolean isInstant();
}
