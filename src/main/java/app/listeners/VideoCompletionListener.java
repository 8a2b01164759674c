/*
 * Resets the video screen when playback ends. It shows the play image again, stops the ticker
 * runnable and rewinds the video to the start.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.view.View;

import obverel.cinemagrapheffect.motionphoto.ActivityVideoView;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ActivityVideoView view;

    public VideoCompletionListener(ActivityVideoView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ActivityVideoView.getPlayImage(view).setVisibility(View.VISIBLE);
        // Removes any pending post of the ticker from the handler, so the ticker no longer runs
        // after playback has ended.
        ActivityVideoView.getHandler(view).removeCallbacks(ActivityVideoView.getTicker(view));
        ActivityVideoView.getVideoView(view).seekTo(0);
    }
}
