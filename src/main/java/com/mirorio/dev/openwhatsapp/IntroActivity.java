/*
 * A three-slide onboarding screen built on the AppIntro library. Each slide has a title, a
 * description, a drawable and a background colour, and the screen uses parallax transitions,
 * immersive mode and a progress indicator. Done and Skip both start MainActivity and then finish
 * this activity, so Back does not return to the intro.
 */
package com.mirorio.dev.openwhatsapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;

public class IntroActivity extends AppIntro {
    AppIntroPageTransformerType transformer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transformer = new AppIntroPageTransformerType.Parallax();
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro_1), getResources().getString(R.string.intro_1_sub), R.drawable.logo, Color.parseColor("#263238")));
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro_2), getResources().getString(R.string.intro_2_sub), R.drawable.intro_2, Color.parseColor("#3395ff")));
        // The third slide's description joins two string resources directly, with no separator
        // added between them.
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro_3), getResources().getString(R.string.intro_3_sub)+ getResources().getString(R.string.notice_2), R.drawable.notice, Color.parseColor("#C2185B")));
        setTransformer(transformer);
        setImmersive(true);
        setProgressIndicator();
    }

    @Override
    public void onDonePressed(@Nullable Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here removes the intro from the back stack after MainActivity starts.
        finish();
    }

    @Override
    public void onSkipPressed(@Nullable Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Only defers to the superclass; no per-slide behaviour is added.
        super.onSlideChanged(oldFragment, newFragment);
    }
}
