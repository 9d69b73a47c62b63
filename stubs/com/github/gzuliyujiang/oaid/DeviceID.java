package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for the OAID provider (a device identifier): this machine has no OAID service.
 */
public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return false;
    }
}
