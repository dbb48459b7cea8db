/*
 * Checks that FullscreenActivity reads the PLAY_ID extra and hands that video id to the
 * YouTubePlayerView in its layout.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	/** The fullscreen player loads the video named by PLAY_ID. */
	@Test
	public void playsPlayId() {
		// Only PLAY_ID is put on the intent, and no server is started for this class.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class).putExtra("PLAY_ID", "dQw4w9WgXcQ");
		FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
		YouTubePlayerView player = activity.findViewById(R.id.player);
		// The player's video id must equal the extra, unchanged.
		assertEquals("dQw4w9WgXcQ", player.getPlayer().getVideoId());
	}
}
