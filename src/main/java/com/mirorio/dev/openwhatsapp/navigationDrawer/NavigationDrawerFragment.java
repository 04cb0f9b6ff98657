/*
 * Builds the navigation drawer's menu, ties it to a toolbar toggle and carries out each menu
 * entry, from opening other screens to rating, sharing and in-app updates. onCreate reads the menu
 * titles and stored flags. onCreateView pairs titles with icons in a DrawerAdapter that reports
 * clicks back to onItemClick, and the host calls setUp to attach the toggle to its DrawerLayout.
 * The drawer opens on its own until the user has opened it once, a fact stored as a string in the
 * "testpref" preferences. The update entry checks for an update, starts an immediate update flow
 * and, after the download, offers a restart through a snackbar.
 */
package com.mirorio.dev.openwhatsapp.navigationDrawer;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.mirorio.dev.openwhatsapp.About;
import com.mirorio.dev.openwhatsapp.FAQ;
import com.mirorio.dev.openwhatsapp.R;
import com.mirorio.dev.openwhatsapp.Settings;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppUtils;

@SuppressWarnings({"rawtypes", "ConstantConditions"})
public class NavigationDrawerFragment extends Fragment implements DrawerAdapter.DrawerItemClickListener {
    // Static and filled in onCreate; buildMenuItems reads it, so the menu can only be built after
    // onCreate has run.
    private static String[] menuTitles;
    private ActionBarDrawerToggle drawerToggle;
    // Becomes true once the user has opened the drawer; loaded in onCreate and saved on the first
    // open.
    private boolean drawerLearned;
    private boolean isSubscribed;
    private boolean isRewarded;
    // Created by checkForUpdate and used later by completeUpdate, so the restart action depends on
    // an update check having run in this fragment.
    private AppUpdateManager updateManager;

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Opens the status page URL from resources through a chooser; an ActivityNotFoundException is
    // only printed.
    private void openServerStatus(DialogInterface dialogInterface, int which) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.wa_server_status)));
            startActivity(Intent.createChooser(browserIntent, "Open browser"));
        } catch (ActivityNotFoundException m) {
            m.printStackTrace();
        }
    }

    private static void dismissServerDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void completeUpdate(View v) {
        updateManager.completeUpdate();
    }

    // Every install state is logged, but only the DOWNLOADED status shows the restart snackbar.
    private void onInstallStateChanged(InstallState installState) {
        Log.d("installState", installState.toString());
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    // Posted from setUp, so syncState runs on a later main-loop pass and the toggle icon matches
    // the drawer's open or closed state.
    private void syncDrawerToggle() {
        drawerToggle.syncState();
    }

    // The snackbar stays until acted on, and its Restart action calls completeUpdate to install
    // the downloaded update.
    private void showUpdateSnackbar() {
        Snackbar snackbar =
                Snackbar.make(requireActivity().findViewById(android.R.id.content),
                        "App Updated",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Restart", this::completeUpdate);
        snackbar.setActionTextColor(
                getResources().getColor(android.R.color.white));
        snackbar.show();

    }

    // Stored as a string rather than a boolean and defaults to "false"; onCreate turns it back
    // into a boolean with Boolean.parseBoolean.
    private static String isDrawerLearned(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("testpref", Context.MODE_PRIVATE);
        return sharedPreferences.getString("user_learned_drawer", "false");
    }

    // Requests an immediate update under request code 1, then registers an install-state listener.
    // The registration happens even when starting the flow throws SendIntentException, because
    // that exception is only printed.
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            updateManager
                    .startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            requireActivity(),
                            1);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

        InstallStateUpdatedListener listener = this::onInstallStateChanged;
        updateManager.registerListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void setDrawerLearned(Context ctx, String drawerLearned) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("testpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_learned_drawer", drawerLearned);
        editor.apply();

    }

    // Creates a new manager on each check. The update info arrives asynchronously, and only its
    // success path is handled.
    private void checkForUpdate() {
        updateManager = AppUpdateManagerFactory.create(requireActivity());
        updateManager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateInfo);
    }

    // Pairs titles and icons by index and stops at the shorter of the two arrays, so with ten
    // titles only the first eight get rows.
    private static List<DrawerItem> buildMenuItems() {
        List<DrawerItem> items = new ArrayList<>();
        int[] menuIcons = {R.drawable.ic_baseline_assignment_ind_24,
                R.drawable.ic_baseline_live_help_24,
                R.drawable.ic_baseline_email_24,
                R.drawable.ic_baseline_star_24,
                R.drawable.ic_baseline_share_24,
                R.drawable.ic_baseline_system_update_24,
                R.drawable.ic_baseline_cloud_off_24,
                R.drawable.ic_baseline_settings_24};
        for (int i = 0; i < menuTitles.length; i++) {
            if (i >= menuIcons.length) {
                break;
            }

            DrawerItem drawerItem = new DrawerItem();
            drawerItem.iconRes = menuIcons[i];
            drawerItem.title = menuTitles[i];
            items.add(drawerItem);
        }
        return items;
    }

    // Starts an update only when one is available and the IMMEDIATE type is allowed. Every other
    // case, including an available update that does not allow the immediate type, shows the
    // no-update toast.
    private void onUpdateInfo(AppUpdateInfo result) {
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            startUpdateFlow(result);
        } else {
            AppUtils.showToast(getResources().getString(R.string.update_no), getActivity());
        }
    }

    // Opens the app's store page through a market: URI; an ActivityNotFoundException is only
    // printed.
    private void openPlayStore(DialogInterface dialogInterface, int i) {
        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mirorio.dev.openwhatsapp"));
            startActivity(storeIntent);
        } catch (ActivityNotFoundException m) {
            m.printStackTrace();
        }
    }

    // Must be called after the activity's views exist, since fragmentId is looked up there, and
    // drawerToggle is created only here.
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        View containerView = requireActivity().findViewById(fragmentId);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Fades the toolbar only near the closed end of the slide: at offset 0.1 its alpha
                // becomes 0.9. Past 0.2 the alpha is no longer updated, so it keeps its last value
                // until the offset drops below 0.2 again.
                if (slideOffset < 0.2) {
                    toolbar.setAlpha(1 - slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Saves the flag only on the first open, writing the string "true".
                if (!drawerLearned) {
                    drawerLearned = true;
                    setDrawerLearned(requireActivity(), "" + drawerLearned);
                }
                // Makes the activity rebuild its options menu for the new drawer state.
                requireActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                requireActivity().invalidateOptionsMenu();
            }
        };

        // Until the drawer has been opened once, each setUp call opens it automatically.
        if (!drawerLearned) {
            drawerLayout.openDrawer(containerView);
        }
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.post(this::syncDrawerToggle);
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            // Both branches are identical, so About opens with a right-to-left slide whatever the
            // subscription and reward flags hold; position 1 does the same for FAQ.
            if(!isSubscribed && !isRewarded) {
                startActivity(new Intent(getActivity(), About.class));
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                startActivity(new Intent(getActivity(), About.class));
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

        if (position == 1) {
            if(!isSubscribed && !isRewarded) {
                startActivity(new Intent(getActivity(), FAQ.class));
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                startActivity(new Intent(getActivity(), FAQ.class));
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        }

        if (position == 2) {
            try {
                // The mailto: selector limits the chooser to email apps, while the ACTION_SEND
                // intent carries the recipient, subject and body.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mesej Je: Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Put your feedback/ problem here");
                emailIntent.setSelector(intent);
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } catch (ActivityNotFoundException m) {
                m.printStackTrace();
            }
        }

        if (position == 3) {
            // Back and outside taps cannot dismiss this dialog; the positive button opens the
            // store page and the negative one only dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setMessage(getString(R.string.rate_message))
                    .setTitle(getString(R.string.rate_title))
                    .setIcon(requireActivity().getApplicationInfo().icon)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.rate_agree), this::openPlayStore)
                    .setNegativeButton(getString(R.string.pro_support6), NavigationDrawerFragment::dismissDialog);
            AlertDialog alert = builder.create();
            alert.show();
        }

        if (position == 4) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_1) + ": www.app.example");
            startActivity(Intent.createChooser(intent, "Share via"));
        }

        if (position == 5) {
            // Runs asynchronously, and the result arrives in onUpdateInfo.
            checkForUpdate();
        }

        if (position == 6) {
            // Back and outside taps cannot dismiss this dialog; the positive button opens the
            // server status page through a chooser and the negative one dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setMessage(getString(R.string.wa_server_1))
                    .setTitle(getString(R.string.wa_server_title))
                    .setIcon(requireActivity().getApplicationInfo().icon)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.wa_server_2), this::openServerStatus)
                    .setNegativeButton(getString(R.string.pro_support6), NavigationDrawerFragment::dismissServerDialog);
            AlertDialog alert = builder.create();
            alert.show();
        }

        if (position == 7) {
            startActivity(new Intent(getActivity(), Settings.class));
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any drawer setup, since setUp uses it to decide whether to open the drawer.
        drawerLearned = Boolean.parseBoolean(isDrawerLearned(requireActivity()));
        // Loaded here because onCreateView builds the menu from these titles.
        menuTitles = requireActivity().getResources().getStringArray(R.array.menu_list);

        // Both flags default to false when they were never stored.
        SharedPreferences subscribedPreferences = requireActivity().getSharedPreferences("isSubs", Context.MODE_PRIVATE);
        this.isSubscribed = subscribedPreferences.getBoolean("is_subs", false);

        SharedPreferences rewardedPreferences = requireActivity().getSharedPreferences("isRewarded", Context.MODE_PRIVATE);
        this.isRewarded = rewardedPreferences.getBoolean("isrewarded", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View drawerView = layoutInflater.inflate(R.layout.fragment_navigation_drawer, viewGroup, false);
        RecyclerView menuList = drawerView.findViewById(R.id.drawerList);
        DrawerAdapter adapter = new DrawerAdapter(getActivity(), buildMenuItems());
        // Registers this fragment as the click listener, so row taps reach onItemClick.
        adapter.setOnItemClickListener(this);
        menuList.setAdapter(adapter);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return drawerView;
    }
}
