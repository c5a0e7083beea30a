/*
 * Shows churches in a RecyclerView, one row per church with its name and icon. Rows come from
 * item_church, are filled on bind, and report taps through an optional ChurchClickListener with
 * the row's adapter position. The list is kept by reference, so whoever changes it must also
 * notify the adapter.
 */
package com.evbevik.deepen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.R;
import com.evbevik.deepen.classes.DownloadImageTask;
import com.evbevik.deepen.data.Church;

import java.util.List;

public class ChurchNearMeAdapter extends RecyclerView.Adapter<ChurchNearMeAdapter.ViewHolder> {

    private List<Church> churches;
    private LayoutInflater inflater;
    /**
     * Null until setClickListener is called; taps made before then are ignored.
     */
    private ChurchClickListener clickListener;

    public ChurchNearMeAdapter(Context context, List<Church> churches) {
        this.inflater = LayoutInflater.from(context);
        this.churches = churches;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_church, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Church church = churches.get(position);

        holder.name.setText(church.name);

        // A recycled holder first shows the placeholder, and drops any download still running for
        // the previous church. An empty icon string skips the download.
        DownloadImageTask.clear(holder.icon);
        if (!church.icon.isEmpty()) {
            new DownloadImageTask(holder.icon, 96).execute(church.icon);
        }
    }

    @Override
    public int getItemCount() {
        return churches.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition gives the row's current place in the data, which can be
         * RecyclerView.NO_POSITION while a change is still waiting for layout.
         */
        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onChurchClick(view, getAdapterPosition());
        }
    }

    /**
     * Looks up a church by position in the same list the rows are bound from, so the position a
     * listener receives maps back here.
     */
    Church getItem(int id) {
        return churches.get(id);
    }

    public void setClickListener(ChurchClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ChurchClickListener {
        void onChurchClick(View view, int position);
    }
}
