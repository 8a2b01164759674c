/*
 * Once the video is ready, shows the play image and moves the video to position 0. Playback does
 * not start on its own.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.view.View;

import obverel.cinemagrapheffect.motionphoto.ActivityVideoView;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final ActivityVideoView view;

    public VideoPreparedListener(ActivityVideoView view) {
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        ActivityVideoView.getPlayImage(view).setVisibility(View.VISIBLE);
        ActivityVideoView.getVideoView(view).seekTo(0);
    }
}
