/*
 * Adapter for the status list: each element is cast to StatusItem and bound to a row that shows
 * its title, a Glide-loaded preview of its uri and a save button. Saving copies the file at the
 * item's path into SAVED_FOLDER under the external storage root, using the item's file name, then
 * reports the result in a toast.
 */
package status;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirorio.dev.openwhatsapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.ui.AppUtils;

/**
 * Shows each status's title and a preview of its file, with a save button that copies the file
 * into the saved statuses folder on external storage.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {
    /** Folder on external storage that saved statuses are copied into. */
    public static final String SAVED_FOLDER = "StatusSaver";

    /**
     * Used to inflate rows, scope Glide loads and show toasts.
     */
    private final Context context;
    /**
     * Held, not copied; each element must be a StatusItem or binding throws ClassCastException.
     */
    private final List<Object> items;

    public StatusAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every field of the holder is rebound, so a recycled row never keeps another item's data.
        StatusItem item = (StatusItem) items.get(position);
        holder.title.setText(item.getTitle());
        // The preview is loaded from the item's uri, while save reads its path; both must point to
        // the same file.
        Glide.with(context).load(item.getUri()).into(holder.preview);
        // The listener is replaced on each bind, so a recycled button saves the item it currently
        // shows.
        holder.save.setOnClickListener(v -> save(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void save(StatusItem item) {
        // The target folder sits directly under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), SAVED_FOLDER);
        // The saved copy keeps the item's file name; an existing file with that name is
        // overwritten.
        File target = new File(folder, item.getFilename());
        try {
            // mkdirs returns false on failure, which is turned into an IOException so the same
            // failure toast is used.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            // try-with-resources closes both streams whether the copy finishes or throws.
            try (InputStream in = new FileInputStream(item.getPath());
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1, and writes only the bytes
                // actually read.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            AppUtils.showToast(context.getString(R.string.saver_saved, target.getAbsolutePath()), context);
        } catch (IOException e) {
            AppUtils.showToast(context.getString(R.string.saver_save_failed), context);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView preview;
        final Button save;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.status_title);
            preview = view.findViewById(R.id.status_preview);
            save = view.findViewById(R.id.status_save);
        }
    }
}
