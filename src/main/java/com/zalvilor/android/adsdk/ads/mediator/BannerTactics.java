/*
 * Rotates banner requests across the ad platforms configured for one ad unit. The constructor
 * reads the placement config from shared preferences. loadAd picks a platform by priority and asks
 * the subclass to fetch from it, and the subclass reports back through loadAdSuccess or loadFail.
 * A failure drops the current platform from a working copy and tries the next. A success, or
 * running out of platforms, schedules the next round after the configured refresh interval. One
 * Handler carries the refresh and timeout messages, and pause and destory clear both kinds.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.AlgUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.NetWorkUtil;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public abstract class BannerTactics {
    private static final int SWITCH_PLATFORM = 1;
    private static final int TIMEOUT_TIME = 2;
    private Context mContext;
    private String mAdUnid;
    private boolean isLoading = false;
    private String json;

    /**
     * Seconds to wait for a platform whose port type is not 2 before its request counts as failed.
     */
    private int mWaitTime;
    /**
     * Seconds between rounds; also the retry delay when the network is down or every platform has
     * failed.
     */
    private int mAdFreqTime;
    private boolean isReport;
    private List<PlatFormAlgEntity> mPlatForms;
    /**
     * Working copy of mPlatForms that failed platforms are removed from during one round; loadAd
     * rebuilds it.
     */
    private List<PlatFormAlgEntity> mSwitchPlatForms;
    private PlatFormAlgEntity mCurrentPlatForm;

    private boolean isPause = false;
    private boolean isDestroy = false;


    public abstract void fetcherADFromPlatForm(PlatFormAlgEntity mCurrentPlatForm);

    public abstract void onError(@ErrorCode int errorCode);

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs this
     * object, and its messages run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SWITCH_PLATFORM:
                        // A refresh starts a fresh round with the full platform list.
                        loadAd();
                        break;
                    case TIMEOUT_TIME:
                        L.e("切换平台的时间超时，进入失败流程");
                        // A timeout counts as a failure of the current platform, which moves the
                        // round on to the next one.
                        loadFail();
                        break;
                }

            } catch (Exception e) {
                L.e(e);
            }
        }
    };

    public BannerTactics(Context context, String adUnid) {
        mContext = context;
        mAdUnid = adUnid;
        // initData may call the abstract onError here, so a subclass override runs before the
        // subclass's own field initialisers have run.
        initData();
    }

    private void initData() {
        // An empty default means no config has been stored, which is reported as error 10.
        json = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        L.i("数据 ==" + json);
        if (TextUtils.isEmpty(json)) {
            L.i("未请求到此应用的数据配置");
            onError(10);
            return;
        }
        String placement = JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(json), mAdUnid);
        if (TextUtils.isEmpty(placement)) {
            L.e_r("没有找到广告位：" + mAdUnid + "请检查广告位id,或检查后台是否正确的配置了此广告位");
            onError(11);
            return;
        }
        JSONObject obj = JsonPraseUtil.praseJsonStr(placement);
        if (mAdFreqTime == 0)
            mAdFreqTime = JsonPraseUtil.getInt4JsonObj(obj, "adFreqTime");
        if (mWaitTime == 0)
            mWaitTime = JsonPraseUtil.getInt4JsonObj(obj, "waitTime");
        // Any nonzero isReport value turns reporting on.
        isReport = JsonPraseUtil.getInt4JsonObj(obj, "isReport") != 0;
        String blacklist = JsonPraseUtil.getStr4JsonObj(obj, "levSdk");
        if (mPlatForms == null) {
            // levSdk is passed as the blacklist; the result is sorted by PlatFormAlgEntity's
            // natural order.
            mPlatForms = DataResolver.getOtherPlatFormConfs(blacklist, mAdUnid);
            Collections.sort(mPlatForms);
        }
        if (mSwitchPlatForms == null && mPlatForms != null) {
            mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
        }
    }

    public void loadAd() {
        if (mPlatForms == null || mPlatForms.size() <= 0) {
            L.i_r("没有找到您注册的任何广告平台");
            return;
        }
        // A fresh copy makes platforms removed in an earlier round eligible again.
        mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
        excuteAdRequest();
    }

    private void excuteAdRequest() {
        try {
            if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
                L.i_r("没有找到您注册的任何广告平台");
                return;
            }

            // With the network down, the round is retried later, for example after 30000 ms when
            // adFreqTime is 30, unless paused or destroyed.
            if (!NetWorkUtil.IsNetWorkEnable(mContext)) {
                L.i_r("网络不可用，请检查网络。。。");
                if (!isPause && !isDestroy) {
                    mHandler.removeMessages(SWITCH_PLATFORM);
                    mHandler.sendEmptyMessageDelayed(SWITCH_PLATFORM, mAdFreqTime * 1000);
                }
                return;
            }

            if (!isLoading) {
                // Clears any pending refresh or timeout before a new request starts.
                mHandler.removeCallbacksAndMessages(null);
                mCurrentPlatForm = AlgUtil.priority(mSwitchPlatForms, null);
                L.i("excuteMediatorRequest -->" + mCurrentPlatForm.toString());
                // Port type 2 platforms are fetched without a timeout.
                if (mCurrentPlatForm != null && mCurrentPlatForm.getPortType() == 2) {
                    isLoading = true;
                    fetcherADFromPlatForm(mCurrentPlatForm);
                } else {
                    L.i("excuteMediatorRequest  adapterClazz --> " + mCurrentPlatForm.toString());
                    // Other platforms need a registered adapter class; without one they fail at
                    // once, and loadFail moves on to the next platform.
                    if (HawkAdPlatform.getAdapterClass(mCurrentPlatForm.getId()) == null) {
                        loadFail();
                        return;
                    }
                    // For example, a waitTime of 5 posts TIMEOUT_TIME after 5000 ms, and that
                    // calls loadFail.
                    mHandler.sendEmptyMessageDelayed(TIMEOUT_TIME, mWaitTime * 1000);

            // The report flag is set only on this branch, not for port type 2 platforms.
            mCurrentPlatForm.setReport(isReport);

                    isLoading = true;
                    fetcherADFromPlatForm(mCurrentPlatForm);
                }
                L.i("当前供选择的平台有：" + mSwitchPlatForms.toString());
                L.i_r("选择了平台: " + mCurrentPlatForm.getName());
            } else {
                // While a request is in flight, further calls are ignored.
                L.i_r("The banner ad is request now,please wait latter");
            }
        } catch (Exception e) {
            Log.e("adsdk---", "测试 try catch 的作用范围 " + e.toString());
        }
    }

    /**
     * Shallow copy: the list is separate, but it holds the same entity objects.
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> mPlatForms) {
        List<PlatFormAlgEntity> list = new ArrayList<>();
        list.addAll(mPlatForms);
        return list;
    }

    private void removePlatForm(List<PlatFormAlgEntity> mPlatForms, int platCode) {
        if (mPlatForms == null || mPlatForms.size() <= 0 || platCode <= 0) {
            return;
        }

        // Walks backward so that removing an entry does not skip the next one; every entry with
        // the matching id is removed.
        for (int i = mPlatForms.size() - 1; i >= 0; i--) {

            if (mPlatForms.get(i).getId() == platCode) {
                L.i_r("移除平台: " + mPlatForms.get(i).getName());
                mPlatForms.remove(i);
            }
        }
        L.i_r("移除失败平台,当前供选择平台剩余" + mPlatForms.size() + "个");
        L.i("移除后的平台" + mPlatForms.toString());
    }

    public void loadAdSuccess() {
        isLoading = false;
        // Removes the pending timeout so that it cannot fail a platform that already succeeded.
        mHandler.removeCallbacksAndMessages(null);
        if (isDestroy || isPause)
            return;
        mHandler.sendEmptyMessageDelayed(SWITCH_PLATFORM, mAdFreqTime * 1000);
    }

    public void loadFail() {
        // Needs mCurrentPlatForm, so it must only be called after excuteAdRequest has chosen a
        // platform.
        removePlatForm(mSwitchPlatForms, mCurrentPlatForm.getId());
        isLoading = false;
        if (isDestroy || isPause)
            return;
        // isAllFail also schedules the next round once the working list is empty.
        if (!isAllFail()) {
            excuteAdRequest();
        }
    }

    public boolean isAllFail() {
        boolean result = false;
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() == 0) {
            result = true;
            mHandler.sendEmptyMessageDelayed(SWITCH_PLATFORM, mAdFreqTime * 1000);
        }
        return result;
    }

    public void resume() {
        isPause = false;
        isDestroy = false;
        if (mHandler != null) {
            // Always schedules a new round after adFreqTime seconds; note that resume also clears
            // the destroyed flag.
            mHandler.sendEmptyMessageDelayed(SWITCH_PLATFORM, mAdFreqTime * 1000);
            // Restarts the timeout that pause removed for a request still in flight.
            if (isLoading && mCurrentPlatForm != null && mCurrentPlatForm.getPortType() != 2) {
                mHandler.sendEmptyMessageDelayed(TIMEOUT_TIME, mWaitTime * 1000);
            }
        }
    }

    public void pause() {
        isPause = true;
        if (mHandler != null) {
            // Removes the timeout too, so a request already in flight stays marked as loading
            // until it reports back.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void destory() {
        isDestroy = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
