// Plain stand-in for the analytics tracker: it sends nothing.
package com.google.android.gms.analytics;

/**
 * Has no methods, unlike the library's Tracker with send and set.
 */
public class Tracker {
}
