/*
 * Unlike the real SDK, load fetches nothing and ignores the config: it answers one fixed feed ad.
 */
package com.xiaomi.ad.mediation.feedad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdLoader;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad mediation SDK's feed ad loader (an ad service, not rebuilt).
 */
public class MMAdFeed extends MMAdLoader {

    public MMAdFeed(Activity activity, String posId) {
        super(activity, posId);
    }

    public void load(MMAdConfig config, FeedAdListener listener) {
        answer(() -> new MMFeedAd(posId, activity.getPackageName()),
                ad -> listener.onFeedAdLoaded(Collections.singletonList(ad)), listener::onFeedAdLoadError);
    }

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }
}
