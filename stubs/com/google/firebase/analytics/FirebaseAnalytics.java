// Stand-in for Firebase Analytics, which cannot be had here: nothing is recorded or sent.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /**
     * Ignores the context, unlike Firebase, which uses it to set up analytics.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }
}
