/*
 * Declares a splash ad type whose constructor takes a position id and container but keeps neither.
 */
package com.jaltalor.ad;

import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(String posId, ViewGroup adContainer){
    }
}
