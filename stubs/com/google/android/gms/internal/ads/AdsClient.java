// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no real ads.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class AdsClient {
    public static final AdsClient instance = new AdsClient();

    public final LoaderFactory loaderFactory = new LoaderFactory();

    public static class LoaderFactory {
        public AdLoaderBuilder createBuilder(Context context, String unitId, MediationAdapterFactory factory) {
            return new AdLoaderBuilder();
        }
    }
}
