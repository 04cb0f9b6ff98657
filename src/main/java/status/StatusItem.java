/*
 * Plain holder for one status file, filled through setters. StatusAdapter shows title, loads uri
 * for the preview, copies from path and names the copy after filename.
 */
package status;

import android.net.Uri;

/** One status file: its title, uri, path and file name. */
public class StatusItem {
    private String title;
    /**
     * Source of the preview image.
     */
    private Uri uri;
    /**
     * File path that the copy is read from.
     */
    private String path;
    /**
     * Name the saved copy gets in the saved folder.
     */
    private String filename;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
