/*
 * Loads a rewarded video ad for one placement by trying its configured platforms in priority
 * order. startLoad reads the placement config once from the "space" preference. It then copies the
 * sorted platform list into mSwitchPlatForms and resets the cursor to 0. loadNative takes the
 * platform at the cursor, attaches a reward video adapter and passes it to the subclass's load. A
 * failed attempt is reported through onLoadFail, which drops that platform from the working copy
 * and tries the next one. Subclasses supply load and onError.
 */
package com.zalvilor.android.adsdk.ads.tatics;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.AdapterUtils;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class RewardVedioAdTactics {

    private Context mContext;
    private String placementId;
    private volatile boolean inited = false;

    /**
     * Holds the wait time in milliseconds once initData has run; the config gives it in seconds.
     */
    private int mWaitTime;
    private int mPairCount;
    /**
     * Cursor into mPlatForms for the next attempt; startLoad resets it and getPlatFormAlgEntity
     * advances it.
     */
    private volatile int index = 0;
    private boolean isReport = false;
    /**
     * 广告位配置的所有平台，按优先级排序
     **/
    private List<PlatFormAlgEntity> mPlatForms;

    //开始加载后仍可供选择的平台
    private volatile List<PlatFormAlgEntity> mSwitchPlatForms;

    public RewardVedioAdTactics(Context context, String pId) {
        this.mContext = context;
        this.placementId = pId;
    }

    /**
     * Reads the JSON stored under "space" and picks the object keyed by placementId. From it,
     * fills the wait time, pair count, report flag and platform list. A missing config reports
     * error 10 and a missing placement reports error 11; both leave mPlatForms null.
     */
    private void initData() {
        //配置json
        String confStr = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        L.i("数据 ==" + confStr);
        if (TextUtils.isEmpty(confStr)) {
            L.e_r("未找到此应用的数据配置");
            onError(null, 10);
            return;
        } else {
            String filedJson = JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(confStr), placementId);
            if (TextUtils.isEmpty(filedJson)) {
                L.i_r("广告位ID: " + placementId + " 不存在");
                onError(null, 11);
                return;
            }
            JSONObject filedJsonObject = JsonPraseUtil.praseJsonStr(filedJson);
            // A nonzero mWaitTime is kept in place of the config value.
            if (mWaitTime == 0) {
                mWaitTime = JsonPraseUtil.getInt4JsonObj(filedJsonObject, "waitTime");
            }
            // Negative seconds clamp to 0, and the next line converts to milliseconds, so a
            // waitTime of 3 becomes 3000.
            mWaitTime = mWaitTime < 0 ? 0 : mWaitTime;
            mWaitTime = mWaitTime * 1000;
            mPairCount = JsonPraseUtil.getInt4JsonObj(filedJsonObject, "conCount");
            // Any nonzero isReport value turns reporting on.
            isReport = JsonPraseUtil.getInt4JsonObj(filedJsonObject, "isReport") != 0;
            // A missing or non-positive conCount becomes 1.
            mPairCount = mPairCount > 0 ? mPairCount : 1;
            String levSdk = JsonPraseUtil.getStr4JsonObj(filedJsonObject, "levSdk");
            //得到平台
            if (mPlatForms == null) {
                // Built only once, then sorted by the entities' own ordering, which gives the
                // priority order.
                mPlatForms = DataResolver.getOtherPlatFormConfs(levSdk, placementId);
                Collections.sort(mPlatForms);
            }
        }
    }

    public void startLoad() {
        if (!inited) {
            initData();
            // Set only once initData has built the platform list, so a missing config is read
            // again on the next startLoad.
            inited = mPlatForms != null;
        }
        //循环加载式  即每次都克隆的当前数据的,不会越减越少，
        mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
        // With the fresh copy above, each round restarts from the first platform, so platforms
        // removed in an earlier round are tried again.
        index = 0;

        loadNative();
    }

    /**
     * 同步执行，不会一个加载中却能够再去加载
     * <p>
     * 失败就轮下一个
     */
    private synchronized void loadNative() {
        // Returns null once the cursor has passed the last platform, which ends the chain without
        // calling load or onError.
        PlatFormAlgEntity mPlatFormAlgEntity = getPlatFormAlgEntity();
        if (mPlatFormAlgEntity != null) {
            BaseRewardVedioAdapter adapter = AdapterUtils.getRewardVedioAdapter(mPlatFormAlgEntity);
            // The report flag is set on the entity before the adapter lookup result is checked.
            mPlatFormAlgEntity.setReport(isReport);
            if (adapter != null) {
                mPlatFormAlgEntity.setRewardVedioAdapter(adapter);
                load(mPlatFormAlgEntity);
            } else {
                // Error 20 means no adapter exists for this platform; the cursor has already moved
                // past it.
                onError(mPlatFormAlgEntity, 20);
            }
        }
    }

    /**
     * 加载失败进行的轮询
     */
    public synchronized void onLoadFail(PlatFormAlgEntity mAlgEntity) {
        if (BuildConfig.DEBUG) {
            L.i(" onloadfail 加载失败：" + mAlgEntity);
        }
        // A null entity skips removal but still moves on to the next platform.
        if (mAlgEntity != null) {
            //删除失败的平台
            removePlatForm(mSwitchPlatForms, mAlgEntity.getId());
        }
        loadNative();
    }

    /**
     * True when no working copy exists yet or when onLoadFail has removed every platform from it.
     */
    public synchronized boolean isAllFail() {
        return mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0;
    }

    /**
     * Reads from the full sorted list, not the working copy. It is synchronized so that two
     * callers cannot take the same position.
     */
    private synchronized PlatFormAlgEntity getPlatFormAlgEntity() {
        PlatFormAlgEntity mPlatFormAlgEntity = null;
        try {
            if (mPlatForms != null && mPlatForms.size() > 0 && index < mPlatForms.size()) {
                mPlatFormAlgEntity = mPlatForms.get(index);
                index++;
            }
        } catch (Throwable e) {
            L.e(e);
        }
        return mPlatFormAlgEntity;
    }

    /**
     * 移除已经加载失败的平台
     */
    private void removePlatForm(List<PlatFormAlgEntity> switchPlatForms, int id) {
        synchronized (this) {
            if (BuildConfig.DEBUG) {
                L.i("移除前的平台" + switchPlatForms.toString());
            }
            // Only ids above 0 are matched, and only the first entity with that id is removed.
            if (switchPlatForms != null && switchPlatForms.size() > 0 && id > 0) {
                for (Iterator<PlatFormAlgEntity> it = switchPlatForms.iterator(); it.hasNext(); ) {
                    PlatFormAlgEntity item = it.next();
                    if (item.getId() == id) {
                        it.remove();
                        break;
                    }
                }
                L.i_r("已移除失败平台,当前供选择平台剩余 " + switchPlatForms.size() + " 个");
            }
        }
    }

    /**
     * 克隆其平台对象
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> mPlatForms) {
        // Makes a new list holding the same entity objects, so removals from it leave mPlatForms
        // unchanged.
        List<PlatFormAlgEntity> platForms = new ArrayList<>();
        if (mPlatForms != null) {
            platForms.addAll(mPlatForms);
        }
        return platForms;
    }

    public int getWaitTime() {
        return mWaitTime;
    }

    /**
     * Called under the object lock from loadNative, with an entity whose adapter is already set.
     */
    public abstract void load(PlatFormAlgEntity algEntity);

    /**
     * Receives 10 or 11 with a null entity for config problems, and 20 with the entity when no
     * adapter exists.
     */
    public abstract void onError(PlatFormAlgEntity algEntity, @ErrorCode int errCode);
}
