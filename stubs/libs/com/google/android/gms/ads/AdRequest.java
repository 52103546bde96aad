// Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service, not rebuilt): a request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
