/*
 * Binds a list of history entries to RecyclerView rows built from the row_history layout. Each
 * element of the list is cast to HistoryItem when its row is bound, and its title and phone text
 * fill the holder's two text views. The list is held, not copied, so a caller that changes it must
 * notify the adapter before the view will redraw.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorio.dev.openwhatsapp.R;

import java.util.List;

/** Shows each HistoryItem's title and phone text in a row_history row. */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Created once from the context so each new row reuses the same inflater.
     */
    private final LayoutInflater inflater;
    /**
     * Typed as Object, but every element must be a HistoryItem; any other type throws
     * ClassCastException when its row is bound.
     */
    private final List<Object> items;

    public HistoryAdapter(Context context, List<Object> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout params without
        // adding the view, since RecyclerView attaches it itself.
        return new ViewHolder(inflater.inflate(R.layout.row_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both text views are set on every bind because a recycled holder still shows the texts of
        // the row it held before.
        HistoryItem item = (HistoryItem) items.get(position);
        holder.title.setText(item.getTitle());
        holder.phone.setText(item.getPhone());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView phone;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.history_title);
            phone = view.findViewById(R.id.history_phone);
        }
    }
}
