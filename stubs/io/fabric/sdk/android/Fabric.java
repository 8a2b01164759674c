// Stand-in for the crash-reporting service's start-up, which cannot be had here: nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * Empty here, unlike Fabric, which starts the given kits.
     */
    public static void with(Context context, Crashlytics crashlytics) {
    }
}
