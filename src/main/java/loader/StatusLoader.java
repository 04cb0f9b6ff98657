package loader;

import java.util.List;

/** Holds the list the status saver loads into; reset empties it before a reload. */
public class StatusLoader {
    private final List<Object> statuses;

    public StatusLoader(List<Object> statuses) {
        this.statuses = statuses;
    }

    public void reset() {
        statuses.clear();
    }
}
