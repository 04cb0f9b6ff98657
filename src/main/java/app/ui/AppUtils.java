package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers the screens share: toasts, the rewarded flag, the current time as text and a log
 * line for each screen opened.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Writes the flag every screen reads to hide ads. */
    public static void setRewardedFlag(Context context, boolean flag) {
        SharedPreferences.Editor editor = context.getSharedPreferences("isRewarded", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isrewarded", flag);
        editor.apply();
    }

    /** The current date and time, safe to use in a file name, e.g. 2026-12-16_23-05-09. */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    /** Records a screen opening; there is no analytics service here, so it is a log line. */
    public static void logAppOpen(String screen, Context context) {
        Log.i("AppOpen", screen + " opened in " + context.getPackageName());
    }
}
