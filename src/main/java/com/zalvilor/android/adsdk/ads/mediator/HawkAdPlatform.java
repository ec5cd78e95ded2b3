/*
 * Turns a numeric platform id into a loaded adapter class. Three enums each pair an id with a
 * fully qualified class name: one for standard ads, one for native ads and one for rewarded video.
 * Each public lookup scans its own enum in declaration order and passes the first matching name to
 * creatClazz, which loads the class by reflection. A lookup that finds no id, or cannot load the
 * class, logs an error and returns null, so callers must check for null before creating an
 * adapter.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.util.L;

public class HawkAdPlatform {

    /**
     * Resolves ids against PlatForms only, so an id that exists only in NativePlatForms or
     * RewardVedioPlatForms (OC maps to a class only there) gives a different result here. For
     * example, id 7 matches ADX and loads the same AdmobAdapter class as id 1.
     */
    public static Class<? extends BaseAdAdapter> getAdapterClass(int platFormId) {
        // values() returns a fresh copy of the enum array on each call, so every lookup is a
        // linear scan over every constant until a match is found.
        for (PlatForms plat : PlatForms.values()) {
            if (plat.id == platFormId)
                return creatClazz(plat.classStr);
        }
        // Reached only when no constant has this id. This is a separate failure from a class that
        // fails to load, which creatClazz logs itself.
        L.e_r("没有此平台,请检查服务器数据或者检查PalatForms类中是否配置了平台的adapter");
        return null;
    }

    /**
     * Same scan as getAdapterClass but over NativePlatForms. It returns a raw Class, although the
     * value comes from the same cast in creatClazz.
     */
    public static Class getNativeAdapter(int platFormId) {
        for (NativePlatForms plat : NativePlatForms.values()) {
            if (plat.id == platFormId)
                return creatClazz(plat.classStr);
        }
        L.e_r("没有此平台,请检查服务器数据或者检查PalatForms类中是否配置了平台的adapter");
        return null;
    }

    /**
     * Same scan over RewardVedioPlatForms, which lists fewer platforms; for example, id 4 finds
     * nothing here and returns null.
     */
    public static Class getRewardVedioAdapter(int platFormId) {
        for (RewardVedioPlatForms plat : RewardVedioPlatForms.values()) {
            if (plat.id == platFormId)
                return creatClazz(plat.classStr);
        }
        L.e_r("没有此平台,请检查服务器数据或者检查PalatForms类中是否配置了平台的adapter");
        return null;
    }

    /**
     * Class.forName also initializes the class it loads. Catching Throwable rather than only
     * ClassNotFoundException therefore also turns linkage errors and static-initializer failures
     * into a logged null result instead of a crash.
     */
    private static Class<? extends BaseAdAdapter> creatClazz(String clazz) {
        try {
            // The generic cast is erased at runtime, so the loaded class is not checked against
            // BaseAdAdapter at this point.
            return (Class<? extends BaseAdAdapter>) Class.forName(clazz);
        } catch (Throwable e) {
            L.e_r("没有加载到此类，检查是否真得已经集成了 " + "\"" + clazz + "\"");
            L.e_r(e);
            return null;
        }
    }

    /**
     * Each id must be unique within this enum, because the lookup returns the first match.
     * Declaration order decides the winner if a duplicate is ever added.
     */
    public enum PlatForms {
        ADMOB(1, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobAdapter"),
        FACEBOOK(2, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookAdapter"),
        AOL(3, ""),
        MOPUB(4, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.mopub.MoPubAdapter"),
        INMOBI(5, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.inmobi.InmobiAdapter"),
        SMAATO(6, ""),
        ADX(7, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobAdapter"),
        OC(8, ""),
        BAIDU(9, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuAdapter"),
        RUVK(10, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.ruvk.RuVkAdapter"),
        FLURRY(12, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.flurry.FlurryAdapter"),
        GLISPA(14, ""),
        AdColony(15, ""),
        Vungle(16, ""),
        YANDEX(17, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.yandex.YandexAdapter"),
        MOBVISTA(18, ""),
        SMART(19, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.smart.SmartAdapter"),
        DISPLAY(21, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.display.DisplayAdapter"),
        APPLOVIN(23, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.applovin.AppLovinInterstitialAdapter"),
        UNITYADS(24, ""),
        SOLO(25, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.solo.SoloBannerAdAdapter"),
        CRITEO(26, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.criteo.CriteoAdAdapter"),
        U3K(27, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.adflash.U3KAdAdapter"),
        HAWK(88, "");


        /**
         * Public and non-final, so any caller can change the id or class name of a constant, and
         * later lookups will see that change.
         */
        public int id;
        public String classStr;

        PlatForms(int id, String classStr) {
            this.id = id;
            this.classStr = classStr;
        }
    }

    /**
     * Ids here match those in PlatForms for the same network names, so one server id can select
     * the standard, native or rewarded adapter depending on which lookup is called.
     */
    public enum NativePlatForms {
        ADMOB(1, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobNativeAdapter"),
        FACEBOOK(2, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookNativeAdapter"),
        MOPUB(4, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.mopub.MoPubNativeAdapter"),
        INMOBI(5, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.inmobi.InmobiNativeAdapter"),
        ADX(7, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobNativeAdapter"),
        OC(8, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.ocsdk.OcNativeAdapter"),
        BAIDU(9, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuNativeAdapter"),
        RUVK(10, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.ruvk.RuVkNativeAdapter"),
        FLURRY(12, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.flurry.FlurryNativeAdapter"),
        GLISPA(14, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.glispa.GlispaNativeAdapter"),
        YANDEX(17, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.yandex.YandexNativeAdapter"),
        MOBVISTA(18, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.mobvista.MobvistaNativeAdapter"),
        SMART(19, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.smart.SmartNativeAdapter"),
        APPLOVIN(23, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.applovin.AppLovinNativeAdapter"),
        SOLO(25, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.solo.SoloNativeAdapter"),
        CRITEO(26, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.criteo.CriteoNativeAdAdapter"),
        U3K(27, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.adflash.U3KNativeAdAdapter"),
        HAWK(88, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.hawk.MobpalmNativeAdapter");

        public int id;
        public String classStr;

        NativePlatForms(int id, String classStr) {
            this.id = id;
            this.classStr = classStr;
        }
    }


    /**
     * Only these nine ids can produce a rewarded video adapter; any other id returns null from
     * getRewardVedioAdapter.
     */
    public enum RewardVedioPlatForms {
        ADMOB(1, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobRewardVedioAdapter"),
        FACEBOOK(2, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookRewardVedioAdapter"),
        ADX(7, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobRewardVedioAdapter"),
        BAIDU(9, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuRewardVedioAdapter"),
        AdColony(15, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.adcolony.AdColonyRewardVedioAdapter"),
        Vungle(16, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.vungle.VungleRewardVedioAdapter"),
        SMART(19, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.smart.SmartRewardVedioAdapter"),
        APPLOVIN(23, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.applovin.AppLovinRewardVideoAdapter"),
        UNITYADS(24, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.unity.UnityRewardVideoAdapter");

        public int id;
        public String classStr;

        RewardVedioPlatForms(int id, String classStr) {
            this.id = id;
            this.classStr = classStr;
        }
    }
}
