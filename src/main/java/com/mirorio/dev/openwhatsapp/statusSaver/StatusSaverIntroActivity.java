/*
 * Shows three intro slides about saving statuses and asks for storage permissions, then opens
 * StatusSaverActivity. Once StatusSaverActivity has stored its opened flag, later launches skip
 * the slides and go straight there. Done and skip both lead to the same screen.
 */
package com.mirorio.dev.openwhatsapp.statusSaver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;
import com.mirorio.dev.openwhatsapp.R;

public class StatusSaverIntroActivity extends AppIntro{

    AppIntroPageTransformerType pageTransformer;

    /**
     * The same pair StatusSaverActivity requests, handed to the intro library in onCreate.
     */
    final String[] permissions = new String[]
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Reads the flag StatusSaverActivity writes in its onCreate; finish() removes this screen
        // so that going back from the status list does not return here.
        if (getSharedPreferences("isStatus", MODE_PRIVATE).getBoolean("is_status", false)) {
            startActivity(new Intent( this, StatusSaverActivity.class));
            finish();
        } else {
            pageTransformer = new AppIntroPageTransformerType.Parallax();
            addSlide(AppIntroFragment.newInstance(
                    getResources().getString(R.string.saver_intro_1),
                    getResources().getString(R.string.saver_intro_2),
                    R.drawable.ic_baseline_save_alt_200,
                    Color.parseColor("#1565C0")));

            addSlide(AppIntroFragment.newInstance(
                    getResources().getString(R.string.saver_intro_3),
                    getResources().getString(R.string.saver_intro_4),
                    R.drawable.intro2,
                    Color.parseColor("#00695C")));

            addSlide(AppIntroFragment.newInstance(
                    getResources().getString(R.string.saver_intro_5),
                    getResources().getString(R.string.saver_intro_6),
                    R.drawable.notice,
                    Color.parseColor("#263238")));
            // Ties the permission request to slide number 3, and the true argument marks the
            // permissions as required.
            askForPermissions(permissions, 3, true);

            setTransformer(pageTransformer);
            setImmersive(true);
            setProgressIndicator();
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Both handlers call finish() after starting the list, so the intro leaves the back stack.
        startActivity(new Intent(this, StatusSaverActivity.class));
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        startActivity(new Intent(this, StatusSaverActivity.class));
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Only delegates to the library and adds no per-slide behaviour.
        super.onSlideChanged(oldFragment, newFragment);
    }

}
