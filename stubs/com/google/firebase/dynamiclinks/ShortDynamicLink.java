// Small replacement for Firebase Dynamic Links, which the registry does not serve and whose
// short-link server cannot be had (README).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** A short link made for a long one. */
public interface ShortDynamicLink {
    /** Suffix options for the short code. */
    @interface Suffix {
        int SHORT = 2;
    }

    Uri getShortLink();
}
