package com.lornevan.ads;

import android.app.Activity;

/**
 * The listener that the Unity factory answers for interstitials and rewarded videos.
 */
public interface PSVInterstitialVideoAdListener {
    void setActivity(Activity activity);

    void destroy();

    void onAdLoaded();

    void onAdFailedToLoad(int code);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onVideoCompleted();
}
