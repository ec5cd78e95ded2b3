/*
 * Chooses among the ad platforms configured for a native ad unit and moves on to another one after
 * a failure or timeout. On first use it reads the cached config JSON from shared preferences and
 * finds the unit's entry. From it, it builds a sorted platform list plus a working copy from which
 * failed platforms are removed. Each attempt picks a platform with AlgUtil.priority, hands it to
 * the subclass's load and arms a handler timeout. Subclasses report back through onAdLoaded, which
 * cancels the timer, or onLoadFail, which drops that platform and tries the next.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.AlgUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class NativeAdTactics {

    private Context mContext;
    private String mAdUnid;
    /**
     * Full sorted list from config; platforms with no known native adapter are removed from it for
     * good.
     */
    private List<PlatFormAlgEntity> mPlatForms;
    private String json;
    /**
     * Read in seconds from config and stored in milliseconds by initData.
     */
    private int mWaitTime;
    /**
     * Working copy of mPlatForms that loses an entry on each failure; getPlatform refills it from
     * mPlatForms once it is empty.
     */
    private List<PlatFormAlgEntity> mSwitchPlatForms;
    private boolean inited;
    /**
     * The latest platform picked, which the timeout handler reports as failed.
     */
    private PlatFormAlgEntity lastPlatform;
    private boolean isReport = false;
    /**
     * Platform id that AlgUtil.priority is asked to skip.
     */
    private Integer mPlatformIdShouldIgnored = null;
    private static final int SWITCH_PLATFORM = 1;
    private static final int PROLAOD = 2;
    private static final int WAITTIME = 4;
    private boolean isJoinNextRandomFailed;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object and the timeout runs there; a throw from the retry is logged and
     * reported as error 5.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAITTIME:
                    L.e_r("原生广告请求超时,请检查网络");
                    try {
                        timeOutFail(lastPlatform);
                    } catch (Throwable throwable) {
                        L.e_r(throwable);
                        onError(5);
                    }
                    break;
            }
        }
    };

    public void excute(Context context, String adUnid, Integer adapterClazz) {
        excute(context,adUnid,adapterClazz,null);
    }

    /**
     * Context, unit id and ignored id are stored first because initData and getPlatFormClazz read
     * them.
     */
    public void excute(Context mContext, String mAdUnid, Integer mPlatformIdShouldIgnored, int[] platfoemIds) {
        this.mContext = mContext;
        this.mAdUnid = mAdUnid;
        this.mPlatformIdShouldIgnored = mPlatformIdShouldIgnored;
        getPlatform(platfoemIds);
    }

    /**
     * 选择投放平台并发起广告请求
     */
    public void getPlatform(int[] filterId) {
        // inited is set once initData succeeds, so a missing config is read again on the next call
        // and the first filter ids that load stick.
        if (!inited) {
            inited = initData(filterId);
        }
        // Refilling an emptied working list means a new call starts again over every configured
        // platform.
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
            if (mPlatForms != null) {
                mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
            }
        }
        PlatFormAlgEntity mPlatFormAlgEntity = getPlatFormClazz();
        excuteLoad(mPlatFormAlgEntity);
    }

    /**
     * Returns false with no load when nothing was picked. Otherwise it starts the subclass load
     * and only then replaces any pending timeout with a new one of mWaitTime ms.
     */
    private boolean excuteLoad(PlatFormAlgEntity mPlatFormAlgEntity) {
        if (mPlatFormAlgEntity == null) {
            return false;
        }
        load(mPlatFormAlgEntity);
        if (BuildConfig.DEBUG) {
            L.i("执行广告请求 -->" + mPlatFormAlgEntity.toString());
        }
        L.i_r("已发起广告请求");
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(WAITTIME, mWaitTime);
        return true;
    }

    /**
     * Returns false with error 10 when no config is cached and with error 11 when the unit id is
     * absent from it. mPlatForms is built only once, and a non-null filter array restricts it by
     * platform id.
     */
    private boolean initData(int[] fillterId) {
        json = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        if (TextUtils.isEmpty(json)) {
            L.e_r("未找到此应用的数据配置");
            onError(10);
            return false;
        }
        JSONObject jsonObject = JsonPraseUtil.praseJsonStr(json);
        String spaceJson = JsonPraseUtil.getStr4JsonObj(jsonObject, mAdUnid);
        if (TextUtils.isEmpty(spaceJson)) {
            L.i_r("广告位ID: " + mAdUnid + " 不存在");
            onError(11);
            return false;
        }
        jsonObject = JsonPraseUtil.praseJsonStr(spaceJson);
        // With waitTime 3 in config the chain gives 3000 ms; a negative value becomes 0, which
        // makes the timeout fire right after the request.
        mWaitTime = mWaitTime == 0 ? JsonPraseUtil.getInt4JsonObj(jsonObject, "waitTime") : mWaitTime;
        mWaitTime = mWaitTime < 0 ? 0 : mWaitTime;
        mWaitTime = mWaitTime * 1000;
        // Any nonzero isReport counts as true.
        isReport = JsonPraseUtil.getInt4JsonObj(jsonObject, "isReport") == 0 ? false : true;
        String str4JsonObj = JsonPraseUtil.getStr4JsonObj(jsonObject, "levSdk");
        if(mPlatForms == null){
            if(fillterId!=null){
                mPlatForms = DataResolver.getOtherPlatFormConfs(str4JsonObj,mAdUnid,fillterId);
            }else{
                mPlatForms = DataResolver.getOtherPlatFormConfs(str4JsonObj,mAdUnid);
            }
            // Sorted by the entity's natural ordering before the priority pick reads the working
            // copy.
            Collections.sort(mPlatForms);
        }
        return true;

    }

    /**
     * Picks from the working list while skipping the ignored id. For a portType other than 2 it
     * looks up the native adapter class. An unknown id is removed from both lists and the pick
     * repeats, so the recursion ends once a known platform is found or the list is empty.
     */
    private PlatFormAlgEntity getPlatFormClazz() {
        //已请求失败的渠道将直接跳过
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
            L.i_r("没有找到注册的广告平台");
            return null;
        }
        if (BuildConfig.DEBUG) {
            L.i_r("可选择的平台有: " + mSwitchPlatForms.toString());
        }
        PlatFormAlgEntity mPlatFormAlgEntity = AlgUtil.priority(mSwitchPlatForms,mPlatformIdShouldIgnored);
        if(mPlatFormAlgEntity==null){
            L.i_r("没有可用的广告平台，忽略平台:\t"+mPlatformIdShouldIgnored);
            return null;
        }
        if(mPlatFormAlgEntity==null ||mPlatFormAlgEntity.getPortType()!=2){
            Class nativeClazz = HawkAdPlatform.getNativeAdapter(mPlatFormAlgEntity.getId());
            mPlatFormAlgEntity.setPlatformClazz(nativeClazz);
            if (BuildConfig.DEBUG) {
                L.i("getPlatFormClazz -->" + mPlatFormAlgEntity.toString() + "  adapterClazz=" + nativeClazz);
            }
            //当返回的 实现类是未知渠道时，重新尝试获取其他渠道
            if (nativeClazz == null) {
                removePlatForm(mSwitchPlatForms, mPlatFormAlgEntity.getId());
                removePlatForm(mPlatForms, mPlatFormAlgEntity.getId());
                return getPlatFormClazz();
            }
        }
        mPlatFormAlgEntity.setReport(isReport);
        lastPlatform = mPlatFormAlgEntity;
        if (BuildConfig.DEBUG) {
            L.i_r("选择了平台: " + mPlatFormAlgEntity.getName());
        }
        return mPlatFormAlgEntity;
    }

    public abstract void load(PlatFormAlgEntity mPlatFormAlgEntity);


    /**
     * Runs when no result arrived in time. It cancels pending messages, removes the platform from
     * the working list only, notifies the subclass and tries the next pick.
     */
    private void timeOutFail(PlatFormAlgEntity mPlatFormAlgEntity) {
        if (BuildConfig.DEBUG) {
            L.i(" onloadfail 加载失败：" + mPlatFormAlgEntity);
        }
        if(mPlatFormAlgEntity==null){
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        removePlatForm(mSwitchPlatForms, mPlatFormAlgEntity.getId());
        onTimeout(mPlatFormAlgEntity);
        PlatFormAlgEntity mPlatFormAlgEntit = getPlatFormClazz();
        excuteLoad(mPlatFormAlgEntit);
    }

    public abstract void onTimeout(PlatFormAlgEntity platForm);

    public abstract void onError(@ErrorCode int errorCode);

    private void loadFail(PlatFormAlgEntity mPlatFormAlgEntity){
        onLoadFail(mPlatFormAlgEntity);
    }

    /**
     * Returns true when no further request was started, either because nothing was ever picked or
     * because no platform remains; false means another platform is now loading. The id removed
     * comes from the argument, not from lastPlatform.
     */
    public boolean onLoadFail(PlatFormAlgEntity mPlatFormAlgEntity) {
        L.i(" onloadfail 加载失败：" + mPlatFormAlgEntity);
        if(lastPlatform==null){
            return true;
        }
        mHandler.removeCallbacksAndMessages(null);
        removePlatForm(mSwitchPlatForms, mPlatFormAlgEntity.getId());
        boolean addTime = excuteLoad(getPlatFormClazz());
        return !addTime;
    }

    public boolean isAllFail() {
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes only the first entry with a matching id and ignores ids of zero or below; the lock
     * serializes removals between the handler and callers.
     */
    private void removePlatForm(List<PlatFormAlgEntity> mLeftPlatForms, int id) {
        synchronized (this) {
            if (BuildConfig.DEBUG) {
                L.i("移除前的平台" + mLeftPlatForms.toString());
            }
            if (mLeftPlatForms == null || mLeftPlatForms.size() <= 0 || id <= 0) {
                return;
            }
            Iterator<PlatFormAlgEntity> iterator = mLeftPlatForms.iterator();
            while (iterator.hasNext()) {
                PlatFormAlgEntity next = iterator.next();
                if (next.getId() == id) {
                    iterator.remove();
                    break;
                }
            }
            L.i_r("已移除失败平台,当前供选择平台剩余 " + mLeftPlatForms.size() + " 个");
        }
    }

    /**
     * Shallow copy: the entities are shared, so setPlatformClazz and setReport changes show in
     * both lists.
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> mPlatForms) {
        List<PlatFormAlgEntity> mLeftPlatForms = new ArrayList<>();
        mLeftPlatForms.addAll(mPlatForms);
        return mLeftPlatForms;
    }

    /**
     * Cancels the timeout so that a success is not followed by a retry on another platform.
     */
    public void onAdLoaded() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);
    }

    void ceshi() {
    }


}
