package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Stand-in for the ad mediation SDK's loaders (an ad service, not rebuilt): each request is
 * answered on the main thread, with an MMAdError until MMAdSdk.init has run for this application,
 * then with one ad.
 */
public class MMAdLoader {
    protected final Activity activity;
    protected final String posId;

    public MMAdLoader(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void onCreate() {
    }

    protected <T> void answer(Supplier<T> ad, Consumer<T> loaded, Consumer<MMAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MMAdSdk.isInitialized(activity)) {
                loaded.accept(ad.get());
            } else {
                failed.accept(new MMAdError(-100, "sdk not initialized"));
            }
        });
    }
}
