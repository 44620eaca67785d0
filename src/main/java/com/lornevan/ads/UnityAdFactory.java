package com.lornevan.ads;

/**
 * The ad factory that the Unity game hands to PSVAdAdapter.setAdFactory. It answers the listener
 * it is given once the ad has loaded or failed.
 */
public interface UnityAdFactory {
    void BuildBanner(PSVBannerListener listener, String params);

    /**
     * isRewarded is true for a rewarded video and false for a plain interstitial.
     */
    UnityInterstitialHandler BuildInterstitial(PSVInterstitialVideoAdListener listener, String params, boolean isRewarded);
}
