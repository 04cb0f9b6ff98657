// Small replacement for the AppIntro library, which the registry does not serve (README): only
// the members IntroActivity and StatusSaverIntroActivity call, with views built in code.
package com.github.appintro;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides one at a time in a pager, with Skip and Next, and Done on the last
 * slide. Permissions tied to a slide are asked for when the user leaves it.
 */
public abstract class AppIntro extends AppCompatActivity {
    private static final int PERMISSION_REQUEST = 1;

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;
    private Button nextButton;
    private Button doneButton;
    private TextView indicator;
    private int current;
    private String[] slidePermissions;
    /** Zero-based index of the slide whose leaving asks for slidePermissions. */
    private int permissionSlide = -1;
    private boolean permissionsRequired;
    private boolean permissionsAnswered;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPagerMoved(position);
            }
        });

        Button skipButton = barButton("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        nextButton = barButton("Next");
        nextButton.setOnClickListener(v -> leaveSlide());
        doneButton = barButton("Done");
        doneButton.setOnClickListener(v -> leaveSlide());
        indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.WHITE);
        indicator.setVisibility(View.GONE);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        bar.addView(doneButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
        updateBar();
    }

    private Button barButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        return button;
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        pagerAdapter.notifyDataSetChanged();
        updateBar();
    }

    /** Asks for permissions when the user leaves slide slideNumber (1-based). */
    protected void askForPermissions(@NonNull String[] permissions, int slideNumber, boolean required) {
        slidePermissions = permissions;
        permissionSlide = slideNumber - 1;
        permissionsRequired = required;
        permissionsAnswered = false;
    }

    protected void setTransformer(@NonNull AppIntroPageTransformerType transformer) {
        pager.setPageTransformer(true, transformer);
    }

    /** Hides the system bars, which a swipe brings back for a while. */
    @Override
    public void setImmersive(boolean immersive) {
        // Unlike Android's Activity.setImmersive, which only marks the activity so that
        // notifications do not interrupt it, this override skips super and hides or shows the
        // system bars.
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (immersive) {
            controller.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /** Shows which slide is on screen, one dot a slide. */
    protected void setProgressIndicator() {
        // The indicator stays hidden until this is called, and then it shows as a row of dots,
        // whereas the library shows dots by default and this call switches them to a progress bar.
        indicator.setVisibility(View.VISIBLE);
        updateBar();
    }

    public void onDonePressed(@Nullable Fragment currentFragment) {
    }

    public void onSkipPressed(@Nullable Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }

    @Nullable
    private Fragment currentSlide() {
        return current < slides.size() ? slides.get(current) : null;
    }

    /** Next and Done: ask for the slide's permissions first, and wait for them if required. */
    private void leaveSlide() {
        if (current == permissionSlide && !permissionsAnswered && !permissionsGranted()) {
            ActivityCompat.requestPermissions(this, slidePermissions, PERMISSION_REQUEST);
            if (permissionsRequired) {
                return;
            }
            permissionsAnswered = true;
        }
        moveOn();
    }

    private void moveOn() {
        if (current >= slides.size() - 1) {
            onDonePressed(currentSlide());
        } else {
            pager.setCurrentItem(current + 1);
        }
    }

    private boolean permissionsGranted() {
        for (String permission : slidePermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST && !permissionsAnswered) {
            permissionsAnswered = true;
            // Any answer, whether granted or denied, moves a slide with required permissions on to
            // the next one, whereas the library keeps the user on that slide when a required
            // permission is denied.
            if (permissionsRequired) {
                moveOn();
            }
        }
    }

    private void onPagerMoved(int position) {
        // A swipe past a slide whose required permissions are unanswered goes back to it.
        if (position > current && current == permissionSlide && permissionsRequired
                && !permissionsAnswered && !permissionsGranted()) {
            pager.setCurrentItem(current);
            leaveSlide();
            return;
        }
        Fragment old = currentSlide();
        current = position;
        onSlideChanged(old, currentSlide());
        updateBar();
    }

    private void updateBar() {
        boolean last = current >= slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            dots.append(i == current ? '\u25CF' : '\u25CB');
        }
        indicator.setText(dots);
    }
}
