// Small replacement for Firebase Dynamic Links, which the registry does not serve and whose
// short-link server cannot be had (README).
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
    private static final String ALPHABET =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Builder createDynamicLink() {
        return new Builder();
    }

    public static class Builder {
        private Uri link;
        private String prefix;

        public Builder setLongLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.prefix = domainUriPrefix;
            return this;
        }

        /**
         * Fails when the long link or the prefix is missing. A suffix option other than SHORT gives
         * a long, hard to guess code.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffixOption) {
            if (link == null || link.toString().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("No link to shorten"));
            }
            if (prefix == null || prefix.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("No domain prefix"));
            }
            Uri shortLink = Uri.parse(prefix.replaceAll("/+$", "") + "/"
                    + code(link.toString(), suffixOption == ShortDynamicLink.Suffix.SHORT ? 6 : 17));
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
