/*
 * Stand-in for Crashlytics (a crash-report service, not part of this build). It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
