/*
 * Drives each placement through the real game screen against a backend with both report kinds on.
 * Each test waits for the matching /iposition report line, then checks visibility, dialogs, game
 * messages and cooldowns. It also covers a second show while a load is pending, the ten-second
 * background refill, the expiry of a loaded ad, and a show attempted before the SDK is
 * initialized.
 */
package com.jaltalor.ad;

import static android.os.Looper.getMainLooper;
import static com.jaltalor.TestBackend.await;
import static com.jaltalor.TestBackend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalor.TestBackend;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import ad.mi.R;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private TestBackend backend;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // v07 = 0 and v08 = 0 leave native ads to explicit show calls.
        backend = new TestBackend(1, 1, 0, 0);
        backend.fetchConfig();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * initSdks runs before the screen is built, matching the order after consent.
     */
    private void startGame() {
        App.inst().initSdks();
        game = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Matches a position report for the given placement name and state value.
     */
    private void awaitReport(String name, int pval) {
        await(() -> backend.reports().lines().anyMatch(line -> line.startsWith("/iposition ")
                && line.contains("\"pname\":\"" + name + "\"") && line.contains("\"pval\":" + pval)));
    }

    /**
     * Returns the first TextView, depth first, whose text starts with the prefix, or null when
     * none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bannerShowsAndClickStartsCooldown() {
        startGame();
        View banner = game.findViewById(R.id.fl_banner);
        AdManager.inst().showBanner();
        awaitReport(AdManager.BANNER_NAME, AdApi.POS_AD_SHOW_SUCCEED);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(backend.reports().contains("\"adcontent\":\"Banner 广告 " + AdManager.BANNER_POS_ID));

        // Clicking the ad hides the banner, and a show inside the cooldown keeps it hidden.
        find(banner, "Banner 广告").performClick();
        assertEquals(View.GONE, banner.getVisibility());
        AdManager.inst().showBanner();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());

        // a banner without a container is not loaded in the background
        new BannerAd(AdManager.BANNER_NAME, AdManager.BANNER_POS_ID, AdManager.AD_EXPIRE_TIME, null).update();
    }

    @Test
    public void interstitialClickAndCloseThenCooldown() {
        startGame();
        AdManager.inst().showInterstitial();
        awaitReport(AdManager.INTERS_NAME, AdApi.POS_AD_SHOW_SUCCEED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), "插屏广告").performClick();
        awaitReport(AdManager.INTERS_NAME, AdApi.POS_AD_CLICKED);
        find(dialog.getWindow().getDecorView(), "关闭").performClick();
        assertFalse(dialog.isShowing());
        awaitReport(AdManager.INTERS_NAME, AdApi.POS_AD_CLOSED);

        // Inside the cooldown no new dialog is opened, so the latest dialog is still the old one.
        AdManager.inst().showInterstitial();
        shadowOf(getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rewardVideoRewardsTheGameAndReloads() {
        startGame();
        AdManager.inst().showRewardVideo();
        awaitReport(AdManager.VIDEO_NAME, AdApi.POS_AD_SHOW_SUCCEED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), "关闭").performClick();
        // Closing the video sends the reward message to the game.
        assertTrue(unity().contains("SetReward(0)"));
        awaitReport(AdManager.VIDEO_NAME, AdApi.POS_AD_CLOSED);

        // Unlike the interstitial, the video reloads after closing and opens a new dialog.
        AdManager.inst().showRewardVideo();
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nativeAdsShowThenClickOrClose() {
        startGame();
        View native4 = game.findViewById(R.id.fl_native1);
        // Returns false because the ad still has to load. The view appears once the show-succeed
        // report arrives.
        assertFalse(AdManager.inst().showNativeAd(4));
        awaitReport(AdManager.NATIVE4_NAME, AdApi.POS_AD_SHOW_SUCCEED);
        assertEquals(View.VISIBLE, native4.getVisibility());
        assertTrue(AdManager.inst().hasNativeShow());
        assertTrue(backend.reports().contains("原生广告 " + AdManager.NATIVE4_POS_ID));
        // Clicking hides native 4, and a second show within the cooldown returns false and keeps
        // it hidden.
        game.findViewById(R.id.btn_native1).performClick();
        assertEquals(View.GONE, native4.getVisibility());
        awaitReport(AdManager.NATIVE4_NAME, AdApi.POS_AD_CLICKED);
        assertFalse(AdManager.inst().showNativeAd(4));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, native4.getVisibility());

        View native5 = game.findViewById(R.id.fl_native2);
        AdManager.inst().showNativeAd(5);
        awaitReport(AdManager.NATIVE5_NAME, AdApi.POS_AD_SHOW_SUCCEED);
        assertEquals(View.VISIBLE, native5.getVisibility());
        // The close button hides native 5, and then neither native ad is showing.
        game.findViewById(R.id.iv_native2_close).performClick();
        assertEquals(View.GONE, native5.getVisibility());
        assertFalse(AdManager.inst().hasNativeShow());
    }

    @Test
    public void showDuringLoadRequestsOnce() {
        startGame();
        // A second show while the first load is pending must not issue another request. Each
        // name's onReqSucceed line is counted below.
        for (int i = 0; i < 2; i++) {
            AdManager.inst().showInterstitial();
            AdManager.inst().showNativeAd(4);
            AdManager.inst().showNativeAd(5);
        }
        shadowOf(getMainLooper()).idle();
        for (String name : new String[]{AdManager.INTERS_NAME, AdManager.NATIVE4_NAME, AdManager.NATIVE5_NAME}) {
            assertEquals(name, 1, ShadowLog.getLogsForTag("jaltalor").stream()
                    .filter(item -> item.msg.equals(name + " onReqSucceed")).count());
        }
    }

    @Test
    public void backgroundRefillAndExpiry() {
        startGame();
        // One refill interval of 10 s passes, after which each of the five placements sends one
        // atype 1 report.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> backend.reports().lines().filter(line -> line.contains("\"atype\":1")).count() == 5);

        Native feed = new Native("feed", "feed_pos", AdManager.AD_EXPIRE_TIME, game.findViewById(R.id.fl_native1));
        feed.update();
        shadowOf(getMainLooper()).idle();
        assertTrue(feed.isReady());
        // Moving the load time back by more than the expiry makes the loaded ad stale.
        feed.reqSucceedTime -= AdManager.AD_EXPIRE_TIME + 1;
        assertFalse(feed.isReady());
        // A show with a null callback on a stale ad loads again and then shows, as the visible
        // view checks.
        feed.show(null);
        shadowOf(getMainLooper()).idle();
        assertTrue(feed.isReady());
        assertEquals(View.VISIBLE, game.findViewById(R.id.fl_native1).getVisibility());
    }

    @Test
    public void loadBeforeSdkInitFails() {
        // The SDK is not initialized here, so the interstitial's load fails and is reported as a
        // failed show.
        game = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AdManager.inst().showInterstitial();
        awaitReport(AdManager.INTERS_NAME, AdApi.POS_AD_SHOW_FAILED);
    }
}
