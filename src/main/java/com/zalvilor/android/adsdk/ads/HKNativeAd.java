/*
 * Public native ad entry point that picks one of two back ends per unit id. If the unit's entry in
 * InitConfigManager.space has requestMode 2 it uses a NativeAdPairingManager, and otherwise a
 * NativeAdManagerInternal. After a successful init exactly one of the two manager fields is set,
 * and every method checks isPairingMode to forward to it. Loads run on one background
 * HandlerThread shared by all instances, and view registration goes to the UI thread; getAd,
 * unregisterView and destory run on the caller's thread. Most methods log and swallow errors, and
 * a throwing load is reported to the listener as code 5.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdPairingManager;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Utils;

import org.json.JSONObject;

public class HKNativeAd {

    private Context mContext;
    private NativeAdManagerInternal mNativeAdManagerInternal;
    private NativeAdPairingManager mNativeAdPairingManager;
    /**
     * Set only in init and never changed, so an instance keeps the same back end for its whole
     * life.
     */
    private boolean isPairingMode = false;

    /**
     * Held so a load that throws can call onNativeAdFailed(5).
     */
    private HkNativeAdListener mHkNativeAdListener;

    /**
     * Static, so loads from every HKNativeAd queue on a single background thread and run one at a
     * time, in the order they were posted.
     */
    private static Handler sHandler;
    static {
        // Started once when the class loads; its looper backs sHandler for all instances.
        HandlerThread thread = new HandlerThread("realtime ad");
        thread.start();
        sHandler = new Handler(thread.getLooper());
    }
    protected HKNativeAd() {
    }

    @Deprecated
    public HKNativeAd(Context context, String unitId) {
        // Unlike newInstance, this path does not throw on bad arguments: init only logs them and
        // leaves both managers null.
        init( context, unitId);
    }

    private void init(Context context, String unitId) {
        boolean isTrueConstruce = HKNativeAd.isTrueConstruce;
        // An early return here or below leaves mContext and both managers null, so later calls
        // only log, do nothing or return null/false.
        if (context == null) {
            L.e_r("param error : %s","context can not be null");
            return;
        }

        if (Utils.isEmpty(unitId)) {
            L.e_r("param error : %s","unitId can not be null or empty");
            return;
        }

        mContext = context;

        // Example: if space maps unitId "u1" to a JSON object whose requestMode is 2, pairing mode
        // turns on for "u1"; any other value, or a parse error that throws, leaves it false.
        if (!TextUtils.isEmpty(InitConfigManager.space)) {
            try {
                JSONObject jsonObject = JsonPraseUtil.praseJsonStr(InitConfigManager.space);
                String str1 = JsonPraseUtil.getStr4JsonObj(jsonObject, unitId);
                JSONObject jsonObject1 = JsonPraseUtil.praseJsonStr(str1);
                int model = JsonPraseUtil.getInt4JsonObj(jsonObject1, "requestMode");
                if(model == 2){
                    isPairingMode = true;
                }
            }catch (Throwable e){
                L.e(e);
            }

        }

        if(isPairingMode) {
            mNativeAdPairingManager = new NativeAdPairingManager(context, unitId);
        }else {
            mNativeAdManagerInternal = new NativeAdManagerInternal(context, unitId);
        }
    }
    private static boolean isTrueConstruce = false;

    /**
     * Checks its arguments and throws IllegalArgumentException before building, so callers of this
     * factory never get an instance whose managers are both null.
     */
    public static HKNativeAd newInstance(Context context, String unitId)throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("param error ,context can not be null");
        }

        if (Utils.isEmpty(unitId)) {
            throw new IllegalArgumentException( "param error ,unitId can not be null");
        }
        isTrueConstruce = true;
        HKNativeAd ad = new HKNativeAd(context, unitId);
        isTrueConstruce = false;
        return ad;
    }


    /**
     * set the call back listener
     *
     * @param hkAdListener
     */
    public void setNativeAdListener(HkNativeAdListener hkAdListener) {
        // Stored even when null, but a null listener is never forwarded to the manager.
        mHkNativeAdListener = hkAdListener;
        try {
            if (isPairingMode) {
                if ((hkAdListener != null && mNativeAdPairingManager != null)) {
                    mNativeAdPairingManager.setNativeAdListener(hkAdListener);
                }
            } else if ((hkAdListener != null && mNativeAdManagerInternal != null)) {
                mNativeAdManagerInternal.setNativeAdListener(hkAdListener);
            }
        } catch (Throwable e) {
            L.e_r(e);
        }
    }

    /**
     * request an ad
     */
    public void loadAd() {
        // Shorthand for loadAd(null, false).
        loadAd( null);
    }

    public void loadAd(final HawkAdRequest adRequest) {
        loadAd(adRequest,false);
    }

    /**
     * request an ad with a custom AdRequest
     *
     * @param adRequest
     */
    public void loadAd(final HawkAdRequest adRequest, final boolean anotherPlatform) {
        // The runnable reads isPairingMode and the manager fields when it runs on the sHandler
        // thread, so loadAd returns before any request starts.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPairingMode) {
                        if (mNativeAdPairingManager != null && mContext != null) {
                            mNativeAdPairingManager.loadNative(adRequest);
                        } else
                            L.e_r("param error : %s", "context or unitId can not be null");
                    } else {
                        if(mNativeAdManagerInternal != null && mContext != null)
                            mNativeAdManagerInternal.loadNative(adRequest,anotherPlatform);
                        else
                            L.e_r("param error : %s", "context or unitId can not be null");
                    }

                } catch (Throwable e) {
                    L.e_r(e);
                    // Only a thrown error reaches the listener; a missing manager or context just
                    // logs.
                    if(mHkNativeAdListener != null)
                        mHkNativeAdListener.onNativeAdFailed(5);
                }
            }
        };

        // Queued behind any loads already posted by this or other instances.
        sHandler.post(runnable);
    }

    /**
     * get the Ad
     *
     * @return the loaded ad, or null if there is none
     */
    public Object getAd() {
        // Errors are caught and logged with L.e, and null is returned, as it is when no manager
        // exists.
        try {
            if (isPairingMode) {
                if (mNativeAdPairingManager != null) {
                    return mNativeAdPairingManager.getAd();
                }
            } else if (mNativeAdManagerInternal != null) {
                return mNativeAdManagerInternal.getAd();
            }
        } catch (Throwable e) {
            L.e(e);
        }
        return null;
    }

    /**
     * unregister view
     */
    public void unregisterView() {
        try {
            if (isPairingMode) {
                if (mNativeAdPairingManager != null) {
                    mNativeAdPairingManager.unregisterView();
                }
            } else if (mNativeAdManagerInternal != null) {
                mNativeAdManagerInternal.unregisterView();
            }
        } catch (Throwable e) {
            L.e_r(e);
        }
    }

    /**
     * register the view for adView
     *
     * @param nativeAdView
     */
    public void registerViewForInteraction(final View nativeAdView) {
        // The registration is handed to ThreadHelper.runOnUiThread, so the manager touches the
        // view on the UI thread.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPairingMode) {
                        if (mNativeAdPairingManager != null) {
                            mNativeAdPairingManager.registerNativeAdviewInstance(nativeAdView);
                        }
                    } else if (mNativeAdManagerInternal != null) {
                        mNativeAdManagerInternal.registerNativeAdviewInstance(nativeAdView);
                    }

                } catch (Throwable e) {
                    L.e_r(e);
                }
            }
        });
    }

    /**
     * register the view for adView
     *
     * @param nativeAdView
     * @param views
     */
    public void registerViewForInteraction(final View nativeAdView, final View ...views) {
        // Same as the single-view overload, but also passes the extra views on to the manager.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPairingMode) {
                        if (mNativeAdPairingManager != null) {
                            mNativeAdPairingManager.registerNativeAdviewInstance(nativeAdView, views);
                        }
                    } else if (mNativeAdManagerInternal != null) {
                        mNativeAdManagerInternal.registerNativeAdviewInstance(nativeAdView, views);
                    }

                } catch (Throwable e) {
                    L.e_r(e);
                }
            }
        });
    }

    /**
     * if the ad is loaded
     *
     * @return true if ad is loaded
     */
    public boolean isLoaded() {
        // Loaded means getAd returned non-null, so this is also false when no manager exists or
        // getAd throws.
        if (getAd() != null) {
            return true;
        }
        return false;
    }

    /**
     * destory
     */
    public void destory(){
        // There is no try/catch here, so an exception from the manager's destory reaches the
        // caller.
        if (isPairingMode) {
            if (mNativeAdPairingManager != null) {
                mNativeAdPairingManager.destory();
            }
        } else if (mNativeAdManagerInternal != null) {
            mNativeAdManagerInternal.destory();
        }
    }
}
