/*
 * Front end for the ad pool: each method checks its arguments on the caller's thread, then passes
 * the work to the AdPoolScheduler singleton in a ThreadHelper.execute task. The Context is read
 * from a SoftReference once per call, before the task is submitted, and that value, possibly null,
 * is what reaches getSingleInstance. Every method returns before the scheduler acts, so power,
 * append, pause and recover take effect asynchronously, in whatever order ThreadHelper runs the
 * tasks.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.support.annotation.Nullable;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdPoolScheduler;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;

import java.lang.ref.SoftReference;

/**
 * 广告池类
 */
public class HkAdPool {
    /**
     * A SoftReference does not stop the Context from being reclaimed under memory pressure; after
     * that, get() returns null.
     */
    private SoftReference<Context> mContextSoftReference;

    public HkAdPool(Context context) {
        mContextSoftReference = new SoftReference<Context>(context);
    }

    /**
     * 给广告池充电
     *
     * @param hkAdRequest            广告请求
     * @param adIdsWithAutoPowerSize 广告id
     */
    public void power(final HawkAdRequest hkAdRequest, final String... adIdsWithAutoPowerSize) {
        // An empty id list throws IllegalArgumentException on the caller's thread; a null array
        // fails earlier with a NullPointerException on length.
        if (adIdsWithAutoPowerSize.length <= 0) {
            throw new IllegalArgumentException("广告位id不能为空");
        }
        // Read here rather than inside the task, so the task gets the Context as it was when power
        // was called.
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // All ids are started together with the same request.
                AdPoolScheduler.getSingleInstance(context).start(hkAdRequest, adIdsWithAutoPowerSize);
            }
        });
    }

    /**
     * 给广告池充电
     *
     * @param hkAdRequest 广告请求
     * @param adIds       广告id
     * @param powerSize   各广告id的充电数量
     */
    public void power(final HawkAdRequest hkAdRequest, final String[] adIds, final int[] powerSize) {
        // Only adIds is checked; powerSize goes through unchanged, with no check that its length
        // matches adIds.
        if (adIds.length <= 0) {
            throw new IllegalArgumentException("广告位id不能为空");
        }
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Note the argument order: powerSize comes before adIds in the scheduler call.
                AdPoolScheduler.getSingleInstance(context).start(hkAdRequest, powerSize, adIds);
            }
        });
    }

    /**
     * 附加广告池新的广告id给指定广告位
     *
     * @param adIdWithAutoPowerSize 广告id
     */
    public void append(final String... adIdWithAutoPowerSize) {
        // Same empty-list check as power, thrown before any task is queued.
        if (adIdWithAutoPowerSize.length <= 0) {
            throw new IllegalArgumentException("广告位id不能为空");

        }
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).append(adIdWithAutoPowerSize);
            }
        });
    }

    /**
     * 暂停所有广告
     */
    public void pauseAll() {
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).pauseAll();
            }
        });
    }

    /**
     * 暂停指定广告
     *
     * @param adIdsWithPause 广告id
     */
    public void pause(@Nullable final String... adIdsWithPause) {
        // Marked @Nullable and left unchecked, so a null or empty list goes straight to the
        // scheduler's pause.
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).pause(adIdsWithPause);
            }
        });
    }

    /**
     * 恢复所有广告
     */
    public void recoverAll() {
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).recoverAll();
            }
        });


    }

    /**
     * 恢复指定广告id的继续充电
     *
     * @param adIdsWithStart 广告id
     */
    public void recover(final String... adIdsWithStart) {
        // As with pause, there is no argument check before the ids go to the scheduler.
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).recover(adIdsWithStart);
            }
        });

    }
}
