/*
 * Builds a WhatsApp send link from a phone number and an optional message, turns it into a short
 * Firebase Dynamic Link, and lets the user copy or open the result. The shorten button runs
 * onShortenClick, which checks the network and may show an interstitial ad before it calls
 * createShortLink. That method builds the long URL and sends it to Firebase, whose callbacks
 * update the views and save the short URL in the "savedUrl" preferences, and restoreSavedUrl reads
 * that value back in the next onCreate. Banner and interstitial ads load only when neither the
 * subscription nor the reward preference is set. The static interstitialAd field is shared by
 * every instance, while generatedUrl and hasValidUrl control copying and opening.
 */
package com.mirorio.dev.openwhatsapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import app.ui.AppUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class UrlGenerator extends AppCompatActivity {
    /**
     * Set by the load callback in loadInterstitialAd and cleared when the ad shows, fails to show
     * or is hidden, so a non-null value means an ad is ready to show.
     */
    public static InterstitialAd interstitialAd;
    private ClipboardManager clipboardManager;
    private EditText phoneField;
    private EditText messageField;
    private TextView shortUrlView;
    private TextView urlLabel;

    private Button shortenButton;
    private Button copyButton;

    private ProgressBar progressBar;
    private FrameLayout adContainer;
    /**
     * The short URL that onCopy places on the clipboard; it is set after a successful shortening
     * or by restoreSavedUrl and stays null until then.
     */
    private String generatedUrl;
    private AdRequest adRequest;
    private AdView adView;
    private Boolean isSubs;
    private Boolean isRewarded;
    /**
     * onOpenUrl checks this flag and opens a link only while it is true; each success, failure and
     * restore path sets or clears it.
     */
    boolean hasValidUrl = false;

    private Uri shortUri;
    private String labelText;
    private String phoneText;
    private String encodedMessage;
    private String whatsappUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shorten_link);

        final Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(view -> onNavigateBack(view));
        }

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        phoneField = findViewById(R.id.et_phone);
        messageField = findViewById(R.id.etUserTextShorten);
        shortUrlView = findViewById(R.id.tv_shorturl);
        urlLabel = findViewById(R.id.url_label);

        shortenButton = findViewById(R.id.btnShorten);
        copyButton = findViewById(R.id.btnClipboard);

        progressBar = findViewById(R.id.shortenProgress);
        // The progress bar stays hidden until a shortening request is in flight.
        progressBar.setVisibility(View.GONE);

        adContainer = findViewById(R.id.adViewShorten);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_unit_id_banner_shortlink));
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        // The two flags are read from separate preference files, and either one being true turns
        // off all ads.
        SharedPreferences subsPref = getSharedPreferences("isSubs", Context.MODE_PRIVATE);
        isSubs = subsPref.getBoolean("is_subs", false);
        Log.d("Shorten Linke Activity", "onCreate: is Sub " + isSubs);
        SharedPreferences sharedPreferences = getSharedPreferences("isRewarded", Context.MODE_PRIVATE);
        isRewarded = sharedPreferences.getBoolean("isrewarded", false);
        if (!isSubs && !isRewarded) loadBannerAd();
        else hideAds();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This call must come after the findViewById lines because it writes to shortUrlView and
        // copyButton.
        restoreSavedUrl();
        AppUtils.logAppOpen("shorten_link",this);

        shortenButton.setOnClickListener(this::onShortenClick);

    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner,
     * e.g. 1080 px at density 3.0 gives a width of 360.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Returns false when there is no ConnectivityManager or no active network, so callers treat
     * both cases as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isConnected();
            }
        }
        return false;
    }

    /**
     * When offline, the method only shows a toast and sends no request. When an interstitial is
     * loaded, link creation waits for the ad callbacks, and when none is loaded the link is
     * created at once.
     */
    private void onShortenClick(View view) {
        if (!isNetworkAvailable(UrlGenerator.this)) {
            AppUtils.showToast(getString(R.string.note_checkinternet), UrlGenerator.this);
        } else if (interstitialAd != null) {
            // Show the interstitial first; the link is created once it is dismissed or fails to show.
            interstitialAd.show(UrlGenerator.this);
            // The callback is attached after show(), and both the dismiss path and the failure
            // path end in createShortLink.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The next ad is requested before the link is built, so a later click can show
                    // a fresh interstitial.
                    loadInterstitialAd();
                    createShortLink();

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    interstitialAd = null;
                    // Delegating to the dismiss handler means the user still gets a link when the
                    // ad cannot be shown.
                    onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The field is cleared as soon as the ad appears, so the same ad object is
                    // never shown twice.
                    interstitialAd = null;
                    loadInterstitialAd();
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            createShortLink();
        }

    }

    /**
     * URLEncoder uses form encoding, so a message such as "hi there" becomes "hi+there". Both
     * branches build the same URL shape, and a number with a leading '+' loses that character.
     */
    private void createShortLink() {
        String whatsappNumber = phoneField.getText().toString().trim();
        String defaultMessage = messageField.getText().toString();

        if (!defaultMessage.isEmpty()) {
            try {
                encodedMessage = URLEncoder.encode(defaultMessage, "UTF-8");
                Log.d("Shorten Linke Activity", "onShort: " + encodedMessage);
                // A leading '+' is dropped, e.g. "+628123" becomes "628123".
                if (whatsappNumber.startsWith("+")) {
                    whatsappUrl = "https://api.whatsapp.com/send?phone=" + whatsappNumber.substring(1) + "&text=" + encodedMessage;
                    Log.d("Shorten Linke Activity", "onShort: " + whatsappUrl);
                } else {
                    whatsappUrl = "https://api.whatsapp.com/send?phone=" + whatsappNumber + "&text=" + encodedMessage;
                    Log.d("Shorten Linke Activity", "onShort: " + whatsappUrl);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            // With an empty message, the URL ends in "&text=" and nothing follows it.
            encodedMessage = "";
            if (whatsappNumber.startsWith("+")) {
                whatsappUrl = "https://api.whatsapp.com/send?phone=" + whatsappNumber.substring(1) + "&text=" + encodedMessage;
                Log.d("Shorten Linke Activity", "onShort: " + whatsappUrl);
            } else {
                whatsappUrl = "https://api.whatsapp.com/send?phone=" + whatsappNumber + "&text=" + encodedMessage;
                Log.d("Shorten Linke Activity", "onShort: " + whatsappUrl);
            }
        }
        // This check uses the raw, untrimmed field text, and matches("") is true only for an empty
        // string, so the request is skipped only when the field is completely empty.
        phoneText = phoneField.getText().toString();
        labelText = (String) getResources().getText(R.string.shorten_generated2);

        if (!phoneText.matches("")) {

            progressBar.setVisibility(ProgressBar.VISIBLE);

            // The complete listener handles success, and the failure listener handles errors. Both
            // are tied to this activity, so the Tasks API removes them when the activity stops.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(Uri.parse(whatsappUrl))
                    .setDomainUriPrefix("https://shortlinks.example")
                    .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                    .addOnCompleteListener(this, task -> onLinkCreated(task))
                    .addOnFailureListener(this, error -> onLinkFailed(error));

        } else {
            AppUtils.showToast(getResources().getString(R.string.shorten_et_empty), UrlGenerator.this);
        }
    }

    /**
     * The complete listener also fires for failed tasks, but this method acts only on successful
     * ones, and onLinkFailed handles the rest. A non-empty URL is shown, kept in generatedUrl and
     * saved under "saved_url" so that restoreSavedUrl can show it again later.
     */
    private void onLinkCreated(@NonNull Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            progressBar.setVisibility(ProgressBar.GONE);
            shortUri = Objects.requireNonNull(task.getResult()).getShortLink();
            String url = String.valueOf(shortUri);
            if (url.length() > 0) {
                hasValidUrl = true;
                copyButton.setEnabled(true);
                urlLabel.setText(labelText);
                shortUrlView.setText(url);
                generatedUrl = url;
                SharedPreferences sharedPreferences = getSharedPreferences("savedUrl", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("saved_url", url);
                editor.apply();
                AppUtils.showToast(getResources().getString(R.string.shorten_generated), UrlGenerator.this);

            } else {
                hasValidUrl = false;
                shortUrlView.setText(R.string.url_shorten_error);
            }
        }
    }

    /**
     * This hides the progress bar, clears hasValidUrl and replaces the shown URL with an error
     * text, so onOpenUrl will not open an older link.
     */
    private void onLinkFailed(@NonNull Exception error) {
        progressBar.setVisibility(ProgressBar.GONE);
        AppUtils.showToast(getString(R.string.shorten_link_error), UrlGenerator.this);
        hasValidUrl = false;
        shortUrlView.setText(R.string.url_shorten_error);
    }

    /**
     * The AdRequest built here is reused by loadInterstitialAd, so the interstitial is requested
     * only after this method has run.
     */
    private void loadBannerAd() {
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadInterstitialAd();
    }

    /**
     * When offline, the method disables copying and does not restore a link. When online, it puts
     * the saved URL into the view and marks it usable unless it is empty or matches the bare
     * WhatsApp prefix pattern, in which case the copy button is disabled.
     */
    private void restoreSavedUrl() {
        if (!isNetworkAvailable(getApplicationContext())) {
            AppUtils.showToast(getString(R.string.note_checkinternet), UrlGenerator.this);
            hasValidUrl = false;
            copyButton.setEnabled(false);
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("savedUrl", Context.MODE_PRIVATE);
            shortUrlView.setText(sharedPreferences.getString("saved_url", ""));
            String url = shortUrlView.getText().toString();
            if (!url.matches("") && !url.matches("https://api.whatsapp.com/send?phone=")) {
                generatedUrl = url;
                hasValidUrl = true;
            } else {
                copyButton.setEnabled(false);
            }
        }
    }

    /**
     * The banner is destroyed only when its container is still visible, and any loaded
     * interstitial is dropped so onShortenClick creates the link at once.
     */
    private void hideAds() {
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Loading runs asynchronously, and the static field is filled only when onAdLoaded fires, so a
     * click before that creates the link without showing an ad.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(UrlGenerator.this, getString(R.string.ads_unit_id_interstitial_shortenlink), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("Shorten Linke Activity", loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                UrlGenerator.interstitialAd = interstitialAd;
            }
        });
    }

    /**
     * Every finish, including the toolbar back arrow, uses the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * A null generatedUrl shows an error toast, an empty one does nothing, and any other value is
     * copied as plain text under the label, which is also shown as the toast.
     */
    public void onCopy(View view) {
        final String clipboardLabel = getResources().getString(R.string.shorten_clipboard);
        String textToClipboard = generatedUrl;

        if (textToClipboard == null) {
            AppUtils.showToast(getString(R.string.shorten_error_empty), UrlGenerator.this);
        } else if (!textToClipboard.matches("")) {
            ClipData myClip = ClipData.newPlainText(clipboardLabel, generatedUrl);
            clipboardManager.setPrimaryClip(myClip);
            AppUtils.showToast(clipboardLabel, UrlGenerator.this);
        }

    }

    private void onNavigateBack(View view) {
        finish();
    }

    /**
     * The method opens the text currently shown only while hasValidUrl is true, so error text set
     * after a failure is never opened. Any exception from starting the activity is printed and not
     * rethrown.
     */
    public void onOpenUrl(View view) {
        String url = shortUrlView.getText().toString();
        if (url.length() > 0 && hasValidUrl) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
