/*
 * Turns PSV interstitial callbacks from the Unity side into rewarded-video mediation callbacks,
 * each posted to the stored Activity's UI thread with the adapter as the source. Some events fan
 * out: opening also reports video start, a click also reports leaving the app, and completion also
 * grants a fixed reward. Each callback checks listener and adapter before posting and checks the
 * adapter again when the runnable runs, since destroy can clear it in between.
 */
package com.lornevan.ads;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public class PSVRewardedVideoListener implements PSVInterstitialVideoAdListener {
    /**
     * Fixed reward of amount 1 with an empty type, created anew for each completed video.
     */
    private static class PSVReward implements RewardItem{
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "";
        }
    }

    /**
     * Assigned only in the constructor, so the runnables recheck only adapter.
     */
    private MediationRewardedVideoAdListener listener;
    private PSVAdAdapter adapter;
    private Activity activity;

    public PSVRewardedVideoListener(MediationRewardedVideoAdListener listener, PSVAdAdapter adapter){
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * Lets PSVAdAdapter.loadAd carry the mediation listener into a fresh wrapper.
     */
    public MediationRewardedVideoAdListener getListener(){
        return listener;
    }

    @Override
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    @Override
    public void destroy(){
        // Only the adapter and activity are dropped, so every later callback returns early, and one
        // still waiting for the UI thread is dropped. The mediation listener stays available to
        // getListener.
        activity = null;
        adapter = null;
    }

    @Override
    public void onAdLoaded() {
        if(listener == null || adapter == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    listener.onAdLoaded(adapter);
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(final int code) {
        if(listener == null || adapter == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    listener.onAdFailedToLoad(adapter, code);
                }
            }
        });
    }

    @Override
    public void onAdOpened() {
        if(listener == null || adapter == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    listener.onAdOpened(adapter);
                    // Start is reported right after open, as a single event from the Unity side
                    // drives both.
                    listener.onVideoStarted(adapter);
                }
            }
        });
    }

    @Override
    public void onAdClicked() {
        if(listener == null || adapter == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    listener.onAdClicked(adapter);
                    // A click is treated as leaving the app, so both are reported together.
                    listener.onAdLeftApplication(adapter);
                }
            }
        });
    }

    @Override
    public void onAdClosed() {
        if(listener == null || adapter == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    listener.onAdClosed(adapter);
                }
            }
        });
    }

    @Override
    public void onVideoCompleted() {
        if(listener == null || adapter == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    listener.onVideoCompleted(adapter);
                    // The reward is granted only on completion, after the completion callback.
                    listener.onRewarded(adapter, new PSVReward());
                }
            }
        });
    }
}
