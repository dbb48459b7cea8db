/*
 * Plain stand-in for the YouTube Android Player API's YouTubePlayerView
 * (com.google.android.youtube.player), which no registry here serves; there is no YouTube app
 * here to play anything. A plain View (inflatable from XML) whose initialize hands the listener
 * a StandInPlayer at once; the player plays nothing but keeps the id it was asked to load, so a
 * run can read what plays through getPlayer().getVideoId().
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

	private StandInPlayer player;

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Without a developer key the listener gets DEVELOPER_KEY_INVALID; otherwise it gets a new
	 * StandInPlayer (wasRestored false) before this returns.
	 */
	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (developerKey == null || developerKey.length() == 0) {
			player = null;
			listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
			return;
		}
		player = new StandInPlayer();
		listener.onInitializationSuccess(this, player, false);
	}

	/** The player handed out by the last successful initialize, else null. */
	public StandInPlayer getPlayer() {
		return player;
	}

	/** The stand-in player: it plays nothing but keeps the id it was asked to load. */
	public static class StandInPlayer implements YouTubePlayer {
		private String videoId;

		@Override
		public void addFullscreenControlFlag(int controlFlag) {
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
		}

		@Override
		public void loadVideo(String videoId) {
			this.videoId = videoId;
		}

		/** The id last given to loadVideo, or null before any. */
		public String getVideoId() {
			return videoId;
		}
	}
}
