// Stand-in for the YouTube Android Player API, which no registry here serves: why a player could
// not be initialised. The stand-in's player always initialises, so no result is ever made.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
