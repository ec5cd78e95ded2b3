/*
 * start records each unit with its requested size, reports the request, takes the space config
 * from InitConfigManager along with mPostMan, and builds a pool for every unit the config names.
 * mPostMan reacts to mail: a space update rebuilds all known units, a NOT_AD mail refills that
 * unit's pool, and fill results make mInspector sweep again, where check asks the repeat pool and
 * every unit pool for a time. mPools and mSizes are shared by these paths and mostly changed
 * inside synchronized methods.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppRequest;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.adPool.repetad.RepeatCheck;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.Mail;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a pool of loaded native ads per hawk unit: builds each unit's supply pool from the
 * "space" config (rebuilt when the config changes), refills a pool when an ad is taken, and runs
 * the expiry sweep over all pools.
 */
public class AdPoolScheduler {
    /** Validity of a pooled ad when the config names none, in seconds. */
    private static final long DEFAULT_VALID_TIME = 60 * 60;
    private static AdPoolScheduler sInstance;

    /**
     * Read by start from shared preferences, each empty when its key is missing; adRequest becomes
     * a new HawkAdRequest when start gets null.
     */
    String appKey;
    String cssnId;
    String adApi;
    HawkAdRequest adRequest;
    private Context mContext;
    private String mSpace;
    /**
     * Insertion-ordered, so pools() lists units in the order they were first built.
     */
    private final Map<String, AdProvidePool> mPools = new LinkedHashMap<>();
    /** Unit id -> pool size asked by the app (0: the config's adCount). */
    private final Map<String, Integer> mSizes = new LinkedHashMap<>();

    private final Inspector mInspector = new Inspector() {
        @Override
        public long check() {
            // Keeps the smallest positive time among the repeat pool and all unit pools. Example:
            // repeat pool 0 and pools 30 and 10 give 30, then 10, so 10 is returned; if nothing is
            // positive, the repeat pool's own value comes back.
            long shortest = AdRepetiPool.getSingleInstance().check();
            for (AdProvidePool pool : pools()) {
                long time = pool.check();
                if (time > 0 && (shortest <= 0 || time < shortest)) {
                    shortest = time;
                }
            }
            return shortest;
        }

        @Override
        public void checkFinished() {
        }
    };

    private final PostMan mPostMan = new PostMan() {
        @Override
        public void mailBox(Mail mail) {
            switch (mail.getType()) {
                case Mail.Type.SPACE_UPDATE:
                    mSpace = (String) mail.getCentent();
                    // Copying the key set rebuilds every unit registered so far against the new
                    // config, including ones skipped earlier because no config had arrived.
                    build(new ArrayList<>(mSizes.keySet()));
                    break;
                case Mail.Type.NOT_AD:
                    AdProvidePool empty = pool(((HawkAdIdBean) mail.getCentent()).getUnitId());
                    if (empty != null) {
                        empty.reFillAd();
                    }
                    break;
                case Mail.Type.NOT_FILL_ALL:
                case Mail.Type.SUCESSED:
                    // Both a total no-fill and a success start a fresh sweep.
                    mInspector.forceCheck();
                    break;
                default:
                    L.i("ad pool mail " + mail.getType());
            }
        }
    };

    public static synchronized AdPoolScheduler getSingleInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdPoolScheduler();
        }
        if (context != null) {
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public HawkAdRequest getAdRequest() {
        return adRequest;
    }

    /** Takes an ad of the unit out of its pool; null when the pool has none. */
    public AdObj<INativeAdloader> getAd(String hawkUnitId) {
        AdProvidePool pool = pool(hawkUnitId);
        return pool == null ? null : pool.getAd();
    }

    public void start(HawkAdRequest request, String... ids) {
        start(request, null, ids);
    }

    public synchronized void start(HawkAdRequest request, int[] sizes, String[] ids) {
        adRequest = request != null ? request : new HawkAdRequest();
        // RepeatCheck gets mPools itself, not a copy, together with the request's
        // getWipeRepeatTactices value.
        RepeatCheck.init(mPools, adRequest.getWipeRepeatTactices());
        appKey = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "app_id", "");
        cssnId = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "cssnId", "");
        adApi = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "adApi", "");
        JSONObject unitCount = new JSONObject();
        for (int i = 0; i < ids.length; i++) {
            // Sizes pair with ids by index and missing ones become 0, which means the config's
            // adCount. Example: ids a, b, c with sizes {3} give a=3, b=0, c=0, reported as
            // {"a":3,"b":0,"c":0} with "a,b,c" and 3.
            int size = sizes != null && i < sizes.length ? sizes[i] : 0;
            mSizes.put(ids[i], size);
            try {
                unitCount.put(ids[i], size);
            } catch (JSONException e) {
                L.e(e);
            }
        }
        EventTrace.getInstance(mContext, false).repoEvent(
                new RepoAppRequest(1, unitCount, TextUtils.join(",", ids), ids.length));
        // If the config held is still empty, build does nothing; pools appear once a SPACE_UPDATE
        // mail brings a config and rebuilds every unit in mSizes.
        mSpace = InitConfigManager.getInstance(mContext).getSpace(mPostMan);
        build(java.util.Arrays.asList(ids));
    }

    public synchronized void append(String... ids) {
        for (String id : ids) {
            // A known unit keeps the size given to start; only new units get 0.
            if (!mSizes.containsKey(id)) {
                mSizes.put(id, 0);
            }
        }
        build(java.util.Arrays.asList(ids));
    }

    public void pauseAll() {
        for (AdProvidePool pool : pools()) {
            pool.pause();
        }
    }

    public void pause(String... ids) {
        // Null or no ids pauses every pool; recover has no such fallback.
        if (ids == null || ids.length == 0) {
            pauseAll();
            return;
        }
        for (String id : ids) {
            AdProvidePool pool = pool(id);
            if (pool != null) {
                pool.pause();
            }
        }
    }

    public void recoverAll() {
        for (AdProvidePool pool : pools()) {
            pool.reconver();
            pool.reFillAd();
        }
    }

    public void recover(String... ids) {
        for (String id : ids) {
            AdProvidePool pool = pool(id);
            if (pool != null) {
                pool.reconver();
                pool.reFillAd();
            }
        }
    }

    private synchronized AdProvidePool pool(String id) {
        return mPools.get(id);
    }

    private synchronized List<AdProvidePool> pools() {
        // A copy, so callers can loop outside the lock without being affected by later changes to
        // mPools.
        return new ArrayList<>(mPools.values());
    }

    /** Builds or updates the pools of these units from the config held. */
    private synchronized void build(List<String> ids) {
        if (TextUtils.isEmpty(mSpace)) {
            L.i("ad pool: no config yet");
            return;
        }
        JSONObject space = JsonPraseUtil.praseJsonStr(mSpace);
        for (String id : ids) {
            HawkAdIdBean<OtherAdIdBean> bean = makeBean(space, id);
            if (bean == null) {
                // A unit missing from the config is logged and skipped; the rest are still built.
                L.e_r("广告位ID: " + id + " 不存在");
                continue;
            }
            AdProvidePool pool = mPools.get(id);
            // An existing pool stays in the map and only takes the new bean.
            if (pool == null) {
                mPools.put(id, new AdProvidePool(bean, mPostMan));
            } else {
                pool.updataHawkAd(bean);
            }
        }
    }

    /**
     * space[unit]: {adCount, retry, timeout (s), validTime (s), levSdk: [{id, spaceKey, appKey,
     * weight or priority, portType, validTime, retry, name}]}.
     */
    private HawkAdIdBean<OtherAdIdBean> makeBean(JSONObject space, String unitId) {
        JSONObject unit = JsonPraseUtil.praseJsonStr(JsonPraseUtil.getStr4JsonObj(space, unitId));
        if (unit == null) {
            return null;
        }
        HawkAdIdBean<OtherAdIdBean> bean = new HawkAdIdBean<>();
        bean.setUnitId(unitId);
        bean.setType(unit.optInt("type"));
        Integer size = mSizes.get(unitId);
        // The app's size wins when positive; otherwise adCount, defaulting to and floored at 1.
        // Example: size 0 with adCount 0 or missing gives 1, adCount 4 gives 4, and size 2 gives 2
        // whatever adCount says.
        bean.setAdCount(size != null && size > 0 ? size : Math.max(unit.optInt("adCount", 1), 1));
        bean.setRetry(unit.optInt("retry"));
        bean.setTimeOut(unit.optInt("timeout", unit.optInt("waitTime")));
        JSONArray levSdk = unit.optJSONArray("levSdk");
        for (int i = 0; levSdk != null && i < levSdk.length(); i++) {
            JSONObject item = levSdk.optJSONObject(i);
            // Non-object entries are skipped, and a missing levSdk leaves the bean with no
            // third-party ids.
            if (item == null) {
                continue;
            }
            OtherAdIdBean other = new OtherAdIdBean();
            // spaceKey becomes the third-party unit id, while placementId keeps the hawk unit id.
            other.setUnitId(item.optString("spaceKey"));
            other.setAppKey(item.optString("appKey"));
            other.setPlatformType(item.optInt("id"));
            // Fallbacks: priority to weight, then 0; portType to SDK_TYPE; validTime to the unit's
            // validTime, then 3600 seconds; retry to the unit's retry, then 0; and name to the id
            // as text. timeout above likewise falls back to waitTime, then 0.
            other.setPriority(item.optInt("priority", item.optInt("weight")));
            other.setPortType(item.optInt("portType", OtherAdIdBean.SDK_TYPE));
            other.setValidTime(item.optLong("validTime", unit.optLong("validTime", DEFAULT_VALID_TIME)));
            other.setReTryCount(item.optInt("retry", unit.optInt("retry")));
            other.setPlacementId(unitId);
            other.setName(item.optString("name", String.valueOf(item.optInt("id"))));
            bean.append(other);
        }
        return bean;
    }
}
