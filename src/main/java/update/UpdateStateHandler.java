/*
 * Install-state listener for in-app updates. It reacts only when the state reports the update as
 * downloaded, showing a toast from the activity it was created with.
 */
package update;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.mirorio.dev.openwhatsapp.R;

import app.ui.AppUtils;

/** Tells the user once an in-app update has been downloaded. */
public class UpdateStateHandler implements InstallStateUpdatedListener {
    /**
     * Supplies the string resource and the toast's context.
     */
    private final Activity activity;

    public UpdateStateHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        // Every other install status is ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            AppUtils.showToast(activity.getString(R.string.update_downloaded), activity);
        }
    }
}
