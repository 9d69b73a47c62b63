package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad mediation SDK's feed ad (an ad service, not rebuilt): a large-image ad
 * (pattern 1) with one image, an icon, a description and a call-to-action text. registerView
 * reports it shown; a tap on a click view is a click, until the ad is destroyed.
 */
public class MMFeedAd {
    private final String posId;
    // the images are framework drawables, addressed through the app's own package
    private final String resources;
    private List<View> clickViews;

    MMFeedAd(String posId, String packageName) {
        this.posId = posId;
        this.resources = "android.resource://" + packageName + "/";
    }

    public int getPatternType() {
        return 1;
    }

    public List<Image> getImageList() {
        return Collections.singletonList(new Image(resources + android.R.drawable.ic_menu_gallery));
    }

    public Image getIcon() {
        return new Image(resources + android.R.drawable.sym_def_app_icon);
    }

    public String getDescription() {
        return "原生广告 " + posId;
    }

    public String getCTAText() {
        return "立即查看";
    }

    public View getVideoView(Context context) {
        return MMAdSdk.label(context, "视频", Color.rgb(0, 105, 92));
    }

    public void registerView(Context context, ViewGroup container, View contentView, List<View> clickViews,
                             List<View> creativeViews, FrameLayout.LayoutParams layoutParams,
                             FeedAdInteractionListener listener, Object videoListener) {
        this.clickViews = clickViews;
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(this));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.clickViews != null) {
                listener.onAdShown(this);
            }
        });
    }

    public void destroy() {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(null);
            }
            clickViews = null;
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }
}
