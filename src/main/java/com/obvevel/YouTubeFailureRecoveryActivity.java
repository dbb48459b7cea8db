package com.obvevel;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Parent of the player screens (FullscreenActivity). A subclass passes itself as the listener to
 * its player view's initialize, handles onInitializationSuccess, and names the view through
 * getYouTubePlayerProvider(). A failed initialization is told to the user in a toast.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		try {
			// 플레이어 초기화 실패 안내
			String errorMessage = getString(R.string.youtube_init_error, String.valueOf(errorReason));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The player view (or fragment) the subclass initializes. */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
