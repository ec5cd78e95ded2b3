/*
 * Loads ads from one backup slot through the pool's native loader, with a timeout and a bounded
 * number of retries. The constructor clamps the retry count, builds the loader and issues the
 * first load, and each accepted start schedules timeOutTask. The listener hands results back on
 * ThreadHelper's executor. A load cancels the timeout and reports success; a plain failure cancels
 * the timeout and retries while allowed; a timeout only reports failure. The boolean passed to
 * failedNotify tells the pool whether a retry is under way.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool.tactices;

import android.content.Context;
import android.util.Log;

import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.adPool.OtherUnitIdPool;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * @Description 填坑者策略
 */
public class OhterIdTactices {

    protected OtherAdIdBean otherAdIdBean;
    protected Context mContext;
    protected OtherUnitIdPool otherUnitIdPool;
    protected AdObj<INativeAdloader> ad ;
    protected  INativeAdloader  mINativeAdloader ;
    protected int maxRetry = 2;
    protected int retry = 0;
    /**
     * Set once the timeout has fired, so a later successful load is reported to the pool as
     * arriving after the timeout.
     */
    private boolean timeOuted = false;

    public OhterIdTactices(Context context, OtherUnitIdPool otherUnitIdPool
            , OtherAdIdBean otherAdIdBean){
        this.mContext = context;
        //计算出可以retry几次
        retry = otherAdIdBean.getReTryCount();
        // The retry count is clamped to 0..maxRetry; for example, a configured 5 becomes 2 and -1
        // becomes 0.
        if (retry < 0){
            retry = 0;
        }
        if (retry > maxRetry){
            retry = maxRetry;
        }
        this.otherAdIdBean = otherAdIdBean;
        this.otherUnitIdPool = otherUnitIdPool;
        mINativeAdloader = otherUnitIdPool.initNativeLoader(otherAdIdBean);
        L.e(otherAdIdBean.getPlacementId() + "----"  + otherAdIdBean.getName() + "----" + otherAdIdBean.getPriority() + "容器策略启动");
        load(0);
    }

    protected void load(int retryIndex){
        L.e(otherAdIdBean.getPlacementId() + "--"  + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "的容器的 Load方法");
        L.e(otherAdIdBean.getName() + "平台，优先级" + otherAdIdBean.getPortType() + "的容器的 Load方法");
        // Index 0 marks the first attempt. Retries pass 1, which only changes logging.
        if(retryIndex == 0) {
            L.e(otherAdIdBean.getPlacementId() + "--"  + otherAdIdBean.getName() +"--"  + otherAdIdBean.getPriority() + "广告位 发起load 重试次数为" +  retry);
        }
        boolean startRes = otherUnitIdPool.startLoad(mContext, mINativeAdloader, otherAdIdBean, mHkNativeAdListener);
        Log.e("adSdk","  请求发起成功 == " +  startRes);
        // The timeout is scheduled only if the loader accepted the request, so a rejected start
        // sets no timer.
        if (startRes){
            startTimeOut();
        }
    }

    protected ThreadHelper.TryCatchRunnable timeOutTask = new ThreadHelper.TryCatchRunnable(new Runnable() {
        @Override
        public void run() {
            // openRetry is cleared while the timeout failure is raised and set back afterwards;
            // the failure itself is handed to the executor.
            openRetry = false;
            mHkNativeAdListener
                    .onNativeAdFailed(111112);
            L.e(otherAdIdBean.getPlacementId() + "--"  + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "超过最大等待时间");
            openRetry = true;
        }
    });
    /**
     * Gate that reload checks together with the remaining retry count.
     */
    protected boolean openRetry = true;
    protected HkNativeAdListener mHkNativeAdListener = new HkNativeAdListener() {
        @Override
        public void onNativeAdLoaded(Object ad) {
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the timeout first keeps it from firing after success, and
                    // timeOuted tells the pool whether it had already fired.
                    ThreadHelper.revokeTask(timeOutTask);
                    otherUnitIdPool.successNotify(mINativeAdloader, timeOuted);
                }
            });
        }

        @Override
        public void onNativeAdFailed(final int typeCode) {
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                  L.i_r("原生广告获取失败，平台：%1$2s" + "  失败码：%2$2d", otherAdIdBean.getPlacementId() + "----"  + otherAdIdBean.getName() + "----" + otherAdIdBean.getPriority(), typeCode);
                    // 111112 为超时失败码
                    if (typeCode == 111112){
                        timeOuted = true;
                        otherUnitIdPool.failedNotify(typeCode, false);
                        return;
                    }
                    ThreadHelper.revokeTask(timeOutTask);
                    otherUnitIdPool.log(otherAdIdBean, "移除超时任务");
                    // reload reports whether another attempt began. true is passed to the pool
                    // while a retry is under way, and false once retries are used up.
                    if(!reload()){
                        L.i_r(otherAdIdBean.getPlacementId() + "--"  + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "重试" + retry + "遍之后,仍然失败");
                        otherUnitIdPool.failedNotify(typeCode, false);
                    }else {
                        otherUnitIdPool.failedNotify(typeCode, true);
                    }
                }
            });
        }

        @Override
        public void onAdClick() {

        }
    };

    protected boolean reload(){
        // Each retry uses up one of the clamped count. With retry 2, the first two failures retry
        // and the third reports final failure.
        if(retry>0 && openRetry){
            L.e(otherAdIdBean.getPlacementId() + "--"  + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "发起重试");
            load(1);
            retry--;
            return true;
        }
        return false;
    }

    protected void startTimeOut(){
        otherUnitIdPool.log(otherAdIdBean, "设置超时任务");
        long timeOutMillis = otherAdIdBean.getTimeOutMillis();
        // A zero or negative timeout schedules nothing, so the slot then waits only on the
        // loader's own callbacks.
        if(timeOutMillis <= 0){
            return;
        }
        ThreadHelper.executeDelay(timeOutTask, timeOutMillis);
    }

}
