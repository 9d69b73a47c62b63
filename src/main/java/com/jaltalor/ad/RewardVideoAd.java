/*
 * Wraps one rewarded video placement of the mediation SDK: the constructor creates a loader,
 * load() requests an ad and stores it, and show() displays the stored ad or, when none is ready,
 * loads with a show-on-success flag so the load callback calls show() again. Base-class state
 * (ready, show, reqState, reqSucceedTime, showCallback) is written by the SDK listeners and read
 * by isReady(), isExpired() and update(). update() throttles background preloading, and hide()
 * resets reqState so later loads are not blocked by the in-flight guard.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.jaltalor.common.LogUtils;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAd extends AdBase {
    private MMRewardVideoAd adVideo;
    private MMAdRewardVideo adLoader;

    /**
     * The loader is built once per placement on AdManager's activity, and onCreate() is called
     * before any load() uses it.
     */
    public RewardVideoAd(String name, String posId, long expireTime){
        this.adPosName = name;
        this.adPosId = posId;
        this.expireTime = expireTime;
        adLoader = new MMAdRewardVideo(AdManager.inst().getActivity(), posId);
        adLoader.onCreate();
    }

    @Override
    public void show(AdCallback adCallback) {
        // Stored before the readiness check so the listener events of this display reach the
        // caller; update() clears it before background loads.
        showCallback = adCallback;
        LogUtils.e("RewardVideo show:" + adPosName + "," + adPosId);
        if (adVideo != null) {
            // isReady() also clears ready once the loaded ad has outlived expireTime, so a stale
            // ad is replaced by a fresh load that shows itself on success.
            if (!isReady()) {
                load(true, adCallback);
                return;
            }

            // A new listener is attached on each show, so events report to whatever showCallback
            // holds when they fire.
            adVideo.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    LogUtils.e("rewardVideo onAdShown");
                    // Clearing ready after display means the same ad object is never shown twice;
                    // the next show() or update() loads a new one.
                    ready = false;
                    show = true;

                    AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                    if(showCallback != null) showCallback.onShowSucceed();
                }

                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                    LogUtils.e("rewardVideo onAdClicked");
                    AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                    if(showCallback != null) showCallback.onClicked();
                }

                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                    LogUtils.e("rewardVideo onAdError");
                    ready = false;

                    AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, mmAdError.toString());
                    if(showCallback != null) showCallback.onReqFailed(mmAdError.errorCode, mmAdError.errorMessage);
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    LogUtils.e("rewardVideo onAdVideoComplete");
                }

                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    LogUtils.e("rewardVideo onAdClosed");
                    show = false;
                    ready = false;
                    // hide() resets reqState to 0 so the next load() is not rejected as in
                    // progress.
                    hide();

                    AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                    if(showCallback != null) showCallback.onClosed();
                }

                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    LogUtils.e("rewardVideo onAdReward");
                    ready = false;

                    // The reward goes to App rather than to showCallback.
                    App.inst().setReward(0);
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                    LogUtils.e("rewardVideo onAdVideoSkipped");
                    ready = false;
                }
            });

            adVideo.showAd(AdManager.inst().getActivity());
            // Marked shown right after showAd, before the SDK reports onAdShown.
            show = true;
        } else {
            load(true, adCallback);
        }
    }

    @Override
    public void update() {
        LogUtils.e("RewardVideo update:" + adPosName + "," + adPosId);

        long now = System.currentTimeMillis();
        // With updateInterval 60000 and the last load started at T, a call at T+30000 returns
        // here; lastUpdateTime only advances when a load is actually started.
        if((now - lastUpdateTime) < updateInterval) {
            LogUtils.e("RewardVideo update interval limited");
            return;
        }

        if (!isReady()) {
            lastUpdateTime = now;
            ready = false;
            // Background loads pass no callback, and clearing showCallback keeps later listener
            // events away from the caller of an earlier show.
            showCallback = null;
            LogUtils.e("RewardVideo update load");
            load(false, null);
        }
    }

    @Override
    protected void load(boolean withShow, final AdCallback adCallback) {
        LogUtils.e("RewardVideo load:" + adPosName + "," + adPosId);
        // reqState 1 marks a request in flight; any second load, including one from show(), is
        // dropped until the SDK answers or hide() resets it.
        if(reqState == 1){
            LogUtils.e("RewardVideo load 正在请求中...");
            return;
        }

        // The previous ad is released first, so adVideo stays null until the new one arrives and
        // show() loads instead of displaying.
        if(adVideo != null) {
            adVideo.destroy();
            adVideo = null;
        }

        DisplayMetrics dm = AdManager.inst().getActivity().getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Sizes are in density-independent units: a 1080x2340 screen at density 3.0 gives 360 wide
        // by 780 high.
        adConfig.imageHeight = (int) (heightPixels / density);
        adConfig.imageWidth = (int) (widthPixels / density);
        adConfig.viewWidth = (int) (widthPixels / density); // 期望view宽度
        adConfig.viewHeight = (int) (heightPixels / density); // 期望view高度
        adConfig.rewardCount = 200;
        adConfig.rewardName = "Dollar";
        adConfig.userId = AdApi.userId;
        adConfig.setRewardVideoActivity(AdManager.inst().getActivity());

        // Set just before the asynchronous request; the listener moves it to 2 on success or 3 on
        // failure.
        reqState = 1;
        adLoader.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                LogUtils.e("rewardVideo onRewardVideoAdLoaded");
                reqState = 2;
                adVideo = mmRewardVideoAd;
                ready = true;
                reqSucceedTime = System.currentTimeMillis();

                // With withShow, show() runs before onReqSucceed reaches the same callback; ready
                // is already true, so it displays rather than reloading.
                if(withShow) show(adCallback);
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                if(adCallback != null) adCallback.onReqSucceed();
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                LogUtils.e("rewardVideo onRewardVideoAdLoadError " + mmAdError);
                reqState = 3;
                ready = false;

                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, mmAdError.toString());
                if(adCallback != null) adCallback.onReqFailed(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    public boolean isReady() {
        // Expiry is checked on every query and clears ready until the next successful load sets it
        // again.
        if (isExpired())
            ready = false;
        return ready;
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // Age counts from the last successful load: expireTime 1800000 with a load at T makes the
        // ad expired from T+1800001 on.
        return (now - reqSucceedTime) > expireTime;
    }

    @Override
    public void destroy() {
        // hide() runs first so show and reqState are reset even when no ad is held.
        hide();
        if (adVideo != null) {
            adVideo.destroy();
            adVideo = null;
        }
    }

    @Override
    public void hide() {
        show = false;
        // Resetting reqState to 0 reopens load(), which refuses while it is 1.
        reqState = 0;
    }
}
