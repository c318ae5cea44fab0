// Stand-in for Umeng common SDK's UMConfigure: written from this app's calls. There is no analytics service, so it does nothing.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Does nothing with the app key, unlike Umeng's init, which sets up its SDK.
 */
public class UMConfigure {
    public static void init(Context context, int deviceType, String appKey) {
    }
}
