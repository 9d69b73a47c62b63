/*
 * On the game screen, the advice image is hidden after a delay, touch-downs are counted for the
 * idle check, and the ad refill loop is stopped when the screen is destroyed.
 */
package com.jaltalor.game;

import android.os.Bundle;
import android.view.MotionEvent;

import com.jaltalor.activity.AdxActivity;
import com.jaltalor.ad.AdManager;

/**
 * The game screen: the advice image stays for adviceImageShowTime, and each touch-down is counted
 * for the idle check.
 */
public class MainActivity extends AdxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adviceImageShowTime and adxHandler come from AdxActivity.
        adxHandler.postDelayed(this::hideAdvice, adviceImageShowTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down action is counted, so one tap adds one however many move or up events
        // follow.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            App.inst().addTouchCount();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Stops the refill task and destroys the placements before the activity itself is torn
        // down.
        AdManager.inst().destroy();
        super.onDestroy();
    }
}
