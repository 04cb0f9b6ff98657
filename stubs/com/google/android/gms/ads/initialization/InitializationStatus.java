// Stand-in for the ad SDK's initialisation status, which the registry does not serve (README).
package com.google.android.gms.ads.initialization;

/** Handed to the listener once the SDK has started. */
public interface InitializationStatus {
}
