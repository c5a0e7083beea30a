// Stand-in for the YouTube Android Player API, which no registry here serves: a view that layouts
// inflate and that hands a player to its listener. Nothing is played; the view shows which video
// the player was asked to play, as a line of text on a dark panel.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView status;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setGravity(Gravity.CENTER);
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignores developerKey and reports success at once; the real view calls back asynchronously.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            private String videoId = "";

            @Override
            public void loadVideo(String videoId) {
                this.videoId = videoId;
                status.setText("Video " + videoId);
            }

            @Override
            public void play() {
                status.setText("Playing video " + videoId);
            }
        }, false);
    }
}
