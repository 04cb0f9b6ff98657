// Stand-in for the ad SDK's app-open ad, which the registry does not serve; an ad service is not
// rebuilt (README). The name is the one the files use.
package i3;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** An app-open ad: c loads one, d sets its callback, e shows it. */
public class a_2 extends FullScreenAd {
    /** Hears a load: a(error) failed, b(ad) loaded. */
    public abstract static class a_3 {
        public void a(LoadAdError loadAdError) {
        }

        public void b(Object ad) {
        }
    }

    /** Answers later on the main looper; a load without a request fails. */
    public static void c(Context context, String adUnitId, AdRequest request, a_3 callback) {
        answerLater(() -> {
            if (request == null) {
                callback.a(new LoadAdError("No ad request"));
            } else {
                callback.b(new a_2());
            }
        });
    }

    public void d(FullScreenContentCallback callback) {
        setCallback(callback);
    }

    public void e(Activity activity) {
        showOver(activity);
    }
}
