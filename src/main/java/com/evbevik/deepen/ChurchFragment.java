/*
 * Shows one church's page: its logo, address, labels in the church's colour, buttons for its web
 * and social links, and three horizontal rows of upcoming sermons, recent sermons and sermon
 * series. onCreate reads the church from the local store, and onCreateView draws it. Each onResume
 * then starts a chain of service calls in which every callback triggers the next step. A logged-in
 * user's dirty notes are uploaded first, then dirty reactions, then the church is refetched; a
 * user who is not logged in gets the refetch at once. The refreshed church recolours the labels
 * and requests the sermons, whose reply fills the three rows and the lists that the click handlers
 * index into.
 */
package com.evbevik.deepen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.SeriesAdapter;
import com.evbevik.deepen.adapters.SermonAdapter;
import com.evbevik.deepen.classes.DownloadImageTask;
import com.evbevik.deepen.data.Church;
import com.evbevik.deepen.data.ChurchesServiceData;
import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.data.Sermon;
import com.evbevik.deepen.data.SermonSeries;
import com.evbevik.deepen.data.SermonSlide;
import com.evbevik.deepen.data.SermonsServiceData;
import com.evbevik.deepen.services.ChurchesService;
import com.evbevik.deepen.services.ChurchesServiceListener;
import com.evbevik.deepen.services.SermonsService;
import com.evbevik.deepen.services.SermonsServiceListener;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class ChurchFragment extends Fragment implements ChurchesServiceListener, SermonsServiceListener, SermonAdapter.SermonClickListener, SeriesAdapter.SermonSeriesClickListener {

    /**
     * Argument bundle keys written by newInstance and read back in onCreate.
     */
    private static final String CHURCH_ID = "churchId";
    private static final String IS_HOME = "isHome";

    /**
     * Set from the local store in onCreate, then replaced by the server copy in
     * churchServiceComplete; onCreateView, the link handlers and the click handlers all
     * dereference it.
     */
    private Church church;
    /**
     * The church flagged as home when this fragment was created, or null when there is none; used
     * to hide the make-home button and to clear the old flag when this church becomes home.
     */
    private Church homeChurch;
    /**
     * True when the fragment is shown as the home church, which hides the back button.
     */
    private Boolean isHome;

    RecyclerView upNext;
    RecyclerView catchUp;
    RecyclerView sermonSeries;

    TextView upNextLabel;
    TextView catchUpLabel;
    TextView sermonSeriesLabel;
    TextView connectLabel;

    /**
     * Backing lists for the three rows, each replaced by every sermons reply; click positions
     * index into them, so they must be the same lists the current adapters were given.
     */
    List<Sermon> upNextSermons = new ArrayList<>();
    List<Sermon> catchUpSermons = new ArrayList<>();
    List<SermonSeries> series = new ArrayList<>();

    /**
     * The id and the home flag go into arguments rather than fields, so they are still there when
     * the system re-creates the fragment.
     */
    public static ChurchFragment newInstance(String churchId, Boolean isHome) {

        ChurchFragment fragment = new ChurchFragment();
        Bundle args = new Bundle();

        args.putString(CHURCH_ID, churchId);
        args.putBoolean(IS_HOME, isHome);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeChurch = ChurchesService.homeChurch();

        if (getArguments() != null) {
            church = ChurchesService.church(getArguments().getString(CHURCH_ID));
            isHome = getArguments().getBoolean(IS_HOME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both paths end in getChurch, so the screen is refreshed either way; the logged-in path
        // first pushes locally edited notes and reactions.
        if (Globals.loggedIn()) {
            syncNotes();
        } else {
            new ChurchesService(this, getContext()).getChurch(church.churchId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_church, container, false);

        ImageButton back = view.findViewById(R.id.back);
        // In the home view there is no way back; otherwise the button closes the hosting activity.
        back.setVisibility(isHome ? View.GONE : View.VISIBLE);
        back.setOnClickListener(v -> getActivity().finish());

        // A non-empty logo URL is downloaded asynchronously into the image view; an empty one
        // leaves the view as the layout set it.
        if (!church.logo.isEmpty()) {
            ImageView logo = view.findViewById(R.id.logo);
            new DownloadImageTask(logo, 0).execute(church.logo);
        }

        TextView makeHomeChurchText = view.findViewById(R.id.makeHomeChurchText);
        // Colour rule repeated throughout: an empty primaryColour falls back to the app's green;
        // otherwise Color.parseColor reads it, e.g. "#1A73E8".
        makeHomeChurchText.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));

        ConstraintLayout makeHomeChurch = view.findViewById(R.id.homeChurch);
        // Hidden when this church already is the home church, compared by churchId.
        makeHomeChurch.setVisibility((homeChurch != null && homeChurch.churchId.equals(church.churchId)) ? View.GONE : View.VISIBLE);
        // Moves the home flag: the previous home church is cleared and saved before this one is
        // set and saved, then the button hides itself.
        makeHomeChurch.setOnClickListener(v -> {
            if (homeChurch != null) {
                homeChurch.homeChurch = false;
                homeChurch.save();
            }

            church.homeChurch = true;
            church.save();

            makeHomeChurch.setVisibility(View.GONE);
        });

        // The layout's background is cast to GradientDrawable so its 2-pixel outline can take the
        // church colour.
        GradientDrawable makeHomeChurchDrawable = (GradientDrawable) makeHomeChurch.getBackground();
        makeHomeChurchDrawable.setStroke(2, church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));

        // For example, city "Leeds", state "West Yorkshire" and country "UK" give "Leeds" on one
        // line and "West Yorkshire, UK" on the next.
        String location = church.city + "\n" + church.state + ", " + church.country;
        TextView address = view.findViewById(R.id.address);
        address.setText(location);

        upNextLabel = view.findViewById(R.id.upNextLabel);
        upNextLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));
        catchUpLabel = view.findViewById(R.id.catchUpLabel);
        catchUpLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));
        sermonSeriesLabel = view.findViewById(R.id.sermonSeriesLabel);
        sermonSeriesLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));
        connectLabel = view.findViewById(R.id.connectLabel);
        connectLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));

        // These rows get their layout managers and adapters only when the sermons reply arrives.
        upNext = view.findViewById(R.id.upNext);

        catchUp = view.findViewById(R.id.catchUp);

        sermonSeries = view.findViewById(R.id.sermonSeries);

        ConstraintLayout websiteButton = view.findViewById(R.id.website);
        // Each link button is hidden when its URL is empty, so its click handler only runs with a
        // non-empty string.
        websiteButton.setVisibility(church.web.isEmpty() ? View.GONE : View.VISIBLE);
        websiteButton.setOnClickListener(v -> web());

        ConstraintLayout facebookButton = view.findViewById(R.id.facebook);
        facebookButton.setVisibility(church.facebook.isEmpty() ? View.GONE : View.VISIBLE);
        facebookButton.setOnClickListener(v -> facebook());

        ConstraintLayout instagramButton = view.findViewById(R.id.instagram);
        instagramButton.setVisibility(church.instagram.isEmpty() ? View.GONE : View.VISIBLE);
        instagramButton.setOnClickListener(v -> instagram());

        ConstraintLayout youTubeButton = view.findViewById(R.id.youTube);
        youTubeButton.setVisibility(church.youtube.isEmpty() ? View.GONE : View.VISIBLE);
        youTubeButton.setOnClickListener(v -> youtube());

        MaterialButton feedback = view.findViewById(R.id.sendFeedback);
        feedback.setOnClickListener(v -> sendFeedback());

        return view;
    }

    /**
     * Takes the server copy of the church and repaints the four labels, because the colour may
     * have changed; the logo, address, links and make-home button keep what onCreateView drew. It
     * then requests the sermons for the same church.
     */
    public void churchServiceComplete(ChurchesService.Type type, ChurchesServiceData data) {
        this.church = data.church;

        upNextLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));
        catchUpLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));
        sermonSeriesLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));
        connectLabel.setTextColor(church.primaryColour.isEmpty() ? ContextCompat.getColor(getActivity(), R.color.deepen_green) : Color.parseColor(church.primaryColour));

        new SermonsService(this, getContext()).getSermons(church.churchId);
    }

    /**
     * Errors from both services are ignored, leaving whatever the screen already shows and ending
     * the resume chain.
     */
    public void serviceError(String error) { }

    public void sermonsServiceComplete(SermonsService.Type type, SermonsServiceData data) {
        // Each row gets a fresh horizontal layout manager and adapter; the tags "upNext" and
        // "catchUp" come back in onSermonClick to choose which list a position refers to.
        if (type == SermonsService.Type.Sermons) {

            upNextSermons = data.upcoming;
            upNext.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
            SermonAdapter upNextAdapter = new SermonAdapter(getContext(), upNextSermons, "upNext");
            upNextAdapter.setClickListener(this);
            upNext.setAdapter(upNextAdapter);

            catchUpSermons = data.recent;
            catchUp.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
            SermonAdapter catchUpAdapter = new SermonAdapter(getContext(), catchUpSermons, "catchUp");
            catchUpAdapter.setClickListener(this);
            catchUp.setAdapter(catchUpAdapter);

            series = data.series;
            sermonSeries.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
            SeriesAdapter sermonSeriesAdapter = new SeriesAdapter(getContext(), series);
            sermonSeriesAdapter.setClickListener(this);
            sermonSeries.setAdapter(sermonSeriesAdapter);

        } else if (type == SermonsService.Type.SaveNotes) {
            // One note upload finished, so look for the next dirty note; notes go up one per round
            // trip until dirtyNote returns null.
            syncNotes();
        } else if (type == SermonsService.Type.SaveReaction) {
            // Same loop for reactions: each finished upload checks for the next dirty reaction.
            syncReactions();
        }
    }

    @Override
    public void onSermonClick(View view, int position, String type) {
        // Opens SermonActivity with the church id and, for either known row tag, the id of the
        // sermon at the clicked position; any other tag sends no sermonId.
        Intent activityChangeIntent = new Intent(getActivity(), SermonActivity.class);
        activityChangeIntent.putExtra("churchId", church.churchId);

        if (type.equals("upNext")) {
            activityChangeIntent.putExtra("sermonId", upNextSermons.get(position).sermonId);
        } else if (type.equals("catchUp")) {
            activityChangeIntent.putExtra("sermonId", catchUpSermons.get(position).sermonId);
        }

        startActivity(activityChangeIntent);
    }

    @Override
    public void onSermonSeriesClick(View view, int position) {
        // Opens SermonsActivity for the clicked series of this church, using the series list from
        // the latest reply.
        Intent activityChangeIntent = new Intent(getActivity(), SermonsActivity.class);
        activityChangeIntent.putExtra("churchId", church.churchId);
        activityChangeIntent.putExtra("seriesId", series.get(position).sermonSeriesId);
        startActivity(activityChangeIntent);
    }

    /**
     * Each of the four link handlers passes the stored URL as an ACTION_VIEW intent, so whichever
     * installed app claims that URL opens it.
     */
    private void web() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(church.web));
        startActivity(browserIntent);
    }

    private void facebook() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(church.facebook));
        startActivity(browserIntent);
    }

    private void instagram() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(church.instagram));
        startActivity(browserIntent);
    }

    private void youtube() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(church.youtube));
        startActivity(browserIntent);
    }

    /**
     * Unlike the link buttons, feedback always opens the same fixed page, whatever the church.
     */
    private void sendFeedback() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.evbevik.com/feedback"));
        startActivity(browserIntent);
    }

    /**
     * First step of the resume chain: upload one dirty note, whose SaveNotes reply comes back
     * here; only when no note is dirty does it move on to reactions.
     */
    private void syncNotes() {
        // Sync notes with server
        SermonSlide dirtyNote = SermonsService.dirtyNote();
        if (dirtyNote != null) {
            new SermonsService(this, getContext()).uploadNote(dirtyNote);
        } else {
            syncReactions();
        }
    }

    /**
     * Second step: the same one-at-a-time loop for reactions through SaveReaction; with none left
     * it refetches the church, which in turn leads to the sermons request.
     */
    private void syncReactions() {
        // Sync reactions with server
        SermonSlide dirtyReaction = SermonsService.dirtyReaction();
        if (dirtyReaction != null) {
            new SermonsService(this, getContext()).uploadReaction(dirtyReaction);
        } else {
            new ChurchesService(this, getContext()).getChurch(church.churchId);
        }
    }
}
