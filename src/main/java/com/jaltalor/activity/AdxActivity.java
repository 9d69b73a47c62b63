/*
 * Adds an overlay on top of the Unity player activity. The overlay holds an advice image shown at
 * start, an age icon that later gives way to a service icon, dialogs for age details and service
 * links, and ad triggers. onCreate inflates the overlay, hands it to AdManager and adds it to the
 * player. hideAdvice then starts the game, shows the age icon and may request native ad 4. While
 * the activity is resumed and the config enables it, a self-reposting task counts idle time from
 * the game's touch count and requests native ad 5 after a long stretch without touches.
 */
package com.jaltalor.activity;

import ad.mi.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ad.AdApi;
import com.jaltalor.ad.AdManager;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.WeakHandler;
import com.jaltalor.game.App;
import com.jaltalor.game.UnityPlayerActivity;

public class AdxActivity extends UnityPlayerActivity {
    /**
     * Bound to the main looper in onCreate, so every delayed task posted below runs on the UI
     * thread and may touch views.
     */
    protected WeakHandler adxHandler;
    protected View adContainerView;

    protected ImageView adviceView;
    protected ImageView ageIcon;
    protected ImageView serviceIcon;

    /**
     * Milliseconds the age icon stays up before showIcons hides it and reveals the service icon.
     */
    protected long ageIconShowTime = 10000;
    /**
     * When this is zero, onResume treats an advice image that is still visible as finished and
     * starts the game itself.
     */
    protected long adviceImageShowTime = 5000;
    private Dialog ageDetailDialog;
    private Dialog serviceDialog;
    protected View privacyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adxHandler = new WeakHandler(Looper.getMainLooper());

        initView();
    }

    private void initView() {
        // Inflated with no parent; it only joins the screen when added to the Unity player at the
        // end of this method.
        adContainerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adx_container_view, null);

        // AdManager receives the overlay before the icons are looked up and before the overlay is
        // attached to the player.
        AdManager.inst().initAd(this, adContainerView);
        privacyView = adContainerView.findViewById(R.id.privacy_view);
        adviceView = adContainerView.findViewById(R.id.iv_advice);
        ageIcon = adContainerView.findViewById(R.id.iv_age);
        serviceIcon = adContainerView.findViewById(R.id.iv_service);

        ageIcon.setOnClickListener(view -> showAgeDetailDialog());
        serviceIcon.setOnClickListener(view -> showServiceDialog());

        mUnityPlayer.addViewToPlayer(adContainerView, false);

        // The advice image stays visible from creation until hideAdvice, or onResume's zero-time
        // case, clears it.
        showAdvice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adviceView != null && adviceImageShowTime == 0 && adviceView.getVisibility() == View.VISIBLE) {
            adviceView.setVisibility(View.GONE);
            startGame();
        }

        // Cleared before checkUserInput so that the first tick is not dropped by its pause check.
        activityPaused = false;

        // A v08 value of 1 enables idle tracking, and the idle counter restarts from zero on each
        // resume.
        if (AdApi.isValid() && AdApi.adResp.data.v08 == 1) {
            noTouchTime = 0;
            checkUserInput();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending idle tick that sees this flag returns without reposting, which ends the
        // polling chain.
        activityPaused = true;
    }

    /**
     * Idle time grows in steps of touchDelay; with 500 and 20000, forty consecutive ticks without
     * touches reach the timeout.
     */
    private int noTouchTime = 0;
    private long touchDelay = 500;
    private long noTouchTimeout = 20000;

    protected boolean activityPaused = false;

    /**
     * Runs every touchDelay milliseconds and reposts itself at the end of each tick, so it keeps
     * going until a tick finds the activity paused.
     */
    private void checkUserInput() {
        adxHandler.postDelayed(() -> {
            if (activityPaused) {
                return;
            }
            // -1 means the game scene is not ready yet, and like any nonzero count it resets the
            // idle time.
            int touchCount = -1;
            if (App.inst().isGameSceneInitOk()) {
                touchCount = App.inst().getTouchCount();
            }
            if (touchCount == 0) {
                noTouchTime += touchDelay;
                if (noTouchTime >= noTouchTimeout) {
                    // If the ad does not show, idle time stays at or above the timeout, so the
                    // next idle tick tries again.
                    boolean show = AdManager.inst().showNativeAd(5);
                    if (show) {
                        noTouchTime = 0;
                    }
                }
            } else {
                noTouchTime = 0;
            }
            // While a native ad is on screen the counter is held at zero, so the timeout counts
            // from when it goes away.
            if(AdManager.inst().hasNativeShow()){
                noTouchTime = 0;
            }
            checkUserInput();
        }, touchDelay);
    }


    /**
     * Builds a fresh dialog that cannot be cancelled, on every call unless one is already showing;
     * only the confirm button closes it.
     */
    private void showServiceDialog() {
        if (serviceDialog != null && serviceDialog.isShowing()) {
            return;
        }
        serviceDialog = new Dialog(this, R.style.CommonDialogStyle);
        serviceDialog.setCancelable(false);
        serviceDialog.setContentView(R.layout.service_view);
        TextView content = serviceDialog.findViewById(R.id.tv_service_link);
        Button confirmBtn = serviceDialog.findViewById(R.id.btn_confirm);
        String privacyMsg = getResources().getString(R.string.service_link);

        String userProtocolTitle = "用户协议";
        // The title positions mark where the colored, clickable spans start; each span covers
        // exactly the title's length.
        int pos1 = privacyMsg.indexOf(userProtocolTitle);
        String privacyPolicyTitle = "隐私政策";
        int pos2 = privacyMsg.indexOf(privacyPolicyTitle);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.service_link));
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.blue_font));
        spannableString.setSpan(colorSpan1, pos1, pos1 + userProtocolTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Tapping this range opens WebActivity with the user_protocol string as its url extra.
        spannableString.setSpan(new MyClickSpan(getResources().getString(R.string.user_protocol)), pos1, pos1 + userProtocolTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.blue_font));
        spannableString.setSpan(colorSpan2, pos2, pos2 + privacyPolicyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyClickSpan(getResources().getString(R.string.privacy_policy)), pos2, pos2 + privacyPolicyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        confirmBtn.setOnClickListener(view -> {
            serviceDialog.dismiss();
        });
        serviceDialog.show();
        confirmBtn.requestFocus();
    }


    private void showAgeDetailDialog() {
        if (ageDetailDialog != null && ageDetailDialog.isShowing()) {
            return;
        }
        ageDetailDialog = new Dialog(this, R.style.CommonDialogStyle);
        ageDetailDialog.setCancelable(false);
        ageDetailDialog.setContentView(R.layout.age_detail_view);
        TextView detail = ageDetailDialog.findViewById(R.id.tv_detail);
        String ageDetailText = getResources().getString(R.string.age_detail);
        detail.setText(ageDetailText);
        Button confirmBtn = ageDetailDialog.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(view -> {
            ageDetailDialog.dismiss();
        });
        ageDetailDialog.show();
        confirmBtn.requestFocus();
        // The Unity player's resume is called one second after the dialog opens, whether or not
        // the dialog is still open.
        adxHandler.postDelayed(() -> {
            mUnityPlayer.resume();
        }, 1000);
    }

    protected void startGame() {
        adviceView.setVisibility(View.GONE);
    }


    private void showAdvice() {
        adviceView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the user ready in App, then runs the post-advice steps in order: game start, the age
     * icon with its timed swap, and the native ad 4 request.
     */
    protected void hideAdvice() {
        adviceView.setVisibility(View.GONE);
        App.inst().setUserReady(true);
        startGame();
        showAgeIcon();
        showNative4();
    }

    private void showNative4(){
        // count this request; with a valid config, show only on every v07-th request
        AdApi.addTagNum("ys4_req");
        // Without a valid config the interval check is skipped and the ad is always requested.
        if (AdApi.isValid()) {
            int interval = AdApi.adResp.data.v07;
            // 为0 不做显示
            if (interval==0){
                LogUtils.toast("后台：【原生4】广告关闭");
                return;
            }
            int num = AdApi.getTagNum("ys4_req");
            // With interval 3, requests 3, 6 and 9 show and the others skip (4 % 3 = 1); a
            // negative interval or a count of zero or below also skips.
            if (interval * num <= 0 || (num % interval != 0)) {
                LogUtils.toast("后台：【原生4】广告间隔不显示，间隔" + num + "%" + interval+"="+(num%interval));
                return;
            }
            LogUtils.e("num=" + num + "vx=" + interval+" 显示广告");
        }
        LogUtils.toast("显示【原生4】广告");
        AdManager.inst().showNativeAd(4);
    }

    private void showAgeIcon() {
        ageIcon.setVisibility(View.VISIBLE);
        // showIcons runs ageIconShowTime (10000 ms) later.
        adxHandler.postDelayed(this::showIcons, ageIconShowTime);
    }

    protected void hideIcons() {
        if (serviceIcon != null) {
            serviceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the age icon and shows the service icon, finishing the swap started in showAgeIcon.
     */
    protected void showIcons() {
        if (ageIcon != null) {
            ageIcon.setVisibility(View.GONE);
        }

        if (serviceIcon != null) {
            serviceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The span keeps the string to load; updateDrawState is left empty so no default link
     * underline or color is applied, and the color comes only from the separate
     * ForegroundColorSpan.
     */
    class MyClickSpan extends ClickableSpan {
        String url;

        public MyClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View view) {
            // Passes the stored string to WebActivity under the url key.
            Intent intent = new Intent(AdxActivity.this, WebActivity.class);
            intent.putExtra("url", url);
            AdxActivity.this.startActivity(intent);

        }
    }
}
