// Stand-in for the YouTube Android Player API, which no registry here serves: why a player could
// not be initialised. Nothing is played.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
