/*
 * Runs the app's main menu screen. Four buttons each open a feature activity. A RecyclerView list,
 * built from the menu_list string array paired with icons, sends taps back through onItemClick by
 * position. The screen also handles in-app updates through one AppUpdateManager created in
 * onCreate. Each onResume queries update info to resume an immediate flow already in progress,
 * while the update menu entry checks availability and priority before starting a flow and
 * registering an install-state listener.
 */
package com.mirorio.dev.openwhatsapp.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirorio.dev.openwhatsapp.About;
import com.mirorio.dev.openwhatsapp.AppCloner;
import com.mirorio.dev.openwhatsapp.FAQ;
import com.mirorio.dev.openwhatsapp.R;
import com.mirorio.dev.openwhatsapp.Settings;
import com.mirorio.dev.openwhatsapp.SubsManageActivity;
import com.mirorio.dev.openwhatsapp.UrlGenerator;
import com.mirorio.dev.openwhatsapp.navigationDrawer.DrawerAdapter;
import com.mirorio.dev.openwhatsapp.navigationDrawer.DrawerItem;
import com.mirorio.dev.openwhatsapp.notes.NotesActivity;

import java.util.ArrayList;
import java.util.List;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import update.UpdateStateHandler;
import app.ui.AppUtils;

public class MenuActivity extends AppCompatActivity implements DrawerAdapter.DrawerItemClickListener {

    /**
     * Static so the static buildMenuItems can read it. It holds whatever the latest onCreate
     * loaded and is null before any onCreate has run.
     */
    private static String[] menuTitles;
    private Button linkButton, subsButton, noteButton,  universalButton;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener updateStateListener;
    /**
     * Position of the Settings entry in onItemClick. It matches index 7, the eighth icon in
     * buildMenuItems.
     */
    private final int menuItemLimit = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = findViewById(R.id.app_bar_menu);
        setSupportActionBar(toolbar);

        // The up arrow only closes this activity through onBackClicked; it does not navigate to
        // another screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }

        subsButton = findViewById(R.id.btnSelSubs);
        subsButton.setOnClickListener(this::openSubscriptions);

        linkButton = findViewById(R.id.btnSelLink);
        linkButton.setOnClickListener(this::openUrlGenerator);

        noteButton = findViewById(R.id.btnSelNote);
        noteButton.setOnClickListener(this::openNotes);

        universalButton = findViewById(R.id.btnSelUniversal);
        universalButton.setOnClickListener(this::openAppCloner);

        // Created before any update check, because onResume and checkForUpdate both call it
        // without a null check.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Set version name
        String version;
        // versionName is read for this app's own package and prefixed, so "1.2" becomes "v1.2". A
        // NameNotFoundException is rethrown unchecked, so the activity fails to start rather than
        // showing no version.
        try {
            version = "v" + getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        ((TextView) findViewById(R.id.app_version)).setText(version);

        // Setup menu list
        menuTitles = getResources().getStringArray(R.array.menu_list);
        RecyclerView menuListView = findViewById(R.id.drawerList);
        // buildMenuItems reads the static menuTitles, so the assignment above must stay before
        // this call.
        List<DrawerItem> menuItemList = buildMenuItems();
        DrawerAdapter adapter = new DrawerAdapter(this, menuItemList);
        adapter.setOnItemClickListener(this);
        menuListView.setAdapter(adapter);
        menuListView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and is handled asynchronously by startImmediateUpdate. That method
        // acts only when a developer-triggered update is still in progress, so the user is put
        // back into that flow.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startImmediateUpdate);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void openSubscriptions(View view) {
        startActivity(new Intent(this, SubsManageActivity.class));
    }

    private void openUrlGenerator(View view) {
        startActivity(new Intent(this, UrlGenerator.class));
    }

    private void openNotes(View view) {
        startActivity(new Intent(this, NotesActivity.class));
    }

    private void openAppCloner(View view) {
        startActivity(new Intent(this, AppCloner.class));
    }

    /**
     * Pairs titles and icons by index and stops at the shorter array. With 8 icons and, for
     * example, 6 titles, only 6 items are built and positions 6 and 7 are never offered. Any
     * titles beyond the eighth are dropped.
     */
    private static List<DrawerItem> buildMenuItems() {
        List<DrawerItem> menuItems = new ArrayList<>();
        int[] icons = {
                R.drawable.ic_baseline_assignment_ind_24,
                R.drawable.ic_baseline_live_help_24,
                R.drawable.baseline_mail_outline_24,
                R.drawable.baseline_rate_review_24,
                R.drawable.baseline_share_24,
                R.drawable.baseline_system_update_24,
                R.drawable.baseline_cloud_off_24,
                R.drawable.baseline_settings_24
        };

        for (int i = 0; i < menuTitles.length && i < icons.length; i++) {
            DrawerItem item = new DrawerItem();
            item.iconRes = icons[i];
            item.title = menuTitles[i];
            menuItems.add(item);
        }
        return menuItems;
    }

    /**
     * position is the item's index in the list from buildMenuItems, and each branch compares it to
     * a fixed index. Reordering menu_list or the icon array therefore changes which action each
     * title triggers. A position with no matching branch does nothing.
     */
    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            startActivity(new Intent(this, About.class));
        }

        if (position == 1) {
            startActivity(new Intent(this, FAQ.class));
        }

        if (position == 2) {
            // The ACTION_SENDTO selector with a bare mailto: URI limits the chooser to email apps,
            // while the ACTION_SEND intent carries the recipient, subject and body. If no app can
            // handle it, the exception is only logged.
            try {
            Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
            emailSelectorIntent.setData(Uri.parse("mailto:"));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mesej Je: Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT   , "Put your feedback/ problem here");
            emailIntent.setSelector(emailSelectorIntent);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));} catch (android.content.ActivityNotFoundException anfe) {
                anfe.printStackTrace();}
        }

        if (position == 3) {
            // Not cancelable, so the dialog closes only through one of its two buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
            builder.setMessage(getString(R.string.rate_message))
                    .setTitle(getString(R.string.rate_title))
                    .setIcon(getApplicationInfo().icon)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.rate_agree),
                            (dialog, which) -> openPlayStore(dialog, which))
                    .setNegativeButton(getString(R.string.pro_support6),
                            (dialog, which) -> dismissRateDialog(dialog, which));
            AlertDialog mDialog = builder.create();
            mDialog.show();
        }

        if (position == 4) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            // The shared text is the share_1 string followed by a colon and a fixed link text.
            share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_1) + ": app.example");
            startActivity(Intent.createChooser(share_intent, "Share via"));
        }

        if (position == 5) {
            checkForUpdate();
        }

        if (position == 6) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
            builder.setMessage(getString(R.string.wa_server_1))
                    .setTitle(getString(R.string.wa_server_title))
                    .setIcon(getApplicationInfo().icon)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.wa_server_2),
                            (dialog, which) -> openServerStatusPage(dialog, which))
                    .setNegativeButton(getString(R.string.pro_support6),
                            (dialog, which) -> dismissServerDialog(dialog, which));
            AlertDialog mDialog = builder.create();
            mDialog.show();
        }

        if (position == menuItemLimit) {
            startActivity(new Intent(this, Settings.class));
        }
    }

    /**
     * Opens the store listing through a market: URI for the fixed package id. If no app handles
     * that URI, the ActivityNotFoundException is only logged. The dialog and button arguments are
     * not used in the body.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        final String my_package_name = "com.mirorio.dev.openwhatsapp";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + my_package_name)));
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * The address comes from the wa_server_status string resource and opens through a chooser
     * titled "Open browser", so the user picks the app. A failure to find any handler is only
     * logged.
     */
    private void openServerStatusPage(DialogInterface dialog, int which) {
        try {
            String url = getResources().getString(R.string.wa_server_status);
            Uri uri = Uri.parse(url);
            String browser = "Open browser";//open app chooser to select browser
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), browser));
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * The dismiss helpers only close the dialog that invoked them; their button index is ignored.
     */
    private static void dismissServerDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissRateDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Only queries update info. The decision to update is made asynchronously in
     * startUpdateIfAvailable.
     */
    private void checkForUpdate() {
        Log.d("navDraver", "checkUpdate: ");
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startUpdateIfAvailable);
    }

    /**
     * Starts a flow only when all three conditions hold: an update is available, its priority is
     * at least 4, and the immediate type is allowed. For example, an available update with
     * priority 3 still shows the no-update toast, as does any update that disallows the immediate
     * type.
     */
    private void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.updatePriority() >= 4
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            startFlexibleUpdate(appUpdateInfo);
            Log.d("navDraver", "checkUpdate: " + appUpdateInfo);
        } else {
            AppUtils.showToast(getResources().getString(R.string.update_no), this);
        }
    }

    /**
     * Starts the flow with the IMMEDIATE type, then queries update info again so
     * handleInstallStatus can offer a restart. It then builds an UpdateStateHandler around this
     * activity and registers it as the install-state listener. Each call creates and registers a
     * new handler and stores it in updateStateListener.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        appUpdateManager.startUpdateFlow(
                appUpdateInfo,
                MenuActivity.this,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleInstallStatus);

        updateStateListener = new UpdateStateHandler(this);
        appUpdateManager.registerListener(updateStateListener);
    }

    /**
     * Request code 1 tags this flow's result for the activity. A SendIntentException is rethrown
     * unchecked, which ends the activity with an error.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, this,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), 1);
            } catch (IntentSender.SendIntentException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Bound to the snackbar's Restart action; it asks the update manager to complete the pending
     * update.
     */
    private void completeUpdate(View v) {
        appUpdateManager.completeUpdate();
    }

    /**
     * Shows the restart snackbar only when the queried install status is INSTALLED. Every other
     * status is ignored without feedback.
     */
    private void handleInstallStatus(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.INSTALLED) {
            Log.d("navDraver", "requestUpdate: downloaded");
            showRestartSnackbar();
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or its Restart action
     * is tapped, so the restart is left to the user. It is anchored to the activity's root content
     * view.
     */
    private void showRestartSnackbar() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(android.R.id.content),
                        "App Updated",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(
                "Restart",
                this::completeUpdate
        );
        snackbar.setActionTextColor(getResources().getColor(android.R.color.white));
        snackbar.show();
    }
}
