/*
 * Shows the files found in the hidden .Statuses folder under WhatsApp/Media on external storage as
 * a list, newest first. On creation it either asks for storage access through a dialog or builds
 * the list at once, and a granted permission result builds it later. Each load appends StatusItem
 * entries to the shared statuses list, which the adapter and the StatusLoader also receive. A
 * swipe gesture clears and refills that list. Opening the screen also stores a flag in preferences
 * that the intro screen reads to skip itself.
 */
package com.mirorio.dev.openwhatsapp.statusSaver;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirorio.dev.openwhatsapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.ui.AppUtils;

import status.StatusAdapter;
import status.StatusItem;
import loader.StatusLoader;

public class StatusSaverActivity extends AppCompatActivity {
    private RecyclerView.Adapter adapter;
    /**
     * Shared by reference with the adapter and StatusLoader, and loadStatuses returns this same
     * object, so clearing it empties what they hold too.
     */
    final ArrayList<Object> statuses = new ArrayList<>();
    private Boolean subscribed;
    private Boolean rewarded;
    private StatusLoader statusLoader;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Static, so once refreshStatuses lowers it to 1 it stays 1 for every later instance while the
     * process lives.
     */
    public static int reloadThreshold = 3;

    /**
     * Calls loadStatuses twice: the first call appends a fresh scan to statuses, clear() empties
     * that list, and the second call fills it again, so the list ends holding a single scan before
     * a new adapter is attached.
     */
    private void reloadStatuses() {
        statusLoader.reset();
        loadStatuses().clear();
        adapter = new StatusAdapter(this, loadStatuses());
        ((RecyclerView) findViewById(R.id.saver_recycle_view)).setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermissions()
    {
        // Each permission is checked separately, and only those not yet granted are requested.
        String[] permissions = new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> permissionsToBeRequested = new ArrayList<>();

        for (String permission: permissions)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                permissionsToBeRequested.add(permission);
            }
        }
        // If both are already granted nothing is requested, so no onRequestPermissionsResult
        // callback follows; the callback does not check request code 1.
        if (!permissionsToBeRequested.isEmpty())
        {
            ActivityCompat.requestPermissions(this,
                    permissionsToBeRequested.toArray(new String[0]), 1);
        }
    }

    /**
     * Adds to statuses without clearing it first, so two calls with no clear in between list each
     * file twice.
     */
    private ArrayList<Object> loadStatuses() {
        //getting the path of status
        String statusPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        // listing the files in the status folder
        File dir = new File(statusPath);
        File[] files = dir.listFiles();

        Log.d("StatusSaver Activity", "getData: files" + statusPath);

        // listFiles returns null when the path is not a readable directory, for example when the
        // folder was never created; the toast is shown and statuses comes back unchanged.
        if (files == null) {
            AppUtils.showToast("No Whatsapp Status Available: Please open WA and view the Stories", this);
        }
        else{
            try {

                // newest first
                Arrays.sort(files, (lhs, rhs) -> compareByLastModified(lhs, rhs));

                Log.d("StatusSaver Activity", "getData: files length" + files.length + Arrays.toString(dir.listFiles()));
                // Lists every file from the newest on but the last (oldest): the folder holds its
                // .nomedia marker besides the statuses. Example: 5 files give indices 0 to 3,
                // titled "Status: 0" to "Status: 3". With 1 file, nothing is added.
                for(int i = 0; i < files.length - 1; i++)
                {

                    Log.d("StatusSaver Activity", "getData: files length" + files.length);
                    File file = files[i];

                    // creating a new item object and inserting it into the list shown by the adapter
                    StatusItem status = new StatusItem();
                    status.setTitle("Status: "+i);
                    status.setUri(Uri.fromFile(file));
                    status.setPath(files[i].getAbsolutePath());
                    status.setFilename(file.getName());
                    statuses.add(status);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        return statuses;
    }

    /**
     * Must run after setContentView because it looks views up by id; it also stores swipeRefresh,
     * which refreshStatuses and onReloadDone use, and registers the swipe listener, so a refresh
     * can only start once this has run.
     */
    private void setupRecyclerView()
    {
        // finding the RecycleView by id
        RecyclerView recyclerView = findViewById(R.id.saver_recycle_view);
        swipeRefresh = findViewById(R.id.saver_swiperefresh);

        // using RecycleView
        recyclerView.setHasFixedSize(true);

        // LayoutManager Linear
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Creating an Adapter

        ArrayList<Object> newStatuses = loadStatuses();
        adapter = new StatusAdapter(this, newStatuses);

        // setting the adapter
        recyclerView.setAdapter(adapter);

        // refresh layout
        swipeRefresh.setOnRefreshListener(() -> refreshStatuses());
    }
    /**
     * Orders by descending time: for o1 changed at 100 and o2 at 200, Long.compare(200, 100) is
     * positive, so o1 goes after the newer o2.
     */
    private static int compareByLastModified(File o1, File o2) {
        return Long.compare(o2.lastModified(), o1.lastModified());
    }

    private void onReloadDone(){
        swipeRefresh.setRefreshing(false);
        Toast.makeText(this, "Saved Status Reloaded", Toast.LENGTH_SHORT).show();
    }
    /**
     * The reload runs at once on this thread; the spinner then stays for a fixed 2000 ms, however
     * long the reload took, before onReloadDone hides it and shows the toast.
     */
    private void refreshStatuses()
    {
        swipeRefresh.setRefreshing(true);

        // Example: with the threshold at 3 and two statuses loaded, it drops to 1, and nothing
        // here raises it again.
        if(statuses.size()<reloadThreshold) {
            reloadThreshold = 1;
        }

        reloadStatuses();

        new Handler().postDelayed(this::onReloadDone, 2000);
    }

    private void onNavigationClick(View v)
    {
        finish();

    }
    /**
     * Positive-button handler for the permission dialog; the system prompt it starts reports back
     * through onRequestPermissionsResult.
     */
    private void onPermissionAllowed(DialogInterface dialog, int which)
    {
        try
        {
            requestStoragePermissions();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        // Not cancelable, so the allow button, which starts the permission request, is the only
        // way to close it.
        builder
                .setMessage(R.string.permission_intentfilter)
                .setTitle(R.string.title_permission)

                .setIcon(R.drawable.logo)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.pb_allow), this::onPermissionAllowed);

        builder.show();

    }@Override
     public void finish() {
        // Every close, including the toolbar's back arrow, plays the slide animation; it is set
        // right after super.finish(), as the platform expects.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_saver);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
        // this will prevent the screen from rotating
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Given the same statuses list that the adapter will later receive.
        statusLoader = new StatusLoader(statuses);

        // Both checks must fail for the dialog to appear; if either permission is already granted,
        // the list is built at once.
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            showPermissionDialog();
        }
        else
        {
            setupRecyclerView();

        }


        // Stored on every open; StatusSaverIntroActivity reads the same "isStatus"/"is_status"
        // flag and skips its slides when it is true.
        SharedPreferences introrun = getSharedPreferences("isStatus", MODE_PRIVATE);
        SharedPreferences.Editor editor = introrun.edit();
        editor.putBoolean("is_status", true);

        editor.apply();

        // Both flags read false when they were never stored.
        subscribed = Objects.requireNonNull(getSharedPreferences("isSubs", MODE_PRIVATE))
                .getBoolean("is_subs", false);
        rewarded = Objects.requireNonNull(getSharedPreferences("isRewarded", MODE_PRIVATE))
                .getBoolean("isrewarded", false);

        if(!subscribed && !rewarded)
        {
        }
        AppUtils.logAppOpen("statussaver_activity", this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads only the first result, which belongs to the first permission in the order
        // requestStoragePermissions asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setupRecyclerView();
    }


}
