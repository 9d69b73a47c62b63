/*
 * Loads and shows a full-screen interstitial through the mediation SDK, using the same inherited
 * request and display state as the banner type. show() checks the cool-down, then either displays
 * the held, unexpired ad with a new interaction listener or calls load(true, ...), whose success
 * callback re-enters show(). update() preloads silently, no more than once per updateInterval.
 * load() sizes the ad to the screen in dp and keeps reqState at 1 until the SDK reports success
 * (2) or failure (3). hide() only resets flags.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.jaltalor.common.LogUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

public class InterstitialAd extends AdBase {

    //小米
    private MMAdFullScreenInterstitial adLoader;
    /**
     * Ad from the last successful load; it is kept after closing, so readiness depends on the
     * ready flag rather than on a null check.
     */
    private MMFullScreenInterstitialAd adInters;
    private boolean isVideo = false;

    public InterstitialAd(String name, String posId, long expireTime, boolean isVideo) {
        adPosName = name;
        adPosId = posId;
        this.expireTime = expireTime;
        adLoader = new MMAdFullScreenInterstitial(AdManager.inst().getActivity(), posId);
        // onCreate() is called once here; every later load reuses this loader.
        adLoader.onCreate();
        this.isVideo = isVideo;
    }

    @Override
    public void show(AdCallback adCallback) {
        // The cool-down uses intersLastCloseTime, which only onAdClosed updates; a click alone
        // does not start it.
        if (coolTime > 0 && System.currentTimeMillis() - intersLastCloseTime < coolTime) {
            LogUtils.toast("【InterstitialAd】在冷却中");
            return;
        }

        showCallback = adCallback;
        LogUtils.e("InterstitialAd show:" + adPosName + "," + adPosId);
        // A missing ad and an unready one both lead to a load with auto-show, which re-enters
        // show() on success.
        if (adInters == null) {
            load(true, adCallback);
            return;
        }

        if (!isReady()) {
            load(true, adCallback);
            return;
        }

        // The listener reads the showCallback field when each event fires, so a later update()
        // that clears the field silences these callbacks.
        adInters.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtils.e("interstitialAd onAdShown");
                show = true;
                // Unlike the banner, an actual display is reported to AdApi as AD_SHOW.
                AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                if (showCallback != null) {
                    showCallback.onShowSucceed();
                }
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtils.e("interstitialAd onAdClicked");
                ready = false;
                show = false;
                // A click resets the state and notifies the caller, but leaves intersLastCloseTime
                // unchanged.
                hide();
                AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                if (showCallback != null)
                    showCallback.onClicked();
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtils.e("interstitialAd onAdVideoComplete");
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtils.e("interstitialAd onAdClosed");
                // Closing records the time that the cool-down gate at the top of show() compares
                // against.
                intersLastCloseTime = System.currentTimeMillis();
                ready = false;
                show = false;
                hide();
                AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                if (showCallback != null)
                    showCallback.onClosed();
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                // A skip only resets reqState and show; ready is not cleared here.
                hide();
                LogUtils.e("interstitialAd onAdVideoSkipped");
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int code, String msg) {
                LogUtils.e("interstitialAd onAdRenderFail code:" + code + " msg:" + msg);
                // Render failures go to the show callback as a request failure, with no cool-down.
                ready = false;
                show = false;
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, msg);
                if (showCallback != null)
                    showCallback.onReqFailed(code, msg);
            }
        });

        adInters.showAd(AdManager.inst().getActivity());
        // Set immediately rather than waiting for onAdShown, so isShow() is true while the ad is
        // opening.
        show = true;

    }

    @Override
    public void update() {
        //检查间隔
        LogUtils.e("InterstitialAd update:" + adPosName + "," + adPosId);
        long curTime = System.currentTimeMillis();
        // lastUpdateTime only advances when a load actually starts, so a ready ad does not use up
        // the interval.
        if (curTime - lastUpdateTime < updateInterval) {
            LogUtils.e("InterstitialAd update interval limited");
            return;
        }

        if (!isReady()) {
            lastUpdateTime = curTime;
            ready = false;
            // Clearing showCallback keeps this preload from reporting to an earlier show() caller.
            showCallback = null;
            LogUtils.e("InterstitialAd update load");
            load(false, null);
        }
    }

    @Override
    protected void load(boolean isAutoShow, AdCallback adCallback) {
        LogUtils.e("interstitialAd load");

        // A call made while a request is in flight returns here and never calls its callback.
        if (reqState == 1) {
            LogUtils.e("interstitialAd load 正在请求中...");
            return;
        }

        // Pixels are converted to dp: a 1080 by 2340 pixel screen at density 3.0 gives 360 by 780
        // dp, used for both the image size and the container size.
        DisplayMetrics dm = AdManager.inst().getActivity().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float px2dp = dm.density;
        final MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        //自渲染插屏广告，可选参数（传递图片高度宽度，需要自己传入，sdk会根据该宽高选择服务端对应尺寸的图片）
        adConfig.imageHeight = (int) (screenHeight / px2dp); // 自渲染插屏广告，图片高度，单位dp
        adConfig.imageWidth = (int) (screenWidth / px2dp); // 自渲染插屏广告，图片宽度，单位dp
        //自渲染广告容器宽高，可选参数，插值广告和自渲染插值广告容器大小不一样，请根据实际使用设置，
        //容器宽高获取请尽量使用容器view渲染绘制完成后的最终宽高，专业问题请联系运营。
        adConfig.viewWidth = (int) (screenWidth / px2dp); // 自渲染原生插屏广告，广告容器宽度，单位dp
        adConfig.viewHeight = (int) (screenHeight / px2dp); //广告容器高度，单位dp
        //插屏广告横竖屏，必选参数
        adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setInsertActivity(AdManager.inst().getActivity());
        // Set just before the request so the guard above blocks overlapping loads until a listener
        // sets 2 or 3.
        reqState = 1;
        adLoader.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtils.e("interstitialAd onFullScreenInterstitialAdLoaded");
                reqState = 2;
                // The newest ad replaces any ad held before.
                adInters = mmFullScreenInterstitialAd;
                ready = true;
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                reqSucceedTime = System.currentTimeMillis();
                // With auto-show, show() runs first and onReqSucceed follows, so the caller hears
                // of the request success after the display has started.
                if (isAutoShow) {
                    show(adCallback);
                }
                if (adCallback != null) {
                    adCallback.onReqSucceed();
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                LogUtils.e("interstitialAd onFullScreenInterstitialAdLoadError " + error);
                // Failure clears ready and reports the SDK's code and message to both AdApi and
                // the caller.
                reqState = 3;
                ready = false;
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, error.errorMessage);
                if (adCallback != null) {
                    adCallback.onReqFailed(error.errorCode, error.errorMessage);
                }
            }
        });
    }

    @Override
    public void hide() {
        // Only flags change; reqState 0 also lets load() start again even during a pending
        // request.
        reqState = 0;
        show = false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public boolean isExpired() {
        long nowTime = System.currentTimeMillis();
        // Example: with expireTime 1800000 and a successful load 1900000 ms ago, the result is
        // true.
        if ((nowTime - reqSucceedTime) > expireTime) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        if (isExpired()) {
            // Expiry clears ready as a side effect, so it stays false until the next successful
            // load.
            ready = false;
        }
        return ready;
    }
}
