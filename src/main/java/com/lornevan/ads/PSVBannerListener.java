/*
 * Receives banner results from the Unity side and forwards them to the Google Mobile Ads banner
 * listener on the Activity's UI thread, building the banner view on success. onAdLoaded stores the
 * Unity click action and inflates a layout with the app name, icons and an optional animated
 * background. A click reports click, open and leave-application, then runs the Unity action.
 * setActivity must be called before any callback that posts, and destroy drops the listener so
 * later callbacks are ignored and stops the background animation.
 */
package com.lornevan.ads;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class PSVBannerListener implements View.OnClickListener{
    private CustomEventBannerListener listener;
    private Activity activity;

    private AnimatedImageView backgroundView;

    /**
     * Set by onAdLoaded and run by onClick after the mediation callbacks.
     */
    private Runnable unityOnClick;

    public PSVBannerListener(CustomEventBannerListener listener){
        this.listener = listener;
    }

    public void destroy(){
        // Cleared first so callbacks arriving after destroy, or still waiting for the UI thread,
        // are dropped.
        listener = null;

        // The animation stop is posted to the UI thread, which owns the view; the runnable reads
        // backgroundView when it runs.
        if(activity != null){
            if(backgroundView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(backgroundView != null) {
                            backgroundView.CancelAnimation();
                            backgroundView = null;
                        }
                    }
                });
            }

            activity = null;
        }
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void onAdLoaded(final Runnable unityOnClick, final String name, final byte[] appIcon, final byte[] installIcon, final byte[] backgroundImage){
        if(listener == null) {
            return;
        }

        this.unityOnClick = unityOnClick;
        // The view is built on the UI thread; any exception while building turns into an
        // internal-error failure instead of a load.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onAdLoaded(CreateBanner(name, appIcon, installIcon, backgroundImage));
                }catch (Exception e){
                    Log.e("PSV Target Ads", "Banner create fail", e);
                    onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }
        });
    }

    public View CreateBanner(final String name, final byte[] appIcon, final byte[] installIcon, final byte[] backgroundImage){
        // Inflated without a parent; the root view is what the mediation listener receives.
        final View bannerContainer = View.inflate(activity, R.layout.psv_banner_layout, null);
        bannerContainer.setOnClickListener(this);

        ((TextView)bannerContainer.findViewById(R.id.app_name_view)).setText(name);

        // A missing or empty icon keeps the layout's default image and only logs.
        if(appIcon != null && appIcon.length > 0) {
            ((ImageView)bannerContainer.findViewById(R.id.app_icon_view)).setImageBitmap(
                    BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length));
        }else{
            Log.e("PSV Target Ads", "Banner app icon not found");
        }

        if(installIcon != null && installIcon.length > 0) {
            ImageView installIconView = bannerContainer.findViewById(R.id.install_icon_view);
            installIconView.setImageBitmap(
                    BitmapFactory.decodeByteArray(installIcon, 0, installIcon.length));

            // The install icon plays the animation loaded from the endless_scrolling_animation
            // resource.
            installIconView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.endless_scrolling_animation));
        }else{
            Log.e("PSV Target Ads", "Banner install icon not found");
        }

        // The animated background is set only above KitKat; on KitKat and older, backgroundView
        // stays null and destroy has nothing to cancel.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if(backgroundImage != null && backgroundImage.length > 0) {
                backgroundView = bannerContainer.findViewById(R.id.background_view);
                backgroundView.setImageBitmap(
                        BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length));
                backgroundView.setup();
            }else{
                Log.e("PSV Target Ads", "Banner background not found");
            }
        }

        return bannerContainer;
    }

    public void onAdFailedToLoad(final int code) {
        if(listener == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread because destroy may run between posting and running.
                if(listener != null) {
                    listener.onAdFailedToLoad(code);
                }
            }
        });
    }

    public void onAdClosed(){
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
    public void onClick(View v) {
        if(listener != null) {
            // Any exception, including an unset Unity action, is logged instead of escaping the
            // click handler.
            try {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
                unityOnClick.run();
            }catch (Exception e){
                Log.e("PSV Target Ads", "Banner on click error:", e);
            }
        }
    }
}
