/*
 * Loads one native ad for a placement by racing several ad platforms and forwarding the outcome to
 * the app's HkNativeAdListener. loadNative stores the request options and starts the tactics. The
 * inner NativeAdTacticsImpl builds a parameter map per platform, attaches an
 * HkNativeAdListenerForword with its own timeout and starts the adapter. Successes are collected
 * in mPlatFormAlgEntityList and the first one is reported to the app; failures and timeouts ask
 * the tactics for the next platform until one succeeds or all have failed, and only then does the
 * app get a failure. isCallbackApp limits the app to one result per load, and getAd, the register
 * methods and destory then act on currentPlatform.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalvilor.android.adsdk.ads.core.ErrorCodeUtils;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppGet;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NativeAdPairingManager {

	/**
	 * Map key for the image-URL mode flag passed to each adapter's loadNativeAd.
	 */
	public static String IMG_URL_MODE = "imgurlmode";
	/**
	 * Id of the most recently started platform request; each listener keeps its own copy, while
	 * getAd and the exposure events use this one.
	 */
	private String sessionId;
	
	private HkNativeAdListener mHkNativeAdListener;
	/**
	 * Platform whose adapter the register, unregister and destory calls act on; set by the first
	 * success and replaced by getAd.
	 */
	private PlatFormAlgEntity currentPlatform;
	private NativeAdPairTactics mNativeAdPairTactics;
	private Context mContext;
	private String placementId;
	
	/**
	 * Set once a usable adapter has been asked to load and cleared when the load ends; while it is
	 * set, loadNative ignores new requests.
	 */
	volatile boolean isLoading = false;
	/**
	 * Whether the app has already received this load's result; reset by loadNative.
	 */
	volatile boolean isCallbackApp = false;
	
	private List<String> mDeviceIdList = new ArrayList<>();
	private boolean isImgUrlMode;
	/**
	 * Like the device list and image mode, keeps its previous value when loadNative receives a
	 * null request.
	 */
	private int hawkAdRequestCount = 1;
	
	/**
	 * startTime is overwritten by each platform load; endTime - startTime is the latency sent with
	 * RepoSuccess.
	 */
	private long startTime, endTime;
	/**
	 * Platforms that returned an ad during the current load; while it has any entry, later
	 * failures no longer ask for the next platform.
	 */
	List<PlatFormAlgEntity> mPlatFormAlgEntityList = new ArrayList<PlatFormAlgEntity>();

	public NativeAdPairingManager(Context context, String placementId) {
		this.mContext = context;
		this.placementId = placementId;
		mNativeAdPairTactics = new NativeAdTacticsImpl(context, placementId);
	}

	public void setNativeAdListener(HkNativeAdListener mHkNativeAdListener) {
		this.mHkNativeAdListener = mHkNativeAdListener;
	}

	public void loadNative(HawkAdRequest hkAdRequest) { // 加载广告
		if (isLoading) {
			L.i_r("The ad is loading,please retry latter");
		} else {
			// Clearing this lets failures in the new load move on to further platforms again.
			mPlatFormAlgEntityList.clear();
			// 开发者配置的设备标识
			if (hkAdRequest != null) {
				mDeviceIdList = hkAdRequest.getTestDevices();
				isImgUrlMode = hkAdRequest.isImgUrlMode();
				hawkAdRequestCount = hkAdRequest.getHawkAdRequestCount();
			}

			isCallbackApp = false;// 加载的时候开始为回调
			// startLoad can call back synchronously into load and onError, so the fields above
			// must be set first.
			mNativeAdPairTactics.startLoad();
		}
	}

	/**
	 * 获取排序后首个平台的原生广告对象
	 * 
	 * @return 平台原生广告基类
	 */
	public Object getAd() {

		// Stays null when no platform has returned an ad in the current load.
		Object nativeAd = null;
		if (mPlatFormAlgEntityList != null && mPlatFormAlgEntityList.size() > 0) {
			// The best ad by the entity's natural order may differ from the platform first
			// reported to the app, and currentPlatform is switched to it.
			Collections.sort(mPlatFormAlgEntityList);
			currentPlatform = mPlatFormAlgEntityList.get(0);

			nativeAd = currentPlatform.getHawkNativeAd();
			// event appget-调用方成功获取平台广告
			EventTrace.getInstance(mContext, false).repoEvent(new RepoAppGet(currentPlatform.getId(), placementId,
					currentPlatform.getUnid(), sessionId, 4, 1, currentPlatform.isReport()));
		}
		return nativeAd;
		
	}

	/**
	 * 取消绑定点击
	 */
	public void unregisterView() {
		if (currentPlatform != null && currentPlatform.getHawkNativeAdapter() != null) {
			currentPlatform.getHawkNativeAdapter().unregisterView();
		}
	}

	/**
	 * 绑定点击 并统计曝光
	 */
	public void registerNativeAdviewInstance(View view) {

		// Each registration also sends a RepoShow exposure event for currentPlatform with the
		// manager's latest session id.
		if (currentPlatform != null && currentPlatform.getHawkNativeAdapter() != null) {

			currentPlatform.getHawkNativeAdapter().registerViewForInteraction(view);

			// event 统计上报 曝光
			EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(currentPlatform.getId(), placementId,
					currentPlatform.getUnid(), sessionId, 4 ));
		}
	}

	/**
	 * 绑定多个点击 并统计曝光
	 */
	public void registerNativeAdviewInstance(View view, View... clickableViView) {

		if (currentPlatform != null && currentPlatform.getHawkNativeAdapter() != null) {

			currentPlatform.getHawkNativeAdapter().registerViewForInteraction(view, clickableViView);

			// event 统计上报 曝光
			EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(currentPlatform.getId(), placementId,
					currentPlatform.getUnid(), sessionId, 4));
		}
	}

	public void destory() {

		if (currentPlatform != null && currentPlatform.getHawkNativeAdapter() != null) {

			currentPlatform.getHawkNativeAdapter().onDestroy();
		}
	}


	/**
	 * Per-platform listener that forwards one adapter's callbacks to the manager, reports events
	 * and enforces a timeout that counts as a failure.
	 */
	public class HkNativeAdListenerForword implements HkNativeAdListener {

		private static final int WAITTIME = 1;
		private PlatFormAlgEntity mPlatForm;
		/**
		 * Default timeout in milliseconds.
		 */
		private int timeoutTime = 5000;
		private String sessionId;

		public HkNativeAdListenerForword(PlatFormAlgEntity platFormAlgEntity, String sessionId,int timeoutTime) {
			mPlatForm = platFormAlgEntity;
			this.sessionId = sessionId;
			// A placement without a positive wait time keeps the 5000 ms default.
			if (timeoutTime > 0) {
				this.timeoutTime = timeoutTime;
			}

			// The timeout starts as soon as the listener is built, before the request is sent.
			mHandler.sendEmptyMessageDelayed(WAITTIME, this.timeoutTime);
		}

		/**
		 * Field initialisers run before the constructor body, so the handler exists when the
		 * timeout is scheduled; the no-argument Handler delivers to the looper of the thread that
		 * builds the listener.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WAITTIME) {// 超时
					L.e_r("原生广告请求超时,请检查网络");
					onTimeOut();
				}
			};
		};


		/**
		 * Reported as failure code 15, while the app gets code 2 if this was the last platform.
		 */
		public void onTimeOut() {
			try {
				// Cancelling the pending timeout and detaching the listener mean a late result
				// from this adapter is not forwarded to the manager.
				L.i_r("原生广告获取超时，平台：%1$2s ", mPlatForm.getName());

				// 取消超时的消息
				mHandler.removeMessages(WAITTIME);
				// 取消监听
				mPlatForm.getHawkNativeAdapter().setNativeListener(null);
				if (mPlatForm != null) {
					EventTrace.getInstance(mContext, false)
							.repoEvent(new RepoFailed(mPlatForm.getId(), 15, placementId,
									mPlatForm.getUnid(), sessionId,  4 ,mPlatForm.isReport()));
				}

				// Once another platform has returned an ad, a timeout no longer starts the next
				// platform.
				if (mPlatFormAlgEntityList.size() <= 0) { // 如果广告集合没有广告返回
														// 说明此平台已经失败
					mNativeAdPairTactics.onLoadFail(mPlatForm);
				}

				// 当所有广告都失败的时候回调失败
				if (mNativeAdPairTactics.isAllFail() && !isCallbackApp) {
					// Reached only when no platform is left and the app has no result yet.
					isLoading = false;
					if (mHkNativeAdListener != null) {
						mHkNativeAdListener.onNativeAdFailed(2);
						isCallbackApp = true;
						L.i_r("所有平台都已失败，已通知应用方");
					}
				}
			} catch (Throwable e) {
				L.e(e);
			}
		}

		@Override
		public void onNativeAdLoaded(Object nativeAd) { // 成功获取回调

			try {
				// Any success ends the load and cancels this platform's timeout, even while other
				// platforms are still pending.
				isLoading = false;// 加载结束
				endTime = System.currentTimeMillis();

				// 取消超时的消息
				mHandler.removeMessages(WAITTIME);

				if (mPlatForm != null) {
					L.i_r("1/原生广告获取成功,平台:%1$2s", mPlatForm.getName());
					mPlatForm.setHawkNativeAd(nativeAd); // 绑定这个广告实例到广告集合对象里面
					// Every success is kept, not only the first, so getAd can later choose among
					// them.
					mPlatFormAlgEntityList.add(mPlatForm);

					EventTrace.getInstance(mContext, false)
							.repoEvent(new RepoSuccess(mPlatForm.getId(), placementId, mPlatForm.getUnid(), sessionId,
									endTime - startTime, 4, mPlatForm.isReport()));

				}

				// 首个成功取得回调app方
				if (mHkNativeAdListener != null && !isCallbackApp) {
					// Only the first success is forwarded to the app; later ones are just stored.
					currentPlatform = mPlatForm;
					mHkNativeAdListener.onNativeAdLoaded(nativeAd); // 得到此广告位原生广告的结果回调
					isCallbackApp = true;
				}

			} catch (Exception e) {
				L.e(e);
			}
		}

		@Override
		public void onNativeAdFailed(int errorCode) {
			try {
				L.i_r("原生广告获取失败，平台：%1$2s  失败码：%2$2d", mPlatForm.getName(), errorCode);

				// 取消超时的消息
				mHandler.removeMessages(WAITTIME);

				if (mPlatForm != null) {
					EventTrace.getInstance(mContext, false)
							.repoEvent(new RepoFailed(mPlatForm.getId(), errorCode, placementId, mPlatForm.getUnid(),
									sessionId, 4, mPlatForm.isReport()));
				}
				// onLoadFail removes this platform and requests the next one, whose listener may
				// call back before this method goes on.
				if (mPlatFormAlgEntityList.size() <= 0) { // 如果广告集合没有广告返回
					// 说明此平台已经失败
					mNativeAdPairTactics.onLoadFail(mPlatForm);
				}
				// 当所有广告都失败的时候回调失败
				if (mNativeAdPairTactics.isAllFail() && !isCallbackApp) {
					isLoading = false;// 加载结束
					if (mHkNativeAdListener != null) {

						// Set before notifying; the last failing platform's code is converted
						// together with its id, or 0 when the platform is null.
						isCallbackApp = true;

						// 解析失败，并返回最终结果
						mHkNativeAdListener.onNativeAdFailed(ErrorCodeUtils.convertErrorCode(errorCode,
								mPlatForm == null ? 0 : mPlatForm.getId()));

					}
					L.i_r("所有平台都已失败，已通知应用方");
				}
			} catch (Exception e) {
				L.e(e);
			}

		}

		@Override
		public void onAdClick() {
			try {
                L.i("原生广告被点击,  平台：",mPlatForm.getName());
				if (mPlatForm != null) {
					// event cilck
					EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(mPlatForm.getId(), placementId,
							mPlatForm.getUnid(), sessionId, 4));
				}
				// Forwarded for any platform's ad, not only currentPlatform's.
				if (mHkNativeAdListener != null) {
					mHkNativeAdListener.onAdClick();
				}
			} catch (Exception e) {
				L.e(e);
			}

		}
	}

	/**
	 * Supplies the per-platform load and error handling that NativeAdPairTactics calls.
	 */
	private class NativeAdTacticsImpl extends NativeAdPairTactics {

		public NativeAdTacticsImpl(Context context, String placementId) {
			super(context, placementId);
		}

		@Override
		public void load(final PlatFormAlgEntity platFormAlgEntity) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					startTime = System.currentTimeMillis();
					
					// Derived only from the current time in milliseconds, so two requests started
					// in the same millisecond get the same id.
					sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();

					// Adapter parameters: the platform's own unit id and app key plus the app's
					// request options.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("placementid", platFormAlgEntity.getUnid() );
					map.put("appid", platFormAlgEntity.getAppKey());
					map.put("deviceIds", mDeviceIdList);
					map.put(IMG_URL_MODE, isImgUrlMode);
					map.put(HawkNativeAd.HAWK_UNID, platFormAlgEntity.getHawkUnid() );
					map.put("hawkAdRequestCount", hawkAdRequestCount);

                    if (platFormAlgEntity.getHawkNativeAdapter() != null) { // 某个平台实例化成功
                        // Built before the request, so its timeout also covers a platform that
                        // never calls back.
                        HkNativeAdListenerForword hNativeAdListener = new HkNativeAdListenerForword(platFormAlgEntity, sessionId, getWaitTime());
                        // 建立平台I广告与Adapter之间的桥梁
                        platFormAlgEntity.getHawkNativeAdapter().setNativeListener(hNativeAdListener);

                        // 是否可用
                        if (platFormAlgEntity.getHawkNativeAdapter().isUseable()) { // 平台可用
                            L.i("发起并行请求,平台：" + platFormAlgEntity.getName());

                            // Set before the request, so a result that arrives before the call
                            // returns ends this load rather than being overwritten.
                            isLoading = true; // 请求发起
                            platFormAlgEntity.getHawkNativeAdapter().loadNativeAd(mContext, map);

                            // event 广告请求
                            EventTrace.getInstance(mContext, false)
                                    .repoEvent(new RepoRequest(platFormAlgEntity.getId(), placementId,
                                            platFormAlgEntity.getUnid(), sessionId , 4, platFormAlgEntity.isReport()));
                        } else { // 平台不可用，平台返回 20
                            // An unusable platform takes the normal failure path, which moves on
                            // to the next platform.
                            hNativeAdListener.onNativeAdFailed(20); // 通知平台 20
                        }
                    }

                }

            };

            // mopub、glispa、smart 在ui线程加载
            if (platFormAlgEntity.getId() == HawkAdPlatform.PlatForms.MOPUB.id ||
                    platFormAlgEntity.getId() == HawkAdPlatform.PlatForms.GLISPA.id ||
                    platFormAlgEntity.getId() == HawkAdPlatform.PlatForms.SMART.id) {
                // These three platforms load on the UI thread; the rest run on the thread that
                // called startLoad, which then also owns their timeout handler.
                ThreadHelper.runOnUiThread(task);
            } else {
                task.run();
            }

        }

        @Override
        public void onError(PlatFormAlgEntity platFormAlgEntity, @ErrorCode int errorCode) {
            // The failure event always carries platform id -1 and code 2, whatever failed.
            try {
                L.i_r("原生广告获取失败，平台：%1$2s  失败码：%2$2d",
                        platFormAlgEntity == null ? null : platFormAlgEntity.getName(), errorCode);
                //event 实例化失败
                EventTrace.getInstance(mContext, false).repoEvent(
                        new  RepoFailed(-1, 2, placementId, null , sessionId, 4 , false));

                // A null platform means the placement config was missing, codes 10 or 11; the
                // working list is then null or empty, so the check below notifies the app
                // directly.
                if(platFormAlgEntity != null && mPlatFormAlgEntityList.size() <= 0){ //如果广告集合没有广告返回
                                                 // 说明此平台已经失败
                    mNativeAdPairTactics.onLoadFail(platFormAlgEntity);
                }

                //当所有广告都失败的时候回调失败
                if(mNativeAdPairTactics.isAllFail() && !isCallbackApp){
                    isLoading = false;//加载结束
                    if(mHkNativeAdListener != null){
                        // Unlike the listener paths, the code reaches the app unconverted.
                        mHkNativeAdListener.onNativeAdFailed(errorCode);

                        isCallbackApp = true;
                        L.i_r("所有平台都已失败，已通知应用方");
                    }
                }
            } catch (Throwable e) {

                L.e(e);
            }
        }
	}
}
