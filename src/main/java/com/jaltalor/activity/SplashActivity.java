/*
 * Entry screen that gates startup on a one-time privacy consent, stored in the app's
 * SharedPreferences under privacy_has_agreed. On first run it shows a privacy panel whose two
 * title links open WebActivity. Confirming saves the flag and goes on, while cancel only shows a
 * toast and leaves the panel up. Once consent exists, startGame tells MiCommplatform the user
 * agreed, initializes the SDKs, fetches ad data, opens MainActivity and finishes this activity.
 */
package com.jaltalor.activity;

import ad.mi.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ad.AdApi;
import com.jaltalor.common.Utils;
import com.jaltalor.common.WeakHandler;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class SplashActivity extends Activity {
    private static String TAG = SplashActivity.class.getSimpleName();
    protected View privacyView;
    private int timeDelay = 3000;

    private WeakHandler handler;
    private long createTime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new WeakHandler();
        createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        privacyView = findViewById(R.id.privacy_view);
        // Reads the preferences file named after the package; the confirm handler writes the same
        // file and key, so consent given once skips the panel on later launches.
        boolean hasAgreed = Utils.getApp().getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("privacy_has_agreed", false);
        if (!hasAgreed) {
            showPrivacyView();
        } else {
            startGame();
        }
    }

    private void startGame() {
        // SDK setup and the ad data fetch happen only here, after consent, on both the stored-flag
        // and the confirm paths.
        MiCommplatform.getInstance().onUserAgreed(this);
        App.inst().initSdks();
        AdApi.getAdData();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing back from MainActivity does
        // not return here.
        finish();
    }

    private void showPrivacyView() {
        TextView content = privacyView.findViewById(R.id.tv_content);
        Button cancelBtn = privacyView.findViewById(R.id.btn_cancel);
        Button confirmBtn = privacyView.findViewById(R.id.btn_confirm);
        String privacyMsg = getResources().getString(R.string.privacy_msg);

        // These titles include the surrounding bracket marks, so they must appear in privacy_msg
        // with those marks for the links to be placed.
        String userProtocolTitle = "《用户协议》";
        int pos1 = privacyMsg.indexOf(userProtocolTitle);
        String privacyPolicyTitle = "《隐私政策》";
        int pos2 = privacyMsg.indexOf(privacyPolicyTitle);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.privacy_msg));
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.blue_font));
        spannableString.setSpan(colorSpan1, pos1, pos1 + userProtocolTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyClickSpan(getResources().getString(R.string.user_protocol)), pos1, pos1 + userProtocolTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.blue_font));
        spannableString.setSpan(colorSpan2, pos2, pos2 + privacyPolicyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyClickSpan(getResources().getString(R.string.privacy_policy)), pos2, pos2 + privacyPolicyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        confirmBtn.setOnClickListener(view -> {
            SharedPreferences pref = Utils.getApp().getSharedPreferences(Utils.getApp().getPackageName(), MODE_PRIVATE);
            // apply writes to disk in the background, but the in-memory value updates at once, so
            // a reread straight away already sees consent.
            pref.edit().putBoolean("privacy_has_agreed", true).apply();
            privacyView.setVisibility(View.GONE);
            startGame();
        });
        // Declining only warns; the panel stays up and the game cannot start from this screen.
        cancelBtn.setOnClickListener(view -> Toast.makeText(getApplicationContext(), R.string.not_agree_msg, Toast.LENGTH_LONG).show());
        privacyView.setVisibility(View.VISIBLE);
        confirmBtn.requestFocus();
    }

    /**
     * The same link span as in AdxActivity: a tap opens WebActivity with the given string, and
     * there is no default link styling.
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
            Intent intent = new Intent(SplashActivity.this, WebActivity.class);
            intent.putExtra("url", url);
            SplashActivity.this.startActivity(intent);

        }
    }
}
