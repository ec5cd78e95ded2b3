/*
 * Drives one supply pool through the ordered list of backup ad slots, loading each slot in turn. A
 * failure mail moves on to the next slot, while a success mail counts one more ad. When the list
 * runs out, fill either starts a new pass with a fresh sheet queryer or, once the target count is
 * reached or the pass budget is spent, sends the result through the outer PostMan and marks the
 * pool ended. Loading begins in the constructor, so the pool, sheet and bean must be ready when
 * this object is created.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool.tactices;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.adPool.AdProvidePool;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdUnitIdOrderSheet;
import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.Mail;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

/**
 * @Description 广告提供阶段策略（供给池策略）:
 * 从优先级表中拿出一个广告位去拉取广告,超时或拉取失败之后
 * 会切换到下一个广告位拉取  A， 继续这里个步骤，直到广告位全都
 * 消费完毕，或者拉取到了指定数量的广告，进入下一个一个流程
 */
public class AdProvideTactices {

    /**
     * Number of extra passes over the sheet started so far; it is bounded by retry.
     */
    private int retryRemind;//重试次数标识
    /**
     * Ads counted toward the target. It starts at the pool's current surplus and grows by one with
     * each 111111111 mail.
     */
    private int adCountRemind;//广告数量标识
    private Context mContext;
    private  AdUnitIdOrderSheet mSheet ;
    private AdUnitIdOrderSheet.SheetQueryer mSheetQueryer;
    private int adCount;
    private int retry;
    private PostMan mAdPostMan;
    private AdProvidePool mAdProvidePool;
    private OtherAdIdBean otherAdIdBean;

    public AdProvideTactices(Context context, AdProvidePool adProvidePool, AdUnitIdOrderSheet adIdOrderSheet, PostMan postMan) {
        this.mContext = context;
        this.mSheet = adIdOrderSheet;//拿到预备广告位优先级表
        this.mAdPostMan = postMan;
        mAdProvidePool = adProvidePool;
        adCountRemind = mAdProvidePool.surplus();
        HawkAdIdBean hawkAdIdBean = mAdProvidePool.getAdPositionBean();
        adCount = hawkAdIdBean.getAdCount();
        retry = hawkAdIdBean.getRetry() + 1;//加上index=0
        // The pass budget is (configured retries + 1) times the target count; for example, retry 2
        // and adCount 3 give (2+1)*3 = 9 passes.
        retry *= adCount;
        mSheetQueryer = mSheet.sheetQueryer();
        L.e("供给池"+adProvidePool.getAdPositionBean().getUnitId() +"串行策略启动");
        // Starts the first slot. mNetPostMan is already set here because field initializers run
        // before the constructor body.
        load();
    }

    /**
     * Receives each slot's outcome from the pool. Type 111111111 counts one ad and lets fill
     * decide whether to stop. Any other type is reported to the pool as a failure along with the
     * slot bean, and then the next slot is tried.
     */
    public PostMan mNetPostMan = new PostMan() {
        @Override
        public void mailBox(Mail mail) {
            int typeCode = mail.getType();
            if(typeCode != 111111111){
                OtherAdIdBean content = (OtherAdIdBean) mail.getCentent();
                mAdProvidePool.failedNotify(typeCode, content);

                mAdProvidePool.logE(mAdProvidePool.getAdPositionBean(), "一条广告加载失败,失败码：" + mail.getType());
                reload();
            }else{
                OtherAdIdBean content = (OtherAdIdBean) mail.getCentent();
                mAdProvidePool.logi(mAdProvidePool.getAdPositionBean(),"一条广告加载失败");
                adCountRemind++;
                fill();
            }
        }
    };

    /**
     * 加载广告位
     */
    private boolean load(){
        // Returns false when the sheet is exhausted, which reload treats as the end of a pass.
        if(!mSheetQueryer.hasNext()){
            L.i("优先级表中没有广告位");
            return false;
        }

        HawkAdIdBean hawkAdIdBean = mAdProvidePool.getAdPositionBean();

        otherAdIdBean = mSheetQueryer.next();
        if (null == otherAdIdBean) {
            mAdProvidePool.logi(hawkAdIdBean, "mSheetQueryer.next() == null, 一次优先级轮训结束");
            return false;
        }
        long tiemOutMillis = hawkAdIdBean.getTiemOutMillis();
        // Each slot inherits the pool-level timeout before the pool starts it.
        otherAdIdBean.setTimeOutMillis(tiemOutMillis);
        mAdProvidePool.start(mContext, otherAdIdBean, mNetPostMan);
        return true;
    }

    /**
     * 预备广告位需要重新加载
     */
    private void reload( ){
        L.e(mAdProvidePool.getAdPositionBean().getUnitId() +"供给池 ,切换 备用广告位");
        // A null queryer means the pass has already ended, so further failure mails do nothing
        // here. Otherwise an exhausted sheet clears the queryer and hands over to fill.
        if(mSheetQueryer!=null && !load()){
            L.e(mAdProvidePool.getAdPositionBean().getUnitId() +"供给池 ,已没有多余备用广告位,本次轮询结束");
            mSheetQueryer = null;
            fill();
        }
    }

    /**
     * 看是否需要补充,否则通过 mAdPostMan 通知结果
     */
    private void fill(){
        // Another pass runs only while the count is short and passes remain, and it restarts from
        // the top of the sheet with a fresh queryer.
        if(adCountRemind<adCount && retryRemind < retry){
            retryRemind++;
            mSheetQueryer = mSheet.sheetQueryer();
            L.i("发起下一波轮询; 当前已有广告" + mAdProvidePool.surplus()
                    + " 数量记录" +adCountRemind+"总数量记录"+adCount);
            reload();
            return;
        }
        // When full, reports 111111111 with the pool's bean. When still short after all passes,
        // stores code 5 under the last tried slot's placement id plus "_typeCode" and reports 5.
        // Either way the pool is marked ended.
        if(adCountRemind>=adCount){
            L.i("供给池"+mAdProvidePool.getAdPositionBean().getUnitId() + " 已拉取到"+adCount+"条广告，目前已全部充满充满");
            mAdPostMan.send(111111111, mAdProvidePool.getAdPositionBean());
            mAdProvidePool.markEnd();
        }else{
            L.i("供给池"+mAdProvidePool.getAdPositionBean().getUnitId() +"因为某种原因，未能填满，已尝试拉取"+retryRemind+"次");
            if (mContext != null&&otherAdIdBean!=null) {
                SharedPreferenceUtils.addToSharedPreferences(mContext, otherAdIdBean.getPlacementId() + "_typeCode", 5);
            }
            mAdPostMan.send(5, mAdProvidePool.getAdPositionBean());
            mAdProvidePool.markEnd();
        }
    }

}
