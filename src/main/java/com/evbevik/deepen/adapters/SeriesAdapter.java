/*
 * Shows sermon series as image-only rows in a RecyclerView, built from item_sermon_series. Each
 * bind resets the row's image and loads the series image if its string isn't empty. Taps go to an
 * optional SermonSeriesClickListener with the adapter position. Callers can map that position back
 * to a series through getItem.
 */
package com.evbevik.deepen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.R;
import com.evbevik.deepen.classes.DownloadImageTask;
import com.evbevik.deepen.data.SermonSeries;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder> {

    /**
     * Held by reference, so a change to it only shows after a matching notify call on the adapter.
     */
    private List<SermonSeries> seriesList;
    private LayoutInflater inflater;
    /**
     * Null until set; taps are dropped while it is unset.
     */
    private SermonSeriesClickListener clickListener;

    public SeriesAdapter(Context context, List<SermonSeries> series) {
        this.inflater = LayoutInflater.from(context);
        this.seriesList = series;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sermon_series, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SermonSeries series = seriesList.get(position);

        // A recycled holder first shows the placeholder, and drops any download still running for
        // an earlier series. Series with an empty image string get no download.
        DownloadImageTask.clear(holder.image);
        if (!series.image.isEmpty()) {
            new DownloadImageTask(holder.image, 540).execute(series.image);
        }
    }

    @Override
    public int getItemCount() {
        return seriesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        /**
         * Passes the live adapter position, which may be RecyclerView.NO_POSITION if the row is
         * being removed.
         */
        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onSermonSeriesClick(view, getAdapterPosition());
        }
    }

    SermonSeries getItem(int id) {
        return seriesList.get(id);
    }

    /**
     * Can be called at any time; each tap uses whichever listener is set at that moment.
     */
    public void setClickListener(SermonSeriesClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface SermonSeriesClickListener {
        void onSermonSeriesClick(View view, int position);
    }
}
