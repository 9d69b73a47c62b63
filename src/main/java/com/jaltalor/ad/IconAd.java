/*
 * Icon ad whose constructor and loadAd() do nothing.
 */
package com.jaltalor.ad;

public class IconAd {

    public IconAd(String pId) {

    }


    public void loadAd() {
    }


}
