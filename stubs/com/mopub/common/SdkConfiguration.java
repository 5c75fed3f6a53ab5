// Stand-in for the MoPub SDK's start-up configuration.
package com.mopub.common;

public class SdkConfiguration {
    public final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * Builds from the ad unit ID only, unlike MoPub's builder.
         */
        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
