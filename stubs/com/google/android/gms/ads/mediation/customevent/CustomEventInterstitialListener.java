package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for Google's mobile ads SDK, which no reachable registry serves: only the members that
 * the plug-in uses. The game brings the real SDK.
 */
public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code);

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
