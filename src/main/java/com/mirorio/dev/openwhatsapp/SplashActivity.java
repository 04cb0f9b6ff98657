/*
 * Decides where the app goes after launch and, when ads may apply, runs a short timed splash while
 * ad consent and an app open ad are prepared. onCreate reads saved flags and calls routeNext,
 * which either navigates at once or calls startLoading. startLoading starts a countdown and a
 * consent update side by side. Navigation happens at whichever comes last of the countdown
 * finishing and onConsentChecked, provided ads may be requested by then. The remainingSeconds
 * field is the signal shared by the two paths.
 */
package com.mirorio.dev.openwhatsapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.FormError;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import o7.o2_2;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends Activity {
    private static final String TAG = "ContentValues";
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    private CountDownTimer countDownTimer;
    private long remainingSeconds;
    private boolean isLoggedIn;
    private ConsentManager consentManager;
    private Boolean isSubscribed;
    private Boolean isRewarded;
    private static long splashDelayMillis = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Splash screen and initial setup
        androidx.core.splashscreen.SplashScreen splashScreen =
                androidx.core.splashscreen.SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // Keep the splash screen visible
        splashScreen.setKeepOnScreenCondition(SplashActivity::shouldKeepSplash);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SharedPreferences sharedpreferences = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        // A missing login flag counts as logged out, while missing subscription and reward flags
        // both default to true, so a fresh install goes through startLoading.
        isLoggedIn = sharedpreferences.getBoolean("is_login",false);
        o2_2.G(this);
        isSubscribed = Objects.requireNonNull(
                        getSharedPreferences("isSubs", MODE_PRIVATE))
                .getBoolean("is_subs", true);
        isRewarded = Objects.requireNonNull(
                        getSharedPreferences("isRewarded", MODE_PRIVATE))
                .getBoolean("isrewarded", true);
        Log.d(TAG, "onCreate: is Sub Reward " +
                isSubscribed +
                isRewarded);
        routeNext();

    }

    private void routeNext() {
        // Only the subscribed-and-not-rewarded pair skips the countdown, consent and ads. For
        // example, true/false goes straight to main or intro, while true/true or false with either
        // value loads first.
        if (isSubscribed && !isRewarded) {
            if (isLoggedIn) {
                navigateToMain();
            } else {
                navigateToIntro();
            }
        } else {
            startLoading();
        }
    }

    private void startLoading() {
        // Start the splash countdown
        startCountdown(splashDelayMillis);

        Log.d(TAG, "onAds: " + isSubscribed + isRewarded);

        consentManager = ConsentManager.getInstance(getApplicationContext());
        // canRequestAds is checked here, right after the update is requested, and again in
        // onConsentChecked, so ads start at whichever point first allows them; initAds ignores the
        // second call.
        consentManager.requestConsentInfoUpdate(this, this::onConsentChecked);
        if (consentManager.canRequestAds()) {
            initAds();
        }
    }

    private static boolean shouldKeepSplash() {
        // Always keep the splash screen on screen
        return true;
    }

    private void startCountdown(long millis) {
        countDownTimer = new CountDownTimer(millis,
                1000) {
                public void onTick(long millisUntilFinished) {
                    // Adding one rounds up, so the value never drops below 1 while ticking: 1500
                    // ms left gives 1 + 1 = 2, and 400 ms gives 0 + 1 = 1. Only navigateWhenReady
                    // sets it to 0.
                    remainingSeconds = TimeUnit.MILLISECONDS.toSeconds
                            (millisUntilFinished) + 1;
                }
                private void navigateWhenReady () {
                    // Without ad consent this callback does not navigate; it marks the countdown
                    // finished and onConsentChecked handles navigation then.
                    if (consentManager.canRequestAds()) {
                        Log.d(TAG, "timerThread: ");
                        if (isLoggedIn) {
                            navigateToMain();
                        } else {
                            navigateToIntro();
                        }
                    } else {
                        remainingSeconds = 0;
                    }
                }
                public void onFinish() {
                    // Show app-open ad if available, then navigate when ready
                    ((ApplicationClass) getApplication()).showAdIfAvailable(
                            SplashActivity.this,
                            this::navigateWhenReady);
                }
            }.start();
    }

    private void initAds() {
        // Ensure initialization only once, and start loading app open ad
        if (initStarted.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this,SplashActivity::onAppOpenInit);

        ApplicationClass application = ((ApplicationClass) getApplication());
        application.loadAd(this);
    }

    private void onConsentChecked(@Nullable FormError formError) {
        if (formError != null) {
            Log.w("Splash", String.format("%s: %s",
                    formError.getErrorCode(), formError.getMessage()));
        }
        if (consentManager.canRequestAds()) {
            initAds();
        }
        // If the countdown has already finished without navigating, navigate now
        if (remainingSeconds <= 0) {
            if (isLoggedIn) {
                navigateToMain();
            } else {
                navigateToIntro();
            }
        }
    }

    private static void onAppOpenInit(@NonNull InitializationStatus initializationStatus) {
        Log.d(TAG, "onCreate: App Open Init");
    }

    private void navigateToIntro() {
        Intent i = new Intent(SplashActivity.this,IntroActivity.class);
        startActivity(i);
        // finish removes the splash from the back stack, so pressing Back does not return to it.
        finish();
    }

    private void navigateToMain() {
        Intent i = new Intent(SplashActivity.this,MainActivity.class);
        startActivity(i);
        finish();
    }
}
