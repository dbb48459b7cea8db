/*
 * Holds the key string that FullscreenActivity passes to YouTubePlayerView.initialize.
 */
package com.obvevel;

public class DeveloperKey {
	public final static String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
