/*
 * Home-screen callback that, when its action fires, has the home activity dispatch its
 * take-picture intent.
 */
package app.listeners;

import obverel.cinemagrapheffect.motionphoto.ActivityHome;

public class HomeMenuListener implements ActivityHome.ResultCallback {

    public final ActivityHome home;

    public HomeMenuListener(ActivityHome home) {
        this.home = home;
    }

    @Override
    public void onHomeAction() {
        home.dispatchTakePictureIntent();
    }
}
