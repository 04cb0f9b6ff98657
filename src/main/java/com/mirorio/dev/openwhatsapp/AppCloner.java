/*
 * Lets the user enter a country code and phone number, then opens a WhatsApp chat link for that
 * number, sometimes after an interstitial ad. onCreate reads two preference flags: if either is
 * set, ads are hidden; otherwise a banner is loaded and an interstitial preload starts. The
 * interstitial is kept in a static field that the asynchronous load callbacks fill and clear.
 * openWhatsappAppCloner shows that ad when one is present and continues to the chat when the ad is
 * dismissed or fails to show. The chat opens after a 150 ms delay, and then the activity recreates
 * itself.
 */
package com.mirorio.dev.openwhatsapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.AppUtils;


import java.util.Objects;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AppCloner extends AppCompatActivity {

    private EditText phoneEditText, countryCodeEditText;
    private String phoneNumber, fullNumber;
    private FrameLayout adContainer;
    private AdView bannerAdView;
    private AdRequest adRequest;
    /**
     * Boxed, but getBoolean defaults to false, so it is never null when unboxed in onCreate.
     */
    private Boolean isSubscribed;
    private Boolean isRewarded;
    /**
     * Static, so it is shared by every AppCloner instance and survives recreate(); the load
     * callbacks, hideAds and the show callbacks all write it.
     */
    public static InterstitialAd interstitialAd;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_cloner);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(this::closeScreen);}
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        adContainer = findViewById(R.id.adViewAppCloner);
        // Create a new ad view.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.ads_unit_id_banner_appcloner));
        AdSize adSize = createAdSize();
        bannerAdView.setAdSize(adSize);
        adContainer.addView(bannerAdView);

        // Mode 0 is the same as MODE_PRIVATE.
        SharedPreferences sharedPreferences = getSharedPreferences("isSubs", 0);
        Objects.requireNonNull(sharedPreferences);
        isSubscribed = sharedPreferences.getBoolean("is_subs", false);
        sharedPreferences = getSharedPreferences("isRewarded", 0);
        Objects.requireNonNull(sharedPreferences);
        isRewarded = sharedPreferences.getBoolean("isrewarded", false);
        // Either flag alone suppresses all ads; the else branch also starts the interstitial
        // preload via loadBannerAd.
        if (isSubscribed || isRewarded) hideAds();
        else loadBannerAd();
        AppUtils.logAppOpen("app_cloner", this);

        phoneNumber = null;
        phoneEditText = findViewById(R.id.etNumberAppCloner);
        countryCodeEditText= findViewById(R.id.etCountryCodeAppCloner);
        sharedPreferences = getSharedPreferences("countryCodeAppCloner", Context.MODE_PRIVATE);
        // Restores the country code saved on the previous button press, or an empty field if none
        // was saved.
        countryCodeEditText.setText(sharedPreferences.getString("country_code_ac", ""));
        // matches("") is true only for an empty string; when a code is already present, focus
        // moves to the number field.
        if (countryCodeEditText.getText().toString().matches("")) countryCodeEditText.setFocusable(true);
        else {
            countryCodeEditText.clearFocus();
            phoneEditText.requestFocus();
        }
    }

    // Determine the screen width to use for the ad width.
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void closeScreen(View view) {
        finish();
    }

    private void loadBannerAd() {
        adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        // Must run after adRequest is built, because loadInterstitialAd reuses that request.
        loadInterstitialAd();
    }

    private void hideAds() {
        // The banner is destroyed only while its container is still visible, so a repeated call
        // leaves it alone.
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
            bannerAdView.destroy();
        }
        if (interstitialAd != null) interstitialAd = null;
    }

    public void openWhatsappAppCloner(View view) {
        phoneNumber = phoneEditText.getText().toString();
        String countryCode = countryCodeEditText.getText().toString();
        // Joined exactly as typed, for example "60" and "123456789" give "+60123456789". It is
        // built before validation but used only when both parts are non-empty.
        fullNumber = "+" + countryCode + phoneNumber;

        SharedPreferences sharedPreferences = getSharedPreferences("countryCodeAppCloner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("country_code_ac", countryCode);
        // The code is saved before the checks, so submitting an empty code clears the stored
        // value.
        editor.apply();

        if (countryCode.matches(""))  {
            AppUtils.showToast(getString(R.string.alert_cc), this);
        }
        else if (phoneNumber.matches("")) {
            AppUtils.showToast(getString(R.string.alert_addnum), this);
        }
        else if (interstitialAd != null) {
            interstitialAd.show(this);

            // Once the ad is shown, the field is cleared and a new load starts. On dismissal
            // another load is requested and the chat opens. A show failure goes through the
            // dismissal path, so the chat still opens.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadInterstitialAd();
                    openWhatsappChat();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    interstitialAd = null;
                    onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;
                    loadInterstitialAd();
                    Log.d("TAG", "The ad was shown.");
                }
            });
        }
        else openWhatsappChat();
    }

    private void openWhatsappChat() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + fullNumber));
        // The Handler is created on the calling thread's looper, which is the UI thread when this
        // runs from a button press or an ad callback.
        new Handler().postDelayed(() -> launchWhatsApp(intent), 150);
    }

    private void launchWhatsApp(Intent intent) {
        // resolveActivity returns null when no installed app handles the link, and in that case
        // only a toast is shown.
        if (intent.resolveActivity(getPackageManager()) == null) {
            AppUtils.showToast(getString(R.string.m_install_wsClone), this);
        } else {
            startActivity(intent);
            // Recreating reruns onCreate, which reloads ads and restores the saved country code.
            recreate();
        }
    }

    public void sendFeedback(View v) {
        try {
            Intent emailSelector = new Intent(Intent.ACTION_SENDTO);
            emailSelector.setData(Uri.parse("mailto:"));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Mesej Je Universal: Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, "Put your feedback/ problem here");
            // The mailto: selector limits the chooser to email apps, while the SEND intent carries
            // the address, subject and body.
            intent.setSelector(emailSelector);
            startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asynchronous: the static field is set only when onAdLoaded fires, and a failure nulls it so
     * openWhatsappAppCloner falls through to opening the chat directly.
     */
    public void loadInterstitialAd(){

        InterstitialAd.load(this, getString(R.string.ads_unit_id_interstitial_appcloner), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.i("appcloner_activity", adError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

}
