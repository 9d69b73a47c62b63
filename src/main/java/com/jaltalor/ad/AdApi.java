/*
 * Talks to an ad backend over HTTP and keeps the result in shared static state. getAdData posts
 * app and device details and, on a 200 reply, stores the decoded AdResp in adResp, marks it valid
 * and copies its cool-down into AdBase.coolTime. The report methods send ad events and position
 * events only after that, and only when the matching switch in adResp.data equals 1. Every request
 * body is a JSON object encrypted by RC4Util with KEY1 and posted as plain text, and replies are
 * decrypted the same way. getUID supplies a per-install id, and addTagNum and getTagNum keep
 * simple counters in the preferences file named after the package.
 */
package com.jaltalor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.RC4Util;
import com.jaltalor.common.Utils;
import com.jaltalor.game.App;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class AdApi {
    public static String userId;
    /**
     * The AD_ codes run from 1 to 5 and the POS_ codes below reuse 1 to 4, so a bare int does not
     * tell which set it came from.
     */
    public static final int AD_REQ_SUCCEED = 1;
    public static final int AD_REQ_FAILED = 2;
    public static final int AD_SHOW = 3;
    public static final int AD_CLICKED = 4;
    public static final int AD_CLOSED = 5;
    public static final int POS_AD_SHOW_SUCCEED = 1;
    public static final int POS_AD_SHOW_FAILED = 2;
    public static final int POS_AD_CLICKED = 3;
    public static final int POS_AD_CLOSED = 4;
    /**
     * Replaced as a whole by getAdData on a 200 reply. Until then it is a fresh AdResp, and
     * isValid reports whatever valid flag that object holds.
     */
    public static AdResp adResp = new AdResp();

    // The ad backend; the system property adapi.host points it at another server.
    private static String host() {
        return System.getProperty("adapi.host", "https://gameapi.example");
    }

    /**
     * Gate for both report methods. It returns false if adResp is null, otherwise the valid flag
     * that getAdData sets to true after a successful fetch.
     */
    public static boolean isValid() {
        if (adResp != null)
            return adResp.valid;
        else
            return false;
    }

    /**
     * Read-modify-write counter: it reads the tag with default 0 and stores value+1 with apply(),
     * so the first call for an unseen tag stores 1. It uses the same preferences file as
     * getTagNum.
     */
    public static void addTagNum(String tag) {
        SharedPreferences preferences = Utils.getApp().getSharedPreferences(Utils.getApp().getPackageName(), Context.MODE_PRIVATE);
        int value = preferences.getInt(tag, 0);
        value += 1;
        LogUtils.e("set key:" + tag + ",value:" + value);
        preferences.edit().putInt(tag, value).apply();
    }

    /**
     * Returns 0 for a tag that was never incremented.
     */
    public static int getTagNum(String tag) {
        SharedPreferences preferences = Utils.getApp().getSharedPreferences(Utils.getApp().getPackageName(), Context.MODE_PRIVATE);
        int value = preferences.getInt(tag, 0);
        LogUtils.e("get key:" + tag + ",value:" + value);
        return value;
    }

    /**
     * Returns at once. The callbacks run later and are the only place where adResp and the App
     * config change.
     */
    public static void getAdData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pkg", Utils.getPackageName());
        jsonObject.put("version", Utils.getAppVersionName());
        jsonObject.put("uid", getUID());
        // The oaid key is added only when the device supports it, so the payload may lack it.
        if(DeviceID.supportedOAID(App.inst()))
        {
            jsonObject.put("oaid", DeviceIdentifier.getOAID(App.inst()));
        }

        jsonObject.put("sdk_int", android.os.Build.VERSION.SDK_INT);
        jsonObject.put("model", Build.MODEL);
        try {
            // If encoding fails, the outer catch only prints the error: no request is sent, no
            // callback runs, and adResp and the App config stay untouched.
            String reqStr = RC4Util.encryRC4String(jsonObject.toJSONString(), RC4Util.KEY1, "utf-8");
            OkHttpUtils.postString()
                    .url(host() + "/cubecraft")
                    .content(reqStr)
                    .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                            // A network failure overwrites only the code of the current adResp;
                            // its valid flag and data stay as they were.
                            adResp.code = -1;
                            // For packages with this name prefix, a failed fetch still sets config
                            // 1, the same value a successful fetch sets. Other packages get no
                            // setCfg call.
                            if(Utils.getPackageName().startsWith("com.zn.cubecraft"))
                            {
                                App.inst().setCfg(1);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String res = RC4Util.decryRC4(response, RC4Util.KEY1, "utf-8");
                                LogUtils.e(res);
                                AdResp resp = (AdResp) Utils.json2Object(res, AdResp.class);
                                // Only code 200 replaces adResp. Code 300 sets config -1, and any
                                // other code is only logged; both leave the previous adResp in
                                // place.
                                if (resp.code == 200) {
                                    LogUtils.toast("后台接口数据:" + res);
                                    adResp = resp;
                                    adResp.valid = true;
                                    // The reply's v10 becomes the cool-down shared by all ad units
                                    // through AdBase.coolTime, replacing the 30000 default. If
                                    // data were null, this throws after adResp is already replaced
                                    // and marked valid, and the generic catch below then applies
                                    // the fallback.
                                    AdBase.coolTime = adResp.data.v10;
                                    App.inst().setCfg(1);
                                } else {
                                    if(resp.code == 300)
                                    {
                                        App.inst().setCfg(-1);
                                    }
                                    else
                                    {
                                        LogUtils.e(res);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // Both catch branches act the same way, so a decrypt or parse
                                // failure is handled like a network error, including the
                                // package-prefix fallback.
                                LogUtils.e("getAdData" + " UnsupportedEncodingException");
                                if(Utils.getPackageName().startsWith("com.zn.cubecraft"))
                                {
                                    App.inst().setCfg(1);
                                }
                            } catch (Exception e) {
                                LogUtils.e("getAdData" + " UnsupportedEncodingException");
                                if(Utils.getPackageName().startsWith("com.zn.cubecraft"))
                                {
                                    App.inst().setCfg(1);
                                }
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand that sends an empty error string.
     */
    public static void reportAdState(String pid, int type) {
        reportAdState(pid, type, "");
    }

    public static void reportAdState(String pid, int type, String error) {
        if (!isValid())
            return;
        // The second gate is the server switch v01, and the null checks cover a reply without
        // data. With v01 = 0, for example, nothing is sent.
        if (adResp == null || adResp.data == null || adResp.data.v01 != 1) return;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("adid", pid);
        jsonObject.put("atype", type);
        jsonObject.put("error", error);
        jsonObject.put("uid", getUID());
        jsonObject.put("pkg", Utils.getPackageName());
        jsonObject.put("version", Utils.getAppVersionName());
        try {
            String reqStr = RC4Util.encryRC4String(jsonObject.toJSONString(), RC4Util.KEY1, "utf-8");
            OkHttpUtils.postString()
                    .url(host() + "/idata")
                    .content(reqStr)
                    .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * These overloads fill a missing error and content with empty strings.
     */
    public static void reportPosState(String pname, int pval) {
        reportPosState(pname, pval, "", "");
    }

    public static void reportPosState(String pname, int pval, String error) {
        reportPosState(pname, pval, error, "");
    }

    public static void reportPosState(String pname, int pval, String error, String content) {
        if (!isValid())
            return;
        // Gated the same way as reportAdState, but by v02.
        if (adResp == null || adResp.data == null || adResp.data.v02 != 1) return;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("error", error);
        jsonObject.put("pname", pname);
        jsonObject.put("adcontent", content);
        jsonObject.put("pval", pval);
        jsonObject.put("uid", getUID());
        jsonObject.put("pkg", Utils.getPackageName());
        jsonObject.put("version", Utils.getAppVersionName());
        try {
            String reqStr = RC4Util.encryRC4String(jsonObject.toJSONString(), RC4Util.KEY1, "utf-8");
            OkHttpUtils.postString()
                    .url(host() + "/iposition")
                    .content(reqStr)
                    .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is resolved in order: the stored value, then the OAID if it is supported and
     * non-empty, then a random UUID. The chosen id is saved under "uid", so later calls return the
     * same value. The fetch and both reports send this id.
     */
    public static String getUID() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.inst());
        String uid = sp.getString("uid", null);
        if (uid == null) {
            if(DeviceID.supportedOAID(App.inst()))
            {
                uid = DeviceIdentifier.getOAID(App.inst());
            }

            if (uid == null || uid.length() == 0)
                uid = UUID.randomUUID().toString();
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
