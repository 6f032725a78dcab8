// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served and an ad service is not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
