// Stand-in for the ad SDK, which the registry does not serve; an ad service is not rebuilt (README).
package com.google.android.gms.ads;

/** An error from an ad load. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
