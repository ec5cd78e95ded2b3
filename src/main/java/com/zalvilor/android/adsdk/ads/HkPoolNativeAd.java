/*
 * Native-ad wrapper that takes an already loaded ad for one unit id from the shared
 * AdPoolScheduler instead of requesting one itself. loadAd fetches from the pool on a worker
 * thread and delivers the result on the UI thread. It keeps the pooled loader and its AdObj in
 * fields, which getAd, registerViewForInteraction and unregisterView then use. Loading with a
 * request object is refused, because parameters are given to the pool. Show and click events are
 * reported through EventTrace with a type code read from shared preferences under the unit id
 * followed by "_typeCode", defaulting to 1.
 */
package com.zalvilor.android.adsdk.ads;

import android.view.View;

import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.MediatorNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdPoolScheduler;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

/**
 * 缓存池代码逻辑 内部调用
 * 
 *
 */
public final class HkPoolNativeAd extends HKNativeAd {
	private INativeAdloader mHkPoolAd;
	private AdObj<INativeAdloader> adObj;
	private HkNativeAdListener listener;
	private String unid;
	/**
	 * Blocks a second pool fetch while one is pending; it is cleared on the UI thread just before
	 * the callbacks run, so a listener may start another load from inside them.
	 */
	public boolean isLoading = false;

	public HkPoolNativeAd(String unid) {
		this.unid = unid;
	}

	@Override
	public void setNativeAdListener(HkNativeAdListener adListener) {
		this.listener = adListener;
	}

	@Override
	public void loadAd() {

		if (isLoading) {
			return;
		}
		isLoading = true;
		ThreadHelper.execute(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread; the fetched object is written to the field here and read
				// back by the UI-thread runnable below.
				adObj = AdPoolScheduler.getSingleInstance(null).getAd(unid);
				ThreadHelper.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isLoading = false;
						if (adObj != null) {
							mHkPoolAd = adObj.getNativeAdloader();// 获取实例对象
							// The forwarder captures the listener set at this moment, so calling
							// setNativeAdListener later does not change where clicks go.
							mHkPoolAd.registerNativeListener(new ListenerForword(listener, adObj, unid));
							if (listener != null) {
								listener.onNativeAdLoaded(mHkPoolAd.getAd());
							}
						} else {
							if (listener != null) {
								// An empty pool is reported to the listener as failure code 12
								// rather than as an exception.
								listener.onNativeAdFailed(12);
							}
						}
					}
				});

			}
		});

	}

	@Override
	public void loadAd(HawkAdRequest adRequest) {
		throw new IllegalArgumentException("缓存池loadAd()方法不支持传递参数,请在HkAdPool.power()中传递参数");
	}

	@Override
	public void loadAd(HawkAdRequest adRequest, boolean nativeHqTemplate) {
		throw new IllegalArgumentException("缓存池loadAd()方法不支持传递参数,请在HkAdPool.power()中传递参数");
	}

	@Override
	public Object getAd() {
		try {
			// Before a successful load mHkPoolAd is null; the resulting exception is caught and
			// null is returned, which is also what makes isLoaded return false.
			return mHkPoolAd.getAd();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void unregisterView() {
		try {
			if (mHkPoolAd != null) {
				mHkPoolAd.unregisterView();
			}
		} catch (Exception e) {
			L.e_r(e);
		}

	}

	@Override
	public void registerViewForInteraction(View view) {
		try {
			if (mHkPoolAd != null) {
				try {
					if(mHkPoolAd instanceof MediatorNativeAd){
						// For a MediatorNativeAd, a show is reported only when it has an adapter
						// and an AdObj exists.
						if (((MediatorNativeAd) mHkPoolAd).getAdapter() != null && adObj != null) {
							// 第三方展示上报
							int typeCode =  SharedPreferenceUtils.getValueOfSharedPreferences(AdPoolScheduler.getSingleInstance(null).getContext(),
									unid+"_typeCode", 1);
							EventTrace.getInstance(AdPoolScheduler.getSingleInstance(null).getContext(), false).repoEvent(
									new RepoShow(adObj.getPlatformType(), unid, adObj.getUnid(), adObj.getSessionId(),typeCode));
						}
					}else{
						// 第三方展示上报
						int typeCode =  SharedPreferenceUtils.getValueOfSharedPreferences(AdPoolScheduler.getSingleInstance(null).getContext(),
								unid+"_typeCode", 1);
						// Other loaders report without that check; a null adObj throws here and is
						// caught by the inner block, so the view is still registered below.
						EventTrace.getInstance(AdPoolScheduler.getSingleInstance(null).getContext(), false).repoEvent(
								new RepoShow(adObj.getPlatformType(), unid, adObj.getUnid(), adObj.getSessionId(),typeCode));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The view is registered after the show report whether or not the report
				// succeeded.
				mHkPoolAd.registerNativeAdview(view);
			}
		} catch (Exception e) {
			L.e_r(e);
		}
	}

	@Override
	public boolean isLoaded() {
		return getAd() != null;
	}

	/**
	 * 广告监听转发
	 * 
	 *
	 */
	private static class ListenerForword implements HkNativeAdListener {
		private HkNativeAdListener mHkNativeAdListener;
		private AdObj<INativeAdloader> mAdObj;
		private String unitId;

		public ListenerForword(HkNativeAdListener listener, AdObj<INativeAdloader> hkPoolAd, String unitId) {
			this.mAdObj = hkPoolAd;
			this.mHkNativeAdListener = listener;
			this.unitId = unitId;
		}

		@Override
		public void onAdClick() {
			// The click is reported before the caller's listener is told, and a reporting failure
			// is printed but does not stop the forwarding.
			if (mAdObj != null) {
				try {
					// 点击事件
					int typeCode =  SharedPreferenceUtils.getValueOfSharedPreferences(AdPoolScheduler.getSingleInstance(null).getContext(),
                            unitId+"_typeCode", 1);
					
					EventTrace.getInstance(AdPoolScheduler.getSingleInstance(null).getContext(), false).repoEvent(
							new RepoClick(mAdObj.getPlatformType(), unitId, mAdObj.getUnid(), mAdObj.getSessionId(),typeCode));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mHkNativeAdListener != null) {
				mHkNativeAdListener.onAdClick();
			}
		}

		/**
		 * Load and failure callbacks from the pooled loader are dropped here; the outer loadAd
		 * already delivered the loaded or failed result itself.
		 */
		@Override
		public void onNativeAdFailed(int errorCode) {

		}

		@Override
		public void onNativeAdLoaded(Object nativeAd) {

		}

	}

}
