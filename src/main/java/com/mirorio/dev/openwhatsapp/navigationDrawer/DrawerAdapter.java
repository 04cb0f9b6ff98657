/*
 * Binds a list of DrawerItem entries, each a title and an icon resource, to rows inflated from
 * custom_row in a RecyclerView. Each row's view holder listens for clicks on the whole row. It
 * passes that row's adapter position to the single registered DrawerItemClickListener, or ignores
 * the click when none is set.
 */
package com.mirorio.dev.openwhatsapp.navigationDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirorio.dev.openwhatsapp.R;

import java.util.List;

@SuppressWarnings("rawtypes")
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
    /**
     * Keeps the caller's list reference itself, so that list's size and contents decide what the
     * adapter shows.
     */
    private final List<DrawerItem> items;
    private final LayoutInflater inflater;
    private DrawerItemClickListener listener;

    public DrawerAdapter(Context context, List<DrawerItem> data) {
        inflater = LayoutInflater.from(context);
        items = data;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null turns
     * click forwarding off.
     */
    public void setOnItemClickListener(DrawerItemClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        holder.titleText.setText(item.title);
        holder.iconView.setImageResource(item.iconRes);
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row, parent, false);
        return new DrawerViewHolder(view);
    }

    public interface DrawerItemClickListener {
        void onItemClick(int position);
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final ImageView iconView;

        DrawerViewHolder(View v) {
            super(v);
            // The whole row is clickable, so a tap anywhere on it reaches onClick.
            v.setOnClickListener(this);
            titleText = v.findViewById(R.id.listText);
            iconView = v.findViewById(R.id.listIcon);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the row
                // no longer has an adapter position, and that value is passed on unchanged.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
