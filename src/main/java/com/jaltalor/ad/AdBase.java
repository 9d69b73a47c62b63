/*
 * Abstract base for ad units. It holds per-unit state (position id and name, ready and shown
 * flags, load times, callback) and static timing shared by every unit, of which AdApi overwrites
 * coolTime from the server reply. Subclasses implement loading, showing, hiding, updating and
 * destroying. getAdDetail gathers the visible text of a rendered ad view into adContent.
 */
package com.jaltalor.ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AdBase {
    /**
     * Default of 30 seconds in milliseconds. AdApi.getAdData replaces it with the server's v10.
     */
    public static long coolTime = 30 * 1000;
    public static long bannerLastCloseTime = 0;
    public static long intersLastCloseTime = 0;
    public static long nativeLastCloseTime = 0;
    protected long lastUpdateTime;
    protected long updateInterval = 30 * 1000;
    public String adPosId;
    protected long expireTime;
    protected boolean ready;
    protected boolean show;
    protected AdCallback showCallback;
    protected String adTitle;
    protected String adContent;
    protected long reqSucceedTime;
    protected int reqState = 0;
    protected long  lastCloseTime;
    public String adPosName;

    public abstract boolean isReady();

    public abstract boolean isShow();

    public abstract boolean isExpired();

    protected abstract void load(boolean isAutoShow, AdCallback loadCallback);

    public abstract void update();

    public abstract void show(AdCallback showCallback);

    public abstract void hide();

    public abstract void destroy();

    // Collects the texts of all TextViews under the view into adContent, separated by "|||"
    protected void getAdDetail(View adView) {
        // Only a null view resets adContent. Otherwise text is appended, so repeated calls keep
        // adding to earlier text unless adContent is cleared first. For example, TextViews "A"
        // then "B" with an empty adContent give "A|||B".
        if(adView==null)
        {
            this.adContent = "";
            return;
        }
        if (adView instanceof ViewGroup) {
            ViewGroup adViewGroup = (ViewGroup) adView;
            int count = adViewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = adViewGroup.getChildAt(i);
                if (child instanceof TextView) {
                    String content = ((TextView) child).getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        if(TextUtils.isEmpty(adContent))
                            adContent =  content;
                        else adContent = adContent +"|||"+ content;
                    }
                }
                // Recursion is depth-first on every child. TextViews are not ViewGroups, so the
                // call returns at once for them.
                getAdDetail(child);
            }
        }
    }
}
