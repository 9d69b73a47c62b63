/*
 * Robolectric tests that build MainActivity against a fresh TestBackend and move the main looper's
 * clock forward by hand. They check the timed icons and their dialogs, a native container's
 * visibility over repeated launches, and a native ad that shows only after a span with no touches.
 */
package com.jaltalor.game;

import static android.os.Looper.getMainLooper;
import static com.jaltalor.TestBackend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.TestBackend;
import com.jaltalor.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ad.mi.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend(1, 1, 0, 1);
    }

    @After
    public void tearDown() {
        // Closes whatever backend the field holds at the end, so a test that swaps in its own
        // backend must close the setUp one itself, as native4FollowsV07 does.
        backend.close();
    }

    /**
     * The int parameter makes wait(5000) bind here rather than to Object.wait(long). idleFor runs
     * every main-looper task that falls due within the span of virtual time, so nothing sleeps in
     * real time.
     */
    private static void wait(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adviceThenAgeIconThenServiceIcon() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View advice = game.findViewById(R.id.iv_advice);
        View age = game.findViewById(R.id.iv_age);
        View service = game.findViewById(R.id.iv_service);
        assertEquals(View.VISIBLE, advice.getVisibility());
        assertEquals(View.GONE, age.getVisibility());

        // After 5 s the advice icon must be gone and the age icon shown. The next 10 s must swap
        // the age icon for the service icon.
        wait(5000);
        assertEquals(View.GONE, advice.getVisibility());
        assertTrue(unity().contains("SetUserReady(true)"));
        assertEquals(View.VISIBLE, age.getVisibility());
        age.performClick();
        // getLatestDialog is the last dialog shown, which is the one the age click just opened.
        Dialog ageDialog = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.age_detail), ((TextView) ageDialog.findViewById(R.id.tv_detail)).getText().toString());
        ageDialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(!ageDialog.isShowing());

        wait(10000);
        assertEquals(View.GONE, age.getVisibility());
        assertEquals(View.VISIBLE, service.getVisibility());
        service.performClick();
        TextView link = ShadowDialog.getLatestDialog().findViewById(R.id.tv_service_link);
        Spanned text = (Spanned) link.getText();
        // Clicks the clickable span under the first character of the protocol link text. The
        // started intent must carry the user_protocol string as its url extra.
        int pos = text.toString().indexOf("用户协议");
        text.getSpans(pos, pos + 1, ClickableSpan.class)[0].onClick(link);
        assertEquals(game.getString(R.string.user_protocol), shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void native4FollowsV07() throws Exception {
        // Closes the setUp backend before the field is replaced; tearDown closes the new one.
        backend.close();
        backend = new TestBackend(1, 1, 2, 0);
        App.inst().initSdks();
        backend.fetchConfig();
        // requests 1, 2 and 3: only the second is a multiple of v07 = 2
        int[] expected = {View.GONE, View.VISIBLE, View.GONE};
        // Each pass launches a fresh activity, so the array index plus one is the request number
        // under test.
        for (int visibility : expected) {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            wait(5000);
            assertEquals(visibility, game.findViewById(R.id.fl_native1).getVisibility());
        }
    }

    @Test
    public void idleNative5OnlyWithoutTouches() {
        App.inst().initSdks();
        backend.fetchConfig();
        App.inst().setGameSceneInitOk(true);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View native5 = game.findViewById(R.id.fl_native2);
        // Ten touches 5 s apart, so 50 s pass with no gap longer than 5 s.
        for (int i = 0; i < 10; i++) {
            long now = SystemClock.uptimeMillis();
            game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            wait(5000);
        }
        // Still hidden 5 s after the last touch, and shown after 21 s more, which is 26 s after
        // it.
        assertEquals(View.GONE, native5.getVisibility());
        wait(21000);
        assertEquals(View.VISIBLE, native5.getVisibility());
    }
}
