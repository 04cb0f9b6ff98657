/*
 * Shows a privacy screen whose single switch mirrors the boolean "gdpr_allow" in the "gdpr"
 * preferences, shown as on when nothing is stored yet. Each toggle writes the new state back and
 * passes the same value to AppUtils.setRewardedFlag, and the toolbar's back arrow finishes the
 * activity.
 */
package com.mirorio.dev.openwhatsapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.AppUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Settings - Privacy settings screen.
 *
 * <p>Allows users to configure privacy preferences like GDPR consent.
 * Simple toolbar-based interface with toggle switches.</p>
 */
public class Settings extends AppCompatActivity {

    // ===================== LIFECYCLE METHODS =====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Setup toolbar with back button
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(this::closeSettings);
        }

        // Initialize GDPR switch
        gdprSwitch = findViewById(R.id.gdpr_switch);

        SharedPreferences preferences = getSharedPreferences("gdpr", MODE_PRIVATE);
        boolean isGdprAllow = preferences.getBoolean("gdpr_allow", true);
        // The stored value is applied before the listener is attached, so loading it does not run
        // onGdprToggled or write the preference again.
        gdprSwitch.setChecked(isGdprAllow);

        // Handle GDPR toggle changes
        gdprSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onGdprToggled(preferences, buttonView, isChecked);
        });
    }

    /**
     * Assigned in onCreate before the change listener is registered, so onGdprToggled always finds
     * it set.
     */
    private SwitchMaterial gdprSwitch;

    // ===================== HELPER METHODS =====================

    /**
     * Handles GDPR toggle change.
     * Updates the switch and stores the preference.
     */
    private void onGdprToggled(SharedPreferences preferences, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Log.d("setting_activity", "1 " + isChecked);
            // The switch already holds this value, so CompoundButton.setChecked returns without
            // firing the change listener again and no loop occurs.
            gdprSwitch.setChecked(true);
            // The rewarded flag gets the same boolean as "gdpr_allow", e.g. switching off passes
            // false to both.
            AppUtils.setRewardedFlag(Settings.this, isChecked);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("gdpr_allow", isChecked);
            // apply writes in the background; the saved value is what onCreate reads the next time
            // the screen opens.
            editor.apply();
        } else {
            Log.d("setting_activity", "2 " + isChecked);
            gdprSwitch.setChecked(false);
            AppUtils.setRewardedFlag(Settings.this, isChecked);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("gdpr_allow", isChecked);
            editor.apply();
        }
    }

    /**
     * Closes the settings screen.
     */
    private void closeSettings(View view) {
        finish();
    }
}
