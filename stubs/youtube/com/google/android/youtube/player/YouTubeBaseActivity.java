/*
 * Plain stand-in for the YouTube Android Player API's YouTubeBaseActivity
 * (com.google.android.youtube.player), which no registry here serves; there is no YouTube app
 * here to play anything. A plain Activity that YouTubePlayerView's screens extend.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
