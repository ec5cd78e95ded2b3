/*
 * OtherUnitIdPool variant that skips a new load when the previous one is still flagged as running
 * and less than 30 ms have passed since lastTime. Notifications clear the running flag and record
 * lastTime for levels 1001 and 1002.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * FaceBook广告池
 */


public class FaceBookPool extends OtherUnitIdPool {

    private boolean isLoading;
    private long lastTime;

    public FaceBookPool(OtherAdIdBean adIdBean) {
        super(adIdBean);
    }

    @Override
    public void startLoad(Context context, OtherAdIdBean otherUnitidBean, PostMan message) {
        if (isLoading) {
            //这里如果请求间隔太短，就跳过
            long end = System.currentTimeMillis() - lastTime;
            // lastTime starts at 0 and is set only on levels 1001 or 1002, so with no such
            // notification yet the elapsed time is large and the load goes ahead.
            if (end < 30) {
                log(mAdPositionBean, "facebook 不能频繁请求,直接进入下一优先级");
                return;
            }
        }
        isLoading = true;

        super.startLoad(context, otherUnitidBean, message);
    }

    @Override
    public void notifyAdProvidePool(int level, Object message) {
        L.i("facebook 广告池 通知" + level + " lastTime：" + lastTime + " end= " + (System.currentTimeMillis() - lastTime)
                + mAdPositionBean.getUnitId() + "  " + this);
        isLoading = false;
        if (level == 1001 || level == 1002) {
            L.i("facebook 广告池 通知 时间戳赋值+gfadghaharehawerhq");
            lastTime = System.currentTimeMillis();
        }
        super.notifyAdProvidePool(level, message);
    }

}
