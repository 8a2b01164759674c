// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no real ads.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdListener;

public class AdListenerProxy {
    public final AdListener listener;

    public AdListenerProxy(AdListener listener) {
        this.listener = listener;
    }
}
