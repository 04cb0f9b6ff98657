/*
 * Lets the user pick a file, enter a country code and phone number, and then opens a chat with
 * that number in the com.whatsapp or com.whatsapp.w4b package, handing the file over to it.
 * onCreate wires the views and builds a banner sized to the screen width. It reads two
 * SharedPreferences flags to decide whether ads load at all, and restores the last country code.
 * selFile starts a content picker whose result fills fileUri. openWhatsappSendFile then validates
 * the input, builds fullNumber, may show an interstitial, and calls handleSendMedia, which reads
 * the shared fields fileUri, fullNumber and selectedType, so a file must be picked first.
 */
package com.mirorio.dev.openwhatsapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.AppUtils;

public class SendFiles extends AppCompatActivity {
    private EditText countryCodeEditText, phoneEditText;
    private Button whatsappButton, businessButton;
    /**
     * fullNumber is written by openWhatsappSendFile and read by handleSendMedia. selectedType is
     * only ever set, to "file", in selFile.
     */
    private String phoneNumber, selectedType, fullNumber;
    private Uri fileUri;
    private TextView fileNameView;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Static, so one loaded interstitial is shared by every instance of this activity. The load
     * callback sets it, and it is cleared when the ad shows, fails to show, or ads are hidden.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Boxed flags read once in onCreate. Ads load only when both are false.
     */
    private Boolean isSubscribed, isRewarded;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_files);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));
        }

        phoneNumber = null;

        phoneEditText = findViewById(R.id.etNumberSF);
        countryCodeEditText = findViewById(R.id.etCountryCodeSF);
        fileNameView = findViewById(R.id.tv_filename);
        businessButton = findViewById(R.id.filter_btnOpenWaBussinessSF);
        whatsappButton = findViewById(R.id.filter_btnOpenWhatsappSF);


        adContainer = findViewById(R.id.adViewSendFile);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_unit_id_banner_intentfilter));
        // The adaptive size depends on the current screen width, so it is computed before the view
        // is sized and added to the container.
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        setButtonListeners();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences sharedPre = getSharedPreferences("isSubs", MODE_PRIVATE);
        isSubscribed = Objects.requireNonNull(sharedPre).getBoolean("is_subs", false);

        SharedPreferences sharedPreRewarded = getSharedPreferences("isRewarded", MODE_PRIVATE);
        isRewarded = Objects.requireNonNull(sharedPreRewarded).getBoolean("isrewarded", false);

        if (!isSubscribed && !isRewarded) loadBannerAd(); else hideAdViews();

        AppUtils.logAppOpen("send_file", this);

        if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showStoragePermissionDialog();
        }

        // Replace the VM policy with one that has no checks enabled
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The stored code never has a leading "+", because openWhatsappSendFile strips it before
        // saving.
        SharedPreferences sharedPreferences = getSharedPreferences("countryCodeImage", Context.MODE_PRIVATE);
        countryCodeEditText.setText(sharedPreferences.getString("country_code_image", ""));

        // matches("") is true only for an empty string, so focus is kept only when no code was
        // restored.
        if (countryCodeEditText.getText().toString().matches("")) {
            countryCodeEditText.setFocusable(true);
        } else {
            countryCodeEditText.clearFocus();
        }
    }

    private void setButtonListeners() {
        Log.d("Send File", "onSetButtonListener: ");
        businessButton.setOnClickListener(v -> openWhatsappSendFile(v));
        whatsappButton.setOnClickListener(v -> openWhatsappSendFile(v));
    }

    /**
     * The banner is destroyed only while its container is still visible, so repeated calls do not
     * destroy it twice. Dropping the static interstitial makes openWhatsappSendFile send at once.
     */
    private void hideAdViews() {
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
            adView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * The request is kept in a field because loadInterstitialAd, including its later calls from
     * the ad callbacks, reuses it. Those calls therefore depend on this method having run first.
     */
    private void loadBannerAd() {
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        loadInterstitialAd();
    }

    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 3.0 gives an adWidth of 360.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Each callback overwrites the static field. A failure leaves it null, so the next send skips
     * the ad.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this,
                getString(R.string.ads_unit_id_interstitial_intentfilter), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.i("Send File", adError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2 matches the request code passed in selFile.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // The picked content Uri is kept for handleSendMedia, which attaches it as the
                // stream extra.
                fileUri = data.getData();

                Log.d("debug", "onActivityResult: " + fileUri);
                // Queries the provider with no projection and reads the DISPLAY_NAME column of the
                // first row, so the label shows the file's name rather than its Uri.
                Cursor cursor = getContentResolver()
                        .query(fileUri, null, null, null, null);

                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();

                fileNameView.setText(cursor.getString(nameIndex));
                cursor.close();
            }
        }
    }

    private void onNavigationBack(View v) {
        finish();
    }

    /**
     * Opens a picker limited to openable content of any MIME type. Request code 2 ties the result
     * to onActivityResult. Without storage permission, it shows the explanation dialog instead.
     */
    public void selFile(View v) {
        if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showStoragePermissionDialog();
        } else {
            selectedType = "file";
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setDataAndType(Uri.parse("_data"), "*/*");
            startActivityIfNeeded(intent, 2);
        }
    }

    /**
     * The dialog cannot be cancelled and offers only the allow button, so closing it always goes
     * through the permission request.
     */
    private void showStoragePermissionDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.permission_intentfilter).setTitle(R.string.title_permission)
                .setIcon(R.drawable.logo).setCancelable(false).setPositiveButton(getString(R.string.pb_allow), (dialog, which) -> onPermissionDialogConfirm(dialog, which));
        builder.show();
    }

    /**
     * Any exception from the request is printed and swallowed, so the dialog callback never
     * crashes the activity.
     */
    private void onPermissionDialogConfirm(android.content.DialogInterface dialog, int which) {
        try {
            requestReadStoragePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects only the permissions not yet granted and requests them with code 1. When all are
     * already granted, no request is made.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestReadStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 1);
        }
    }

    /**
     * The result is only passed to the superclass. The user has to tap the file button again after
     * granting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds fullNumber from the two fields and saves the country code before any validation runs.
     * For example, "+91" and "9876543210" store "91" and give "919876543210". Checks then run in
     * order: country code, phone number, file. Each failing check shows its own toast and stops.
     */
    public void openWhatsappSendFile(View v) {
        Log.d("Send File", "openWhatsappSendFile: ");
        phoneNumber = phoneEditText.getText().toString();
        String countryCode = countryCodeEditText.getText().toString();

        if (countryCode.startsWith("+")) {
            String countryCodeDigits = countryCode.substring(1);

            SharedPreferences.Editor editor = getSharedPreferences("countryCodeImage", MODE_PRIVATE).edit();
            editor.putString("country_code_image", countryCodeDigits);
            editor.apply();

            fullNumber = countryCodeDigits + phoneNumber;
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("countryCodeImage", MODE_PRIVATE).edit();
            editor.putString("country_code_image", countryCode);
            editor.apply();

            fullNumber = countryCode + phoneNumber;
        }

        if (countryCode.matches("")) {
            AppUtils.showToast(getString(R.string.alert_cc), this);
        } else {
            if (phoneNumber.matches("")) {
                AppUtils.showToast(getString(R.string.alert_addnum), this);
            } else {
                if (fileUri == null) {
                    AppUtils.showToast(getString(R.string.intent_filter_fileerror), this);
                } else {
                    Log.d("Send File", "openWhatsappIntentFiles: load interstitial");
                    // When an interstitial is loaded, the send waits for the ad to close or fail to
                    // show; onAdDismissedFullScreenContent below reloads the ad and calls
                    // handleSendMedia. Otherwise it sends at once.
                    if (interstitialAd != null) {
                        interstitialAd.show(SendFiles.this);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                loadInterstitialAd();
                                Log.d("Send File", "onAdClosed: ");
                                handleSendMedia(v);

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // A failed show is routed through the dismiss handler, so the file
                                // is still sent after the ad load is retried.
                                interstitialAd = null;
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field right after the ad shows stops the same ad
                                // from being shown again, and a fresh one starts loading.
                                interstitialAd = null;
                                loadInterstitialAd();
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    } else {
                        Log.d("Send File", "openWhatsappIntentFIles: else interstitial");
                        handleSendMedia(v);
                    }
                }
            }
        }
    }

    /**
     * Chooses the target package by the id of the clicked button passed through from
     * openWhatsappSendFile. A view matching neither button does nothing. Both branches first open
     * the chat through an ACTION_VIEW deep link carrying fullNumber. Fifty milliseconds later,
     * they start ACTION_SEND to the ContactPicker with the file stream and a "jid" extra.
     */
    private void handleSendMedia(View v) {
        Log.d("Send File", "handleSendMedia: " + selectedType);
        Intent intent;
        Intent waIntent;
        AlertDialog.Builder alertDialog;

        try {
            // resolveActivityInfo returns null when the target package is not installed, which leads
            // to the store dialog instead.
            if (v != null && v.getId() == whatsappButton.getId()) {
                String url = "https://api.whatsapp.com/send?phone=" + fullNumber;
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                sendIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                sendIntent.setClassName("com.whatsapp", "com.whatsapp.TextAndDirectChatDeepLink");
                if (sendIntent.resolveActivityInfo(getPackageManager(), 0) != null)

                {
                    startActivity(sendIntent);

                    waIntent = new Intent(Intent.ACTION_SEND);
                    ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                    waIntent.setComponent(comp);
                    if (selectedType.equals("file")) {
                        waIntent.setType("*/*");
                        waIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        // stripSeparators drops the separator characters from the number, so "91
                        // 98765-43210" becomes "919876543210" before the suffix is appended.
                        waIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(fullNumber) + "@s.whatsapp.net");
                        // Send the file shortly after the chat has been opened
                        new Handler().postDelayed(() -> startIntentDelayed(waIntent), 50);
                        // Only this branch rebuilds the activity, which resets in-memory fields
                        // such as fileUri and selectedType to null. Another send needs a new file
                        // pick, while the country code is restored from preferences.
                        recreate();
                    }
                } else {
                    // Reached when the deep-link activity does not resolve. The positive button
                    // leads to the store page for the missing package.
                    alertDialog = new AlertDialog.Builder(SendFiles.this);
                    alertDialog.setMessage(getString(R.string.m_install_ws)).setTitle(getString(R.string.m_error_alert)).setIcon(R.drawable.play_store).setPositiveButton(R.string.support_3,
                            (dialog, which) -> openPlayStoreWhatsapp(dialog, which)).create();
                    alertDialog.show();
                }
            } else if ((v != null ? v.getId() : 0) == businessButton.getId()) {

                String url = "https://api.whatsapp.com/send?phone=" + fullNumber;
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                sendIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                sendIntent.setClassName("com.whatsapp.w4b", "com.whatsapp.TextAndDirectChatDeepLink");
                // Mirrors the branch above for the w4b package, but does not recreate the activity
                // afterwards.
                if (sendIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    startActivity(sendIntent);

                    intent = new Intent(Intent.ACTION_SEND);
                    ComponentName comp = new ComponentName("com.whatsapp.w4b", "com.whatsapp.ContactPicker");
                    intent.setComponent(comp);
                    if (selectedType.equals("file")) {
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        intent.putExtra("jid", PhoneNumberUtils.stripSeparators(fullNumber) + "@s.whatsapp.net");
                        new Handler().postDelayed(() -> startBusinessIntent(intent), 50);
                    }
                } else {
                    alertDialog = new AlertDialog.Builder(SendFiles.this);
                    alertDialog.setMessage(getString(R.string.m_install_wa)).setTitle(getString(R.string.m_error_alert)).setIcon(R.drawable.play_store).setPositiveButton(R.string.support_3,
                            (dialog, which) -> openPlayStoreBusiness(dialog, which)).create();
                    alertDialog.show();

                }
            }
        } catch (Exception e) {
            // Any exception while building or starting the intents shows a generic failure toast
            // instead of crashing.
            AppUtils.showToast(getString(R.string.alert_failed), this);
        }
    }

    /**
     * The store page opens only if some activity can handle the view intent. The dialog is
     * dismissed either way.
     */
    private void openPlayStoreWhatsapp(android.content.DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivity(goToMarket);
        }
        dialog.dismiss();
    }

    /**
     * Same as openPlayStoreWhatsapp, but for the w4b package.
     */
    private void openPlayStoreBusiness(android.content.DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivity(goToMarket);
        }
        dialog.dismiss();
    }

    /**
     * Target of the delayed post in the com.whatsapp branch. It starts the prepared send intent
     * once the chat has had 50 ms to open.
     */
    private void startIntentDelayed(Intent intent) {
        startActivity(intent);
    }

    /**
     * Same as startIntentDelayed, used by the w4b branch.
     */
    private void startBusinessIntent(Intent intent) {
        startActivity(intent);
    }
}
