package com.zalvilor.android.adsdk.ads;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.core.InterstitialController;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * Public API for managing an Interstitial Ad， such as 插屏广告
 */
public final class HkInterstitialAd {

	// Contains all the controller logic
	private InterstitialController interstitialController;

	/**
	 * Instantiates all the internals of the class
	 * 
	 * @param context
	 *            The activity (or other Context) with which this ad will be
	 *            associated
	 */
	public HkInterstitialAd(Context context) {
		// A null context leaves the controller null, so every method becomes a no-op that returns
		// null or false.
		if (context == null) {
			L.i_r("param error : %s", "context can not be null");
			return;
		}
		interstitialController = new InterstitialController(context);
	}

	/**
	 * This method sets a {@link HkAdListener} to receive callbacks for
	 * different ad events.
	 * 
	 * @param listener
	 *            the object that should receive events
	 */
	public void setAdListner(HkAdListener listener) {
		try {
			if (interstitialController != null) {
				interstitialController.setAdListner(listener);
			}
		} catch (Exception e) {
			L.e_r(e);
		}
	}

	/**
	 * Sets the ID of the ad view corresponding to this class
	 * 
	 * @param adUnitId
	 */
	public void setAdUnitId(String adUnitId) {
		try {
			if (interstitialController != null) {
				interstitialController.setUnitId(adUnitId);
			}
		} catch (Exception e) {
			L.e_r(e);
		}
	}

	/**
	 * Gets the unique ad view ID for this view
	 * 
	 * @return the ID
	 */
	public String getAdUnitId() {
		try {
			if (interstitialController != null) {
				return interstitialController.getAdUnitId();
			}
		} catch (Exception e) {
			L.e_r(e);
		}
		return null;
	}

	/**
	 * Send a request for an ad
	 * 
	 * @param adRequest
	 *            the object with the data to fill out the ad request
	 */
	public void loadAd(HkAdRequest adRequest) {
		try {
			if (interstitialController != null) {
				interstitialController.loadAd(adRequest);
			}
		} catch (Exception e) {
			// On a load exception, a registered listener receives onAdFailedLoad(5). Without a
			// listener, the stack trace is printed.
			if (interstitialController.getmHkAdListener() == null) {
				e.printStackTrace();
			} else {
				interstitialController.getmHkAdListener().onAdFailedLoad(5);
			}
		}
	}

	/**
	 * Returns the ad is loaded
	 * 
	 * @return whether this ad is loaded
	 */
	public boolean isLoaded() {
		// Returns false both when no controller exists and when the controller throws.
		try {
			if (interstitialController == null) {
				return false;
			}
			return interstitialController.getLoaded();
		} catch (Exception e) {
			L.e_r(e);
		}
		return false;
	}

	/**
	 * Show the interstitial ad in a dialog
	 * 
	 * @return whether this ad can display
	 */
	public boolean show() {
		// Returns false if there is no controller or if showDialog throws. Otherwise it returns
		// what showDialog reports.
		try {
			if (interstitialController != null) {
				return interstitialController.showDialog();
			}
		} catch (Exception e) {
			L.e_r(e);
		}
		return false;
	}

	/**
	 * Closes the interstitial ad dialog
	 */
	public void destroy() {
		// This only calls closeDialog. The controller reference is kept.
		try {
			if (interstitialController != null) {
				interstitialController.closeDialog();
			}
		} catch (Exception e) {
			L.e_r(e);
		}
	}
}
