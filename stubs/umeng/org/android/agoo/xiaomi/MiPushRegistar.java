// Stand-in for the push SDK's Xiaomi vendor channel: written from this app's calls. There is no vendor push here, so it does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
