/*
 * Base for native ad adapters: a caller sets a NativeAdapterListener and calls loadNativeAd, which
 * delegates to the subclass's loadNativeAdOfProxy. The subclass reports results through
 * notifyNativeAdLoaded or notifyNativeAdFailed. callBack may turn a single loaded ad that matches
 * a stored keyword into failure code 13, then hands a CallBackRunnable to
 * ThreadHelper.runOnUiThread, which calls the listener. The keyword filter is a static field
 * shared by all instances and is read from the "keyWord" shared preference.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HawkNativeAdapter {

    public static final int  DEFAULT_LOAD_SIZE = 1 ;

    /**
     * Does nothing here; subclasses may override it to register several views.
     */
    public void registerViewForInteraction(View view, View... views){

    }

    public interface NativeAdapterListener {

        void onNativeAdLoaded(Object nativeAd);

        void onNativeAdFailed(int errorCode);

        void onAdClick();
    }

    public abstract String getSdkName();

    public abstract boolean isUseable();

    /**
     * Builds the shared keyword filter on the first call only, so later changes to the stored
     * keywords need updateFilter. Exceptions from the subclass load are printed and turned into
     * false, while Errors still propagate.
     */
    @RequiresPermission("android.permission.INTERNET")
    public boolean loadNativeAd(@NonNull Context context, @NonNull Map info) {
        if(mFilter == null){
            mFilter = new KeywordFilter(context) ;
        }
        boolean result = false ;
        try {
            result = loadNativeAdOfProxy(context, info) ;
        } catch (Exception e){
            e.printStackTrace();
            result = false ;
        }
        return result;
    }

    protected abstract boolean loadNativeAdOfProxy(@NonNull Context context, @NonNull Map info) throws Exception;

    public abstract Object getHawkNativeAd() ;

    public abstract boolean registerViewForInteraction(View view);

    public abstract void unregisterView() ;

    public abstract void onDestroy() ;

    protected NativeAdapterListener mListener ;

    /**
     * Static, so one filter serves every adapter instance. It stays null until the first
     * loadNativeAd or updateFilter call, and while it is null nothing is filtered.
     */
    private static KeywordFilter mFilter;

    private static class KeywordFilter{

        List<String> mKeywords = new ArrayList<>() ;

        /**
         * Splits the stored comma-separated list, trims each entry and drops empty and repeated
         * ones, so " a, b,,a " yields [a, b]. When nothing is stored the list stays empty and no
         * ad is filtered.
         */
        public KeywordFilter(Context context) {
            String keywordStr = SharedPreferenceUtils.getValueOfSharedPreferences(context, "keyWord", "") ;
            String[] keys = keywordStr.split(",");
            for(int i = 0 , length = keys.length ; i < length ; i ++){
                String key = keys[i].trim() ;
                if(key.length() > 0 && !mKeywords.contains(key)){
                    mKeywords.add(key) ;
                }
            }
        }

        /**
         * Only Google content and app install ads and Facebook native ads are checked. Null, other
         * types and an empty keyword list all return false.
         */
        public boolean isAdContainsKeyword(Object nativeAdloader){
            if(nativeAdloader == null){
                return false ;
            }
            if(mKeywords.size() == 0){
                return false ;
            }
            if(nativeAdloader instanceof NativeContentAd){
                return filterAdByKeyWord((NativeContentAd)nativeAdloader);
            }else if(nativeAdloader instanceof NativeAppInstallAd){
                return filterAdByKeyWord((NativeAppInstallAd)nativeAdloader);
            } else if(nativeAdloader instanceof NativeAd){
                return filterAdByKeyWord((NativeAd)nativeAdloader) ;
            } else {
                return false ;
            }
        }

        /**
         * Content and app install ads are matched on their headline only, and Facebook ads on the
         * advertiser name.
         */
        private boolean filterAdByKeyWord(NativeContentAd nativeContentAd){
            return filterStrByKeyWord(nativeContentAd.getHeadline().toString()) ;
        }

        private boolean filterAdByKeyWord(NativeAppInstallAd nativeAppInstallAd) {
            return filterStrByKeyWord(nativeAppInstallAd.getHeadline().toString());
        }

        private boolean filterAdByKeyWord(NativeAd nativeAd){
            return filterStrByKeyWord(nativeAd.getAdvertiserName()) ;
        }

        /**
         * Case-sensitive substring test; the first matching keyword is logged with the content and
         * ends the scan.
         */
        private boolean filterStrByKeyWord(String content){
            for(int i = 0 , length = mKeywords.size() ; i < length ; i ++){
                if(content.contains(mKeywords.get(i))){
                    L.i_r("Ad droped:\t" + content + ", (" + mKeywords.get(i) + ")");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tags telling CallBackRunnable which listener call to make; FILTERED is produced only inside
     * callBack.
     */
    private final String ADLOAD_ADS = "adload_ads";
    private final String ADLOAD_AD = "adload_ad";
    private final String FAILED = "failed";
    private final String FILTERED = "filtered";

    /**
     * Captures the callback arguments when posted but reads mListener when it runs, so whichever
     * listener is set at that moment is called.
     */
    private class CallBackRunnable implements Runnable {

        private String type;
        private Object nativeAd;
        private List<HawkNativeAd> list;
        private int errorCode;

        public CallBackRunnable(String type, Object nativeAd, List<HawkNativeAd> list, int errorCode) {
            this.type = type;
            this.nativeAd = nativeAd;
            this.list = list;
            this.errorCode = errorCode;
        }

        /**
         * With no listener nothing happens and adDigits is not refreshed. Successful loads
         * regenerate adDigits before the listener is called, so the listener can read getAdDigits.
         * Filtered ads reach onNativeAdFailed like failures, and exceptions from the listener are
         * printed.
         */
        @Override
        public void run() {
            try {
                if (mListener != null) {
                    if (ADLOAD_AD.equals(type)) {
                         adDigits = generateDigits();
                        mListener.onNativeAdLoaded(nativeAd);
                    } else if (ADLOAD_ADS.equals(type)) {
                        adDigits = generateDigits();
                        mListener.onNativeAdLoaded(list);
                    } else if (FAILED.equals(type)) {
                        mListener.onNativeAdFailed(errorCode);
                    } else if (FILTERED.equals(type)) {
                        mListener.onNativeAdFailed(errorCode);
                    } else {
                        L.w("Unexpected type in HawkNativeAdapter.CallBackRunnable");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    protected void notifyNativeAdLoaded(Object nativeAd) {
        callBack(ADLOAD_AD, nativeAd, null, 0);
    }

    /**
     * The list is delivered as is and never filtered; the single ad also passed here is not used
     * by the runnable.
     */
    protected void notifyNativeAdLoaded(List<HawkNativeAd> list) {
        callBack(ADLOAD_ADS, getHawkNativeAd(), list, 0);
    }

    protected void notifyNativeAdFailed(int errorCode) {
        callBack(FAILED, getHawkNativeAd(), null, errorCode);
    }

    /**
     * Only single-ad loads are filtered. With keyword "loan" and headline "Quick loan now", the
     * type becomes FILTERED and the code 13, and the listener gets onNativeAdFailed(13).
     */
    private void callBack(String type, Object nativeAd, List<HawkNativeAd> list, int errorCode) {
        String dialogType = type ;
        if (ADLOAD_AD.equals(dialogType) && mFilter != null) {
            if (mFilter.isAdContainsKeyword(nativeAd)) {
                dialogType = FILTERED ;
                errorCode = 13 ;
            }
        }
        ThreadHelper.runOnUiThread(new CallBackRunnable(dialogType, nativeAd, list, errorCode));
    }

    protected String adDigits ;

    public void notifyNativeAdClick(HawkNativeAdapter nativeAd) {
        if(mListener != null){
            mListener.onAdClick();
        }
    }

    public String getAdDigits() {
        return adDigits;
    }

    public abstract String generateDigits() ;

    /**
     * Rebuilds the shared filter from the stored keywords, for every adapter at once.
     */
    public static void updateFilter(Context context) {
        mFilter = new KeywordFilter(context) ;
    }

    public void setNativeListener(NativeAdapterListener listener){
        mListener = listener ;
    }

    public abstract HawkAdPlatform.NativePlatForms getPlatForm();

}
