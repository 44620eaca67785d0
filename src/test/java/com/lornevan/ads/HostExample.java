/*
 * Drives the plug-in end to end under Robolectric and prints each exchange. GameAdFactory plays
 * the game and answers every build at once, while printing builds a dynamic proxy for each
 * mediation listener that prints every call it receives. run sets the Unity activity and the
 * factory before any request. It then requests and clicks a banner, loads and shows an
 * interstitial, initializes, loads and shows a rewarded video, and destroys the adapter. Last it
 * prints the installed-app filter and the dp conversion.
 */
package com.lornevan.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Plays both hosts of the plug-in under Robolectric and prints what comes back:
 * mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Set by the printing proxy when a View arrives, which only the banner's onAdLoaded supplies.
     * run clicks it, so the banner must be requested first.
     */
    private View bannerView;

    /** The game's side: answers each build as the Unity code would. */
    private static class GameAdFactory implements UnityAdFactory {
        @Override
        public void BuildBanner(PSVBannerListener listener, String params) {
            System.out.println("game: BuildBanner " + params);
            // Answers the request at once with a click action, a name and three PNG images: two
            // square and one wide background.
            listener.onAdLoaded(() -> System.out.println("game: banner click action"), "Three Pigs",
                    png(64, 64, Color.RED), png(64, 64, Color.GREEN), png(640, 100, Color.BLUE));
        }

        @Override
        public UnityInterstitialHandler BuildInterstitial(final PSVInterstitialVideoAdListener listener, String params, final boolean isRewarded) {
            System.out.println("game: BuildInterstitial " + params + " rewarded=" + isRewarded);
            listener.onAdLoaded();
            return new UnityInterstitialHandler() {
                @Override
                public void Show() {
                    listener.onAdOpened();
                    // Completion is sent only for rewarded builds, because the interstitial
                    // listener ignores onVideoCompleted.
                    if (isRewarded) {
                        listener.onVideoCompleted();
                    }
                    listener.onAdClosed();
                }

                @Override
                public void Destroy() {
                    System.out.println("game: handler destroyed");
                }
            };
        }
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The mediation SDK's side: a listener that prints each call it gets. */
    private <T> T printing(String who, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(who + ": " + method.getName());
            // Proxy passes null args for methods that take no arguments, so an empty array is used
            // instead.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof RewardItem) {
                    line.append(" reward of ").append(((RewardItem) arg).getAmount());
                } else if (arg instanceof View) {
                    bannerView = (View) arg;
                    line.append(" banner view");
                } else if (arg instanceof Integer) {
                    line.append(" error ").append(arg);
                }
            }
            System.out.println(line);
            // Null is a valid return because every proxied listener method is void.
            return null;
        }));
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        PSVAdAdapter.setAdFactory(new GameAdFactory());

        PSVAdAdapter adapter = new PSVAdAdapter();
        adapter.requestBannerAd(activity, printing("banner", CustomEventBannerListener.class), "banner-params", null, null, null);
        bannerView.performClick();

        adapter.requestInterstitialAd(activity, printing("interstitial", CustomEventInterstitialListener.class), "interstitial-params", null, null);
        adapter.showInterstitial();

        // initialize must come before loadAd so that the rewarded listener is in place. loadAd
        // reads the factory parameters from the "parameter" key of the Bundle.
        adapter.initialize(activity, null, null, printing("rewarded", MediationRewardedVideoAdListener.class), null, null);
        Bundle params = new Bundle();
        params.putString("parameter", "rewarded-params");
        adapter.loadAd(null, params, null);
        adapter.showVideo();
        adapter.onDestroy();
        // Runs anything still queued on the main looper. After onDestroy these callbacks should
        // reach no listener.
        shadowOf(Looper.getMainLooper()).idle();

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // Only the second name is installed, so by the rule that PSVAdAdapterTest checks, this
        // prints [1].
        System.out.println("filterInstalledApps: " + Arrays.toString(
                PSVAdAdapter.filterInstalledApps("com.example.missing\ncom.example.installed\ncom.example.other")));
        System.out.println("convertDpToPixel(16): " + PSVAdAdapter.convertDpToPixel(16));
    }
}
