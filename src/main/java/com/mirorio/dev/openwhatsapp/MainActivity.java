/*
 * Home screen that builds a chat link from a country code, a number and a message and opens it
 * with whatever app handles it. The code field is filled from the value saved at the last
 * successful open. After a link starts, saveChat appends the number and the current time to two
 * parallel JSON lists in the historyLog preferences and sets the login flag. The other buttons
 * only start their screens.
 */
package com.mirorio.dev.openwhatsapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirorio.dev.openwhatsapp.history.HistoryActivity;
import com.mirorio.dev.openwhatsapp.menu.MenuActivity;
import com.mirorio.dev.openwhatsapp.statusSaver.StatusSaverIntroActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.ui.AppUtils;

/**
 * Opens a chat with a number that is not in the contacts, and leads to the app's other screens.
 * Each chat opened is added to the history that HistoryActivity lists.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read again by openChat when the button is tapped.
     */
    private EditText countryCodeEditText, phoneEditText, messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        countryCodeEditText = findViewById(R.id.etCountryCodeMain);
        phoneEditText = findViewById(R.id.etNumberMain);
        messageEditText = findViewById(R.id.etUserTextMain);
        // Prefills the code saved by saveChat; empty before the first successful open.
        countryCodeEditText.setText(getSharedPreferences("countryCode", MODE_PRIVATE).getString("country_code", ""));

        findViewById(R.id.btnOpenChat).setOnClickListener(this::openChat);
        findViewById(R.id.btnMainMenu).setOnClickListener(v -> startActivity(new Intent(this, MenuActivity.class)));
        findViewById(R.id.btnMainSendMedia).setOnClickListener(v -> startActivity(new Intent(this, SendMedia.class)));
        findViewById(R.id.btnMainSendFiles).setOnClickListener(v -> startActivity(new Intent(this, SendFiles.class)));
        findViewById(R.id.btnMainTemporaryGroup).setOnClickListener(v -> startActivity(new Intent(this, TemporaryGroup.class)));
        findViewById(R.id.btnMainHistory).setOnClickListener(v -> startActivity(new Intent(this, HistoryActivity.class)));
        findViewById(R.id.btnMainStatusSaver).setOnClickListener(v -> startActivity(new Intent(this, StatusSaverIntroActivity.class)));
        AppUtils.logAppOpen("main_activity", this);
    }

    /**
     * Opens https://api.whatsapp.com/send?phone=<code without a leading +><number>&text=<message>.
     * For example "+60", "123456789" and "hi there" give phone=60123456789&text=hi+there.
     */
    private void openChat(View view) {
        String countryCode = countryCodeEditText.getText().toString();
        String phoneNumber = phoneEditText.getText().toString();
        // The code is checked before the number, so with both fields empty only the code alert is
        // shown and nothing is opened.
        if (countryCode.isEmpty()) {
            AppUtils.showToast(getString(R.string.alert_cc), this);
            return;
        }
        if (phoneNumber.isEmpty()) {
            AppUtils.showToast(getString(R.string.alert_addnum), this);
            return;
        }
        // Only one leading + is removed: "+60" gives "60", while "++60" keeps "+60". The number is
        // appended as typed, with no other cleaning.
        String phone = (countryCode.startsWith("+") ? countryCode.substring(1) : countryCode) + phoneNumber;
        String message;
        try {
            // Form encoding turns spaces into "+" and other reserved characters into %XX. An empty
            // message gives "text=" with nothing after it.
            message = URLEncoder.encode(messageEditText.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + phone + "&text=" + message));
        // With no app able to handle the link the user gets the install prompt, and neither the
        // code nor the history is saved.
        if (intent.resolveActivity(getPackageManager()) == null) {
            AppUtils.showToast(getString(R.string.m_install_ws), this);
            return;
        }
        startActivity(intent);
        // History is written only after the link has started.
        saveChat(countryCode, phone);
    }

    /** Stores the code as typed, adds the number and the time to the history, and marks login. */
    private void saveChat(String countryCode, String phone) {
        // The code is stored as typed, so "+60" is shown again with its plus on the next start.
        getSharedPreferences("countryCode", MODE_PRIVATE).edit()
                .putString("country_code", countryCode).apply();

        SharedPreferences history = getSharedPreferences("historyLog", MODE_PRIVATE);
        Gson gson = new Gson();
        // The phone and timestamp lists stay aligned by index: entry i of each describes the same
        // open, because both always get one element here.
        ArrayList<String> phones = readList(gson, history, "wahistory");
        ArrayList<String> timestamps = readList(gson, history, "timestamp");
        phones.add(phone);
        timestamps.add(AppUtils.getCurrentDateTime());
        // Both lists are written in one editor so they are saved together.
        history.edit()
                .putString("wahistory", gson.toJson(phones))
                .putString("timestamp", gson.toJson(timestamps))
                .apply();

        getSharedPreferences("isLogin", MODE_PRIVATE).edit().putBoolean("is_login", true).apply();
    }

    /**
     * Returns the stored string list for the key, or a new empty list when the key is missing or
     * its JSON parses to null.
     */
    private static ArrayList<String> readList(Gson gson, SharedPreferences preferences, String key) {
        String json = preferences.getString(key, null);
        ArrayList<String> list = json == null ? null
                : gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
