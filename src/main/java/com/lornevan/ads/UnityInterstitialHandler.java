package com.lornevan.ads;

/**
 * The Unity side of one interstitial or rewarded video, returned by UnityAdFactory.BuildInterstitial.
 */
public interface UnityInterstitialHandler {
    void Show();

    void Destroy();
}
