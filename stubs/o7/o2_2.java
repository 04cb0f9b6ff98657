// Stand-in for an SDK that the splash starts with its context; it is not served (README). The
// name is the one the files use.
package o7;

import android.content.Context;

/** Keeps the application context it is started with; nothing reads a result. */
public final class o2_2 {
    private static Context appContext;

    public static void G(Context context) {
        appContext = context.getApplicationContext();
    }
}
