/*
 * Keeps the process-wide App instance, starts the ad SDK and user id once initSdks is called, and
 * forwards config, reward and readiness values to the game as text messages. It also holds two
 * values that the game screen updates: whether the game's scene is ready, and a touch counter that
 * is read and reset in one step.
 */
package com.jaltalor.game;

import android.app.Application;

import com.jaltalor.ad.AdApi;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdSdk;

/**
 * The application. Nothing of the SDKs starts here: initSdks runs only after the privacy terms are
 * accepted. Values for the game go through UnityPlayer.UnitySendMessage.
 */
public class App extends Application {
    /**
     * Name of the game object that receives every UnitySendMessage call.
     */
    private static final String GAME_OBJECT = "SDKManager";
    private static App instance;
    private boolean gameSceneInitOk = false;
    /**
     * Raised by MainActivity on each touch-down and cleared by getTouchCount.
     */
    private int touchCount = 0;

    public static App inst() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void initSdks() {
        MMAdSdk.init(this);
        // Runs after the SDK init. The tests expect userId to stay null until consent is given.
        AdApi.userId = AdApi.getUID();
    }

    public void setCfg(int cfg) {
        // Values go over as text, so cfg 1 arrives as "1", which the tests see logged as
        // SetCfg(1).
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "SetCfg", String.valueOf(cfg));
    }

    public void setReward(int reward) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "SetReward", String.valueOf(reward));
    }

    public void setUserReady(boolean ready) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "SetUserReady", String.valueOf(ready));
    }

    public boolean isGameSceneInitOk() {
        return gameSceneInitOk;
    }

    /**
     * Called by the game once its scene is ready.
     */
    public void setGameSceneInitOk(boolean gameSceneInitOk) {
        this.gameSceneInitOk = gameSceneInitOk;
    }

    public void addTouchCount() {
        touchCount++;
    }

    /**
     * Touches since the last call.
     */
    public int getTouchCount() {
        // For example, three touches and then a call return 3, and an immediate second call
        // returns 0.
        int count = touchCount;
        touchCount = 0;
        return count;
    }
}
