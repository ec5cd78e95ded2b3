/*
 * Reads a placement's mediation settings from the shared preference "space", a JSON object keyed
 * by placement id, and runs a staggered load over the platforms that placement lists. startLoad
 * builds the sorted platform list once, copies it into a working list and starts conCount loads at
 * once. Each load takes the next platform by index and hands it to the subclass's load, or to
 * onError when no adapter can be built. The subclass reports a failed platform through onLoadFail,
 * which drops it from the working list and starts the next one, so isAllFail turns true only after
 * every platform has been removed.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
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

public abstract class NativeAdPairTactics {
	private Context mContext;
	private String placementId;

	/**
	 * Platforms requested in parallel, from conCount in the config; values of 0 or below become 1.
	 */
	private int mPairCount;
	/**
	 * Per-platform timeout, in milliseconds once initData has run; the config gives seconds, and
	 * negative values become 0.
	 */
	private int mWaitTime;
	
	/**
	 * 平台是否初始化
	 */
	private volatile boolean inited = false;
	
	/**
	 * 计数一次索引
	 */
	private volatile int index = 0;
	
	/**
	 * 平台集合
	 */
	private List<PlatFormAlgEntity> mPlatForms;
	/**
	 * Working copy of mPlatForms for one load; failed platforms are removed from it, while
	 * mPlatForms keeps the full order that index walks.
	 */
	private volatile List<PlatFormAlgEntity> mSwitchPlatForms;
	private boolean isReport = false;
	public NativeAdPairTactics(Context mContext, String placementId) {
		super();
		this.mContext = mContext;
		this.placementId = placementId;
	}
	private void initData(){
		String space = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
		L.i("数据 ==" + space);
		if(TextUtils.isEmpty(space)){
			L.e_r("未找到此应用的数据配置");
			onError(null,10);
			return;
		}
		JSONObject space4JSONObject = JsonPraseUtil.praseJsonStr(space);
		String str4JsonObj = JsonPraseUtil.getStr4JsonObj(space4JSONObject, placementId);
		if(TextUtils.isEmpty(str4JsonObj)){
			L.i_r("广告位ID: " + placementId + " 不存在");
			onError(null,11);
			return;
		}
		JSONObject placementData = JsonPraseUtil.praseJsonStr(str4JsonObj);
		// The config's waitTime is read only while no wait time is held.
		if(mWaitTime == 0) {
			mWaitTime = JsonPraseUtil.getInt4JsonObj(placementData, "waitTime");
		}
		mWaitTime = mWaitTime < 0 ? 0 : mWaitTime;
		mWaitTime = mWaitTime * 1000; //秒转换成毫秒
		mPairCount = JsonPraseUtil.getInt4JsonObj(placementData, "conCount");
		isReport = (JsonPraseUtil.getInt4JsonObj(placementData, "isReport") != 0);
		mPairCount = mPairCount <= 0 ? 1 : mPairCount;
		
		String data = JsonPraseUtil.getStr4JsonObj(placementData, "levSdk");	
		if(mPlatForms == null){
			mPlatForms = DataResolver.getOtherPlatFormConfs(data, placementId);
			// Sorted once by the entity's natural order; this order decides which platforms are
			// tried first.
			Collections.sort(mPlatForms);
		}
	}
	
	public void startLoad(){
		// inited is set only once initData has built the platform list, so a missing config is read
		// again on the next startLoad.
		if(!inited){
			initData(); //初始化
			inited = mPlatForms != null;
		}
		// Each load starts from a fresh copy of the full list and from the first platform, so
		// failures from an earlier load don't carry over.
		mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
		index = 0;
		L.i_r("发起并行请求" + mPairCount + "个平台");
		// Example: with four platforms and conCount 2, platforms 0 and 1 are requested now; each
		// failure reported through onLoadFail then requests platform 2, then platform 3.
		for(int i = 0;i < mPairCount;i++){
			loadNative();
		}
	}
	
	private synchronized void loadNative(){
		// Null once index has passed the last platform, and then nothing more is requested.
		PlatFormAlgEntity platFormAlgEntity = getPlatFormAlgEntity();
		if(platFormAlgEntity != null){
			HawkNativeAdapter nativeAdapter = AdapterUtils.getNativeAdapter(platFormAlgEntity);
			platFormAlgEntity.setReport(isReport);
				if(nativeAdapter != null){ //适配器能获取上
					platFormAlgEntity.setHawkNativeAdapter(nativeAdapter);
					load(platFormAlgEntity); //定制加载广告方式
				}else{
					// Code 20 goes through onError in place of load.
					onError(platFormAlgEntity,20);
				}
		}
	}
	
	public abstract void load(PlatFormAlgEntity platFormAlgEntity); //加载广告
	public abstract void onError(PlatFormAlgEntity platFormAlgEntity,@ErrorCode int errorCode);
	
	/**
	 * 加载失败通知
	 */
	public synchronized void onLoadFail(PlatFormAlgEntity platFormAlgEntity){
		if(BuildConfig.DEBUG){
		L.i(" onloadfail 加载失败：" + platFormAlgEntity);
		}
		if(platFormAlgEntity != null){
			// Removed before loadNative so the working list already reflects this failure if the
			// next platform's callbacks check isAllFail.
			removePlatForm(mSwitchPlatForms, platFormAlgEntity.getId());
		}
		loadNative();
	}
	
	public synchronized boolean isAllFail(){
		return mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0;
	}
	
	//每次调用按顺序返回下一个平台，全部取完后返回null
	private synchronized PlatFormAlgEntity getPlatFormAlgEntity(){
		PlatFormAlgEntity platFormAlgEntity = null;
		try{
		if(mPlatForms != null && mPlatForms.size() > 0){
		// index is shared by all parallel loads; reading and advancing it under the lock gives
		// each load a different platform.
		if(index < mPlatForms.size()){
		platFormAlgEntity = mPlatForms.get(index);
		index++;
		}}
		}catch (Throwable e) {
			L.e(e);
		}
		return platFormAlgEntity;
	}
	
	private void removePlatForm(List<PlatFormAlgEntity> platforms,int id){
		synchronized (this) {
			if(BuildConfig.DEBUG) {
			L.i("移除前的平台" + platforms.toString());
			}
			// Ids of 0 or below are never removed, so such a platform keeps isAllFail false.
			if(platforms == null || platforms.size() <= 0 || id <= 0) return;
			Iterator<PlatFormAlgEntity> iterator = platforms.iterator();
			while(iterator.hasNext()){
				PlatFormAlgEntity platFormAlgEntity = iterator.next();
				if(platFormAlgEntity.getId() == id){
					iterator.remove();
					// Only the first entry with this id is removed.
					break;
				}
			}
			L.i_r("已移除失败平台,当前供选择平台剩余 " + platforms.size()  + " 个");
		}
	}
	
	private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> platforms){
		List<PlatFormAlgEntity> switchPlatForms = new ArrayList<PlatFormAlgEntity>();
		if(platforms != null){
			switchPlatForms.addAll(platforms);
		}
		return switchPlatForms;
	}

	/**
	 * 0 before the first startLoad.
	 */
	public int getWaitTime() {
		return mWaitTime;
	}
}
