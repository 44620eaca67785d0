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
    void initialize(Context context, MediationAdRequest mediationAdRequest, String params,
                    MediationRewardedVideoAdListener listener, Bundle bundle1, Bundle bundle2);

    void loadAd(MediationAdRequest request, Bundle params, Bundle bundle1);

    void showVideo();

    boolean isInitialized();
}
