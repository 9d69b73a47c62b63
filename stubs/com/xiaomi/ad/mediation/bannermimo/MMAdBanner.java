/*
 * Unlike the real SDK, load fetches nothing from any server: it answers one local banner, and
 * reads only bannerContainer from the config.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdLoader;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad mediation SDK's banner loader (an ad service, not rebuilt).
 */
public class MMAdBanner extends MMAdLoader {

    public MMAdBanner(Activity activity, String posId) {
        super(activity, posId);
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        answer(() -> new MMBannerAd(config.bannerContainer, posId),
                ad -> listener.onBannerAdLoaded(Collections.singletonList(ad)), listener::onBannerAdLoadError);
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> list);

        void onBannerAdLoadError(MMAdError error);
    }
}
