/*
 * Bridges Google Mobile Ads custom-event mediation for banners, interstitials and rewarded video
 * to ads built on the Unity side through a static UnityAdFactory, which setAdFactory must register
 * before requests arrive. Each request wraps the mediation listener in a PSV listener bound to an
 * Activity, then asks the factory to build the ad; a non-Activity context or a missing factory is
 * reported as a load failure. The interstitial and rewarded paths share interstitialListener and
 * interstitialHandler, so each new request replaces the previous ones, and showVideo and
 * showInterstitial both show through the stored handler. Static helpers also filter installed
 * packages and convert dp to pixels.
 */
package com.lornevan.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PSVAdAdapter implements CustomEventInterstitial, CustomEventBanner, MediationRewardedVideoAdAdapter {
    public final static String TAG = "PSV Adapter Ads";
    /**
     * Static, so a single registration applies to every adapter instance mediation creates.
     */
    private static UnityAdFactory adFactory = null;

    private PSVInterstitialVideoAdListener interstitialListener;
    private UnityInterstitialHandler interstitialHandler;
    private boolean isRewardedInitialized;

    private PSVBannerListener bannerListener;

    public static void setAdFactory(UnityAdFactory factory){
        adFactory = factory;
        Log.d(TAG, "Set Unity Ad factory");
    }

    /**
     * Returns the indices, within the newline-separated bundles string, of entries that match an
     * installed package name, in the order packages are listed; e.g. "a.b\nc.d" with only c.d
     * installed gives [1]. Any failure, such as null bundles or no current Unity activity, yields
     * an empty array.
     */
    public static int[] filterInstalledApps(String bundles) {
        try {
            List<PackageInfo> packages = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
            if(packages == null){
                return new int[0];
            }

            List<Integer> resList = new ArrayList<>();

            final String[] bundleList = bundles.split("\n");

            int numPackages = packages.size();
            for (int i = 0; i < numPackages; i++) {
                try {
                    final String currentBundle = packages.get(i).packageName;

                    for (int j = 0; j < bundleList.length; j++) {
                        String filterBundle = bundleList[j];

                        // Length check is a cheap filter before the full string comparison.
                        if (currentBundle.length() != filterBundle.length()) {
                            continue;
                        }

                        if (currentBundle.equals(filterBundle)) {
                            resList.add(j);
                            // Only the first matching entry counts per package, so duplicates in
                            // the list yield the earliest index.
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            int[] res = new int[resList.size()];
            for (int i = 0; i < res.length; i++) {
                res[i] = resList.get(i);
            }

            return res;
        } catch (Exception e) {
            Log.e(TAG, "filterInstalledApps", e);
        }

        return new int[0];
    }

    public static float convertDpToPixel(float dp){
        // Uses the system display density; e.g. 10dp at density 2.0 gives 20px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String params,
                                AdSize adSize, MediationAdRequest request, Bundle bundle) {
        Log.d(TAG, "Request Banner Ad with params: " + params);

        // Rejected before any wrapper exists, so the raw listener is used and null-checked.
        if(!(context instanceof Activity)) {
            Log.d(TAG, "SDK requires an Activity context to initialize");
            if(listener != null){
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        bannerListener = new PSVBannerListener(listener);
        // The wrapper posts its callbacks through this Activity, so it is set before any failure
        // is reported through it.
        bannerListener.setActivity((Activity)context);

        if(adFactory == null) {
            bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            Log.e(TAG, "Request Banner fail! Unity handler not found");
            return;
        }

        // A null parameter string becomes empty, so the factory always receives a string.
        if(params == null){
            params = "";
        }

        adFactory.BuildBanner(bannerListener, params);
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
                                      String params, MediationAdRequest request, Bundle bundle) {
        Log.d(TAG, "Request Interstitial Ad with params: " + params);

        if(!(context instanceof Activity)) {
            Log.d(TAG, "SDK requires an Activity context to initialize");
            if(listener != null){
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        interstitialListener = new PSVInterstitialListener(listener);
        interstitialListener.setActivity((Activity)context);

        if(adFactory == null) {
            interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            Log.e(TAG, "Request Interstitial fail! Unity handler not found");
            return;
        }

        if(params == null){
            params = "";
        }

        interstitialHandler = adFactory.BuildInterstitial(interstitialListener, params, false);
        isRewardedInitialized = true;
    }

    @Override
    public void showInterstitial() {
        // With no handler, a show immediately reports a close, so the mediation flow still
        // finishes.
        if(interstitialHandler == null) {
            interstitialListener.onAdClosed();
            return;
        }

        interstitialHandler.Show();
    }

    @Override
    public void onDestroy() {
        // Nulled so a show after destroy reports closed instead of reaching the destroyed handler.
        if(interstitialHandler != null) {
            interstitialHandler.Destroy();
            interstitialHandler = null;
        }

        if(interstitialListener != null) {
            // Destroying the wrappers makes callbacks still arriving from the Unity side drop out.
            interstitialListener.destroy();
        }

        if(bannerListener != null) {
            bannerListener.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String userId,
                           MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle networkExtras) {
        Log.d(TAG, "Request Rewarded Video Ad initialize");

        // Cleared first so a failed initialize leaves isInitialized reporting false.
        isRewardedInitialized = false;

        if(interstitialHandler != null) {
            interstitialHandler.Destroy();
            // Nulled so a show before the next load reports closed instead of reaching it.
            interstitialHandler = null;
        }

        // Stored even when the factory is missing, because loadAd recovers the mediation listener
        // from this wrapper. It posts on the current Unity activity, as loadAd's wrapper does.
        interstitialListener = new PSVRewardedVideoListener(listener, this);
        interstitialListener.setActivity(UnityPlayer.currentActivity);

        if(adFactory == null) {
            if(listener != null){
                listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
            Log.e(TAG, "Request Rewarded fail! Unity handler not found");
            return;
        }

        isRewardedInitialized = true;

        if(listener != null){
            listener.onInitializationSucceeded(this);
        }
    }

    @Override
    public void loadAd(MediationAdRequest request, Bundle params, Bundle networkExtras) {
        // Loads are ignored while not initialized, e.g. after initialize found no factory.
        if(!isRewardedInitialized){
            return;
        }

        // The "parameter" key may be absent, which is treated as an empty string below.
        String paramsStr = params.getString("parameter");
        Log.d(TAG, "Request Rewarded Video Ad load with params: " + paramsStr);

        if(paramsStr == null){
            paramsStr = "";
        }

        // Each load gets a fresh wrapper carrying the mediation listener from the current one; the
        // cast relies on initialize having stored a PSVRewardedVideoListener.
        interstitialListener = new PSVRewardedVideoListener(
                ((PSVRewardedVideoListener)interstitialListener).getListener(), this);
        interstitialListener.setActivity(UnityPlayer.currentActivity);

        // The true flag asks the factory for the rewarded variant of the interstitial.
        interstitialHandler = adFactory.BuildInterstitial(interstitialListener, paramsStr, true);
    }

    @Override
    public void showVideo() {
        // Rewarded video is shown through the same stored handler as interstitials.
        showInterstitial();
    }

    @Override
    public boolean isInitialized() {
        return isRewardedInitialized;
    }
}
