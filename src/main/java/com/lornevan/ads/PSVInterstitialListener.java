/*
 * Forwards interstitial events from the Unity ad factory to a Google mediation
 * CustomEventInterstitialListener. Call setActivity before any event arrives, because each
 * forwarding method posts a Runnable to that activity's UI thread. Each method checks the listener
 * twice: once before posting and again inside the Runnable, so destroy silences both new and
 * already queued events. onVideoCompleted forwards nothing.
 */
package com.lornevan.ads;

import android.app.Activity;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Forwards interstitial events from the factory to the mediation listener on the UI thread.
 */
public class PSVInterstitialListener implements PSVInterstitialVideoAdListener {
    /**
     * Stays null once destroy has run, which turns every forwarding method into a no-op.
     */
    private CustomEventInterstitialListener listener;
    private Activity activity;

    /**
     * The activity starts out null, so an event that arrives before setActivity would fail when it
     * calls runOnUiThread.
     */
    public PSVInterstitialListener(CustomEventInterstitialListener listener){
        this.listener = listener;
    }

    @Override
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    @Override
    public void destroy(){
        // Cleared so callbacks arriving after destroy, or still waiting for the UI thread, are
        // dropped.
        listener = null;
        activity = null;
    }

    @Override
    public void onAdLoaded() {
        if(listener == null){
            return;
        }

        // The check runs again inside the Runnable because destroy may clear the listener after
        // posting but before the UI thread runs the task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(final int code) {
        if(listener == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdFailedToLoad(code);
                }
            }
        });
    }

    @Override
    public void onAdOpened() {
        if(listener == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    @Override
    public void onAdClicked() {
        if(listener == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    // One factory click becomes two mediation events, a click and then leaving the
                    // application, in that order.
                    listener.onAdClicked();
                    listener.onAdLeftApplication();
                }
            }
        });
    }

    @Override
    public void onAdClosed() {
        if(listener == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    @Override
    public void onVideoCompleted() {
        // A plain interstitial has no reward, so the mediation listener has nothing to hear.
    }
}
