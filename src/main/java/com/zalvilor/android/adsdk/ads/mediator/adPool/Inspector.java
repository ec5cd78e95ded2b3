/*
 * Runs the subclass's check on a self-rescheduling timer: openCheck calls check at once and again
 * after the returned number of milliseconds, calling checkFinished after each pass. A result of
 * zero or below stops the cycle and clears checkOpened, so a later openCheck or forceCheck can
 * start it again.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * 广告检查回收机制
 */


public abstract class Inspector {

    private boolean checkOpened = false;

    private ThreadHelper.TryCatchRunnable nextRunnable;

    public void openCheck() {
        //保持打开
        if (checkOpened) return;
        //开启检测
        checkOpened = true;
        checkWorking();
    }


    private void checkWorking() {
        scheduleNextTask(check());
        checkFinished();
    }

    //间隔递归的检测过程
    private void scheduleNextTask(long time) {
        // Positive means milliseconds until the next pass; 0 means every ad is permanent, -1 means
        // there are no ads, and any other negative value also closes the cycle.
        if (time > 0) {
            nextRunnable = ThreadHelper.executeDelay(new Runnable() {
                @Override
                public void run() {
                    L.e("回收系统执行回收");
                    checkWorking();
                }
            }, time);
            L.e("已启动回收系统，下次触发时间" + time + "豪秒后");
        } else if (time == 0) {
            checkOpened = false;
            L.e("检测所有广告都是永久有效,回收系统暂时关闭");
        } else if (time == -1) {
            //当前没有广告
            checkOpened = false;
            L.e("检测到当前没有广告,回收系统暂时关闭");
        } else {
            checkOpened = false;
            L.e("检测到所有供给池都已经暂停,回收系统暂时关闭");
        }
    }

    public abstract long check();

    public abstract void checkFinished();

    public boolean isCheckOpened() {
        return checkOpened;
    }

    /**
     * Cancels the pending pass, if any, and runs check immediately, restarting the schedule from
     * the fresh result.
     */
    public void forceCheck() {
        if (checkOpened) {
            ThreadHelper.revokeTask(nextRunnable);
            checkOpened = false;
        }
        openCheck();
    }
}
