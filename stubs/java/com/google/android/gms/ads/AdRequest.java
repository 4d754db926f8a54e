package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (ad services are not rebuilt): an ad request, and the
 * error code that a load failed by the network reports.
 */
public final class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
