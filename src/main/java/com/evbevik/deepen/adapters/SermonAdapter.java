/*
 * Lists sermons in a RecyclerView in a style picked by the type string given at construction. The
 * type chooses the row layout in onCreateViewHolder and which subtitle view is filled in
 * onBindViewHolder. It is also passed with each tap, so one listener can tell which list the tap
 * came from. Each bind sets the title and the subtitle and reloads the background image.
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
import com.evbevik.deepen.data.Sermon;

import java.util.List;

public class SermonAdapter extends RecyclerView.Adapter<SermonAdapter.ViewHolder> {

    private List<Sermon> sermons;
    private LayoutInflater inflater;
    private SermonClickListener clickListener;
    /**
     * Fixed for the adapter's life and must be non-null, since equals is called on it. "series",
     * "upNext" and any other value each lead to a different layout or binding.
     */
    private String type;

    public SermonAdapter(Context context, List<Sermon> sermons, String type) {
        this.inflater = LayoutInflater.from(context);
        this.sermons = sermons;
        this.type = type;
    }

    /**
     * "series" uses item_series_sermon; every other type, "upNext" included, uses item_sermon.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (type.equals("series")) {
            view = inflater.inflate(R.layout.item_series_sermon, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_sermon, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sermon sermon = sermons.get(position);

        holder.title.setText(sermon.title);

        // Only one branch ever runs for a given adapter, because type never changes. The views
        // hidden here are therefore never needed visible again on a recycled holder. "upNext"
        // fills the up-next subtitle and hides both the catch-up subtitle and the user image.
        if (type.equals("upNext")) {
            holder.subtitleUpNext.setText(sermon.subtitle);

            holder.subtitleCatchUp.setVisibility(View.GONE);
            holder.user.setVisibility(View.GONE);
        } else {
            // Any type other than "upNext", including "series", uses the catch-up subtitle and
            // keeps the user image.
            holder.subtitleUpNext.setVisibility(View.GONE);

            holder.subtitleCatchUp.setText(sermon.subtitle);
        }

        // Background images are fetched at a target size of 540 and skipped when the string is
        // empty. A recycled holder first shows the placeholder, and drops any download still
        // running for an earlier sermon.
        DownloadImageTask.clear(holder.image);
        if (!sermon.background.isEmpty()) {
            new DownloadImageTask(holder.image, 540).execute(sermon.background);
        }
    }

    @Override
    public int getItemCount() {
        return sermons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subtitleUpNext;
        TextView subtitleCatchUp;
        ImageView image;
        ImageView user;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitleUpNext = itemView.findViewById(R.id.subtitleUpNext);
            subtitleCatchUp = itemView.findViewById(R.id.subtitleCatchUp);
            image = itemView.findViewById(R.id.image);
            user = itemView.findViewById(R.id.user);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The type goes with the position so the listener knows which adapter's list to index
            // into.
            if (clickListener != null) clickListener.onSermonClick(view, getAdapterPosition(), type);
        }
    }

    Sermon getItem(int id) {
        return sermons.get(id);
    }

    public void setClickListener(SermonClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface SermonClickListener {
        void onSermonClick(View view, int position, String type);
    }
}
