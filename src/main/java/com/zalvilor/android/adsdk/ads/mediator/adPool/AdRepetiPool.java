/*
 * Process-wide store of ads per placement id, handed out oldest first. setAd appends to a
 * placement's list, getAd takes from the front, and check drops ads whose lifetime has run out and
 * reports how soon the next one will.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRepetiPool implements BaseAdPool.AdHolder<AdObj<INativeAdloader>, String> {
    /**
     * Each list is kept in insertion order, so index 0 is always the oldest ad for that placement.
     */
    private Map<String, List<AdObj<INativeAdloader>>> repetAds = new HashMap<>();

    private AdRepetiPool() {
    }

    /**
     * Holder-class singleton: the JVM creates the instance when getSingleInstance first touches
     * this class, and class initialisation runs only once.
     */
    private static class Internal {
        private static final AdRepetiPool sAdRepetiPool = new AdRepetiPool();

        public static AdRepetiPool getAdRepetiPool() {
            return sAdRepetiPool;
        }
    }

    public static AdRepetiPool getSingleInstance() {
        return Internal.getAdRepetiPool();
    }

    public void setAd(String placeId, AdObj<INativeAdloader> adObj) {
        List<AdObj<INativeAdloader>> loaders;
        if (repetAds.containsKey(placeId)) {
            loaders = repetAds.get(placeId);
        }else {
            loaders = new ArrayList<>();
            repetAds.put(placeId, loaders);
        }
        loaders.add(adObj);
    }


    public AdObj<INativeAdloader> getAd(String placeId) {
        return getAdFormHolder(placeId);
    }

    @Override
    public AdObj<INativeAdloader> getAdFormHolder(String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }
        if (repetAds.containsKey(placeId)) {
            List<AdObj<INativeAdloader>> loaders = repetAds.get(placeId);
            if (loaders.size() > 0) {
                AdObj<INativeAdloader> adObj = loaders.get(0);
                loaders.remove(0);
                L.e(repetAds.toString());
                return adObj;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    @Override
    public int surplus(){
        int surplus  = 0;
        for (List<AdObj<INativeAdloader>> loaders : repetAds.values()) {
            surplus+=loaders.size();
        }
        return surplus;
    }

    /**
     * Returns the fewest milliseconds until any held ad expires, or -1 when no ad has a limited
     * lifetime. Example: a 60000 ms lifetime loaded 45000 ms ago leaves 15000; one loaded 70000 ms
     * ago is removed.
     */
    public long check() {
        long res = -1;
        for (List<AdObj<INativeAdloader>> loaders : repetAds.values()) {
            L.e("检测 去重池");
            // Walks each list backwards so that removing index i does not shift the entries still
            // to be visited.
            for (int i = loaders.size() - 1; i >= 0; i--) {
                AdObj<INativeAdloader> adObj = loaders.get(i);

                long validT = adObj.getValiedTimeMillis();
                if (validT == 0) continue; //如果新鲜度是永久，就不管
                long loadT = adObj.getLoadedTime();
                long betweenLT = System.currentTimeMillis() - loadT;//经过的时间
                long best = validT - betweenLT;//现在距消亡的时间
                if (best <= 0) {
                    loaders.remove(i);
                    L.e("检测系统：检测到 去重池中一条 广告过期," +
                            "去重池还剩" + surplus());
                } else {
                    if (res < 0 || res > best) {
                        res = best;
                    }
                    L.e("检测系统：检测到去重池中一条 广告有效时间还剩" + best + "毫秒," +
                            "去重池还剩" + surplus() + "条广告");
                }
            }
        }
        // 距离结束时间
        L.e("检测系统：去重池最短时间需要" + res + "毫秒");
        return res;
    }
}
