package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for the OAID provider (a device identifier): with no OAID service there is no OAID.
 */
public class DeviceIdentifier {
    public static String getOAID(Context context) {
        return "";
    }
}
