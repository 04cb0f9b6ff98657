package com.mirorio.dev.openwhatsapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.AppUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * SendMedia - Intent Filter activity for sharing images/videos to WhatsApp.
 *
 * <p>This activity handles two modes:</p>
 * <ul>
 *   <li>Direct intent: Receives media from other apps via SEND intent</li>
 *   <li>Manual selection: User picks media from gallery</li>
 * </ul>
 */
public class SendMedia extends AppCompatActivity {

    // ===================== CONFIGURATION CONSTANTS =====================

    /** Request code for camera capture result */
    private static final int REQUEST_CAPTURE_IMAGE = 1;

    /** Request code for image picker intent */
    private static final int REQUEST_IMAGE_PICK = 2;

    /** Request code for video picker intent */
    private static final int REQUEST_VIDEO_PICK = 3;

    /** Maximum image dimension for subsampling large images (prevents OOM) */
    private static final int MAX_IMAGE_DIMENSION = 200;

    // ===================== APPLICATION STATE =====================

    /** Selected media URI for sharing to WhatsApp */
    private Uri mediaUri;

    /** Type of media selected: "image" or "video" */
    private String mediaType;

    /** Absolute file path of captured photo (for camera) */
    private String mediaFilePath;

    /** Bitmap of the selected or captured image */
    public Bitmap bitmap;

    /** User's message text */
    private String message;

    /** Phone number input (without country code) */
    private String phoneNumber;

    /** Full number with country code */
    private String fullNumber;

    // ===================== INTENT DATA =====================

    /** Current activity intent */
    private Intent intent;

    /** Intent action (e.g., ACTION_SEND) */
    private String action;

    /** MIME type of incoming media (e.g., "image/jpeg") */
    private String mimeType;

    // ===================== UI COMPONENTS =====================

    private EditText numberInput;
    private EditText countryCodeInput;
    private EditText messageInput;
    private ImageView imagePreview;    // Displays selected/received image
    private VideoView videoView;       // Displays selected/received video
    private ImageView placeholderView; // "Tap to select" message view
    private Button openWhatsappButton; // Opens standard WhatsApp
    private Button openWaBusinessButton; // Opens WhatsApp Business

    // ===================== ADS INTEGRATION =====================

    /** Banner ad container */
    private FrameLayout adContainer;

    /** Banner ad view (bottom of screen) */
    private AdView bannerAdView;

    /** Interstitial ad shown before sending */
    private static InterstitialAd interstitialAd;

    /** Ad request configuration */
    private AdRequest adRequest;

    // ===================== STATE FLAGS =====================

    /** True if user has active subscription */
    private Boolean isSubscribed;

    /** True if the rewarded flag is set (ads are hidden) */
    private Boolean isRewarded;

    // ===================== LIFECYCLE METHODS =====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_media);

        // Setup toolbar with back navigation
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(this::closeActivity);
        }

        // Initialize state
        phoneNumber = null;
        message = null;

        // Initialize views
        initializeViews();
        initializeAds();
        initializePreferences();

        // Handle media based on permission status
        if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without read permission the incoming media is not loaded here;
            // onRequestPermissionsResult loads it after a grant.
            showPermissionDialog();
        } else {
            // action and mimeType are only filled in onStart, which runs after onCreate, so on a
            // first start this call sees a null action and does nothing; onStart repeats it.
            handleIncomingMedia();
        }

        // Handle country code
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Holds the code saved by openWhatsappIntenFilter, stored without a leading '+'; empty
        // until the first send attempt.
        SharedPreferences countryCodeDetail = getSharedPreferences("countryCodeImage", 0);
        countryCodeInput.setText(countryCodeDetail.getString("country_code_image", ""));

        // matches("") is true only for an empty string.
        if (countryCodeInput.getText().toString().matches("")) {
            countryCodeInput.setFocusable(true);
        } else {
            countryCodeInput.clearFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Re-read on every start so handleIncomingMedia sees the launch intent; any failure
            // only logs.
            intent = getIntent();
            action = intent.getAction();
            mimeType = intent.getType();
            handleIncomingMedia();
        } catch (Exception e) {
            Log.d("intent_filter", "onStart: Method failed");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so any permission result whose first entry is granted
        // reloads the incoming media.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleIncomingMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("IntentFilter", "onResume: ");
        // Listeners are set again on every resume, replacing those set in initializePreferences.
        setClickListeners();
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the slide animation applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Handles result from camera and image/video picker intents.
     * Loads selected media into preview and stores URI for sharing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedData) {
        super.onActivityResult(requestCode, resultCode, returnedData);
        Log.d("debug", "onActivityResult: " + requestCode);

        // A cancelled pick or capture returns early and keeps the previously chosen media.
        if (resultCode != RESULT_OK) return;

        //Data from camera
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // Below API 24 the preview comes from the "data" extra, which holds only a small
            // bitmap, not the full photo.
            if (Build.VERSION.SDK_INT < 24) {
                //Data from camera
                Bundle extras = returnedData.getExtras();
                Objects.requireNonNull(extras);
                bitmap = (Bitmap) extras.get("data");
                mediaUri = returnedData.getData();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Quality 100 keeps the thumbnail's quality in the JPEG copy; the file is named by
                // the current time in milliseconds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                File destination = new File(Environment.getExternalStorageDirectory(),
                        System.currentTimeMillis() + ".jpg");
                FileOutputStream fo;
                try {
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imagePreview.setImageBitmap(bitmap);
            } else {
                // From API 24 the photo is read from mediaFilePath, and mediaUri is parsed from
                // that same path; a plain path gives a Uri with no scheme.
                Glide.with(this).load(mediaFilePath).into(imagePreview);
                mediaUri = Uri.parse(mediaFilePath);
            }
        } else if (requestCode == REQUEST_IMAGE_PICK) {
            //handle image picker
            mediaUri = returnedData.getData();
            // ImageDecoder exists only from API 28; older versions read the file path from
            // MediaStore instead.
            if (Build.VERSION.SDK_INT >= 28) {
                ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), mediaUri);
                try {
                    bitmap = ImageDecoder.decodeBitmap(source);
                    imagePreview.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                CursorLoader loader = new CursorLoader(this, mediaUri, filePathColumn, null, null, null);
                // loadInBackground runs synchronously on the calling thread, here the main thread.
                Cursor cursor = loader.loadInBackground();
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read, since the picked Uri names a single item.
                cursor.moveToFirst();
                String imagePath = cursor.getString(columnIndex);
                cursor.close();
                // Checking memory
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only outWidth and outHeight; no pixel memory is allocated in this pass.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                int scale = 1;
                // Doubles while both halved sides stay at least MAX_IMAGE_DIMENSION. For 1000x800:
                // 500x400 gives 2, 250x200 gives 4, then 125 stops it, so the image decodes at
                // 250x200.
                while (options.outWidth / scale / 2 >= MAX_IMAGE_DIMENSION
                        && options.outHeight / scale / 2 >= MAX_IMAGE_DIMENSION) {
                    scale *= 2;
                }
                // Decoding bitmap with inSampleSize set
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                imagePreview.setImageBitmap(bitmap);
            }
        } else if (requestCode == REQUEST_VIDEO_PICK) {
            mediaUri = returnedData.getData();
            try {
                videoView.setVideoURI(mediaUri);
                videoView.requestFocus();
                // Volume and looping are set once the player is prepared, because the MediaPlayer
                // is only reachable in that callback.
                videoView.setOnPreparedListener(SendMedia::muteAndLoop);
                videoView.start();
            } catch (Exception e) {
                // Video playback error
            }
        }
    }

    // ==================== UI Setup Methods ====================

    /**
     * Initializes all UI view references.
     */
    private void initializeViews() {
        //Get unique id from xml file
        numberInput = findViewById(R.id.etNumber);
        countryCodeInput = findViewById(R.id.etCountryCode);
        messageInput = findViewById(R.id.etUserText);
        imagePreview = findViewById(R.id.ivImage);
        videoView = findViewById(R.id.ivVideo);
        placeholderView = findViewById(R.id.selMedia);
        openWaBusinessButton = findViewById(R.id.filter_btnOpenWaBussiness);
        openWhatsappButton = findViewById(R.id.filter_btnOpenWhatsapp);
    }

    /**
     * Initializes banner ad in the container.
     */
    private void initializeAds() {
        adContainer = findViewById(R.id.adViewIntentFilter);
        // The banner is always created and added; initializePreferences hides it afterwards for
        // subscribed or rewarded users.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.ads_unit_id_banner_intentfilter));
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        //Add views inside ad container
        adContainer.addView(bannerAdView);
    }

    /**
     * Initializes shared preferences for subscription/reward status.
     */
    private void initializePreferences() {
        // Runs after initializeViews, which sets up the buttons these listeners are attached to.
        setClickListeners();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Subscription user
        SharedPreferences subscribedUser = getSharedPreferences("isSubs", 0);
        // getBoolean returns a primitive with default false, so isSubscribed and isRewarded are
        // never null.
        isSubscribed = Objects.requireNonNull(subscribedUser).getBoolean("is_subs", false);

        //Rewarded user
        SharedPreferences rewardedUser = getSharedPreferences("isRewarded", 0);
        isRewarded = Objects.requireNonNull(rewardedUser).getBoolean("isrewarded", false);

        // Ads load only when the user is neither subscribed nor rewarded.
        if (!isSubscribed && !isRewarded) {
            loadAds();
        } else {
            hideAds();
        }

        AppUtils.logAppOpen("intent_filter", this);
    }

    // ==================== Event Handlers ====================

    /**
     * Performs the actual share action to WhatsApp/WhatsApp Business.
     */
    private void sendMedia(View view) {
        Log.d("IntentFilter", "handleSendMedia: " + mediaType);
        // The input fields give "" rather than null, so this default applies only when sendMedia
        // runs before openWhatsappIntenFilter has read them.
        if (message == null) {
            message = getResources().getString(R.string.intent_yourmessage);
        }

        try {
            //If user wants to share to whatsapp
            if (view != null && view.getId() == openWhatsappButton.getId()) {
                // fullNumber goes into the link as typed, e.g. "60123456789".
                Intent checkIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://api.whatsapp.com/send?phone=" + fullNumber));
                checkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                checkIntent.setClassName("com.whatsapp",
                        "com.whatsapp.TextAndDirectChatDeepLink");
                // resolveActivityInfo returns null when no installed activity matches this class name;
                // then the install dialog is shown instead.
                if (checkIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    startActivity(checkIntent);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));

                    // Only "image" and "video" build a share intent; any other type opens the chat
                    // alone.
                    if (mediaType.equals("image")) {
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\nMesejJe: http://link.example/app");
                        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(fullNumber) + "@s.whatsapp.net");
                        // The chat opens first and the image share follows 50 ms later, while the
                        // video branch starts its share right away.
                        new Handler().postDelayed(
                                () -> SendMedia.this.startIntentDelayed(sendIntent), 50);
                        // recreate() rebuilds the activity and resets its instance fields; the
                        // static interstitialAd is kept.
                        recreate();
                    } else if (mediaType.equals("video")) {
                        sendIntent.setType("video/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\nMesejJe: http://link.example/app");
                        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(fullNumber) + "@s.whatsapp.net");
                        startActivity(sendIntent);
                        recreate();
                    }
                } else {
                    // Prompt user to go to Play Store
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.m_install_ws))
                            .setTitle(getString(R.string.m_error_alert))
                            .setIcon(R.drawable.play_store)
                            .setPositiveButton(R.string.support_3, (dialogInterface, id) -> {
                                SendMedia.this.openPlayStoreWhatsapp(dialogInterface, id);
                            })
                            .create();
                    builder.show();
                }
            }
            //Share to WA business
            else if ((view != null ? view.getId() : 0) == openWaBusinessButton.getId()) {
                Intent checkIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://api.whatsapp.com/send?phone=" + fullNumber));
                checkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                checkIntent.setClassName("com.whatsapp.w4b",
                        "com.whatsapp.TextAndDirectChatDeepLink");
                if (checkIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    startActivity(checkIntent);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setComponent(new ComponentName("com.whatsapp.w4b", "com.whatsapp.ContactPicker"));

                    if (mediaType.equals("image")) {
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\nMesejJe: http://link.example/app");
                        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(fullNumber) + "@s.whatsapp.net");
                        new Handler().postDelayed(
                                () -> SendMedia.this.startIntent(sendIntent), 50);
                    } else if (mediaType.equals("video")) {
                        sendIntent.setType("video/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\nMesejJe: http://link.example/app");
                        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(fullNumber) + "@s.whatsapp.net");
                        startActivity(sendIntent);
                    }
                } else {
                    // Prompt user to go to Play Store
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.m_install_wa))
                            .setTitle(getString(R.string.m_error_alert))
                            .setIcon(R.drawable.play_store)
                            .setPositiveButton(R.string.support_3, (dialogInterface, id) -> {
                                SendMedia.this.openPlayStoreBusiness(dialogInterface, id);
                            })
                            .create();
                    builder.show();
                }
            }
        } catch (Exception e) {
            AppUtils.showToast(getString(R.string.alert_failed), this);
        }
    }

    /**
     * Validates the input and stores the country code, then shows the
     * interstitial ad first if one is loaded; the media is sent once the ad is closed.
     */
    public void openWhatsappIntenFilter(final View view) {
        Log.d("IntentFilter", "openWhatsappIntenFilter: ");
        phoneNumber = numberInput.getText().toString();
        message = messageInput.getText().toString();
        String countryCode = countryCodeInput.getText().toString();
        // A leading "+" is dropped, so "+60" is stored as "60".
        if (countryCode.startsWith("+")) {
            String strippedCode = countryCode.substring(1);
            // The code is saved before validation, so an empty field is saved too and the next
            // launch shows it empty.
            SharedPreferences countryCodeDetail = getSharedPreferences("countryCodeImage", 0);
            SharedPreferences.Editor detailsEdit = countryCodeDetail.edit();
            detailsEdit.putString("country_code_image", strippedCode);
            detailsEdit.apply();
            // The number is joined as typed: "60" and "123456789" give "60123456789".
            fullNumber = strippedCode + phoneNumber;
        } else {
            SharedPreferences countryCodeDetail = getSharedPreferences("countryCodeImage", 0);
            SharedPreferences.Editor detailsEdit = countryCodeDetail.edit();
            detailsEdit.putString("country_code_image", countryCode);
            detailsEdit.apply();
            fullNumber = countryCode + phoneNumber;
        }
        // Checks run in this order and only the first failing one shows a toast.
        if (countryCode.matches("")) {
            AppUtils.showToast(getString(R.string.alert_cc), this);
        } else if (phoneNumber.matches("")) {
            AppUtils.showToast(getString(R.string.alert_addnum), this);
        } else if (mediaUri == null) {
            AppUtils.showToast(getString(R.string.intent_filter_imageerror), this);
        } else {
            // interstitialAd is static, so an ad loaded by an earlier instance of this activity is
            // used here too.
            if (interstitialAd != null) {
                Log.d("IntentFilter", "openWhatsappIntenFilter: load interstitial");
                interstitialAd.show(this);
                // With an ad present, sendMedia runs from onAdDismissedFullScreenContent once the ad
                // closes, or at once if the ad fails to show.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Code to be executed when the user has done with the ad.
                        loadInterstitialAd();
                        Log.d("IntentFilter", "onAdClosed: ");
                        sendMedia(view);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        interstitialAd = null;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad is shown.
                        // Set the ad reference to null so you don't show the ad a second time.
                        interstitialAd = null;
                        loadInterstitialAd();
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            } else {
                Log.d("IntentFilter", "openWhatsappIntenFilter: else interstitial");
                sendMedia(view);
            }
        }
    }


    /**
     * adRequest is set only in loadAds, which has to run before this.
     */
    public void loadInterstitialAd() {
        //Interstitial Ad
        InterstitialAd.load(this, getString(R.string.ads_unit_id_interstitial_intentfilter),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("IntentFilter", loadAdError.getMessage());
                        // With no ad loaded, the next valid tap sends directly.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * Opens WhatsApp Business in Play Store if not installed.
     */
    private void openPlayStoreBusiness(final DialogInterface dialog, final int id) {
        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b");
        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // The store page opens only if some installed app handles the link; the dialog is closed
        // either way.
        if (!(openMarketIntent.resolveActivity(getPackageManager()) == null)) {
            startIntent(openMarketIntent);
        }
        dialog.dismiss();
    }

    /**
     * Launches an intent to share to WhatsApp.
     */
    private void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Opens WhatsApp in Play Store if not installed.
     */
    private void openPlayStoreWhatsapp(final DialogInterface dialog, final int id) {
        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp");
        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        if (openMarketIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(openMarketIntent);
        }
        dialog.dismiss();
    }


    /**
     * Launches an intent to share to WhatsApp.
     * Posted with a delay from sendMedia.
     */
    private void startIntentDelayed(Intent intent) {
        startActivity(intent);
    }

    /**
     * Opens the file selection dialog to choose image or video.
     */
    public void selMedia(View view) {

        // Check if the Storage permission has been granted
        if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else {

            // The item labels double as keys in onMediaSourceSelected, which compares by text.
            final CharSequence[] items = {getResources().getString(R.string.image_library),
                    getResources().getString(R.string.video_library),
                    getResources().getString(R.string.image_cancel)};

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.media_file));
            builder.setItems(items, (dialog, item) -> {
                onMediaSourceSelected(items, dialog, item);
            });
            builder.show();
        }
    }

    /**
     * Finishes the activity.
     */
    private void closeActivity(View view) {
        this.finish();
    }

    // ==================== Utility Methods ====================

    /**
     * Calculates banner ad size from the screen width in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp, e.g. 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);


        // Get ad size for this width and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Configures media player to loop silently (no audio).
     */
    private static void muteAndLoop(MediaPlayer mediaPlayer) {
        // Zero for both the left and the right channel mutes playback completely.
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setLooping(true);
    }

    /**
     * Shows explanation dialog for why storage permission is needed.
     */
    private void showPermissionDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);

        dialog.setMessage(R.string.permission_intentfilter)
                .setTitle(R.string.title_permission)
                .setIcon(R.drawable.logo)
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.pb_allow), (dialog1, which) -> {
                    requestStoragePermission(dialog1, which);
                });
        dialog.show();
    }

    /**
     * Requests storage permission from the system.
     */
    private void requestStoragePermission(final DialogInterface dialog, final int id) {
        try {
            requestReadPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests READ_EXTERNAL_STORAGE permission.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestReadPermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            // Only permissions not yet granted are requested.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            // Uses request code 1; onRequestPermissionsResult reacts to any code.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 1);
        }
    }

    /**
     * Handles incoming media from SEND intent (when another app shares to us).
     */
    public void handleIncomingMedia() {
        // Only a SEND intent with a MIME type loads media; the placeholder stays visible
        // otherwise.
        if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            placeholderView.setVisibility(View.INVISIBLE);

            if (mimeType.startsWith("image/")) {
                try {
                    mediaType = "image";
                    // getParcelableExtra returns null when EXTRA_STREAM is absent, and a null
                    // mediaUri makes openWhatsappIntenFilter show the image error.
                    mediaUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    Glide.with(this).load(mediaUri).into(imagePreview);
                } catch (Exception e) {
                    // Error handling incoming image
                }

            } else if (mimeType.startsWith("video/")) {
                try {
                    mediaType = "video";
                    mediaUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // Incoming video is previewed in imagePreview, not in videoView.
                    Glide.with(this).load(mediaUri).into(imagePreview);
                } catch (Exception e) {
                    // Error handling incoming video
                }
            }
        }
    }

    /**
     * Hides ads (for subscribers and rewarded users).
     */
    private void hideAds() {
        // Only a visible container is hidden, so repeated calls do nothing more.
        if (adContainer.getVisibility() == View.VISIBLE) {
            //Hide ad container
            adContainer.setVisibility(View.GONE);
            bannerAdView.destroy();
        }
        // Clearing the static ad makes openWhatsappIntenFilter send without showing one.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Loads AdMob ads (for non-subscribers).
     * Creates the ad request and loads both banner and interstitial ads.
     */
    private void loadAds() {
        //Building the request
        adRequest = new AdRequest.Builder().build();
        //Fetch the ad
        bannerAdView.loadAd(adRequest);
        //Interstitial Ad Load
        loadInterstitialAd();
    }

    /**
     * Handles user's selection from media source dialog.
     * Opens image picker, video picker, or closes dialog.
     */
    private void onMediaSourceSelected(CharSequence[] items, DialogInterface dialog, int item) {
        // Matching is by label text, so two equal labels would always pick the first branch.
        if (items[item].equals(getResources().getString(R.string.image_library))) {
            // Swaps to the image preview only when the video view is showing.
            if (videoView.getVisibility() == View.VISIBLE) {
                //Video view invisible
                videoView.setVisibility(View.INVISIBLE);
                //Image view preview visible
                imagePreview.setVisibility(View.VISIBLE);
            }
            //Open image file
            mediaType = "image";
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityIfNeeded(Intent.createChooser(intent, getResources().getString
                    (R.string.media_file)), REQUEST_IMAGE_PICK);

        } else if (items[item].equals(getResources().getString(R.string.video_library))) {
            mediaType = "video";
            // Swaps to the video view only when the image preview is showing.
            if (imagePreview.getVisibility() == View.VISIBLE) {
                imagePreview.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
            }
            //Open video file
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    "video/*");
            startActivityIfNeeded(Intent.createChooser(intent, getResources().getString
                    (R.string.media_file)), REQUEST_VIDEO_PICK);
        } else if (items[item].equals(getResources().getString(R.string.image_cancel))) {
            dialog.dismiss();
        }
    }

    /**
     * Sets click listeners on share buttons.
     */
    private void setClickListeners() {
        //Set click listeners on different whatsapp app buttons
        Log.d("IntentFilter", "onSetButtonListener: ");
        // Both buttons share one handler; sendMedia tells them apart by view id.
        openWaBusinessButton.setOnClickListener(this::openWhatsappIntenFilter);
        openWhatsappButton.setOnClickListener(this::openWhatsappIntenFilter);
    }

    // End of SendMedia Activity
}
