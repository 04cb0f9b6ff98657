/*
 * Shows the saved history of phone numbers and their timestamps in a pull-to-refresh list, and
 * lets the user delete that history or export it to a file the user picks. loadHistory reads two
 * parallel JSON string lists from the "historyLog" preferences into phones and timestamps.
 * buildItems turns them, index by index, into HistoryItem rows held in items, and HistoryAdapter
 * shows those rows. The CSV menu action opens a create-document picker, whose result returns under
 * request code 1 to onActivityResult and is written by saveCsv. A banner ad is sized to the screen
 * width and loaded unless the subscription or reward flag is set in preferences.
 */
package com.mirorio.dev.openwhatsapp.history;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirorio.dev.openwhatsapp.R;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import app.ui.AppUtils;

import adapters.HistoryAdapter;
import adapters.HistoryItem;

@SuppressWarnings({"rawtypes", "AlibabaAvoidManuallyCreateThread"})
public class HistoryActivity extends AppCompatActivity {


    // Switched between visible and hidden by onCreateOptionsMenu and onDeleteClicked, depending on
    // whether any rows exist.
    FloatingActionButton deleteFab;
    private RecyclerView.Adapter adapter;
    // Parallel to timestamps: index i in both lists describes the same history entry, and
    // loadHistory replaces the lists from preferences.
    private ArrayList<String> phones = new ArrayList<>();
    private ArrayList<String> timestamps = new ArrayList<>();
    // Rows handed to the adapter. buildItems appends to this list and never clears it, so any
    // rebuild must empty it first.
    private final ArrayList<Object> items = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    // Assigned in onCreateOptionsMenu and hidden whenever there is no history to export.
    private MenuItem csvMenuItem;
    private StringBuilder csvBuilder;
    private AdView adView;
    private FrameLayout adContainer;
    // Read once in onCreate; if either this or isRewarded is true, the banner is hidden instead of
    // loaded.
    private Boolean isSubscribed;
    private Boolean isRewarded;

    // Acts only while the container is visible, so a second call does not destroy the ad view
    // again.
    private void hideAdView() {
        if(adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
            adView.destroy();
        }
    }

    // Builds one header line and then one line per entry, timestamp first, with a tab between
    // columns and a newline between lines. Two entries give heading_timestamp\theading_phone, then
    // t0\tp0, then t1\tp1. Nothing is written when either list is empty.
    private void saveCsv(Uri uri) {
        csvBuilder = new StringBuilder();
        String heading_timestamp = getResources().getString(R.string.history_timestamp);
        String heading_phone = getResources().getString(R.string.history_phone);
        csvBuilder.append(heading_timestamp).append("\t").append(heading_phone);

        if(phones.isEmpty() || timestamps.isEmpty()) {
            return;
        }

        // Lists of unequal length cannot be paired by index, so the whole "historyLog" preference
        // file is cleared and no file is written.
        if(phones.size() != timestamps.size()) {
            SharedPreferences sharedPreferences = getSharedPreferences("historyLog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
            return;
        }

        for (int i = 0; i < phones.size(); i++) {
            csvBuilder.append("\n").append(timestamps.get(i));
            csvBuilder.append("\t").append(phones.get(i));
        }

        // try-with-resources closes the stream on success and on failure. A null stream writes
        // nothing and shows neither toast, and getBytes() encodes with the platform default
        // charset.
        try (OutputStream stream = this.getContentResolver().openOutputStream(uri)) {
            if (stream != null) {
                stream.write(csvBuilder.toString().getBytes());
                AppUtils.showToast(getString(R.string.history_saved), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getString(R.string.history_save_failed), this);
        }
    }

    // Storing null through putString removes the key, so a later loadHistory finds no stored lists
    // and keeps what is already in memory.
    private void clearHistoryPrefs() {
        SharedPreferences sharedPreferences = getSharedPreferences("historyLog", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("wahistory", null);
        mEditor.putString("timestamp", null);
        mEditor.apply();
    }

    // buildItems() is used here to reach the shared items list: it appends the current entries,
    // then clear empties the whole list, so the rebuild below starts from zero rows. A new
    // HistoryAdapter is created and set on each reload.
    private void reloadAdapter() {
        buildItems().clear();
        loadHistory();
        adapter = new HistoryAdapter(this, buildItems());
        ((RecyclerView) findViewById(R.id.recyclerview_history)).setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // Asks the system document picker to create a file named mesej_history_ plus the current
    // date-time plus .csv. The chosen location returns to onActivityResult under request code 1.
    // The boolean from startActivityIfNeeded is not checked, and exceptions are only printed.
    private void exportCsv() {
        try {
            String fileName = "mesej_history_" + AppUtils.getCurrentDateTime() + ".csv";
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            intent.setType("*/csv");
            this.startActivityIfNeeded(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels: for example, 1080 px at density 2.75
        // gives 392.7, which is truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Appends one HistoryItem per phone. The title is the 1-based position, a period, a tab and
    // the phone, so a first entry 555 becomes "1.\t555", and setPhone receives the timestamp at
    // the same index. timestamps must hold at least phones.size() entries, or get throws
    // IndexOutOfBoundsException.
    private ArrayList<Object> buildItems() {
        if(!phones.isEmpty()) {
            for (int i = 0; i < phones.size(); i++) {
                HistoryItem listItem = new HistoryItem();
                listItem.setTitle((i + 1) + ".\t" + phones.get(i));
                listItem.setPhone(timestamps.get(i));
                items.add(listItem);
            }
        }
        return items;
    }

    // Needs loadHistory to have run first so that buildItems has entries to show; swiping down
    // then triggers onRefresh.
    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_history);
        swipeRefresh = findViewById(R.id.history_swiperefresh);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this, buildItems());
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

    private void onRefreshFinished() {
        // Remove the refreshing animation.
        swipeRefresh.setRefreshing(false);
        Toast.makeText(HistoryActivity.this, R.string.reload, Toast.LENGTH_SHORT).show();
    }

    // The reload runs synchronously. The spinner stays for a fixed 1000 ms afterwards, then
    // onRefreshFinished hides it and shows the reload toast. The no-argument Handler posts to the
    // calling thread's looper, which here is the main thread.
    private void onRefresh() {
        swipeRefresh.setRefreshing(true);
        reloadAdapter();

        // When the refresh is done, call onRefreshFinished
        new Handler().postDelayed(this::onRefreshFinished, 1000);
    }

    private void onNavigateBack(View v) {
        finish();
    }

    // Does nothing when there are no rows. The in-memory lists are cleared along with the
    // preferences because reloadAdapter keeps in-memory lists when no stored JSON exists; clearing
    // both makes the rebuild empty.
    private void onDeleteClicked(View v) {
        if (!items.isEmpty()) {
            items.clear();
            phones.clear();
            timestamps.clear();
            if (csvMenuItem.isVisible()) {
                csvMenuItem.setVisible(false);
            }
            clearHistoryPrefs();
            reloadAdapter();
            Snackbar.make(v, "History deleted", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            deleteFab.setVisibility(View.INVISIBLE);
        }
    }

    // Deserializes the JSON arrays stored under "wahistory" and "timestamp". A list is replaced
    // only when the stored phone JSON exists, so with no stored history the current in-memory
    // lists stay as they are.
    private void loadHistory() {
        SharedPreferences sharedPreferences = getSharedPreferences("historyLog", MODE_PRIVATE);
        Gson gsonPhone = new Gson();
        String jsonPhone = sharedPreferences.getString("wahistory", null);
        Type typePhone = new TypeToken<ArrayList<String>>() {
        }.getType();
        if (jsonPhone != null) {
            phones = gsonPhone.fromJson(jsonPhone, typePhone);
        }

        String jsonTimestamp = sharedPreferences.getString("timestamp", null);
        Type typeTimestamp = new TypeToken<ArrayList<String>>() {
        }.getType();
        if (jsonPhone != null) {
            timestamps = gsonPhone.fromJson(jsonTimestamp, typeTimestamp);
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // Every exit, including the toolbar back arrow, plays the slide-out-to-the-right transition.
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("History Activity", "onActivityResult: 1");
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        saveCsv(uri);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(this::onNavigateBack);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The ad view is created, sized and attached before the flags are read, so hideAdView can
        // remove and destroy it for subscribed or rewarded users.
        adContainer = findViewById(R.id.adViewHistory);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_unit_id_banner_history));
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        SharedPreferences subscribedPreferences = getSharedPreferences("isSubs", Context.MODE_PRIVATE);
        Objects.requireNonNull(subscribedPreferences);
        isSubscribed = subscribedPreferences.getBoolean("is_subs", false);

        SharedPreferences rewardedPreferences = getSharedPreferences("isRewarded", Context.MODE_PRIVATE);
        Objects.requireNonNull(rewardedPreferences);
        isRewarded = rewardedPreferences.getBoolean("isrewarded", false);

        if(isSubscribed || isRewarded) {
            hideAdView();
        } else {
            loadAd();
        }

        // Must be assigned here because onCreateOptionsMenu, which runs after onCreate, reads it.
        deleteFab = findViewById(R.id.historyFabDelete);
        deleteFab.setOnClickListener(this::onDeleteClicked);

        // History must be loaded before setupRecyclerView builds the first set of rows.
        loadHistory();

        setupRecyclerView();

        AppUtils.logAppOpen("history_activity", this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, when items already reflects stored history. An empty list hides
        // both the delete button and the CSV item; otherwise both are made visible.
        this.getMenuInflater().inflate(R.menu.menu_history, menu);
        csvMenuItem = menu.findItem(R.id.history_csv);
        if(items.isEmpty()) {
            deleteFab.setVisibility(View.GONE);
            csvMenuItem.setVisible(false);
        } else {
            if(!deleteFab.isShown() || !csvMenuItem.isVisible()) {
                deleteFab.setVisibility(View.VISIBLE);
                csvMenuItem.setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each selection counts as handled, though only the CSV
        // item has an action.
        int id = item.getItemId();
        if (id == R.id.history_csv) {
            exportCsv();
        }
        return true;
    }
}
