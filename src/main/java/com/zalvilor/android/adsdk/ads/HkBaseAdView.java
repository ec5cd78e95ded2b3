package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.core.AdController;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * This class contains controllers for a banner Ad(公共的广告视图类)
 */
public class HkBaseAdView extends ViewGroup {

	// Contains all the controller logic
	private AdController adController;

	/**
	 * Constructor used to inflate an XML Used to support XML-defined views
	 * 
	 * @param context
	 *            Any object implementing the Context interface - most commonly
	 *            the view's Activity
	 * @param attrs
	 *            Passed by Android's view inflater
	 */
	public HkBaseAdView(Context context, AttributeSet attrs) {
		// A null context leaves adController null, and every public method below checks for that,
		// so the view then does nothing and its getters return null.
		super(context, attrs);
		if (context == null) {
			L.i_r("param error : %s", "context can not be null");
			return;
		}
		// The controller is created only after super() has run, so it receives a fully constructed
		// view.
		adController = new AdController(HkBaseAdView.this, attrs);
	}

	/**
	 * Constructor used to create the view from code
	 * 
	 * @param context
	 *            Any object implementing the Context interface - most commonly
	 *            the view's Activity
	 */
	public HkBaseAdView(Context context) {
		super(context);
		if (context == null) {
			L.i_r("param error : %s", "context can not be null");
			return;
		}
		adController = new AdController(HkBaseAdView.this, null);
	}

	/**
	 * Constructor used to create the view from code
	 * 
	 * @param context
	 *            Any object implementing the Context interface - most commonly
	 *            the view's Activity
	 * @param adUnitId
	 *            The id of the ad view corresponding to this class
	 * @param adSizes
	 *            the size of the ad view corresponding to this view
	 */
	public HkBaseAdView(Context context, @NonNull String adUnitId, @NonNull String adSizes) {
		super(context);
		if (context == null) {
			L.i_r("param error : %s", "context can not be null");
			return;
		}
		adController = new AdController(HkBaseAdView.this, adUnitId, adSizes);
	}

	/**
	 * 设置广告监听器
	 * 
	 * @param adListner
	 */
	public void setAdListner(HkAdListener adListner) {
		try {
			if (adController != null) {
				adController.setHkAdListener(adListner);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置广告位的ID
	 * 
	 * @param adUnitId
	 */
	public void setAdUnitId(String adUnitId) {
		try {
			if (adController != null) {
				adController.setAdUnitId(adUnitId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取广告位的ID
	 * 
	 * @return the unique ad view ID for this View
	 */
	public String getAdUnitId() {
		try {
			if (adController != null) {
				return adController.getAdUnitId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置广告大小
	 * 
	 * @param size
	 */
	public void setAdSize(HkAdSize size) {
		try {
			if (adController != null) {
				adController.setHkAdSize(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取广告大小
	 * 
	 * @return the current size of the view
	 */
	public HkAdSize getAdSize() {
		try {
			if (adController != null) {
				return adController.getHkAdSize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends a request to load an ad into this view
	 * 
	 * @param adRequest
	 *            the object with the data to fill out the ad request
	 */
	@RequiresPermission("android.permission.INTERNET")
	public void loadAd(HkAdRequest adRequest) {
		try {
			if (adController != null) {
				adController.loadAd(adRequest);
			}
		} catch (Exception e) {
			// If a listener is registered, a load exception is reported to it as
			// onAdFailedLoad(5). Otherwise the stack trace is printed.
			if (adController.getHKAdListener() == null) {
				e.printStackTrace();
			} else {
				adController.getHKAdListener().onAdFailedLoad(5);
			}
		}
	}

	/**
	 * Pauses the ad
	 */
	public void pause() {
		try {
			if (adController != null) {
				adController.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resumes the ad
	 */
	public void resume() {
		try {
			if (adController != null) {
				adController.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Destroys the ad
	 */
	public void destory() {
		// Unlike the other methods, this one does not catch exceptions from the controller, so
		// they reach the caller.
		if(adController!=null){
			adController.destory();
		}
	}

	/**
	 * 显示广告界面
	 */
	public void show() {
		try {
			if (adController != null) {
				adController.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭广告界面
	 */
	public void close() {
		try {
			if (adController != null) {
				adController.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lay child views that part of this ViewGroup
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first child is laid out. If it is absent or GONE, nothing is positioned.
		final View child = this.getChildAt(0);
		if (child == null || child.getVisibility() == GONE) {
			return;
		}
		final int width = child.getMeasuredWidth();
		final int height = child.getMeasuredHeight();
		// The child is centred using its own measured size. For example, a 400-px frame
		// with a 320-px measured width gives childLeft = (400 - 320) / 2 = 40. A frame smaller
		// than the measured size gives a negative offset.
		final int childLeft = (r - l - width) / 2;
		final int childTop = (b - t - height) / 2;
		child.layout(childLeft, childTop, width + childLeft, childTop + height);

	}

	/**
	 * Determines the size of the current view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final View child = this.getChildAt(0);
		int width = 0;
		int height = 0;

		// A visible child sets the size. Otherwise the configured ad size is used, and with no ad
		// size the view measures 0 x 0 before the minimums below are applied.
		if (child != null && child.getVisibility() != GONE) {
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
		} else {
			final HkAdSize adSize = this.getAdSize();
			if (adSize != null) {
				final Context context = this.getContext();
				width = adSize.getWidthInPixels(context);
				height = adSize.getHeightInPixels(context);
			}
		}
		// The suggested minimums can raise the size. resolveSize then fits it to the parent's
		// spec: EXACTLY 200 gives 200, AT_MOST 200 with 320 wanted gives 200, and UNSPECIFIED
		// keeps 320.
		width = Math.max(width, this.getSuggestedMinimumWidth());
		height = Math.max(height, this.getSuggestedMinimumHeight());

		setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
	}
}
