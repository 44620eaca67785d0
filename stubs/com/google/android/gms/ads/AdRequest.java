package com.google.android.gms.ads;

/**
 * Stand-in for Google's mobile ads SDK, which no reachable registry serves: only the members that
 * the plug-in uses. The game brings the real SDK.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
}
