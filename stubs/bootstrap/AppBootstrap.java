// Stand-in for the crash-reporting service's start-up, which cannot be had here: nothing is reported.
package bootstrap;

import android.content.Context;

import analytics.AnalyticsConfig;

public class AppBootstrap {
    public static void init(Context context, AnalyticsConfig config) {
    }
}
