package com.google.android.gms.ads;

/**
 * Stand-in for Google's mobile ads SDK, which no reachable registry serves: only the members that
 * the plug-in uses. The game brings the real SDK.
 */
public final class AdSize {
}
