package com.mirorio.dev.openwhatsapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Listens to each activity's lifecycle and, through DefaultLifecycleObserver, to the lifecycle
 * from ProcessLifecycleOwner.get(). That second onStart is where a cached app open ad gets shown.
 */
public class ApplicationClass extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Created here, not in a field initializer, because the constructor calls
        // getApplicationContext(), which an Application only has after it is attached.
        appOpenAdManager = new AppOpenAdManager();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    /**
     * Request an ad
     */
    public void loadAd(Activity activity) {
        appOpenAdManager.requestAd(activity);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(@NonNull Activity activity, @NonNull ShowAdCallback onShowAdCompleteListener) {
        appOpenAdManager.showAd(activity, onShowAdCompleteListener);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Shows the ad over the last activity started while no ad was showing. doNothing is passed
        // because nothing waits for completion here.
        appOpenAdManager.showAd(currentActivity);
    }

    @Override public void onActivityPaused(@NonNull Activity activity) {}

    @Override public void onActivityResumed(@NonNull Activity activity) {}

    @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Track the started activity only while no app open ad is showing.
        if (!appOpenAdManager.isShowingAd) {
            // Skipping the update while an ad is showing keeps currentActivity on an app screen,
            // not on anything started while the ad covers it.
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    /**
     * Inner class that loads and shows app open ads.
     */
    private class AppOpenAdManager {
        private final ConsentManager consentManager;
        /**
         * Null means no ad is cached. It is set on load and cleared on dismissal or show failure,
         * so each loaded ad is shown at most once.
         */
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0;

        /**
         * AppOpenAdManager constructor.
         */
        public AppOpenAdManager() {
            this.consentManager = ConsentManager.getInstance(getApplicationContext());
        }


        /**
         * Utility method to check if ad was loaded less than n hours ago.
         */
        private boolean wasLoadedWithin(long hours) {
            // Example: loaded 3 h ago gives 10,800,000 ms, under 4 × 3,600,000 = 14,400,000, so
            // the ad counts. At exactly 4 h the strict < makes it expired.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * hours));
        }

        /**
         * Check if ad exists and can be shown.
         */
        private boolean isAdAvailable() {
            // An ad older than four hours counts as missing, so requestAd replaces it.
            return appOpenAd != null && wasLoadedWithin(4);
        }


        /**
         * Request an ad.
         */
        private void requestAd(Context context) {
            // Keeps one request in flight at most and skips loading while a fresh ad is cached.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            // Set before the call so a repeat requestAd during loading returns early. Both the
            // success and failure callbacks clear it.
            isLoadingAd = true;
            AppOpenAd.load(
                context, "YOUR_APP_OPEN_AD_UNIT_ID", new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failure leaves appOpenAd as it was; the next showAd that finds no ad
                        // retries.
                        isLoadingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                    }
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // Starts the four-hour window that isAdAvailable checks.
                        loadTime = (new Date()).getTime();
                        Log.d("AppOpenAdManager", "onAdLoaded.");
                    }
                }
            );
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        private void showAd(Activity activity) {
            showAd(activity, AppOpenAdManager::doNothing);
        }

        private static void doNothing() {
            // Do Nothing
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        private void showAd(Activity activity, @NonNull ShowAdCallback onShowAdCompleteListener) {
            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.
            if (this.isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }
            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // The listener runs before the load starts, so the caller, such as splash
                // navigation, never waits on a load.
                onShowAdCompleteListener.onComplete();
                if (consentManager.canRequestAds()) {
                    requestAd(currentActivity);
                }
                return;
            }
            Log.d("AppOpenAdManager", "Will show ad.");
            // Callbacks are attached before show(activity) so dismissal and failure are seen and the
            // flags are reset.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;
                    Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                    // Runs only after dismissal, so the caller continues once the ad is gone.
                    onShowAdCompleteListener.onComplete();
                    if (consentManager.canRequestAds()) {
                        requestAd(activity);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;
                    Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    onShowAdCompleteListener.onComplete();
                    if (consentManager.canRequestAds()) {
                        requestAd(activity);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                }
            });
            // Set before show(activity) so a showAd arriving while the ad is up returns early and
            // onActivityStarted stops tracking. The dismissal and failure callbacks reset it.
            isShowingAd = true;
            appOpenAd.show(activity);
         }
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface ShowAdCallback {
        void onComplete();
    }
}
