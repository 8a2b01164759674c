/*
 * Ad listener that keeps nothing from its constructor and does nothing when an ad fails to load.
 */
package app.listeners;

import com.google.android.gms.ads.AdListener;

import obverel.cinemagrapheffect.motionphoto.ActivityHome;

public class AdFailListener extends AdListener {
    public AdFailListener(ActivityHome home) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }
}
