/*
 * Lets the user collect a temporary set of phone numbers, typed in or read from a CSV file, and
 * saves each one as a device contact so that WhatsApp or WhatsApp Business can then be opened with
 * those contacts present. Numbers pass through addNumber or importNumbersFromFile into
 * insertContact and into the shared numbers list that backs the ListView. hasChanges marks that
 * contacts were written, and onDestroy or the refresh menu item later deletes every contact whose
 * display name is "Temporary". Contact writes depend on hasPermission, which
 * checkContactPermissions or onRequestPermissionsResult sets. Ads load only when neither the
 * subscription flag nor the reward flag is stored, and a loaded interstitial is shown before
 * WhatsApp launches.
 */
package com.mirorio.dev.openwhatsapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import app.ui.AppUtils;

public class TemporaryGroup extends AppCompatActivity {

    FloatingActionButton csvFab;
    private FrameLayout adContainer;
    private Button btnOpenWhatsapp, btnOpenWaBusiness;
    /**
     * Last text read from the input box; addNumber strips the country code from it before
     * validating it.
     */
    private String currentNumber;
    /**
     * Numbers added in this session, in the order they were added; it backs the list adapter and
     * the duplicate check in addNumber.
     */
    private ArrayList<String> numbers;
    /**
     * hasPermission gates every contact write and the final cleanup; hasChanges becomes true after
     * the first number is added or imported and is what makes onDestroy delete contacts.
     */
    private Boolean hasPermission = false, hasChanges = false;
    private ArrayAdapter<String> adapter;
    private EditText numberInput;
    ListView numberList;
    /**
     * Prefix removed from entered and imported numbers; it defaults to "+" when no country code
     * has been saved.
     */
    private String countryCode;
    private AdView bannerAd;
    private AdRequest adRequest;
    /**
     * Static, so a loaded ad is shared across instances of this activity; null means no
     * interstitial is ready to show.
     */
    public static InterstitialAd interstitialAd;
    private MenuItem refreshMenuItem;
    /**
     * Read once in onCreate from two separate preference files; while either is true, no ads are
     * requested.
     */
    private Boolean isSubscribed, isRewarded;

    @Override
    public void finish() {
        // The slide transition is applied on every finish, including the toolbar back arrow, which
        // routes here through onBackClicked.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_group);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }

        // Both buttons share one handler, which tells them apart by view id when choosing which
        // app to open.
        btnOpenWhatsapp = findViewById(R.id.temp_btnOpenWhatsapp);
        btnOpenWaBusiness = findViewById(R.id.temp_btnOpenWaBussiness);
        btnOpenWhatsapp.setOnClickListener(this::openWhatsappTemp);
        btnOpenWaBusiness.setOnClickListener(this::openWhatsappTemp);

        adContainer = findViewById(R.id.adViewTemp);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.ads_unit_id_banner_multiplenumber));
        // The banner needs its size before it is added to the container and before any load
        // request is made.
        AdSize adSize = computeAdSize();
        bannerAd.setAdSize(adSize);
        adContainer.addView(bannerAd);

        // Runs before the preferences are read; when permission is missing it shows a dialog that
        // can't be cancelled and only offers to request permission.
        checkContactPermissions();
        csvFab = findViewById(R.id.tempfabCSV);
        csvFab.setOnClickListener(this::onCsvFabClicked);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences subscribe = getSharedPreferences("isSubs", Context.MODE_PRIVATE);
        SharedPreferences subsReward = getSharedPreferences("isRewarded", Context.MODE_PRIVATE);

        this.isSubscribed = subscribe.getBoolean("is_subs",false);
        this.isRewarded = subsReward.getBoolean("isrewarded", false);

        // The banner loads only when neither flag is set; otherwise the container is hidden and
        // any shared interstitial is dropped.
        if(!isSubscribed && !isRewarded) {
            loadBannerAd();
        } else {
            hideBannerAd();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("countryCode", Context.MODE_PRIVATE);
        // With the default "+", a number such as "+60123456789" becomes "60123456789", because
        // only the plus sign is stripped.
        countryCode = sharedPreferences.getString("country_code", "+");

        numberInput = findViewById(R.id.etNumberGroup);
        numberList = findViewById(R.id.lvNumber);
        numbers = new ArrayList<>();
        currentNumber = null;
        AppUtils.logAppOpen("temporary_group", this);
    }

    private void onBackClicked(View view) {
        this.finish();
    }



    private void onCsvFabClicked(View view){
        Log.d("multiplenumber_activity", "onCreate: fab");
        openFilePicker();
    }

    private void checkContactPermissions() {
        // Both READ_CONTACTS and WRITE_CONTACTS must be granted; missing either one triggers the
        // explanation dialog instead of setting hasPermission.
        if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setMessage(R.string.permission_multiple_number)
                    .setTitle(R.string.title_permission)
                    .setIcon(R.drawable.logo)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.pb_allow), this::onPermissionDialogAllow);
            builder.show();
        } else {
            hasPermission = true;
        }
    }
    private void onPermissionDialogAllow(DialogInterface dialog, int which) {
        try {
            requestContactPermissions();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_temp, menu);
        refreshMenuItem = menu.findItem(R.id.refresh_temp);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Temporary contacts are removed only if this screen actually wrote some and has the
        // permission to delete them.
        if (hasPermission && hasChanges) {
            Log.d("MesejJe", String.valueOf(true));
            deleteTemporaryContacts();
        }
    }

    /**
     * Targets the WhatsApp Business main activity directly and launches it after a one-second
     * delay on a Handler bound to the current thread's looper.
     */
    public void openWhatsappBusiness() {
        Intent waIntent = new Intent(Intent.ACTION_VIEW);
        waIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        waIntent.setClassName("com.whatsapp.w4b", "com.whatsapp.Main");
        new Handler().postDelayed(() -> launchBusinessOrPromptInstall(waIntent), 1000);
    }

    private void launchBusinessOrPromptInstall(Intent waIntent) {
        // resolveActivityInfo returns null when the package or activity isn't installed, which
        // selects the install prompt instead of a launch.
        if (waIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
            try {
                startActivity(waIntent);
            } catch (Exception e) {
                AppUtils.showToast(getResources().getString(R.string.alert_failed), this);            }
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TemporaryGroup.this);
            dialogBuilder
                    .setMessage(getString(R.string.m_install_wa))
                    .setTitle(getString(R.string.m_error_alert))
                    .setIcon(R.drawable.play_store)
                    .setPositiveButton(R.string.support_3, this::openPlayStoreBusiness)
                    .create();

            dialogBuilder.show();
        }
    }

    private void openPlayStoreBusiness(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b");

        Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The store intent is started only if some app can handle the link; the dialog is
        // dismissed either way.
        if (appIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(appIntent);
        }
        dialog.dismiss();
    }

    /**
     * Same flow as openWhatsappBusiness, but targets the standard WhatsApp package; a failed
     * launch here is silently ignored.
     */
    public void openWhatsapp() {
        Intent waIntent = new Intent(Intent.ACTION_VIEW);
        waIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        waIntent.setClassName("com.whatsapp", "com.whatsapp.Main");
        new Handler().postDelayed(() -> launchWhatsappOrPromptInstall(waIntent), 1000);
    }

    private void launchWhatsappOrPromptInstall(Intent waIntent) {
        if (waIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
            try {
                startActivity(waIntent);

            } catch (Exception ignored) {
            }

        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TemporaryGroup.this);
            dialogBuilder
                    .setMessage(getString(R.string.m_install_ws))
                    .setTitle(getString(R.string.m_error_alert))
                    .setIcon(R.drawable.play_store)
                    .setPositiveButton(R.string.support_3, this::openPlayStoreWhatsapp)
                    .create();
            dialogBuilder.show();
        }
    }

    private void openPlayStoreWhatsapp(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp");
        Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (appIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(appIntent);
        }
        dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every item, including home, still goes on to the
        // superclass.
        if (item.getItemId() == R.id.refresh_temp) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.temp_refresh_alert_2))
                    .setTitle(getString(R.string.temp_refresh_alert_1))
                    .setIcon(this.getApplicationInfo().icon)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.temp_refresh_alert_3), this::onRefreshConfirmed)
                    .setNegativeButton(getString(R.string.pro_support6), TemporaryGroup::dismissDialog);
            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Deletes stored temporary contacts in both branches; when the list has entries it also
     * empties numbers and notifies the adapter, so the ListView clears.
     */
    private void onRefreshConfirmed(DialogInterface dialog, int which) {
        if (!numbers.isEmpty()) {
            try {
                deleteTemporaryContacts();
                numbers.clear();
                adapter.addAll(numbers);
                adapter.notifyDataSetChanged();
                AppUtils.showToast(getResources().getString(R.string.temp_refresh_alert_4), this);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            deleteTemporaryContacts();
            AppUtils.showToast(getResources().getString(R.string.temp_refresh_alert_4), this);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first requested permission's result is checked, so if both were requested,
            // granting just that one already sets hasPermission.
            hasPermission = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("multiplenumber_activity", "onActivityResult: 1");
        if (resultCode == Activity.RESULT_OK) {
            // Request code 2 matches the one passed to startActivityIfNeeded in openFilePicker.
            if (requestCode == 2) {
                importNumbersFromFile(data.getData());
            }
        }
    }

    /**
     * Reads every CSV row, turns it into one number string, writes it as a contact and appends it
     * to the list. Unlike addNumber, it does no duplicate, empty or length checks. If any
     * exception occurs, the rest of the file is skipped and a toast is shown, but rows already
     * processed stay in both the contacts and the list.
     */
    private void importNumbersFromFile(Uri path) {
        try (InputStream iStream = getContentResolver().openInputStream(path);
             CSVReader csvReader = new CSVReader(new InputStreamReader(iStream))) {
            for (String[] row : csvReader.readAll()) {
                // Arrays.toString wraps the cells in brackets and joins them with ", "; the regex
                // removes only the outer brackets. For example, {"60123456789"} becomes
                // "60123456789", and a two-cell row {"601", "234"} becomes "601, 234".
                String nums = Arrays.toString(row).replaceAll("(^\\[|]$)", "");

                if (nums.contains(countryCode)) {
                    // replace removes every occurrence of the code, not just a leading one.
                    nums = nums.replace(countryCode, "");
                }
                insertContact(nums);

                numbers.add(nums);
                // A new adapter is built and attached for each row, which also keeps the adapter
                // field pointing at the current list for onRefreshConfirmed.
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numbers);
                numberList.setAdapter(adapter);
                numberList.setLongClickable(true);

                ((EditText) findViewById(R.id.etNumberGroup)).setText("");
                hasChanges = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getString(R.string.import_csv_failed), this);
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestContactPermissions() {

        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        List<String> permissionRequired = new ArrayList<>();

            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(getBaseContext(), permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionRequired.add(permission);
                }
            }
            if (!permissionRequired.isEmpty())
                ActivityCompat.requestPermissions(this, permissionRequired.toArray(new String[0]), 1);
    }

    @SuppressLint("Range")
    private void deleteTemporaryContacts() {
        ContentResolver resolver = getContentResolver();
        // Scans every contact on the device; a null projection returns all columns, including
        // DISPLAY_NAME and LOOKUP_KEY.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    // The match is on the display name alone and ignores case, so any contact
                    // named "Temporary" is deleted, whether or not this screen created it.
                    if ("Temporary".equalsIgnoreCase(name)) {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri =
                                Uri.withAppendedPath(
                                        ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        // Deleting through the lookup URI removes the whole aggregated contact
                        // together with its raw contacts.
                        getContentResolver().delete(uri, null, null);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(Arrays.toString(e.getStackTrace()));
        } finally {
            // The cursor is closed even when a delete throws partway through the scan.
            cursor.close();
        }
    }

    private void loadBannerAd() {
        // The request is kept in a field because loadInterstitialAd, including reloads from ad
        // callbacks, reuses it; so loadBannerAd must run before any interstitial load.
        this.adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(this.adRequest);
        loadInterstitialAd();
    }

    private void hideBannerAd() {
        // The banner is destroyed only while its container is still visible, so a second call does
        // nothing to it.
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units; for example, 1080 px
        // at density 3.0 gives a 360 dp banner width.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadInterstitialAd() {
        // Loads asynchronously; the static field is filled only when a load succeeds and is
        // cleared when a load fails.
        InterstitialAd.load(this,
                getString(R.string.ads_unit_id_interstitial_multiplenumber), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("multiplenumber_activity", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * Applies three inserts as one batch: a raw contact with no account, then a name row and a
     * mobile phone row, both tied to the first insert's new id through back reference 0. A failed
     * batch is only logged, and the caller still adds the number to the list.
     */
    protected void insertContact(String number) {
        String displayName = getResources().getString(R.string.temporary_tag);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(
                        ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                .build());
        operations.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }


    public void openFilePicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Uri contentUri = Uri
                    .parse("_data");
            intent.setDataAndType(contentUri, "text/*");
            startActivityIfNeeded(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order: country-code stripping, duplicate, blank, letters only, then
     * length. Only input that passes all of them is written as a contact. Without permission, it
     * requests permission instead, and the typed number is not kept.
     */
    public void addNumber(View view) {
        if (hasPermission) {
            currentNumber = numberInput.getText().toString();

            if (currentNumber.contains(countryCode)) {
                currentNumber = currentNumber.replace(countryCode, "");
            }

            if (numbers.contains(currentNumber)) {
                AppUtils.showToast(getResources().getString(R.string.alert_numexist), getBaseContext());
                return;
            }

            // The duplicate check runs before this one, so input that is blank after trimming is
            // compared against the list first.
            if (currentNumber.trim().equals("")) {
                AppUtils.showToast(getResources().getString(R.string.alert_insertnum), getBaseContext());
                return;
            }

            // Rejects only input made entirely of letters; mixed input such as "12ab34" continues to
            // the length check.
            if (Pattern.matches("[a-zA-Z]+", currentNumber)) {
                return;
            }

            // Accepted lengths are 6 to 13 characters, spaces included; for example, "12345" is
            // rejected and "123456" passes.
            if (currentNumber.length() <= 5 || currentNumber.length() > 13) {
                AppUtils.showToast(getResources().getString(R.string.alert_invalidformat), getBaseContext());
                return;
            }

            insertContact(currentNumber);
            numbers.add(currentNumber);
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numbers);
                numberList.setAdapter(adapter);
                numberList.setLongClickable(true);

                ((EditText) findViewById(R.id.etNumberGroup)).setText("");
                hasChanges = true;
        } else {
            requestContactPermissions();
        }
    }

    /**
     * Text left in the input box counts as enough to open WhatsApp but is never added as a
     * contact. Without permission, it only requests permission.
     */
    public void openWhatsappTemp(View view) {
        if (hasPermission) {
            currentNumber = numberInput.getText().toString();

            // The warning is shown only when both the list and the input box are empty.
            if (numbers.isEmpty() && currentNumber.trim().equals("")) {
                AppUtils.showToast(getResources().getString(R.string.alert_addnums), TemporaryGroup.this.getBaseContext());
            } else {
                // With an interstitial available, WhatsApp opens from the callback below after the
                // ad closes, or at once if it fails to show.
                if (interstitialAd != null) {
                    interstitialAd.show(TemporaryGroup.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            loadInterstitialAd();
                            // The same callback serves both buttons, so the clicked view's id
                            // decides which app opens after the ad.
                            if (view.getId() == btnOpenWhatsapp.getId()) {
                                openWhatsapp();
                            } else if (view.getId() == btnOpenWaBusiness.getId()) {
                                openWhatsappBusiness();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "The ad failed to show." + adError);
                            // Clearing the field before delegating means that closing this failed
                            // ad still opens WhatsApp, and later clicks skip the ad until a reload
                            // succeeds.
                            interstitialAd = null;
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            interstitialAd = null;
                            loadInterstitialAd();
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                } else {
                    // With no ad ready, the app matching the clicked button opens immediately,
                    // after the usual one-second delay.
                    if (view.getId() == btnOpenWhatsapp.getId()) {
                        openWhatsapp();
                    } else if (view.getId() == btnOpenWaBusiness.getId()) {
                        openWhatsappBusiness();
                    }
                }
            }
        } else {
            requestContactPermissions();
        }
    }
}
