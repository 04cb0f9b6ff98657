// Small replacement for the AppIntro library, which the registry does not serve (README).
package com.github.appintro;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/** How slides move as the pager turns. */
public abstract class AppIntroPageTransformerType implements ViewPager.PageTransformer {

    /** Each view of a slide moves at its own speed, the later ones faster. */
    public static class Parallax extends AppIntroPageTransformerType {
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (!(page instanceof ViewGroup) || position <= -1 || position >= 1) {
                return;
            }
            ViewGroup slide = (ViewGroup) page;
            for (int i = 0; i < slide.getChildCount(); i++) {
                slide.getChildAt(i).setTranslationX(position * page.getWidth() * 0.25f * (i + 1));
            }
        }
    }
}
