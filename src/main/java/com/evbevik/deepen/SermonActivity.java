/*
 * Shows one sermon as a list of slides on which the user can write notes and react, with an
 * optional YouTube player for its video. Slides come from SermonsService and arrive in
 * sermonsServiceComplete, which also drives a sync chain when signed in: notes returned by
 * dirtyNote() are uploaded one at a time, then reactions from dirtyReaction(), and once neither
 * returns a slide the slides are fetched again. The slide being edited is held in a field between
 * onNotesClick and saveNote, and edits are saved locally before any upload. The sermon's status
 * decides whether a live prompt, the player and all slides are shown.
 */
package com.evbevik.deepen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.SermonSlideAdapter;
import com.evbevik.deepen.data.Church;
import com.evbevik.deepen.data.Constants;
import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.data.Sermon;
import com.evbevik.deepen.data.SermonSlide;
import com.evbevik.deepen.data.SermonsServiceData;
import com.evbevik.deepen.services.ChurchesService;
import com.evbevik.deepen.services.SermonsService;
import com.evbevik.deepen.services.SermonsServiceListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

public class SermonActivity extends YouTubeBaseActivity implements SermonsServiceListener, SermonSlideAdapter.SermonSlideClickListener {

    private Sermon sermon;
    private Church church;
    private RecyclerView slides;
    private YouTubePlayerView youTubePlayer;
    private List<SermonSlide> sermonSlides;
    private LinearLayoutManager layoutManager;
    private SermonSlideAdapter slidesAdapter;
    private SermonSlide slide;

    private ConstraintLayout editNotesLayout;
    private EditText editNotes;

    /**
     * False until syncReactions finds nothing left to upload. After that, a SaveReaction reply,
     * such as one from an amen tap, no longer restarts the sync.
     */
    private boolean syncComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sermon);
        syncComplete = false;

        Intent intent = getIntent();
        String churchId = intent.getStringExtra("churchId");
        String sermonId = intent.getStringExtra("sermonId");

        // Both lookups use only the ids from the intent; the rest of onCreate reads fields of
        // sermon, so the sermon id must name a known sermon.
        sermon = SermonsService.sermon(sermonId);
        church = ChurchesService.church(churchId);
        SermonsService sermonsService = new SermonsService(SermonActivity.this, SermonActivity.this);
        // Slides are requested at once whatever the sign-in state, and each reply rebuilds the
        // list in sermonsServiceComplete.
        sermonsService.getSlides(sermonId);

        slides = findViewById(R.id.slides);
        editNotes = findViewById(R.id.editNotes);
        editNotes.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                // Keeps the soft keyboard up while the note editor has focus.
                SermonActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        editNotesLayout = findViewById(R.id.editNotesLayout);
        youTubePlayer = findViewById(R.id.youTubePlayer);
        youTubePlayer.setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.sendButton).setOnClickListener(view -> {
            saveNote();
        });
        findViewById(R.id.sendFeedback).setOnClickListener(b -> sendFeedback());

        TextView sermonScheduled = findViewById(R.id.sermonScheduled);
        sermonScheduled.setVisibility(sermon.statusId == Sermon.STATUS_SCHEDULED ? View.VISIBLE : View.GONE);
        sermonScheduled.setText("This sermon is scheduled for " + sermon.scheduled + ". See you there!");

        syncComplete = false;
        // Signed-in users first push their pending notes and reactions; the slides are fetched
        // again when that chain ends in syncReactions.
        if (Globals.loggedIn()) {
            syncNotes();
        }
        else {
            new SermonsService(SermonActivity.this, SermonActivity.this).getSlides(sermon.sermonId);
        }
        checkLive();
    }

    /**
     * For a live sermon the player starts only if the user picks Livestream; In Person just
     * dismisses the dialog. Other statuses go straight to setPlayer.
     */
    private void checkLive() {
        if (sermon.statusId == Sermon.STATUS_LIVE) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Service live")
                    .setMessage("The service is currently live. Are you attending in person or watching via livestream?")
                    .setPositiveButton("In Person", null)
                    .setNeutralButton("Livestream", (dialog, which) -> {
                        setPlayer();
                    })
                    .show();
        }
        else {
            setPlayer();
        }
    }

    private void setPlayer() {
        // The player stays hidden when there is no video id or the sermon is only scheduled.
        // youTubeId must not be null, as isEmpty is called on it.
        if (!sermon.youTubeId.isEmpty() && sermon.statusId != Sermon.STATUS_SCHEDULED) {
            youTubePlayer.initialize(Constants.GOOGLE_API_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                    youTubePlayer.loadVideo(sermon.youTubeId);
                    youTubePlayer.play();
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                    Toast.makeText(getApplicationContext(), "Video player Failed", Toast.LENGTH_SHORT).show();
                }
            });
            youTubePlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sermonsServiceComplete(SermonsService.Type type, SermonsServiceData data) {
        if (type == SermonsService.Type.Slides) {
            // A scheduled sermon shows only its first slide, so the reply must hold at least one
            // slide.
            if (sermon.statusId == Sermon.STATUS_SCHEDULED) {
                sermonSlides = new ArrayList<>();
                sermonSlides.add(data.slides.get(0));
            }
            else {
                sermonSlides = data.slides;
            }
            // A new layout manager and adapter are made for each reply, so the list is rebuilt
            // rather than updated when the slides return after the sync.
            layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            slides.setLayoutManager(layoutManager);
            slidesAdapter = new SermonSlideAdapter(this, sermonSlides);
            slidesAdapter.setClickListener(SermonActivity.this);
            slides.setAdapter(slidesAdapter);
        }
        else if (type == SermonsService.Type.SaveNotes) {
            // Each finished note upload looks for the next one, so notes go up one per round trip
            // until none is left, and then reactions follow.
            syncNotes();
        }
        else if (type == SermonsService.Type.SaveReaction) {
            if (!syncComplete) {
                syncReactions();
            }
        }
    }

    /**
     * Writes the edited slide back into the adapter at each position with the same id and redraws
     * just those rows; does nothing if no slide was opened for notes.
     */
    private void reloadSlides() {
        if (slide != null) {
            for (int i = 0; i < sermonSlides.size(); i++) {
                if (slide.sermonSlideId.equals(sermonSlides.get(i).sermonSlideId)) {
                    slidesAdapter.setItemAt(slide, i);
                    slidesAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void serviceError(String error) {
        Log.i("Error", error);
    }

    @Override
    public void onNotesClick(View view, int index) {
        // Kept in the field so saveNote and reloadSlides know which slide the editor belongs to.
        slide = sermonSlides.get(index);
        editNotesLayout.setVisibility(View.VISIBLE);
        editNotes.setText(slide.notes);
        showKeyboard(editNotes);
    }

    @Override
    public void onAmenClick(SermonSlide slide) {
        // Stored locally first, so the reaction is kept when signed out; it is uploaded only when
        // signed in.
        slide.save();
        if (Globals.loggedIn()) {
            SermonsService sermonsService = new SermonsService(SermonActivity.this, SermonActivity.this);
            sermonsService.uploadReaction(slide);
        }
    }

    private void saveNote() {
        // dirtyNotes marks the note as changed before it is stored, and the upload follows only
        // when signed in.
        slide.notes = editNotes.getText().toString();
        slide.dirtyNotes = true;
        slide.save();
        editNotesLayout.setVisibility(View.GONE);
        hideKeyboard(editNotes);
        if (Globals.loggedIn()) {
            SermonsService sermonsService = new SermonsService(SermonActivity.this, SermonActivity.this);
            sermonsService.uploadNote(slide);
        }
    }

    private void showKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(View editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Closing the editor is also when the list row is refreshed with the new note.
        reloadSlides();
    }

    private void sendFeedback() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sermonnotes.example/feedback")));
    }

    /**
     * Uploads the next pending note, or moves on to reactions when there is none; the chain
     * continues from sermonsServiceComplete.
     */
    private void syncNotes() {
        SermonSlide slide = SermonsService.dirtyNote();
        if (slide != null) {
            SermonsService sermonsService = new SermonsService(SermonActivity.this, SermonActivity.this);
            sermonsService.uploadNote(slide);
        }
        else {
            syncReactions();
        }
    }

    private void syncReactions() {
        SermonSlide slide =  SermonsService.dirtyReaction();
        if (slide != null) {
            SermonsService sermonsService = new SermonsService(SermonActivity.this, SermonActivity.this);
            sermonsService.uploadReaction(slide);
        }
        else {
            // Marks the end of the chain before fetching the slides again, so they show the
            // uploaded state.
            syncComplete = true;
            SermonsService sermonsService = new SermonsService(SermonActivity.this, SermonActivity.this);
            sermonsService.getSlides(sermon.sermonId);
        }
    }
}
