package com.mirorio.dev.openwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import device.ContactsProvider;

/** What a device would have beside the app: its contacts provider and the two chat apps. */
final class HostApps {
    static final String WHATSAPP = "com.whatsapp";
    static final String BUSINESS = "com.whatsapp.w4b";

    private HostApps() {
    }

    static ContactsProvider install() {
        installChatApp(WHATSAPP);
        installChatApp(BUSINESS);
        return contacts();
    }

    /**
     * Robolectric does not create the providers the manifest declares; a device does, before the
     * app starts. androidx.startup's provider starts ProcessLifecycleOwner.
     */
    static void startManifestProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.mirorio.dev.openwhatsapp.androidx-startup");
    }

    static ContactsProvider contacts() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** The chat app's main screen, contact picker and deep-link screen, which opens chat links. */
    static void installChatApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(new ComponentName(pkg, "com.whatsapp.Main"));
        pm.addActivityIfNotPresent(new ComponentName(pkg, "com.whatsapp.ContactPicker"));
        ComponentName deepLink = new ComponentName(pkg, "com.whatsapp.TextAndDirectChatDeepLink");
        pm.addActivityIfNotPresent(deepLink);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        filter.addDataAuthority("api.whatsapp.com", null);
        try {
            pm.addIntentFilterForActivity(deepLink, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
