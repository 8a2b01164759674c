/*
 * Receives a loaded native ad for the home screen. It reveals the placeholder, stores the new ad
 * in the activity in place of any earlier one and hands it to the template view.
 */
package app.listeners;

import android.view.View;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import obverel.cinemagrapheffect.motionphoto.ActivityHome;
import obverel.cinemagrapheffect.motionphoto.R;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final ActivityHome home;

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

        // The placeholder stays hidden until an ad actually arrives, so a failed load shows
        // nothing.
        home.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);

        // release the previously shown ad before replacing it
        if (ActivityHome.getNativeAd(home) != null) {
            ActivityHome.getNativeAd(home).destroy();
        }
        // Storing the ad here is what lets the next load destroy it.
        ActivityHome.setNativeAd(home, nativeAd);
        // An empty style object leaves the template with its default look.
        NativeTemplateStyle styles = new NativeTemplateStyle();

        // The template is looked up on each load, so every new ad replaces the one shown in the
        // same view.
        TemplateView template = (TemplateView) home.findViewById(R.id.my_template);
        template.setStyles(styles);
        template.setNativeAd(nativeAd);
    }

    public NativeAdLoadedListener(ActivityHome home) {
        this.home = home;
    }
}
