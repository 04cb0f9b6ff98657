// Stand-in for an SDK that the splash starts with its context; it is not served (README). The
// name is the one the files use.
package o7;

import android.content.Context;

/** Started with the splash's context; it keeps nothing and nothing reads a result. */
public final class o2_2 {
    public static void G(Context context) {
    }
}
