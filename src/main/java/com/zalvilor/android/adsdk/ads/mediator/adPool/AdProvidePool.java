/*
 * Keeps a pool of ready ads for one ad position by holding one OtherUnitIdPool per third-party
 * unit id and ordering those ids through an AdUnitIdOrderSheet built from the HawkAdIdBean config.
 * getAd walks the sheet in priority order, hands out the first ad found, and immediately calls
 * start to refill. start opens a fill cycle by handing this pool, the sheet and the PostMan to
 * AdProvideTactices; the isStarting flag keeps cycles from overlapping until markEnd, pause or
 * failedNotify clears it. updataHawkAd swaps in a new config, drops holders for unit ids it no
 * longer lists, and starts again; check reports how soon any held ad expires.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.adPool.tactices.AdProvideTactices;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdProvidePool extends BaseAdPool<HawkAdIdBean> implements BaseAdPool.AdHolder<AdObj, String> {
    private PostMan mAdPoolMail;
    private boolean isPause;

    /**
     * One holder per unit id, created on first serial load in startBySerial and removed by
     * updataHawkAd or failedNotify; surplus, check and isHasRepeat all add up or scan over its
     * values.
     */
    private Map<String, OtherUnitIdPool> adHolder = new HashMap();

    /**
     * While true, start() returns at once. It is cleared by markEnd, pause and failedNotify, and
     * by start itself when no cycle could begin.
     */
    private boolean isStarting = false;//是否处于请求周期

    /**
     * Priority order of unit ids; rebuilt by updataHawkAd, read in order by getAd, and start
     * aborts when it is empty.
     */
    private AdUnitIdOrderSheet mSheet = new AdUnitIdOrderSheet();

    public AdProvidePool(HawkAdIdBean adIdBean, PostMan postMan) {
        super(adIdBean);
        this.mAdPoolMail = postMan;
        // Runs the whole config path once, so the sheet is built and a fill cycle may already
        // begin during construction; the capacity carried forward here is the bean's own, since
        // the superclass already stored it.
        updataHawkAd(adIdBean);
    }

    @Override
    public AdObj getAdFormHolder(String unitId) {
        // Returns null for a unit id that has no holder yet instead of dereferencing a missing map
        // entry.
        if (!adHolder.containsKey(unitId)) return null;
        return adHolder.get(unitId).getAd();
    }

    /**
     * Example: with units A then B in the sheet, A empty and B holding one ad, B's ad is returned,
     * removed from B and a refill is started; when no unit has an ad, code 6 is posted with the
     * position bean and null is returned.
     */
    public AdObj getAd() {
        AdUnitIdOrderSheet.SheetQueryer queryer = mSheet.sheetQueryer();
        while (queryer.hasNext()) {
            OtherAdIdBean item = queryer.next();
            // The queryer yields null once past the end, so such entries are skipped.
            if (item == null) continue;
            AdObj ad = getAdFormHolder(item.getUnitId());
            if (ad != null) {
                remove(ad, item);
                return ad;
            } else {
                L.i(true, "广告位" + item.getUnitId() + "没有广告");
            }
        }
        mAdPoolMail.send(6, mAdPositionBean);
        return null;
    }

    /**
     * Taking an ad drops surplus below capacity, so start is called right away with the current
     * model to top the pool up.
     */
    private void remove(AdObj adObj, OtherAdIdBean otherUnitidBean) {
        OtherUnitIdPool pool = adHolder.get(otherUnitidBean.getUnitId());
        if (otherUnitidBean == null) return;
        pool.remove(adObj);
        L.e("移除了一条广告,并发起请求");
        //移除了一条广告就马上补充广告
        start(getModel());
    }


    public void markEnd() {
        isStarting = false;
    }

    public void start(@AdPoolModle int model) {
        boolean fillAll = isFillAll();
        L.i("供给池 " + mAdPositionBean.getUnitId() + " start 方法  " + "是否正在拉取" + isStarting
                + " 广告池储量状态" + fillAll + " 供给池暂停状态" + isPause);
        // A paused pool, a cycle already running, or surplus already at capacity each end the call
        // with no work.
        if (isPause || isStarting || fillAll) {
            return;
        } else {
            // Set before any work so that calls made during the cycle return early; every path
            // that launches no cycle resets it.
            isStarting = true;
            L.e("供给池" + mAdPositionBean.getUnitId() + " start方法执行");
            setModel(model);
            try {
                Context context = AdPoolScheduler.getSingleInstance(null).getContext();
                if (mSheet == null || mSheet.isEmpty()) {
                    L.e_r("Sheet 优先级表为空 已中止" + mAdPositionBean.getUnitId() + "的广告请求");
                    isStarting = false;
                } else {
                    // isStarting stays true after this returns and is only cleared by markEnd,
                    // pause or failedNotify.
                    new AdProvideTactices(context, this, mSheet, mAdPoolMail);
                }
            } catch (Exception e) {
                isStarting = false;
                L.e(e);
            }
        }
    }

    /**
     * Only model 0 leads to a serial load; any other model value makes this a no-op.
     */
    public void start(Context context, OtherAdIdBean otherUnitidBean, PostMan message) {
        if (model == 0) {
            startBySerial(context, otherUnitidBean, message);
        }

    }

    public boolean updataHawkAd(HawkAdIdBean hawkAdIdBean) {
        // A null or empty config is rejected with false and the current state left untouched.
        if (hawkAdIdBean == null || hawkAdIdBean.isEmpty()) {
            L.e_r("没有第三方数据 ——> " + hawkAdIdBean);
            return false;
        }
        //沿用之前的广告池容量
        if (mAdPositionBean != null)
            hawkAdIdBean.setAdCount(mAdPositionBean.getAdCount());

        //数据更新
        setAdPositionBean(hawkAdIdBean);
        mSheet.update(hawkAdIdBean);
        Map<String, OtherAdIdBean> unUsedItems = hawkAdIdBean.getOtherAdIdBeens();
        //移除配置中已不存在的广告位容器
        Iterator<String> iterator = adHolder.keySet().iterator();
        String unitId;
        while (iterator.hasNext()) {
            unitId = iterator.next();
            // Holders for unit ids missing from the new config are dropped along with any ads they
            // hold; iterator.remove keeps the loop valid while deleting.
            if (!unUsedItems.containsKey(unitId)) {
                //移除
                L.i(true, "更新配置  ——————>  移除了广告位：" + unitId +
                        "所对应的容器");
                iterator.remove();
            }
        }

        //！！从新开始加载
        start(getModel());

        return true;
    }

    private void startBySerial(Context context, OtherAdIdBean otherUnitidBean, PostMan message) {
        L.e("供给池" + mAdPositionBean.getUnitId() + "  startBySerial ");
        OtherUnitIdPool adProvide = null;
        String unitId = otherUnitidBean.getUnitId();
        // An existing holder is reused so ads it already loaded stay; otherwise the holder class
        // is picked by platform type.
        if (adHolder.containsKey(unitId)) {
            adProvide = adHolder.get(unitId);
        } else {
            int platFormType = otherUnitidBean.getPlatformType();
            if (platFormType == HawkAdPlatform.PlatForms.FACEBOOK.id) {
                adProvide = new FaceBookPool(otherUnitidBean);
            } else if (platFormType == HawkAdPlatform.PlatForms.MOPUB.id) {
                adProvide = new MouPubUnidPool(otherUnitidBean);
            } else {
                adProvide = new OtherUnitIdPool(otherUnitidBean);
            }
            // Stored before loading so getAd, surplus and check see this holder while its load is
            // in progress.
            adHolder.put(unitId, adProvide);
        }
        adProvide.startLoad(context, otherUnitidBean, message);
    }


    public void failedNotify(int leve, Object key) {
        // For levels 111114 or 20 the unit is removed from both the sheet and the holders and the
        // cycle flag cleared, so the next start proceeds with the remaining units; other levels
        // are ignored.
        if (leve == 111114 || leve == 20) {
            // 当前sheet请求失败
            OtherAdIdBean item = (OtherAdIdBean) key;
            String unitId = item.getUnitId();
            mSheet.remove(item);
            adHolder.remove(unitId);
            isStarting = false;
        }

    }

    public void reFillAd() {
        start(getModel());
    }

    public void logi(HawkAdIdBean bean, String message) {
        L.i(bean.getUnitId() + "--" + message);
    }

    public void logE(HawkAdIdBean bean, String message) {
        L.e(bean.getUnitId() + "--" + message);
    }

    @Override
    public long check() {
        long shortest = -1;
        long ownSetTime = -1;
        //计算出自己的最小值
        for (OtherUnitIdPool item : adHolder.values()) {
            long validT = item.mAdPositionBean.getValidTimeMillis();
            if (validT == 0) continue; //如果新鲜度是永久，就不管
            if (ownSetTime <= 0 || ownSetTime >= validT) {
                //自己配置的有效时间也允许有一个最小值
                ownSetTime = validT;
            }
            long value = item.check();
            // The first value is taken whatever its sign; later ones replace it only if positive
            // and not larger.
            if (shortest < 0 || value > 0 && shortest >= value) {
                shortest = value;
            }
            L.e("检测系统：检测到" + item.mAdPositionBean.getPlacementId() + " -->" + item
                    .mAdPositionBean.getName() + "有效时间还剩" + shortest);
        }
        shortest = Math.min(shortest, ownSetTime);
        L.e("检测系统： 检测到 供给池：" + mAdPositionBean.getUnitId() + "最短需要时间" + shortest
                + "最大允许时间" + ownSetTime);

        return shortest;
    }

    @Override
    public boolean isHasRepeat(AdObj adObj) {
        for (OtherUnitIdPool item : adHolder.values()) {
            if (item.isHasRepeat(adObj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: holders with 2 and 1 ads against a capacity of 3 count as full, so start does
     * nothing.
     */
    public boolean isFillAll() {
        L.i("isFillAll方法： 当前供给池" + mAdPositionBean.getUnitId() + "的总量="
                + surplus() + " 广告池容量=" + mAdPositionBean.getAdCount());
        return (surplus() >= mAdPositionBean.getAdCount());
    }

    @Override
    public int surplus() {
        int sum = 0;
        for (String key : adHolder.keySet()) {
            sum += adHolder.get(key).surplus();
        }
        return sum;
    }


    /**
     * Also ends the current cycle; reconver only clears the pause flag, so a refill needs a later
     * start or reFillAd call.
     */
    public void pause() {
        isPause = true;
        markEnd();
    }

    public void reconver() {
        isPause = false;
    }

    public boolean isPause() {
        return isPause;
    }

}
