package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

/**
 * Stand-in for Google's mobile ads SDK, which no reachable registry serves: only the members that
 * the plug-in uses. The game brings the real SDK.
 */
public interface MediationRewardedVideoAdAdapter extends MediationAdapter {
    void initialize(Context context, MediationAdRequest mediationAdRequest, String userId,
                    MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle networkExtras);

    void loadAd(MediationAdRequest request, Bundle params, Bundle networkExtras);

    void showVideo();

    boolean isInitialized();
}
