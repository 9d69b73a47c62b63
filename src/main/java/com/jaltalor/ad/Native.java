/*
 * Shows a single feed ad from the MMAdFeed loader inside an already inflated FrameLayout. It fills
 * the description, call-to-action and image or video views, and pulses the call-to-action button.
 * load keeps the first MMFeedAd returned, marks the object ready and, when asked, calls show
 * again; show falls back to load whenever nothing fresh is held. State shared with AdBase (ready,
 * show, reqState, reqSucceedTime, nativeLastCloseTime) links the steps: isReady drops stale ads,
 * hide and clicks release the held ad, and a close or click starts the cooldown that show checks
 * first. Lifecycle events go to AdApi.reportAdState and, when set, to the caller's AdCallback.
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

public class Native extends AdBase {
    private FrameLayout containerView;
    private ViewGroup adContentView;
    protected MMAdFeed adLoader;
    /**
     * The ad from the latest successful load; hide and load destroy it and set it to null, and
     * show treats null as a reason to request again.
     */
    private MMFeedAd adData;
    private TextView ctaView;
    /**
     * These flags make each shown ad report at most one click and one close; onAdShown resets both
     * to false.
     */
    private boolean reportClick = false;
    private boolean reportClose = false;

    /**
     * The container must already hold the layout with btn_native1 and ll_native1_content, because
     * both are looked up once here. The loader is bound to the activity held by AdManager and gets
     * onCreate before any load.
     */
    public Native(String adPosName, String adPosId, long expireTime, FrameLayout containerView) {
        this.adPosName = adPosName;
        this.adPosId = adPosId;
        this.expireTime = expireTime;
        this.containerView = containerView;
        this.ctaView = containerView.findViewById(R.id.btn_native1);
        this.adContentView = containerView.findViewById(R.id.ll_native1_content);
        adLoader = new MMAdFeed(AdManager.inst().getActivity(), adPosId);
        adLoader.onCreate();
    }

    @Override
    public void show(final AdCallback adCallback) {
        // A positive v09 from a valid AdApi response overrides the local coolTime.
        long coolTime = this.coolTime;
        if (AdApi.isValid() && AdApi.adResp.data.v09 > 0) {
            coolTime = AdApi.adResp.data.v09;
        }
        // Example: coolTime 30000 ms and a last close or click 10000 ms ago gives 10000 < 30000,
        // so the call only toasts and returns, leaving showCallback unchanged.
        if (coolTime > 0 && System.currentTimeMillis() - nativeLastCloseTime < coolTime) {
            toast("【Native】在冷却中");
            return;
        }
        // The callback is stored before the readiness check so that both the load that follows and
        // the interaction listener report to this caller.
        showCallback = adCallback;
        e("FeedAd show:" + adPosName + "," + adPosId);
        if(containerView == null) {
            return;
        }
        // When the ad is not ready (never loaded, failed, clicked or expired), a request starts,
        // and its success calls show again with the same callback.
        if(!isReady()) {
            load(true, adCallback);
            return;
        }
        if (adData != null) {

            // pattern type 1: large image
            if (adData.getPatternType() == 1){
                // A large-image ad without image URLs is dropped silently here: no callback fires
                // and the container stays as it was.
                if (adData.getImageList() == null) {
                    return;
                }
                if (adData.getImageList().size() == 0) {
                    return;
                }
            }
            containerView.setVisibility(View.VISIBLE);
            ImageView close = containerView.findViewById(R.id.iv_native1_close);
            // The close listener is replaced on each show. reportClose keeps repeated taps from
            // reporting or calling onClosed twice, and the close time starts the cooldown checked
            // at the top of show.
            close.setOnClickListener(view -> {
                if(!reportClose) {
                    reportClose = true;
                    nativeLastCloseTime = System.currentTimeMillis();
                    hide();
                    AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                    if (showCallback != null) {
                        showCallback.onClosed();
                    }
                }
            });
            // Pulses the call-to-action between 90% and 110% of its size around its centre; with
            // REVERSE and 800 ms per pass, one full grow-and-shrink takes 1600 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(.9f, 1.1f, .9f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(800);// 动画的执行时间
            scaleAnimation.setFillAfter(false);// true表示保持动画结束时的状态
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            ctaView.startAnimation(scaleAnimation);
            // Both the content area and the call-to-action count as click targets, while only the
            // call-to-action is passed as a creative view.
            List<View> clickList = new ArrayList<>();
            clickList.add(adContentView);
            clickList.add(ctaView);
            List<View> creativeList = new ArrayList<>();
            creativeList.add(ctaView);

            FrameLayout.LayoutParams sizeParams = new FrameLayout.LayoutParams(0, 0);
            // The SDK reports exposure, clicks and rendering errors later through the listener
            // below, not during this call.
            adData.registerView(App.inst(), containerView, adContentView,
                    clickList, creativeList, sizeParams, new MMFeedAd.FeedAdInteractionListener() {
                        @Override
                        public void onAdShown(MMFeedAd mmFeedAd) {
                            e("feed4 onAdShown");
                            // If the image view is still empty when the ad counts as shown, it is
                            // filled from the first URL. An empty image list instead hides the ad
                            // and reports a show failure, skipping the success reporting below.
                            if (adData.getPatternType() == 1){
                                ImageView img = containerView.findViewById(R.id.iv_native1_image);
                                if (img != null && img.getDrawable() == null) {
                                    if (adData.getImageList().size() > 0) {
                                        Glide.with(App.inst()).load(adData.getImageList().get(0).getUrl()).into(img);
                                    } else {
                                        hide();
                                        if(showCallback != null) {
                                            showCallback.onShowFailed(-1, "图片显示不出来");
                                        }
                                        return;
                                    }
                                }
                            }

                            // adContent is cleared before getAdDetail reads the content view; then
                            // the show is reported to AdApi and to the caller.
                            show = true;
                            adContent = "";
                            getAdDetail(adContentView);
                            AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                            if (showCallback != null) {
                                showCallback.onShowSucceed();
                            }
                            // Fresh flags for the ad now on screen, so that its first click and
                            // its first close each get reported.
                            reportClick = false;
                            reportClose = false;
                        }
                        @Override
                        public void onAdClicked(MMFeedAd mmFeedAd) {
                            e("Native onAdClicked");
                            // A click uses up the ad: ready false forces a new load on the next
                            // show, and the click time also starts the cooldown.
                            ready = false;
                            show = false;
                            nativeLastCloseTime = System.currentTimeMillis();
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
                            e("Native onAdError " + mmAdError);
                            // Render errors are reported as request failures with the SDK's
                            // message; the container is left as it is.
                            AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, mmAdError.errorMessage);
                            if(showCallback != null) {
                                showCallback.onShowFailed(mmAdError.errorCode, mmAdError.errorMessage);
                            }
                        }
                    }, null);
            // The description is always set; the call-to-action keeps its layout text when the ad
            // supplies none.
            TextView descView = containerView.findViewById(R.id.tv_native1_desc);
            descView.setText(adData.getDescription());
            if (!TextUtils.isEmpty(adData.getCTAText())) {
                ctaView.setText(adData.getCTAText());
            }

            ImageView img = containerView.findViewById(R.id.iv_native1_image);
            FrameLayout fl_videoContainer = containerView.findViewById(R.id.fl_native1_video_container);
            // pattern type 5: video, 1: large image
            switch (adData.getPatternType()) {
                // Video ads swap the image for the SDK's video view, and earlier children are
                // cleared first so that only one player sits in the container.
                case 5:
                    fl_videoContainer.setVisibility(View.VISIBLE);
                    img.setVisibility(View.GONE);
                    View videoView = adData.getVideoView(App.inst());
                    fl_videoContainer.removeAllViews();
                    fl_videoContainer.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                case 1:
                    if (adData.getImageList().size() > 0) {
                        // Because the drawable is cleared first, an onAdShown that arrives before
                        // Glide finishes finds the view empty and loads the same URL itself.
                        img.setImageDrawable(null);
                        Glide.with(App.inst()).load(adData.getImageList().get(0).getUrl()).into(img);
                        img.setVisibility(View.VISIBLE);
                        fl_videoContainer.setVisibility(View.GONE);
                    }
                    break;
            }
            // The ad is marked shown at once, before the SDK's onAdShown confirms exposure; other
            // pattern types fall through the switch with both media views untouched.
            show = true;
        } else {
            // Reached when ready is still true but hide has already destroyed the ad, as after a
            // close, so a fresh request is made.
            load(true, adCallback);
        }
    }

    @Override
    public void update() {
        e("FeedAd update:" + adPosName + "," + adPosId);
        long curTime = System.currentTimeMillis();
        // Throttles refreshes: with updateInterval 60000 and a last refresh 20000 ms ago, the call
        // returns. lastUpdateTime only moves when a refresh load actually starts.
        if (curTime - lastUpdateTime < updateInterval) {
            e("FeedAd update interval limited");
            return;
        }
        if(!isReady()) {
            lastUpdateTime = curTime;
            ready = false;
            // A background refresh drops the earlier caller's callback, so the preload reports to
            // no one and does not show the ad.
            showCallback = null;
            e("FeedAd update load");
            load(false, null);
        }
    }
    @Override
    protected void load(final boolean showAfterReady, final AdCallback loadCallback) {
        e("FeedAd load:" + adPosName + "," + adPosId);
        // reqState 1 marks a request in flight; a second call during that time is ignored, along
        // with its showAfterReady flag and its callback.
        if(reqState == 1) {
            e("FeedAd load 正在请求中...");
            return;
        }
        // Any held ad is released before its replacement is requested.
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setFeedActivity(AdManager.inst().getActivity());
        reqState = 1;
        adLoader.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                if (list != null && list.size() > 0) {
                    // Only the first ad of the list is kept.
                    adData = list.get(0);
                    if (adData != null) {
                        // Large-image ads without URLs are also rejected at load time, with
                        // reqState 3 so that a later load may retry.
                        if (adData.getPatternType() == 1 && (adData.getImageList() == null || adData.getImageList().size() == 0)) {
                            reqState = 3;
                            ready = false;
                            AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, "图片链接为空");
                            if(loadCallback != null) {
                                loadCallback.onReqFailed(-1, "图片链接为空");
                            }
                            return;
                        }
                        // ready and reqSucceedTime are set before show is called, because show
                        // checks isReady, which measures expiry from reqSucceedTime.
                        ready = true;
                        reqState = 2;
                        reqSucceedTime = System.currentTimeMillis();
                        if (showAfterReady) {
                            show(loadCallback);
                        }
                        AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                        if (loadCallback != null) {
                            loadCallback.onReqSucceed();
                        }
                    } else {
                        reqState = 3;
                        ready = false;
                        AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, "adView为空");
                        if(loadCallback != null) {
                            loadCallback.onReqFailed(-1, "adView为空");
                        }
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
                // Load errors mark the request failed and pass the SDK's code and message to the
                // caller.
                reqState = 3;
                ready = false;
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, mmAdError.toString());
                if(loadCallback != null) {
                    loadCallback.onReqFailed(mmAdError.errorCode, mmAdError.errorMessage);
                }
            }
        });
    }

    /**
     * Centred wrap-content layout params for a child of a FrameLayout.
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        return frameLayoutParams;
    }

    @Override
    public void hide() {
        // Resetting reqState to 0 lets the next load pass its in-flight check even if an earlier
        // request has not answered yet; ready is left as it is.
        reqState = 0;
        if(containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
        show = false;
    }

    @Override
    public void destroy() {
        // hide already releases the ad and sets adData to null, so the check below finds it null.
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
        // Example: a success at 1000 ms, expireTime 60000 and now 62000 gives 61000 > 60000, so
        // the ad is expired.
        return curTime - reqSucceedTime > expireTime;
    }

    @Override
    public boolean isReady() {
        // Expiry clears ready, and only a new successful load sets it back to true.
        if (isExpired()) {
            ready = false;
        }
        return ready;
    }
}
