package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad mediation SDK (an ad service, not rebuilt): its init, and the plain views
 * that its ads show in.
 */
public class MMAdSdk {
    private static Context initialized;

    public static void init(Context context) {
        initialized = context.getApplicationContext();
    }

    public static boolean isInitialized(Context context) {
        return initialized == context.getApplicationContext();
    }

    public static TextView label(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    /**
     * A full-screen dialog: a tap on its body runs onClick, its close control dismisses it and
     * runs onClose.
     */
    public static Dialog fullScreen(Activity activity, String text, int color, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView close = label(activity, "关闭", Color.DKGRAY);
        TextView body = label(activity, text, color);
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClose.run();
        });
        body.setOnClickListener(v -> onClick.run());
        layout.addView(close);
        layout.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }
}
