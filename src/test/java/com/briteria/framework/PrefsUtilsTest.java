/*
 * Checks that PrefsUtils' generic put stores each value under its runtime type, so the typed
 * getters read back what was put, using the app context from GlobalContext under Robolectric. It
 * also checks a read-then-write counter, a long, and that putting null makes getString return its
 * null default.
 */
package com.briteria.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.briteria.framework.util.PrefsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values stored by put(Object) (as SettingPathActivity and StatementDialogActivity do) read back by type. */
@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {

    @Test
    public void putStoresByRuntimeTypeForTheTypedGetters() {
        Context ctx = GlobalContext.getInstance().getContext();
        PrefsUtils.put(ctx, "mode", 1);
        PrefsUtils.put(ctx, "download_path", "/sdcard/Download");
        PrefsUtils.put(ctx, "app_first_open", false);
        assertEquals(1, PrefsUtils.getInt(ctx, "mode", 0));
        assertEquals("/sdcard/Download", PrefsUtils.getString(ctx, "download_path", null));
        assertFalse(PrefsUtils.getBoolean(ctx, "app_first_open", true));

        // Read, add one, write: no count is stored yet, so getInt gives its default 0 and 0 + 1 =
        // 1 is written, which the assertion below expects.
        PrefsUtils.putInt(ctx, "download_click_times", PrefsUtils.getInt(ctx, "download_click_times", 0) + 1);
        PrefsUtils.putLong(ctx, "rating_dialog_auto_show_last_time", 172800001L);
        assertEquals(1, PrefsUtils.getInt(ctx, "download_click_times", 0));
        assertEquals(172800001L, PrefsUtils.getLong(ctx, "rating_dialog_auto_show_last_time", 0L));

        // Null goes through the generic put; the assertion after it expects the earlier path to be
        // gone and the null default returned.
        PrefsUtils.put(ctx, "download_path", null);
        assertNull(PrefsUtils.getString(ctx, "download_path", null));
    }
}
