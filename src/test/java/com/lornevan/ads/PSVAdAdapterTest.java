/*
 * Checks PSVAdAdapter under Robolectric. Factory plays the game, and record proxies stand in for
 * every mediation listener and for the Unity handler. Each proxy appends the method name and then
 * its arguments to the shared calls list, so each test asserts a single ordered list. setUp
 * installs the activity and the factory before each test and pauses the Choreographer. With the
 * Choreographer paused, animation frames advance only when the main looper is idled, which lets
 * panAfter read the banner's panning matrix at chosen times.
 */
package com.lornevan.ads;

import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PSVAdAdapterTest {
    /** Every call that the mediation listeners and the Unity handler get, with its arguments. */
    private final List<Object> calls = new ArrayList<>();
    /**
     * JUnit builds a new test instance for each test, so the factory, adapter and calls list start
     * fresh every time.
     */
    private final Factory factory = new Factory();
    private final PSVAdAdapter adapter = new PSVAdAdapter();
    private Activity activity;

    /** Plays the game's UnityAdFactory. */
    private class Factory implements UnityAdFactory {
        PSVBannerListener banner;
        PSVInterstitialVideoAdListener interstitial;
        String params;
        boolean rewarded;
        /**
         * A recording proxy, so the adapter's Show and Destroy calls land in calls next to the
         * listener events.
         */
        UnityInterstitialHandler handler = record(UnityInterstitialHandler.class);

        @Override
        public void BuildBanner(PSVBannerListener listener, String params) {
            banner = listener;
            this.params = params;
        }

        @Override
        public UnityInterstitialHandler BuildInterstitial(PSVInterstitialVideoAdListener listener, String params, boolean isRewarded) {
            interstitial = listener;
            this.params = params;
            rewarded = isRewarded;
            return handler;
        }
    }

    /** An activity that cannot create the banner's panning view. */
    public static class BrokenActivity extends Activity {
        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // Fails only for the panning view's class, so inflating the banner layout throws while
            // other views still inflate.
            if (name.equals(AnimatedImageView.class.getName())) {
                throw new InflateException(name);
            }
            return super.onCreateView(name, context, attrs);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        PSVAdAdapter.setAdFactory(factory);
        // Each idle then runs one animation frame at its end; the first fixes the start time.
        ShadowChoreographer.setPaused(true);
    }

    private <T> T record(Class<T> type) {
        // Used for listeners of all types, so a single list keeps the order of calls across all of
        // them.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            if (args != null) {
                calls.addAll(asList(args));
            }
            return null;
        }));
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns the translation x and y after idling the looper, which advances the animation by the
     * given time.
     */
    private static float[] panAfter(int millis, ImageView view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    private View loadBanner(Activity activity) {
        adapter.requestBannerAd(activity, record(CustomEventBannerListener.class), null, null, null, null);
        factory.banner.onAdLoaded(() -> calls.add("game click"), "Three Pigs", png(8, 8), png(8, 8), png(600, 100));
        // Index 0 is the method name and index 1 its first argument. After a successful load that
        // argument is the banner View, while after a failure it is the error code, so the method
        // returns null.
        return calls.get(1) instanceof View ? (View) calls.get(1) : null;
    }

    @Test
    public void bannerShowsTheAdAndPassesOnFailureAndClose() {
        View banner = loadBanner(activity);
        factory.banner.onAdFailedToLoad(3);
        factory.banner.onAdClosed();

        // The request passed null params, and the factory receives an empty string instead.
        assertEquals("", factory.params);
        // Failure and close are still forwarded after a successful load.
        assertEquals(asList("onAdLoaded", banner, "onAdFailedToLoad", 3, "onAdClosed"), calls);
        assertEquals("Three Pigs", ((TextView) banner.findViewById(R.id.app_name_view)).getText().toString());
        assertNotNull(((ImageView) banner.findViewById(R.id.app_icon_view)).getDrawable());
        ImageView install = banner.findViewById(R.id.install_icon_view);
        assertNotNull(install.getDrawable());
        assertNotNull(install.getAnimation());
        assertNotNull(((ImageView) banner.findViewById(R.id.background_view)).getDrawable());
    }

    @Test
    public void bannerClickReportsThenRunsTheGameAction() {
        View banner = loadBanner(activity);
        calls.clear();
        banner.performClick();

        // A click reports clicked, opened and left-application before the game's action runs.
        assertEquals(asList("onAdClicked", "onAdOpened", "onAdLeftApplication", "game click"), calls);
    }

    @Test
    public void bannerViewThatCannotBeCreatedFailsInternally() {
        loadBanner(Robolectric.buildActivity(BrokenActivity.class).setup().get());

        assertEquals(asList("onAdFailedToLoad", ERROR_CODE_INTERNAL_ERROR), calls);
    }

    @Test
    public void requestsFailWithoutActivityOrFactory() {
        // An application context is not an Activity, so both requests fail with INVALID_REQUEST.
        // Without a factory they fail with INTERNAL_ERROR instead. showInterstitial with nothing
        // loaded reports onAdClosed.
        Context application = RuntimeEnvironment.getApplication();
        adapter.requestBannerAd(application, record(CustomEventBannerListener.class), "", null, null, null);
        adapter.requestInterstitialAd(application, record(CustomEventInterstitialListener.class), "", null, null);
        PSVAdAdapter.setAdFactory(null);
        adapter.requestBannerAd(activity, record(CustomEventBannerListener.class), "", null, null, null);
        adapter.requestInterstitialAd(activity, record(CustomEventInterstitialListener.class), "", null, null);
        adapter.showInterstitial();

        assertEquals(asList("onAdFailedToLoad", ERROR_CODE_INVALID_REQUEST, "onAdFailedToLoad", ERROR_CODE_INVALID_REQUEST,
                "onAdFailedToLoad", ERROR_CODE_INTERNAL_ERROR, "onAdFailedToLoad", ERROR_CODE_INTERNAL_ERROR, "onAdClosed"), calls);
    }

    @Test
    public void interstitialForwardsOnTheUiThreadAndShows() throws InterruptedException {
        adapter.requestInterstitialAd(activity, record(CustomEventInterstitialListener.class), "inter", null, null);
        PSVInterstitialVideoAdListener listener = factory.interstitial;
        // Callbacks made off the UI thread are posted, so calls stays empty until the looper
        // idles.
        Thread unity = new Thread(() -> {
            listener.onAdLoaded();
            listener.onAdFailedToLoad(3);
            listener.onAdOpened();
            listener.onAdClicked();
            listener.onAdClosed();
        });
        unity.start();
        unity.join();
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showInterstitial();

        assertEquals("inter", factory.params);
        assertFalse(factory.rewarded);
        // onAdClicked expands into clicked plus left-application, and Show comes from the handler.
        assertEquals(asList("onAdLoaded", "onAdFailedToLoad", 3, "onAdOpened", "onAdClicked", "onAdLeftApplication",
                "onAdClosed", "Show"), calls);
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() {
        Bundle params = new Bundle();
        params.putString("parameter", "reward");
        adapter.initialize(activity, null, null, record(MediationRewardedVideoAdListener.class), null, null);
        adapter.loadAd(null, params, null);
        PSVInterstitialVideoAdListener listener = factory.interstitial;
        // Each Unity event maps to the rewarded listener with the adapter as its first argument.
        // Opened adds onVideoStarted, clicked adds onAdLeftApplication, and completed adds
        // onRewarded with an amount of 1.
        listener.onAdLoaded();
        listener.onAdFailedToLoad(3);
        listener.onAdOpened();
        listener.onAdClicked();
        listener.onAdClosed();
        listener.onVideoCompleted();
        adapter.showVideo();

        assertEquals("reward", factory.params);
        assertTrue(factory.rewarded);
        // Second from the end, because the handler's Show follows onRewarded.
        RewardItem reward = (RewardItem) calls.get(calls.size() - 2);
        assertEquals(1, reward.getAmount());
        assertEquals(asList("onInitializationSucceeded", adapter, "onAdLoaded", adapter, "onAdFailedToLoad", adapter, 3,
                "onAdOpened", adapter, "onVideoStarted", adapter, "onAdClicked", adapter, "onAdLeftApplication", adapter,
                "onAdClosed", adapter, "onVideoCompleted", adapter, "onRewarded", adapter, reward, "Show"), calls);
    }

    @Test
    public void rewardedVideoWithoutFactoryFailsAndIgnoresLoads() {
        // Initialization fails without a factory, and later loads are ignored even once a factory
        // is set again.
        PSVAdAdapter.setAdFactory(null);
        adapter.initialize(activity, null, null, record(MediationRewardedVideoAdListener.class), null, null);
        PSVAdAdapter.setAdFactory(factory);
        adapter.loadAd(null, new Bundle(), null);

        assertFalse(adapter.isInitialized());
        assertNull(factory.interstitial);
        assertEquals(asList("onInitializationFailed", adapter, ERROR_CODE_INTERNAL_ERROR), calls);
    }

    @Test
    public void destroyDropsCallbacksStopsPanningAndClosesLaterShows() throws InterruptedException {
        View banner = loadBanner(activity);
        ImageView background = banner.findViewById(R.id.background_view);
        // The 600 px wide background is laid out 300 px wide, so it overflows horizontally and
        // pans.
        background.layout(0, 0, 300, 100);
        adapter.requestInterstitialAd(activity, record(CustomEventInterstitialListener.class), "", null, null);
        PSVInterstitialVideoAdListener listener = factory.interstitial;
        // The first frame fixes the start time, and after 1500 ms the translation x is negative.
        panAfter(20, background);
        float[] panned = panAfter(1500, background);
        Thread unity = new Thread(() -> {
            factory.banner.onAdFailedToLoad(3);
            listener.onAdClosed();
        });
        unity.start();
        unity.join();
        // Destroy comes before the looper idles, so the posted banner failure and interstitial
        // close run afterwards and reach no listener.
        adapter.onDestroy();
        float[] after = panAfter(1500, background);
        listener.onAdLoaded();
        factory.banner.onAdClosed();
        adapter.showInterstitial();

        assertTrue(panned[0] < 0);
        assertArrayEquals(panned, after, 0);
        // Only the banner load and the handler's Destroy appear. Everything after destroy is
        // dropped, and the panning matrix stays where it was.
        assertEquals(asList("onAdLoaded", banner, "Destroy"), calls);
    }

    @Test
    public void filterInstalledAppsFollowsInstalledOrderAndFirstDuplicate() {
        for (String name : new String[]{"com.game.b", "com.game.a"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }

        // Results follow the install order. For a=0, c=1, b=2, a=3 with b installed before a, the
        // result is b's index 2 and then a's first index 0. c is not installed, and the duplicate
        // at 3 is ignored.
        assertArrayEquals(new int[]{2, 0}, PSVAdAdapter.filterInstalledApps("com.game.a\ncom.game.c\ncom.game.b\ncom.game.a"));
        // Null input yields an empty array.
        assertArrayEquals(new int[0], PSVAdAdapter.filterInstalledApps(null));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void convertDpToPixelScalesBySystemDensity() {
        // xhdpi has a density of 2, so 16 dp gives 32 px.
        assertEquals(32f, PSVAdAdapter.convertDpToPixel(16), 0);
    }

    @Test
    public void panningRunsBackAndForthAlongTheOverflowingAxis() {
        AnimatedImageView wide = new AnimatedImageView(activity);
        wide.setImageBitmap(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888));
        wide.layout(0, 0, 300, 100);
        wide.setup();
        AnimatedImageView tall = new AnimatedImageView(activity);
        tall.setImageBitmap(Bitmap.createBitmap(100, 600, Bitmap.Config.ARGB_8888));
        tall.layout(0, 0, 300, 100);
        tall.setup();
        panAfter(20, wide);

        // The wide image overflows by 300 px. After 3000 ms it is at -150, halfway, then at the
        // far end of -300, then back at -150.
        assertArrayEquals(new float[]{-150, 0}, panAfter(3000, wide), 0);
        // Reads tall at the same moment without advancing time. Its value, -850, matches the tall
        // image scaled by 3 to fill the 300 px width, leaving 1800 − 100 = 1700 px of vertical
        // overflow, half of it panned.
        assertArrayEquals(new float[]{0, -850}, panAfter(0, tall), 0);
        assertArrayEquals(new float[]{-300, 0}, panAfter(3000, wide), 0);
        assertArrayEquals(new float[]{-150, 0}, panAfter(3000, wide), 0);
    }
}
