// Small replacement for Firebase Dynamic Links, which the registry does not serve and whose
// short-link server cannot be had (README). Names are the ones the files use.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** A short link made for a long one; u() gives the short link. */
public interface ShortDynamicLink {
    Uri u();
}
