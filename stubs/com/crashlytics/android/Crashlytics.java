// Stand-in for the crash-reporting service, which cannot be had here: nothing is reported.
package com.crashlytics.android;

/**
 * Has no members, unlike the real Crashlytics class.
 */
public class Crashlytics {
}
