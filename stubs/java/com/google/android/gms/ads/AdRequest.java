// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members this app calls.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The targeting of one ad request. */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = builder.testDevices;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder setLocation(Location location) {
            return this;
        }

        /**
         * This setter and the ones after it up to addTestDevice drop their argument in this stub,
         * while the SDK's builder keeps each one in the request it builds.
         */
        public Builder setRequestAgent(String agent) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            return this;
        }

        public Builder setContentUrl(String url) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
