package com.google.android.gms.ads.reward.mediation;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * Stand-in for Google's mobile ads SDK, which no reachable registry serves: only the members that
 * the plug-in uses. The game brings the real SDK.
 */
public interface MediationRewardedVideoAdListener {
    void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);

    void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int code);

    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int code);

    void onAdOpened(MediationRewardedVideoAdAdapter adapter);

    void onVideoStarted(MediationRewardedVideoAdAdapter adapter);

    void onAdClicked(MediationRewardedVideoAdAdapter adapter);

    void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(MediationRewardedVideoAdAdapter adapter);

    void onVideoCompleted(MediationRewardedVideoAdAdapter adapter);

    void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward);
}
