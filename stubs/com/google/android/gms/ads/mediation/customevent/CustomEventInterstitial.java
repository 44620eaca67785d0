package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

/**
 * Stand-in for Google's mobile ads SDK, which no reachable registry serves: only the members that
 * the plug-in uses. The game brings the real SDK.
 */
public interface CustomEventInterstitial extends MediationAdapter {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
                               String params, MediationAdRequest request, Bundle bundle);

    void showInterstitial();
}
