/*
 * Feeds an autocomplete dropdown of churches, showing each church's name and, when it has one, its
 * logo. Two lists back it: churches keeps every entry, and filteredChurches holds what the
 * dropdown shows. getCount, getItem and getView all read the filtered list rather than the list
 * handed to the superclass. The filter builds a new matching list in performFiltering, and
 * publishResults swaps that list in and notifies the widget.
 */
package com.evbevik.deepen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evbevik.deepen.R;
import com.evbevik.deepen.classes.DownloadImageTask;
import com.evbevik.deepen.data.Church;

import java.util.ArrayList;
import java.util.List;

public class ChurchAutoCompleteAdapter extends ArrayAdapter<Church>
    implements Filterable {
    /**
     * Source for every filtering pass. It is the same list object the caller passed in, cast to
     * ArrayList.
     */
    private ArrayList<Church> churches;
    /**
     * Entries currently offered. It starts as a copy of all churches and is replaced as a whole
     * after each filter pass.
     */
    private ArrayList<Church> filteredChurches;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private ArrayFilter filter;

    public ChurchAutoCompleteAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<Church> churchList) {
        super(context, resource, textViewResourceId, churchList);
        churches = (ArrayList<Church>) churchList;
        filteredChurches = new ArrayList<>(churches);
    }

    @Override
    public int getCount() {
        return filteredChurches.size();
    }

    @Override
    public Church getItem(int i) {
        return filteredChurches.get(i);
    }

    /**
     * Builds a new row for each call and passes 138 to DownloadImageTask along with the logo
     * string. The download only starts when that string isn't empty, so a church without a logo
     * leaves the icon as the layout defines it.
     */
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Church church = getItem(position);

        convertView = LayoutInflater.from(getContext()).inflate(
            R.layout.autocomplete_church_item, parent, false
        );

        TextView churchName = convertView.findViewById(R.id.church);
        ImageView churchIcon = convertView.findViewById(R.id.icon);

        churchName.setText(church.name);

        if (!church.logo.isEmpty()) {
            new DownloadImageTask(churchIcon, 138).execute(church.logo);
        }

        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }

        return filter;
    }

    private class ArrayFilter extends  Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (churches == null) {
                synchronized (lock) {
                    churches = new ArrayList<>(filteredChurches);
                }
            }

            // Null or empty text offers every church. It does so through a copy, so a later swap
            // in publishResults never aliases the full list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<Church> list = new ArrayList<>(churches);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching ignores case and accepts text anywhere in the name, not only at its
                // start. Typing "Gra" gives "gra", which "St Grace" (lowered to "st grace")
                // contains, so that church matches.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<Church> values = churches;
                int count = values.size();
                ArrayList<Church> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    Church value = values.get(i);
                    String valueText = value.name.toLowerCase();

                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Runs on the UI thread with the list built in performFiltering. Null values become an
         * empty list, so getCount and getItem always have a list to read.
         */
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            if (results.values != null) {
                filteredChurches = (ArrayList<Church>) results.values;
            } else {
                filteredChurches = new ArrayList<>();
            }

            // A non-empty result refreshes the rows; no match invalidates the data set instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
