/*
 * Checks the consent screen from end to end. Declining shows a toast and starts nothing. Accepting
 * starts the game screen, initializes the SDK, sets the user id and fetches a valid config. A
 * second launch skips consent. The privacy-policy link opens the web view on the configured
 * address.
 */
package com.jaltalor.activity;

import static com.jaltalor.TestBackend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.TestBackend;
import com.jaltalor.ad.AdApi;
import com.jaltalor.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ad.mi.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        // v01 = 1 and v02 = 1 turn both report kinds on, v07 = 1 and v08 = 0.
        backend = new TestBackend(1, 1, 1, 0);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void consentIsAskedOnceThenStartsTheGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first launch the privacy view is shown.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_view).getVisibility());
        Spanned text = (Spanned) ((TextView) splash.findViewById(R.id.tv_content)).getText();
        for (String title : new String[]{"《用户协议》", "《隐私政策》"}) {
            // Looks up the span at the first character of each title, then checks that it is blue
            // and covers exactly the title.
            ForegroundColorSpan[] spans = text.getSpans(text.toString().indexOf(title), text.toString().indexOf(title) + 1, ForegroundColorSpan.class);
            assertEquals(splash.getColor(R.color.blue_font), spans[0].getForegroundColor());
            assertEquals(title, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        }

        // Declining must leave the splash open and start no activity, and must not touch the SDK
        // log tag or the user id.
        splash.findViewById(R.id.btn_cancel).performClick();
        assertEquals(splash.getString(R.string.not_agree_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("MiCommplatform").isEmpty());
        assertNull(AdApi.userId);

        // Accepting starts the game screen, closes the splash, logs once under the SDK tag, and
        // sets the user id.
        splash.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("MiCommplatform").size());
        assertEquals(AdApi.getUID(), AdApi.userId);
        // The config fetch runs in the background after consent, so the test waits for it before
        // checking SetCfg(1).
        TestBackend.await(AdApi::isValid);
        assertTrue(unity().contains("SetCfg(1)"));

        // Consent is remembered, so a new splash hides the privacy view and goes straight to the
        // game screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.privacy_view).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void privacyLinkOpensWebActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = splash.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        int pos = text.toString().indexOf("《隐私政策》");
        // Clicks the link span on the privacy-policy title directly, as a user tap on it would.
        text.getSpans(pos, pos + 1, ClickableSpan.class)[0].onClick(content);

        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebActivity's only view is the first child of the content frame.
        WebView webView = (WebView) ((FrameLayout) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.privacy_policy), shadowOf(webView).getLastLoadedUrl());
    }
}
