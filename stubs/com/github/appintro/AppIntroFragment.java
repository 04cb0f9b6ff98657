// Small replacement for the AppIntro library, which the registry does not serve (README).
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** A slide: a title, an image and a description on a background colour. */
public class AppIntroFragment extends Fragment {
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";
    private static final String BACKGROUND = "background";

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description,
                                               int imageDrawable, int backgroundColor) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        args.putCharSequence(DESCRIPTION, description);
        args.putInt(IMAGE, imageDrawable);
        args.putInt(BACKGROUND, backgroundColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(args.getInt(BACKGROUND));

        TextView title = new TextView(requireContext());
        title.setText(args.getCharSequence(TITLE));
        title.setTextSize(24);
        // Title and description are always white here, while the library's newInstance overloads
        // also take title and description colours and fonts.
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(requireContext());
        image.setImageResource(args.getInt(IMAGE));

        TextView description = new TextView(requireContext());
        description.setText(args.getCharSequence(DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);

        page.addView(title);
        page.addView(image);
        page.addView(description);
        return page;
    }
}
