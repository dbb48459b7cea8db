/*
 * Plain stand-in for the YouTube Android Player API's YouTubeInitializationResult
 * (com.google.android.youtube.player), which no registry here serves; there is no YouTube app
 * here. Only the reason the stand-in YouTubePlayerView can fail with exists.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	/** initialize was given no developer key. */
	DEVELOPER_KEY_INVALID
}
