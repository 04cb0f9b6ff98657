// Small replacement for Firebase Dynamic Links, which the registry does not serve and whose
// short-link server cannot be had (README). Names are the ones the files use: b() the instance,
// a() a new link, c(link) the long link, b(prefix) the domain prefix, a(suffix) the short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes short links on this device: the code under the prefix is computed from the long link, so
 * the same long link always gives the same short link and different ones differ.
 */
public class FirebaseDynamicLinks {
    /** Suffix option for a short code; any other gives a long, hard to guess one. */
    public static final int SHORT = 2;
    private static final String ALPHABET =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks b() {
        return INSTANCE;
    }

    public Builder a() {
        return new Builder();
    }

    public static class Builder {
        private Uri link;
        private String prefix;

        public Builder c(Uri link) {
            this.link = link;
            return this;
        }

        public Builder b(String domainUriPrefix) {
            this.prefix = domainUriPrefix;
            return this;
        }

        /** Fails when the long link or the prefix is missing. */
        public Task<ShortDynamicLink> a(int suffixOption) {
            if (link == null || link.toString().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("No link to shorten"));
            }
            if (prefix == null || prefix.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("No domain prefix"));
            }
            Uri shortLink = Uri.parse(prefix.replaceAll("/+$", "") + "/"
                    + code(link.toString(), suffixOption == SHORT ? 6 : 17));
            return Tasks.forResult(() -> shortLink);
        }
    }

    /** The first length base-62 digits of the link's SHA-256 digest. */
    private static String code(String link, int length) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(link.getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < length; i++) {
                code.append(ALPHABET.charAt((digest[i] & 0xFF) % ALPHABET.length()));
            }
            return code.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
