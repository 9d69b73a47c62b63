/*
 * Shows a feed ad as a banner inside an already inflated FrameLayout, with a description, a
 * call-to-action, one picture and a pulsing call-to-action button. load requests a 480x320
 * creative, keeps the first ad returned and, when asked, calls show again; show falls back to load
 * whenever isReady is false or the ad has been released. ready, show, reqState, reqSucceedTime and
 * lastCloseTime from AdBase link the steps. Closes and clicks start the cooldown checked at the
 * top of show, clicks and hide release the ad, and isReady drops ads older than expireTime.
 * Lifecycle events go to AdApi.reportAdState and, when set, to the caller's AdCallback.
 */
package com.jaltalor.ad;

import ad.mi.R;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

import static com.jaltalor.common.LogUtils.e;
import static com.jaltalor.common.LogUtils.toast;

public class NativeBanner extends AdBase {
    private FrameLayout containerView;
    private ViewGroup adContentView;
    protected MMAdFeed adLoader;
    private TextView ctaView;
    /**
     * These flags keep a shown ad from reporting more than one click or close; both are reset in
     * onAdShown.
     */
    private boolean reportClick = false;
    private boolean reportClose = false;

    /**
     * The latest loaded ad; hide releases it and sets it to null, so show reloads when it is null.
     */
    private MMFeedAd adData;
    /**
     * The container must hold btn_native2 and ll_native2_content. The loader is bound to
     * AdManager's activity and initialised with onCreate.
     */
    public NativeBanner(String adPosName, String adPosId, long expireTime, FrameLayout containerView) {
        this.adPosName = adPosName;
        this.adPosId = adPosId;
        this.expireTime = expireTime;
        this.containerView = containerView;
        this.ctaView = containerView.findViewById(R.id.btn_native2);
        this.adContentView = containerView.findViewById(R.id.ll_native2_content);
        adLoader = new MMAdFeed(AdManager.inst().getActivity(), adPosId);
        adLoader.onCreate();
    }

    @Override
    public void show(final AdCallback adCallback) {
        // Uses only the local coolTime and lastCloseTime. Example: coolTime 20000 with a close
        // 5000 ms ago returns right after the toast.
        if (coolTime > 0 && System.currentTimeMillis() - lastCloseTime < coolTime) {
            toast("【Native2】在冷却中");
            return;
        }
        showCallback = adCallback;
        e("Native2 show:" + adPosName + "," + adPosId);
        if(containerView == null) {
            return;
        }
        // When the ad is not ready, a request starts, and its success calls show again with this
        // callback.
        if(!isReady()) {
            load(true, adCallback);
            return;
        }
        if (adData != null) {
            if(containerView != null) {
                containerView.setVisibility(View.VISIBLE);
            }
            ImageView close = containerView.findViewById(R.id.iv_native2_close);
            // Closing reports AD_CLOSED once and starts the cooldown; no AdCallback method is
            // called for a close here.
            close.setOnClickListener(view -> {
                if(!reportClose) {
                    reportClose = true;
                    AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                    lastCloseTime = System.currentTimeMillis();
                    hide();
                }
            });
            // Scales from 0.9x to 1.1x about the centre; at 600 ms per pass with REVERSE, one full
            // pulse takes 1200 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(.9f, 1.1f, .9f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(600);// 动画的执行时间
            scaleAnimation.setFillAfter(false);// true表示保持动画结束时的状态
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            ctaView.startAnimation(scaleAnimation);
            // The content area and the call-to-action are clickable; the call-to-action alone is
            // the creative view.
            List<View> clickList = new ArrayList<>();
            clickList.add(adContentView);
            clickList.add(ctaView);
            List<View> creativeList = new ArrayList<>();
            creativeList.add(ctaView);
            FrameLayout.LayoutParams sizeParams = new FrameLayout.LayoutParams(0, 0);
            // Exposure, clicks and errors arrive later through this listener, after the views are
            // registered.
            adData.registerView(App.inst(), containerView, adContentView,
                    clickList, creativeList, sizeParams, new MMFeedAd.FeedAdInteractionListener() {
                        @Override
                        public void onAdShown(MMFeedAd mmFeedAd) {
                            e("Native2 onAdShown");
                            // Confirms the show, gathers ad details from the content view into the
                            // cleared adContent, reports AD_SHOW and re-arms the once-only guards.
                            show = true;
                            adContent = "";
                            getAdDetail(adContentView);
                            AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                            if (showCallback != null) {
                                showCallback.onShowSucceed();
                            }
                            reportClick = false;
                            reportClose = false;
                        }
                        @Override
                        public void onAdClicked(MMFeedAd mmFeedAd) {
                            e("Native2 onAdClicked");
                            // A click uses up the ad: it is hidden and released, ready false makes
                            // the next show load again, and the cooldown starts.
                            ready = false;
                            show = false;
                            lastCloseTime = System.currentTimeMillis();
                            hide();
                            if (!reportClick) {
                                reportClick = true;
                                AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                                if (showCallback != null) {
                                    showCallback.onClicked();
                                }
                            }
                        }

                        @Override
                        public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                            e("Native2 onAdError " + mmAdError);
                            // Render errors are reported to AdApi as request failures with a fixed
                            // message, while the caller gets the SDK's code and message.
                            AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, "MMAdError");
                            if(showCallback != null) {
                                showCallback.onShowFailed(mmAdError.errorCode, mmAdError.errorMessage);
                            }
                        }
                    }, null);
            TextView descView = containerView.findViewById(R.id.tv_native2_desc);
            descView.setText(adData.getDescription());
            // The call-to-action keeps its layout text if the ad has none.
            if (!TextUtils.isEmpty(adData.getCTAText())) {
                ctaView.setText(adData.getCTAText());
            }

            ImageView img = containerView.findViewById(R.id.iv_native2_image);
            // The picture is chosen in order: the first image URL, else the icon URL, else only a
            // toast, with the image view left untouched.
            if (adData.getImageList() != null && adData.getImageList().size() > 0) {
                Glide.with(App.inst()).load(adData.getImageList().get(0).getUrl()).into(img);
                img.setVisibility(View.VISIBLE);
            } else {
                if(adData.getIcon() != null) {
                    Glide.with(App.inst()).load(adData.getIcon().getUrl()).into(img);
                } else {
                    toast("Native2 图片url为空");
                }
            }
            // Set immediately; onAdShown sets it again once the SDK counts the exposure.
            show = true;
        } else {
            // Reached when ready is still true but hide has released the ad, as after a close.
            load(true, adCallback);
        }
    }

    @Override
    public void update() {
        e("Native2 update:" + adPosName + "," + adPosId);
        long curTime = System.currentTimeMillis();
        // Throttled by updateInterval; lastUpdateTime moves only when a refresh load starts.
        if (curTime - lastUpdateTime < updateInterval) {
            e("Native2 update interval limited");
            return;
        }
        if(!isReady()) {
            lastUpdateTime = curTime;
            ready = false;
            // Background refreshes clear the caller's callback and never show the ad.
            showCallback = null;
            e("Native2 update load");
            load(false, null);
        }
    }

    @Override
    protected void load(final boolean showAfterReady, final AdCallback loadCallback) {
        e("Native2 load:" + adPosName + "," + adPosId);
        // The call is ignored while reqState is 1, and its callback is dropped.
        if(reqState == 1) {
            e("Native2 load 正在请求中...");
            return;
        }
        // The previous ad is released before the new request.
        if(adData != null) {
            adData.destroy();
        }
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setFeedActivity(AdManager.inst().getActivity());
        // Asks the SDK for a 480 by 320 image, a 3:2 shape.
        adConfig.imageHeight = 320;
        adConfig.imageWidth = 480;
        reqState = 1;
        adLoader.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                if (list != null && list.size() > 0) {
                    // Any first ad is accepted here; a missing picture is handled later in show.
                    adData = list.get(0);
                    ready = true;
                    reqState = 2;
                    // ready and reqSucceedTime are set before show so that its isReady check
                    // passes.
                    reqSucceedTime = System.currentTimeMillis();
                    if (showAfterReady) {
                        show(loadCallback);
                    }
                    AdApi.reportAdState(adPosId , AdApi.AD_REQ_SUCCEED);
                    if (loadCallback != null) {
                        loadCallback.onReqSucceed();
                    }

                } else {
                    // A null or empty list fails the request, so a later load can start again.
                    reqState = 3;
                    ready = false;
                    if(loadCallback != null) {
                        loadCallback.onReqFailed(-1, "adView为空");
                    }
                }
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                // Load errors mark the request failed and forward the SDK's code and message.
                reqState = 3;
                ready = false;
                AdApi.reportAdState(adPosId , AdApi.AD_REQ_FAILED, mmAdError.toString());
                if(loadCallback != null) {
                    loadCallback.onReqFailed(mmAdError.errorCode, mmAdError.errorMessage);
                }
            }
        });
    }

    /**
     * Centred wrap-content params for a FrameLayout child.
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        return frameLayoutParams;
    }

    @Override
    public void hide() {
        // reqState 0 reopens load even if a request is still pending. ready is untouched, so show
        // after hide finds adData null and reloads.
        reqState = 0;
        show = false;
        if(containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
    }

    @Override
    public void destroy() {
        // hide has already released adData and set it to null, so the block below finds it null.
        hide();
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public boolean isExpired() {
        long curTime = System.currentTimeMillis();
        // Example: loaded at 5000 ms, expireTime 30000 and now 40000 gives 35000 > 30000, so the
        // ad is expired.
        return curTime - reqSucceedTime > expireTime;
    }

    @Override
    public boolean isReady() {
        // Once the ad has expired, ready stays false until another successful load.
        if (isExpired()) {
            ready = false;
        }
        return ready;
    }
}
