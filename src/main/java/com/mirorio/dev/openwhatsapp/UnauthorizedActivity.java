/*
 * Displays the activity_unauthorized layout and does nothing else beyond setting its content view.
 */
package com.mirorio.dev.openwhatsapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UnauthorizedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unauthorized);
    }
}
