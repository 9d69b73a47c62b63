/*
 * Receives the outcome of one placement's request and show in order; AdManager turns every event
 * except a successful request into a position report.
 */
package com.jaltalor.ad;

/**
 * Events of one load or show of a placement.
 */
public interface AdCallback {
    void onReqSucceed();

    void onReqFailed(int code, String msg);

    void onShowSucceed();

    void onShowFailed(int code, String msg);

    void onClicked();

    void onClosed();
}
