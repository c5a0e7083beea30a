// Stand-in for the YouTube Android Player API, which no registry here serves: the activity base
// class that the player view needs. Nothing is played.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
