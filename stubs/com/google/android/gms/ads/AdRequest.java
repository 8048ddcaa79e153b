// Stand-in for Google's ads SDK (com.google.android.gms.ads): a request that the stand-in
// network answers with no ad.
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
