/*
 * Plays one YouTube video full screen, using the id that arrives in the "PLAY_ID" intent extra.
 * onCreate reads the id, starts player initialization with DeveloperKey, hides the status bar and
 * stretches the player's layout params to fill its parent. The player library then calls
 * onInitializationSuccess, which keeps the player, registers this activity as its fullscreen
 * listener and loads the stored id. getYouTubePlayerProvider hands the same view back to the base
 * class.
 */
package com.obvevel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class FullscreenActivity extends YouTubeFailureRecoveryActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, YouTubePlayer.OnFullscreenListener {

    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    private String play_id = "";

    /**
     * Sensor portrait exists only from API level 9, so older devices fall back to fixed portrait;
     * for example, SDK_INT 8 gives SCREEN_ORIENTATION_PORTRAIT.
     */
    private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < 9
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_activity);
        
        Intent intent = getIntent();
        // If the extra is absent, this replaces the empty default with null.
        play_id = intent.getStringExtra("PLAY_ID");

        playerView = (YouTubePlayerView) findViewById(R.id.player);

        // The id is read first because onInitializationSuccess, called back on this activity,
        // loads whatever play_id holds by then.
        playerView.initialize(DeveloperKey.DEVELOPER_KEY, this);

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        doLayout();
    }

    private void doLayout() {
        // The cast requires the player's parent in fullscreen_activity to be a LinearLayout, or it
        // throws ClassCastException.
        LinearLayout.LayoutParams playerParams =
                (LinearLayout.LayoutParams) playerView.getLayoutParams();
        playerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        playerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        setControlsEnabled();
    }

    
    @Override
    public void onClick(View v) {
    }

    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        this.player = player;
        // With the custom-layout flag the app sizes the view itself when fullscreen toggles, and
        // changes are reported through onFullscreen.
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        player.setOnFullscreenListener(this);
        // When restored is true the player resumes its own earlier state, so loading again would
        // restart the video.
        if (!restored) {
            player.loadVideo(play_id);
        }
    }

    private void setControlsEnabled() {
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return playerView;
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
    }
}
