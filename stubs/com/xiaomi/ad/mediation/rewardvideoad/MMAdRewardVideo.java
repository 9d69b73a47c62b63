/*
 * Unlike the real SDK, load ignores the config and fetches nothing: it answers one fixed ad.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdLoader;

/**
 * Stand-in for the ad mediation SDK's reward video loader (an ad service, not rebuilt).
 */
public class MMAdRewardVideo extends MMAdLoader {

    public MMAdRewardVideo(Activity activity, String posId) {
        super(activity, posId);
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        answer(() -> new MMRewardVideoAd(posId),
                listener::onRewardVideoAdLoaded, listener::onRewardVideoAdLoadError);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
