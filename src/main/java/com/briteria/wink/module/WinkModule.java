package com.briteria.wink.module;

import android.content.Context;

import com.briteria.wink.Wink;
import com.briteria.wink.WinkBuilder;

/**
 * Configures the engine at start: options on the builder first, then components on the built Wink.
 */
public interface WinkModule {

    void applyOptions(Context context, WinkBuilder builder);

    void registerComponents(Context context, Wink wink);
}
