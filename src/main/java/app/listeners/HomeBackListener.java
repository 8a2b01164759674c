/*
 * Home-screen callback that, when its action fires, asks the home activity to pick an image from
 * the gallery.
 */
package app.listeners;

import obverel.cinemagrapheffect.motionphoto.ActivityHome;

public class HomeBackListener implements ActivityHome.ResultCallback {

    public final ActivityHome home;

    public HomeBackListener(ActivityHome home) {
        this.home = home;
    }

    @Override
    public void onHomeAction() {
        home.pickImageFromGallery();
    }
}
