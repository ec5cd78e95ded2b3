/*
 * Keeps the native ads loaded for one ad id of one placement at one priority, and requests new
 * ones either from a server (port type 2) or through a platform SDK adapter (port type 1).
 * startLoad(context, bean, postMan) must run first: it stores the context, placement id and
 * PostMan, reads the server url, and either takes an ad back from the repeat pool or prepares a
 * fresh AdObj. The four-argument startLoad then stamps the request through preReprot and sends it.
 * successNotify and failedNotify take the outcome, report events, screen duplicates and post Mail
 * codes to the producer. check and remove drop expired ads, and a per-placement type code in
 * SharedPreferences records whether the last ad expired (2) or was handed out (3).
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoDelete;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRepeat;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.MediatorNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.adPool.repetad.RepeatCheck;
import com.zalvilor.android.adsdk.ads.mediator.adPool.tactices.OhterIdTactices;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.Mail;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAdloader;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的描述 存放单一广告位的不同优先级广告id 的广告池
 */

public class OtherUnitIdPool extends BaseAdPool<OtherAdIdBean> implements BaseAdPool.AdHolder<AdObj<INativeAdloader>, Integer> {

    /**
     * Ordered holder of loaded ads: setAd appends at the tail, getAd reads index 0, and check
     * walks it from the tail.
     */
    private List<AdObj<INativeAdloader>> lists = new LinkedList<>();//存放广告的指针容器
    private int maxCount = 3;//容器内容最大数
    private int volume = 10;//容器容量
    /**
     * Ad for the request in flight: preReprot writes its session id and type code, and
     * successNotify fills it and may add it to lists.
     */
    private AdObj<INativeAdloader> ad;//广告
    /**
     * Port type 2 means server-to-server and 1 means SDK; the branches below read it from the
     * bean, not from this field.
     */
    public int adPortType;//广告的请求方式
    private Context mContext;//上下文
    private PostMan mPostMan;//触发观察者模式
    private String mUnitId;//广告的唯一类目(类比广告位id)
    protected long startTime;//请求创建的时间
    protected long endTime;//请求加载的时间
    /**
     * Client session id taken from the scheduler in startLoad and sent with every server request.
     */
    private String cSessionId;
    private String appId;//广告平台在app中为app分配的id
    /**
     * Filled only when the scheduler's adApi JSON has a "nativeUrl" key; while it is empty,
     * loadNativeFromServer sends nothing.
     */
    private String serverAdUrl;//S2S的url
    public static String IMG_URL_MODE = "imgurlmode";
    //是否是图片url模式（true：图片自己加载  false:sdk内部加载）
    private boolean isImgUrlMode = true;

    public OtherUnitIdPool(OtherAdIdBean adPositionBean) {
        super(adPositionBean);
    }

    /**
     * 检测一下广告是否过期 ,过期的广告做处理
     *
     * @return 未过期广告中最短的剩余时间毫秒数
     */
    @Override
    public long check() {
        // A valid time of 0 stops the scan at once, so such ads are never removed here.
        long validTime = mAdPositionBean.getValidTimeMillis();
        //广告过期时间为0则表示广告永不失效
        if (mAdPositionBean.getValidTimeMillis() == 0)
            return 0;
        //surplus() 是当前剩下的广告数  减一是因为数组index从0开始 减一后得到数组的尾部
        long canloadNextMillis = -1;//默认给-1,避免没有广告的时候任务采集到的过期时间为0
        // Walks from the tail so that removing index i leaves indexes 0..i-1, which are still to
        // be visited, where they were.
        for (int i = this.surplus() - 1; i >= 0; i--) {
            AdObj<INativeAdloader> is = lists.get(i);
            // Remaining life is the valid time minus the age. For example, valid 60000 with an ad
            // loaded 45000 ms ago leaves 15000; one loaded 70000 ms ago gives -10000 and is
            // removed.
            long time = validTime - (System.currentTimeMillis() - is.getLoadedTime());
            L.i("检测到 " + mAdPositionBean.getPlacementId() + "的一条 " + mAdPositionBean.getName() + "--" + mAdPositionBean.getPriority() + "剩余时间：" + time + "毫秒，还剩下广告" + this.lists.size() + "条");
            if (time <= 0) {
                // Type code 2 is stored under "<placementId>_typeCode", so the next preReprot tags
                // its request as following an expiry.
                if (mContext != null && mUnitId != null) {
                    //记录被当前广告位id的被删除的广告 准备进行下次加载选择加载方式
                    SharedPreferenceUtils.addToSharedPreferences(mContext, mUnitId + "_typeCode", 2);
                }
                remove(is);
            } else {
                // Keeps the smallest positive remaining time. Ads with 15000 and 40000 left give
                // 15000, and -1 is returned when every ad expired or the list is empty.
                if (canloadNextMillis < 0) {
                    canloadNextMillis = time;
                } else {
                    canloadNextMillis = canloadNextMillis > time ? time : canloadNextMillis;
                }
            }
        }
        return canloadNextMillis;
    }


    @Override
    public boolean isHasRepeat(AdObj adObj) {
        // Linear scan using AdObj.equals, so the result depends on how AdObj defines equality.
        for (AdObj<INativeAdloader> obj1 : lists) {
            if (obj1.equals(adObj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始加载 从缓存中获取
     *
     * @param context
     * @param adPositionBean
     * @param postMan
     */
    public void startLoad(Context context, OtherAdIdBean adPositionBean, PostMan postMan) {
        mContext = context;
        mUnitId = adPositionBean.getPlacementId();
        mPostMan = postMan;
        //获取sessionId等基本数据
        AdPoolScheduler poolScheduler = AdPoolScheduler.getSingleInstance(null);
        //获取appId
        appId = TextUtils.isEmpty(poolScheduler.appKey) ? "NIL" : poolScheduler.appKey;
        //获取cSessionId
        cSessionId = poolScheduler.cssnId;
        String adApi = poolScheduler.adApi;
        if (!TextUtils.isEmpty(adApi)) {
            try {
                JSONObject jsonObject = new JSONObject(adApi);
                if (jsonObject.has("nativeUrl")) {
                    serverAdUrl = jsonObject.getString("nativeUrl");
                }
            } catch (JSONException e) {
                // A malformed adApi only leaves serverAdUrl unset, so later server requests are
                // skipped.
                L.e_r("parse native server url error");
            }
        }
        AdRepetiPool adRepetiPool = AdRepetiPool.getSingleInstance();
        // The repeat pool is keyed by the ad id (getUnitId), the same key wipeOutRepetAd stores
        // under, so an ad set aside as a duplicate is reused here.
        AdObj<INativeAdloader> ad = adRepetiPool.getAd(mAdPositionBean.getUnitId());
        if (ad != null) {
            setAd(ad);
            log(adPositionBean, "去重池中找到一条对应的广告,已重新移动到广告池中");
        } else {
            this.ad = new AdObj<>();
            // Only the constructor call runs here; its reference is not kept by this method.
            OhterIdTactices ohterIdTactices = new OhterIdTactices(context, this, adPositionBean);
        }
    }

    /**
     * 从服务器请求广告
     */
    private boolean loadNativeFromServer(Context context, INativeAdloader adloader, OtherAdIdBean adPositionBean, HkNativeAdListener hkNativeAdListener, String sessionId) {
        try {
            // The config is passed the scheduler's context, not the caller's; the caller's context
            // is used only for EventTrace.
            Context adPoolContext = AdPoolScheduler.getSingleInstance(null).getContext();
            if (!TextUtils.isEmpty(serverAdUrl)) {
                Map<String, Object> config = new HashMap<>();
                config.put("hawkappid", appId);
                config.put("hawkunitId", adPositionBean.getPlacementId());
                config.put("appkey", adPositionBean.getAppKey());
                config.put("unitIdKey", adPositionBean.getUnitId());
                config.put("requestUrl", serverAdUrl);
                config.put("sessionId", sessionId);
                config.put("cSessionId", cSessionId);
                // Server requests always send type code "1", whatever code preReprot stored on the
                // ad.
                config.put("typeCode", String.valueOf(1));
                config.put("serverSdkId", String.valueOf(adPositionBean.getPlatformType()));
                boolean result = adloader.loadAd(adPoolContext, config, null, hkNativeAdListener);
                EventTrace eventTrace = EventTrace.getInstance(context, false);
                // The request event is reported after loadAd returns, whether or not loadAd
                // accepted the request.
                eventTrace.repoEvent(new RepoRequest(adPositionBean.getPlatformType(), adPositionBean.getPlacementId(), adPositionBean.getUnitId(), this.ad.getSessionId(), this.ad.getTypeCode(), false));
                return result;
            } else {
                L.i("hawk server native request url is null");
            }
        } catch (Exception e) {
            L.e(e);
        }
        // Reached when the url is empty or any step threw, and the caller then posts code 20.
        return false;
    }


    /**
     * 开始加载广告
     *
     * @param context
     * @param adloader
     * @param adPositionBean
     * @param hkNativeAdListener
     */
    public boolean startLoad(Context context, INativeAdloader adloader, OtherAdIdBean adPositionBean, HkNativeAdListener hkNativeAdListener) {
        // Must run before either branch: it sets the session id that both the request and the
        // RepoRequest event read from ad.
        preReprot();
        boolean isRequestAd = true;
        //从服务器请求广告
        if (adPositionBean.getPortType() == 2) {
            // Passes the session id just made by preReprot.
            isRequestAd = loadNativeFromServer(context, adloader, adPositionBean, hkNativeAdListener, ad.getSessionId());
            // No request means no timeout and no callback, so the producer gets code 20 at once.
            if (!isRequestAd) {
                notifyAdProvidePool(20, adPositionBean);
            }
            if (BuildConfig.DEBUG) {
                L.e(true, "repoAdEvent S2S 的广告", new Object[0]);
            }
        }
        //默认从SDK请求
        if (adPositionBean.getPortType() == 1) {
            //获取渠道（入口）
            Class platformType = queryPlatClass(adPositionBean);
            // No adapter class for this platform type: the producer gets code 111114 and no
            // request is sent.
            if (platformType == null) {
                notifyAdProvidePool(111114, adPositionBean);
                return false;
            }
            // The scheduler's test device list is cast to ArrayList and sent under "deviceIds".
            ArrayList<String> deviceIdBeanList = (ArrayList) AdPoolScheduler.getSingleInstance(context).getAdRequest().getTestDevices();
            Map<String, Object> configMap = new HashMap<>();
            configMap.put("placementid", adPositionBean.getUnitId());
            configMap.put("appid", adPositionBean.getAppKey());
            configMap.put("deviceIds", deviceIdBeanList);
            configMap.put(HawkNativeAd.HAWK_UNID, adPositionBean.getPlacementId());
            AdPoolScheduler poolScheduler = AdPoolScheduler.getSingleInstance(null);
            if (poolScheduler != null && poolScheduler.adRequest != null) {
                //获取当前是否是图片url模式
                isImgUrlMode = poolScheduler.adRequest.isImgUrlMode();
                configMap.put(OtherUnitIdPool.IMG_URL_MODE, isImgUrlMode);
            } else {
                log(adPositionBean, " HawkAdRequest 为null");
            }
            if (adloader != null) {
                // The SDK path passes the adapter class so the loader can pick the platform,
                // whereas the server path passes null.
                isRequestAd = adloader.loadAd(context, configMap, platformType, hkNativeAdListener);
                EventTrace eventTrace = EventTrace.getInstance(context, false);
                eventTrace.repoEvent(new RepoRequest(adPositionBean.getPlatformType(), adPositionBean.getPlacementId(), adPositionBean.getUnitId(), this.ad.getSessionId(), this.ad.getTypeCode(), false));
            }
        }
        return isRequestAd;
    }

    /**
     * 一次请求之前的一些准备操作
     */
    private void preReprot() {
        //唯一标记 代表一次请求加载过程
        ad.setSessionId(UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString());
        //设置广告平台类型
        ad.setPlatformType(this.mAdPositionBean.getPlatformType());
        //设置当前广告的类目 标识是什么类型的广告
        int lastUseTypeCode = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, mAdPositionBean.getPlacementId() + "_typeCode", 1);
        // Reads back the code saved by check (2) or getAdFormHolder (3), with 1 when nothing is
        // stored yet.
        ad.setTypeCode(lastUseTypeCode);
        //记录广告开始时间
        startTime = System.currentTimeMillis();
    }

    /**
     * 剔除重复广告
     *
     * @param newAd
     * @return
     */
    public boolean wipeOutRepetAd(AdObj<INativeAdloader> newAd) {
        // An ad with no digest cannot be compared, so it is treated as not repeated and the method
        // returns false.
        if (newAd != null && TextUtils.isEmpty(newAd.getDegist())) {
            L.i("获取不到" + newAd.getPlatformType() + "平台广告的文摘");
        } else {
            RepeatCheck repeatCheck = RepeatCheck.getRepeatCheck();
            // With no RepeatCheck, every ad counts as new.
            if (repeatCheck == null) {
                log(mAdPositionBean, "未启去重检测器 RepeatCheck ");
                return false;
            }
            //检测一下是否有重复的广告 如果有 移动到去重池中
            if (repeatCheck != null && repeatCheck.isHasRepeat(newAd)) {
                EventTrace eventTrace = EventTrace.getInstance(mContext, false);
                eventTrace.repoEvent(new RepoRepeat(newAd.getPlatformType(), newAd.getHawkUnid(), newAd.getUnid(), newAd.getDegist(), false));
                AdRepetiPool adRepetiPool = AdRepetiPool.getSingleInstance();
                //将广告移动到去重池中
                adRepetiPool.setAd(newAd.getUnid(), newAd);
                log(mAdPositionBean, "发现一条重复广告,已添加到去重池中");
                return true;
            }
        }
        return false;
    }


    public INativeAdloader initNativeLoader(OtherAdIdBean adPositionBean) {
        INativeAdloader adloader = null;
        // Despite the local name, this is the port type: 2 gives the server loader, 1 the SDK
        // mediator, and any other value gives null.
        int platformType = adPositionBean.getPortType();
        //从服务器请求广告
        if (platformType == 2) {
            adloader = new HawkNativeAdloader();
        }
        //默认从SDK请求
        if (platformType == 1) {
            adloader = new MediatorNativeAd();
        }
        return adloader;
    }

    /**
     * 设置一条广告的信息
     */
    public void setAd(AdObj<INativeAdloader> ad) {
        // Logs the calling thread's name before appending.
        L.e(Thread.currentThread().getName() + " 线程setAd 方法");
        lists.add(ad);
    }

    /**
     * 取出头部 广告
     * tips：不加索引值的查询默认是从头部获取广告
     *
     * @return
     */
    public AdObj<INativeAdloader> getAd() {
        // Reads the head without removing it; callers use remove to take it out.
        return getAdFormHolder(0);
    }

    /**
     * 获取指定位置的广告
     *
     * @param holder 默认0
     * @return
     */
    @Override
    public AdObj<INativeAdloader> getAdFormHolder(Integer holder) {
        // A null index means 0; an index outside 0..size-1 returns null with no preference write.
        int i = holder == null ? 0 : holder;
        if (i >= 0 && i < lists.size()) {
            AdObj<INativeAdloader> AdObj = lists.get(i);
            if (mContext != null && mUnitId != null) {
                //记录成功获取到广告的广告位 准备进行下次加载选择加载方式
                SharedPreferenceUtils.addToSharedPreferences(mContext, mUnitId + "_typeCode", 3);
            }
            return AdObj;
        }
        return null;
    }

    /**
     * 移除一个广告
     *
     * @param ob 要移除的广告
     * @return
     */
    public boolean remove(AdObj ob) {
        L.i("准备移除一条广告" + this.mAdPositionBean.getPlacementId() + "--" + this.mAdPositionBean.getName() + "--" + this.mAdPositionBean.getPriority());
        // A delete event is reported only when the ad was really in the list, so a second remove
        // of the same ad reports nothing.
        boolean result = lists.remove(ob);
        //报告广告状态为D
        if (result) {
            EventTrace eventTrace = EventTrace.getInstance(mContext, false);
            eventTrace.repoEvent(new RepoDelete(ob.getPlatformType(), ob.getHawkUnid(), ob.getUnid(), ob.getDegist(), false));
        }
        L.e(this.mAdPositionBean.getPlacementId() + "--" + this.mAdPositionBean.getName() + "--" + this.mAdPositionBean.getPriority() + " 内移除后还剩广告数：" + this.surplus());
        return result;
    }

    @Override
    public int surplus() {
        // Current number of held ads; check uses it as the upper bound of its scan.
        return lists.size();
    }


    /**
     * 通知广告生产者
     *
     * @param errorMsg 消息类型
     * @param adInfo   广告信息
     */
    public void notifyAdProvidePool(int errorMsg, Object adInfo) {
        // Mail type is a result or error code, e.g. 20 (no server request), 111114 (no adapter),
        // 111115 (duplicate), 111111111 (success).
        Mail mail = new Mail();
        mail.setType(errorMsg);
        mail.setCentent(adInfo);
        // Before startLoad(context, bean, postMan) sets a PostMan, the Mail is built but not sent.
        if (mPostMan != null) {
            mPostMan.send(mail);
        }
    }

    /**
     * 广告加载成功的广告返回
     *
     * @param nativeAdloader
     * @param isTimeOut      是否是超时广告
     */
    public void successNotify(INativeAdloader nativeAdloader, boolean isTimeOut) {
        OtherAdIdBean adInfo = this.mAdPositionBean;
        L.e(adInfo.getPlacementId() + "----" + adInfo.getName() + "----" + adInfo.getPriority() + "广告加载成功 撤销了超时任务");
        endTime = System.currentTimeMillis();
        Object adObject = null;
        if (adInfo != null) {
            try {
                L.i_r("1/原生广告获取成功,平台:%1$2s", new Object[]{adInfo.getPlacementId() + "----" + adInfo.getName() + "----" + adInfo.getPriority()});
                adObject = nativeAdloader.getAd();
                if (ad != null) {
                    EventTrace eventTrace = EventTrace.getInstance(mContext, false);
                    // Latency since the startTime set by preReprot. For example, a request at 1000
                    // ms answered at 1850 ms reports 850.
                    long reportTime = endTime - startTime;
                    eventTrace.repoEvent(new RepoSuccess(adInfo.getPlatformType(), adInfo.getPlacementId(), adInfo.getUnitId(), this.ad.getSessionId(), reportTime, ad.getTypeCode(), false));
                }
            } catch (Exception e) {
                L.e(e);
            }
        }
        if (adObject != null) {
            //开始处理获取到的广告
            if (ad == null) {
                ad = new AdObj<INativeAdloader>();
            }
            AdObj<INativeAdloader> newAd = ad;
            // Stamps the load time that check later subtracts from, and the valid time taken from
            // the bean.
            newAd.setNativeAdloader(nativeAdloader)
                    .setDegist(nativeAdloader.getDigits())
                    .setLoadedTime(System.currentTimeMillis())
                    .setValiedTimeMillis(adInfo.getValidTimeMillis())
                    .setUnid(adInfo.getUnitId())
                    .setHawkUnid(adInfo.getPlacementId());
            //检测一下是否有重复的广告 如果有 移动到去重池中
            if (wipeOutRepetAd(newAd)) {
                // A duplicate is not added here; the producer gets 111115, and the ad now sits in
                // the repeat pool.
                notifyAdProvidePool(111115, adInfo);
            } else {
                setAd(newAd);
                // A late ad is kept in the pool for later use, but the producer is not told, since
                // code 111111111 is posted only for timely loads.
                if (!isTimeOut) {
                    notifyAdProvidePool(111111111, adInfo);
                } else {
                    L.e("收到了一条" + adInfo.getPlacementId() + "----" + adInfo.getName() + "----" + adInfo.getPriority() + "超时的广告，已添加进广告池备用");
                }
            }

        } else L.e("广告成功但是没有广告内容");
    }

    /**
     * 广告（轮询结束）加载失败的广告返回
     *
     * @param errorCode  错误码
     * @param isTimeOut  是否是超时广告
     */
    public void failedNotify(int errorCode, boolean isTimeOut) {
        OtherAdIdBean adInfo = this.mAdPositionBean;
        L.e(adInfo.getPlacementId() + "---" + adInfo.getName() + "---" + adInfo.getPriority() + "广告加载失败  错误码:" + errorCode);
        try {
            if (adInfo != null && ad != null) {
                EventTrace eventTrace = EventTrace.getInstance(mContext, false);
                eventTrace.repoEvent(new RepoFailed(adInfo.getPlatformType(), errorCode, adInfo.getPlacementId(), adInfo.getUnitId(), this.ad.getSessionId(), this.ad.getTypeCode(), false));
            }
            // The failure event is always reported, but the producer is only told when the failure
            // did not come from a timeout.
            if (!isTimeOut) {
                notifyAdProvidePool(errorCode, adInfo);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    public Class queryPlatClass(OtherAdIdBean adPositionBean) {
        // Returns the SDK adapter class for the bean's platform type; null means startLoad gives
        // up with code 111114.
        return HawkAdPlatform.getNativeAdapter(adPositionBean.getPlatformType());
    }

    public void log(OtherAdIdBean bean, String msg) {
        // Prefixes every message with placement id, name and priority, the same format used in the
        // logs above.
        L.e(bean.getPlacementId() + "--" + bean.getName() + "--" + bean.getPriority() + "  " + msg);
    }
}
