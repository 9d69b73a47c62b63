/*
 * Loads and shows a bottom-centered banner through the mediation SDK's banner loader, keeping
 * request and display state in fields inherited from AdBase. show() displays a loaded, unexpired
 * banner, or else calls load(true, ...), whose success callback calls show() again. update()
 * preloads silently, no more than once per updateInterval. load() tears down the previous banner,
 * builds a new inner container inside the caller's view, and holds reqState at 1 until the SDK
 * answers with 2 or 3; hide() resets it to 0. A click or a dismissal hides the container and
 * starts the cool-down that show() checks.
 */
package com.jaltalor.ad;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltalor.common.LogUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

public class BannerAd extends AdBase {

    //小米代码中使用
    protected MMAdBanner adLoader;
    /**
     * Banner from the last successful load; null before the first load and after load() or
     * destroy() releases it.
     */
    protected MMBannerAd adView;
    /**
     * Caller-supplied parent view; if it is null, show() and load() return without doing anything.
     */
    private FrameLayout containerView;
    //将adView包括在内，小米代码中使用
    private FrameLayout adViewContainer;


    //containerView 小米广告专用
    public BannerAd(String pName, String pId, long pExpireTime, FrameLayout pContainerView) {
        adPosName = pName;
        adPosId = pId;
        expireTime = pExpireTime;

        containerView = pContainerView;
        // The loader is created and onCreate() is called once per instance; every later load
        // reuses it.
        adLoader = new MMAdBanner(AdManager.inst().getActivity(), pId);
        adLoader.onCreate();
    }

    @Override
    public void show(AdCallback adCallback) {
        // Cool-down gate: with coolTime 30000 and the last close 10000 ms ago, 10000 < 30000, so
        // the call returns without storing the callback. A coolTime of zero or less disables the
        // gate.
        if (coolTime > 0 && System.currentTimeMillis() - bannerLastCloseTime < coolTime) {
            LogUtils.toast("【Banner广告】在冷却中");
            return;
        }
        // Stored before any load, so a later auto-show and the listener callbacks report to the
        // newest caller.
        showCallback = adCallback;
        LogUtils.e("BannerAd show:" + adPosName + "," + adPosId);

        if (containerView == null)
            return;
        // An unready or expired banner starts a load with auto-show, and show() is re-entered from
        // onBannerAdLoaded.
        if (!isReady()) {
            load(true, adCallback);
            return;
        }

        if (adView != null) {
            // The container must be made visible again because hide() leaves it GONE.
            containerView.setVisibility(View.VISIBLE);
            adView.show(new MMBannerAd.AdBannerActionListener() {
                @Override
                public void onAdShow() {
                    LogUtils.e("bannerAd onAdShow");

                    show = true;
                    // adContent is cleared before getAdDetail is given the inner container that
                    // holds the rendered banner.
                    adContent = "";
                    getAdDetail(adViewContainer);
                    if (showCallback != null)
                        showCallback.onShowSucceed();
                }

                @Override
                public void onAdClicked() {
                    LogUtils.e("bannerAd onAdClicked");
                    // A click is handled like a dismissal: the banner is spent, the cool-down
                    // restarts and the container is hidden.
                    ready = false;
                    show = false;
                    bannerLastCloseTime = System.currentTimeMillis();
                    hide();
                    AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);

                }

                @Override
                public void onAdDismissed() {
                    LogUtils.e("bannerAd onAdDismissed");
                    ready = false;
                    show = false;
                    bannerLastCloseTime = System.currentTimeMillis();
                    hide();
                    AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);

                }

                @Override
                public void onAdRenderFail(int code, String msg) {
                    LogUtils.e("bannerAd onAdRenderFail code=" + code + " msg=" + msg);
                    ready = false;
                    show = false;
                    // The failure goes to the show callback and leaves bannerLastCloseTime
                    // unchanged, so no cool-down starts.
                    AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, msg);
                    if (showCallback != null)
                        showCallback.onReqFailed(code, msg);
                }
            });

            // Set right after the display request and before onAdShow fires, so isShow() is
            // already true while rendering is pending.
            show = true;
        } else {
            // Reached when isReady() is true but no banner is held, for example after destroy(),
            // which keeps ready; a fresh auto-show load starts.
            load(true, adCallback);
        }
    }

    @Override
    public void update() {
        //检查间隔
        LogUtils.e("BannerAd update:" + adPosName + "," + adPosId);
        long curTime = System.currentTimeMillis();
        // lastUpdateTime only advances when a load actually starts, so a ready banner does not use
        // up the interval.
        if (curTime - lastUpdateTime < updateInterval) {
            LogUtils.e("BannerAd update interval limited");
            return;
        }

        if (!isReady()) {
            lastUpdateTime = curTime;
            ready = false;
            // Clearing showCallback keeps this background preload from reporting to an earlier
            // show() caller.
            showCallback = null;
            LogUtils.e("BannerAd update load");
            load(false, null);
        }
    }


    /**
     * 向广告中介拉取广告信息
     */
    @Override
    protected void load(boolean isAutoShow, AdCallback adCallback) {

        // reqState 1 means a request is in flight; a second call returns here and never calls its
        // callback.
        if (reqState == 1) {
            LogUtils.e("banner 正在请求中...");
            return;
        }


        // The old banner is released before its views are removed from the container.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (containerView == null) {
            return;
        }
        // This drops the previous inner container; each load creates a new one.
        containerView.removeAllViews();

        final MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        //banner广告，必选参数
        adConfig.viewWidth = 360; //广告尺寸宽度，dp
        // The requested size is fixed at 360 by 54 dp, whatever the screen width.
        adConfig.viewHeight = 54; //广告尺寸高度，dp
        // banner广告位，必选参数（adContainer必须在code执行之前已经在页面创建）
        adViewContainer = new FrameLayout(AdManager.inst().getActivity());
        // The inner container is attached before the SDK receives it, as the SDK note above
        // requires.
        containerView.addView(adViewContainer, getLayoutParams());
        adConfig.setBannerContainer(adViewContainer);
        adConfig.setBannerActivity(AdManager.inst().getActivity());

        // Set just before the request, so the guard above blocks overlapping loads until a
        // listener sets 2 or 3.
        reqState = 1;
        adLoader.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> mmBannerAdList) {
                LogUtils.e("bannerAd onBannerAdLoaded");
                // Only the first banner is kept; a null or empty list fails with code -1 and is
                // not reported to AdApi.
                if (mmBannerAdList != null && mmBannerAdList.size() > 0) {
                    ready = true;
                    adView = mmBannerAdList.get(0);
                    reqState = 2;
                    // Starts the expiry window that isExpired() measures.
                    reqSucceedTime = System.currentTimeMillis();
                    if (isAutoShow) {
                        // show() runs before the success report; it sees ready true and a fresh
                        // reqSucceedTime, so it displays instead of loading again.
                        show(adCallback);
                    }
                    AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                } else {
                    ready = false;
                    reqState = 3;
                    if (adCallback != null) {
                        adCallback.onReqFailed(-1, "adView为空");
                    }
                }
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                LogUtils.d("BannerAd onAdFailed " + error);
                ready = false;
                reqState = 3;
                // SDK errors are reported to AdApi with the error text before the caller's
                // callback runs.
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, error.toString());
                if (adCallback != null) {
                    adCallback.onReqFailed(error.errorCode, error.errorMessage);
                }
            }
        });
    }

    private FrameLayout.LayoutParams getLayoutParams() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The inner container wraps its content and sits bottom-center in the caller's
        // FrameLayout.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        return layoutParams;
    }

    /****
     * 隐藏广告
     */
    @Override
    public void hide() {
        // Resetting to 0 lets a new load start even while an earlier request is pending; the
        // banner object itself is kept.
        reqState = 0;
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        show = false;
    }

    /***
     * 销毁广告，业务调用接口
     */
    @Override
    public void destroy() {
        // Hides first, then releases the SDK banner; the loader is kept for later loads.
        hide();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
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
