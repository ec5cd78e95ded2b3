/*
 * Contract shared by banner, interstitial and reward video adapters: SDK name and type, lifecycle
 * hooks and a usability check.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.os.Bundle;

public interface BaseAdAdapter {

    String getSdkName();

    void onResume();

    void onPause();

    void onDestroy();

    boolean isUseable();

    int getSdkType();


    class Capabilities {

        private int capabilities;

        public Capabilities setCapabilities(int capabilities) {
            this.capabilities = capabilities;
            return this;
        }

        /**
         * Builds a new Bundle on each call, holding the value under the key "capabilities".
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("capabilities", capabilities);
            return bundle;
        }
    }

}
