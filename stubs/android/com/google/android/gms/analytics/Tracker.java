// Stand-in for Google Analytics' Tracker, which no public registry serves; the app only declares a field of it.
package com.google.android.gms.analytics;

public class Tracker {
}
