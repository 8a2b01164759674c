// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no real ads.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class AdsRuntime {
    private static final AdsRuntime instance = new AdsRuntime();

    public static AdsRuntime getInstance() {
        return instance;
    }

    public void initialize(Context context, String appId, Object settings, Object listener) {
    }
}
