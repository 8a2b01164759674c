// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no real ads.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public class AdLoaderBuilder {
    public NativeAdListenerProxy nativeListener;
    public AdListenerProxy adListener;
    public NativeAdOptionsParcel options;

    public void addNativeAdListener(NativeAdListenerProxy listener) throws RemoteException {
        nativeListener = listener;
    }

    public void setAdListener(AdListenerProxy listener) throws RemoteException {
        adListener = listener;
    }

    public void setNativeAdOptions(NativeAdOptionsParcel options) throws RemoteException {
        this.options = options;
    }

    public AdLoaderBuilder build() throws RemoteException {
        return this;
    }
}
