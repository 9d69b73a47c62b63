/*
 * Static helpers that reach the running App for its context, package name and version, and that
 * parse JSON with fastjson.
 */
package com.jaltalor.common;

import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.jaltalor.game.App;

public class Utils {
    public static Application getApp() {
        // Null until App.onCreate has run.
        return App.inst();
    }

    public static String getPackageName() {
        return getApp().getPackageName();
    }

    public static String getAppVersionName() {
        try {
            return getApp().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version is returned rather than an exception when the package lookup fails.
            return "";
        }
    }

    /**
     * The result is an Object, so the caller must cast it to cls.
     */
    public static Object json2Object(String json, Class<?> cls) {
        return JSON.parseObject(json, cls);
    }
}
