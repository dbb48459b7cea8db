/*
 * Plain stand-in for the YouTube Android Player API's YouTubePlayer
 * (com.google.android.youtube.player), which no registry here serves; there is no YouTube app
 * here to play anything. Only the members this app's FullscreenActivity uses exist; the
 * implementation is YouTubePlayerView.StandInPlayer, which keeps what it was asked to load.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

	void addFullscreenControlFlag(int controlFlag);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void loadVideo(String videoId);

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}
}
