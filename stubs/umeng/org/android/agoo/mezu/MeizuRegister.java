// Stand-in for the push SDK's Meizu vendor channel: written from this app's calls. There is no vendor push here, so it does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
