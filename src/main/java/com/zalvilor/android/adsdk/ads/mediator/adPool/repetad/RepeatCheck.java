/*
 * Decides whether an ad object duplicates one already held in the supply pools, using a single
 * shared instance. init stores the pool map and the check strategy once. isHasRepeat then reads
 * them and either routes to one of two lookups or answers false. Callers must call init before
 * getRepeatCheck, which otherwise logs and returns null.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool.repetad;

import android.support.annotation.Nullable;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdProvidePool;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.util.L;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * @Description 查重机制
 */
public class RepeatCheck {

    private static RepeatCheck mRepeatCheck;
    /**
     * Strategy shared through a static field. It is set only when the first instance is built and
     * is compared against the HawkAdRequest WIPE_REPEATAD constants.
     */
    private static int wipeRepeatTactices;//查重策略

    /**
     * Held softly, so the garbage collector may clear the map under memory pressure; isHasRepeat
     * then reports every ad as not repeated.
     */
    private SoftReference<Map<String ,AdProvidePool>> mAdProvidePoolMap;


    private RepeatCheck(){

    }

    private RepeatCheck(Map<String ,AdProvidePool> map, int type){
        mAdProvidePoolMap = new SoftReference<>(map);
        wipeRepeatTactices  = type;
    }

    /**
     * 初始化数据
     * @param map mAdProvidePool 的map
     * @param type 查重策略
     */
    public  static  RepeatCheck init(Map<String ,AdProvidePool> map, int type){
        // Locking on the class keeps two first calls from building two instances. Once the
        // instance is built, later calls return it and their map and type are ignored.
        synchronized (RepeatCheck.class){
            if(mRepeatCheck==null){
                mRepeatCheck = new RepeatCheck(map,type);
            }
            return mRepeatCheck;
        }
    }

    public  static  RepeatCheck  getRepeatCheck( ){
        if(mRepeatCheck == null){
            L.e("RepeatCheck 还没有初始化");
            return null;
        }
        return mRepeatCheck;
    }

    /**
     * 判断是否重复
     * @param adObj 广告对象
     */
    public boolean isHasRepeat(@Nullable AdObj adObj){
        if(mRepeatCheck == null){
            L.i("没有创建RepeatCheck实例");
            return false;
        }
        Map<String, AdProvidePool> map = mRepeatCheck.mAdProvidePoolMap.get();
        if(map == null){
            L.i("RepeatCheck 中的数据map 不存在");
            return false;
        }
        //策略为 不查重
        if (wipeRepeatTactices == HawkAdRequest.WIPE_REPEATAD_NOT){
            return  false;
        }else if (wipeRepeatTactices == HawkAdRequest.WIPE_REPEATAD_ALL_UNID){
            return  mRepeatCheck .wipeRepeatadAllUnid(adObj, map);
        }else if (wipeRepeatTactices == HawkAdRequest.WIPE_REPEATAD_UNID_INSIDE){
            return  mRepeatCheck .wipeRepeatadUnidInside(adObj, map);
        }else {
            // Any strategy value other than the three named ones reports no repeat.
            return  false;
        }
    }



    /**
     * 在广告对象唯一标识对应的供给池中查重
     */
    private  boolean  wipeRepeatadAllUnid (AdObj adObj,  Map<String, AdProvidePool> adProvidePoolMap ){
        // A null ad yields false. Otherwise only the pool registered under the ad's hawk unid is
        // asked, and a missing pool also yields false.
        if (adObj == null)
            return  false;
        AdProvidePool adProvidePool = adProvidePoolMap .get( adObj.getHawkUnid());
        return   adProvidePool != null && adProvidePool .isHasRepeat(adObj);

    }

    /**
     * 在所有供给池中查重
     */
    private boolean   wipeRepeatadUnidInside (AdObj adObj,  Map<String, AdProvidePool> adProvidePoolMap ){
        // Asks every pool in the map and stops at the first one that reports the ad as repeated.
        for(AdProvidePool adProvidePool : adProvidePoolMap.values()){
          if(adProvidePool.isHasRepeat(adObj))
              return  true;
        }
        return  false;
    }


}
