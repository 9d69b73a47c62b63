/*
 * Builds the five placements inside the game screen's container, shows them on the UI thread at
 * the game's request, and refills them every ten seconds through a self-reposting task on the main
 * looper. Callers reach it through a shared instance. initAd must run first, because it sets the
 * activity, the placements and the list that both the refill loop and destroy walk. Every show is
 * given a fresh callback that reports its events to AdApi under the placement's name.
 */
package com.jaltalor.ad;

import ad.mi.R;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jaltalor.common.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Creates the placements on the game screen, shows them for the game and the overlay, and refills
 * them in the background.
 */
public class AdManager {
    public static final String BANNER_NAME = "banner";
    public static final String BANNER_POS_ID = "jaltalor_banner";
    public static final String INTERS_NAME = "inters";
    public static final String INTERS_POS_ID = "jaltalor_inters";
    public static final String VIDEO_NAME = "video";
    public static final String VIDEO_POS_ID = "jaltalor_video";
    public static final String NATIVE4_NAME = "native4";
    public static final String NATIVE4_POS_ID = "jaltalor_native4";
    public static final String NATIVE5_NAME = "native5";
    public static final String NATIVE5_POS_ID = "jaltalor_native5";
    /**
     * Thirty minutes in milliseconds, 30 × 60 × 1000 = 1,800,000, handed to every placement.
     */
    public static final long AD_EXPIRE_TIME = 30 * 60 * 1000;
    private static final long UPDATE_DELAY = 10 * 1000;

    /**
     * Created lazily by inst() on its first call and kept for the life of the process.
     */
    private static AdManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    private RewardVideoAd rewardVideoAd;
    private Native nativeAd;
    private NativeBanner nativeBanner;
    private List<AdBase> ads;

    /**
     * Each run calls update on all placements, then posts itself again, so it repeats every
     * UPDATE_DELAY until destroy or a new initAd removes it.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            for (AdBase ad : ads) {
                ad.update();
            }
            handler.postDelayed(this, UPDATE_DELAY);
        }
    };

    public static AdManager inst() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The container must hold fl_banner, fl_native1 and fl_native2. Removing the task before
     * posting it keeps a repeated initAd from starting a second refill loop.
     */
    public void initAd(Activity activity, View container) {
        this.activity = activity;
        bannerAd = new BannerAd(BANNER_NAME, BANNER_POS_ID, AD_EXPIRE_TIME, container.findViewById(R.id.fl_banner));
        interstitialAd = new InterstitialAd(INTERS_NAME, INTERS_POS_ID, AD_EXPIRE_TIME, false);
        rewardVideoAd = new RewardVideoAd(VIDEO_NAME, VIDEO_POS_ID, AD_EXPIRE_TIME);
        nativeAd = new Native(NATIVE4_NAME, NATIVE4_POS_ID, AD_EXPIRE_TIME, container.findViewById(R.id.fl_native1));
        nativeBanner = new NativeBanner(NATIVE5_NAME, NATIVE5_POS_ID, AD_EXPIRE_TIME, container.findViewById(R.id.fl_native2));
        ads = Arrays.asList(bannerAd, interstitialAd, rewardVideoAd, nativeAd, nativeBanner);
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, UPDATE_DELAY);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Needs initAd to have run, because ads is only set there.
     */
    public void destroy() {
        handler.removeCallbacks(updateTask);
        for (AdBase ad : ads) {
            ad.destroy();
        }
    }

    /**
     * Shows native ad 4 or 5 and answers whether it is on screen.
     */
    public boolean showNativeAd(int id) {
        // Any id other than 4 picks the native banner, so 5 and 0 both select it.
        AdBase ad = id == 4 ? nativeAd : nativeBanner;
        // Unlike the banner, interstitial and video methods, this runs on the caller's thread.
        ad.show(posCallback(ad));
        // Read straight after show. When the ad must still load, as on a first call, this is false
        // and the view only appears once the load succeeds.
        return ad.isShow();
    }

    public boolean hasNativeShow() {
        return nativeAd.isShow() || nativeBanner.isShow();
    }

    // The game's scripts call these from their own thread.
    public void showBanner() {
        // Scripts call in from another thread, so the show is posted to the UI thread and runs
        // later. It needs initAd to have set activity.
        activity.runOnUiThread(() -> bannerAd.show(posCallback(bannerAd)));
    }

    public void hideBanner() {
        activity.runOnUiThread(bannerAd::hide);
    }

    public void showInterstitial() {
        activity.runOnUiThread(() -> interstitialAd.show(posCallback(interstitialAd)));
    }

    public void showRewardVideo() {
        activity.runOnUiThread(() -> rewardVideoAd.show(posCallback(rewardVideoAd)));
    }

    /**
     * Reports each shown, failed, clicked and closed event of the placement as its position state.
     */
    private AdCallback posCallback(AdBase ad) {
        return new AdCallback() {
            @Override
            public void onReqSucceed() {
                LogUtils.e(ad.adPosName + " onReqSucceed");
            }

            @Override
            public void onReqFailed(int code, String msg) {
                AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_SHOW_FAILED, msg);
            }

            @Override
            public void onShowSucceed() {
                AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_SHOW_SUCCEED, "", ad.adContent);
            }

            @Override
            public void onShowFailed(int code, String msg) {
                AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_SHOW_FAILED, msg);
            }

            @Override
            public void onClicked() {
                AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_CLICKED);
            }

            @Override
            public void onClosed() {
                AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_CLOSED);
            }
        };
    }
}
