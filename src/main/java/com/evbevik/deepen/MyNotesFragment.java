/*
 * Lists the user's saved sermon notes in a vertical RecyclerView, reloading them from
 * SermonsService.myNotes() when the view is built and whenever MainActivity opens the tab.
 */
package com.evbevik.deepen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.SermonSlideAdapter;
import com.evbevik.deepen.data.SermonSlide;
import com.evbevik.deepen.services.SermonsService;

import java.util.ArrayList;
import java.util.List;

public class MyNotesFragment extends Fragment {

    RecyclerView myNotes;

    SermonSlideAdapter slidesAdapter;
    List<SermonSlide> slides = new ArrayList<>();

    public static MyNotesFragment newInstance() {
        return new MyNotesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_notes, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        myNotes = view.findViewById(R.id.myNotes);
        myNotes.setLayoutManager(layoutManager);

        view.findViewById(R.id.sendFeedback).setOnClickListener(b -> sendFeedback());

        // Loads once here because setNotes relies on the RecyclerView found just above.
        setNotes();
        return view;
    }

    /**
     * Replaces the list and builds a new adapter on each call. It uses myNotes, which is set only
     * in onCreateView, so it must not run before the view exists.
     */
    public void setNotes() {
        slides = SermonsService.myNotes();
        slidesAdapter = new SermonSlideAdapter(getActivity(), slides);
        myNotes.setAdapter(slidesAdapter);
    }

    private void sendFeedback() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sermonnotes.example/feedback")));
    }

}
