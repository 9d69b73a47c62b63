/*
 * Unlike the real SDK's banner, this one is a plain text label with a close control, and it never
 * calls onAdRenderFail; show first removes any view it added before.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdSdk;

/**
 * Stand-in for the ad mediation SDK's banner (an ad service, not rebuilt): a plain view in the
 * container; a tap is a click, its close control dismisses it.
 */
public class MMBannerAd {
    private final ViewGroup container;
    private final String posId;
    private LinearLayout view;

    MMBannerAd(ViewGroup container, String posId) {
        this.container = container;
        this.posId = posId;
    }

    public void show(AdBannerActionListener listener) {
        destroy();
        view = new LinearLayout(container.getContext());
        TextView body = MMAdSdk.label(container.getContext(), "Banner 广告 " + posId, Color.rgb(230, 81, 0));
        TextView close = MMAdSdk.label(container.getContext(), "关闭", Color.DKGRAY);
        body.setOnClickListener(v -> listener.onAdClicked());
        close.setOnClickListener(v -> {
            destroy();
            listener.onAdDismissed();
        });
        view.addView(body);
        view.addView(close);
        container.addView(view);
        listener.onAdShow();
    }

    public void destroy() {
        if (view != null) {
            container.removeView(view);
            view = null;
        }
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);
    }
}
