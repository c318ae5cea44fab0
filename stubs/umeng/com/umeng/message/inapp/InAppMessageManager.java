// Stand-in for Umeng push's InAppMessageManager: written from this app's calls. There are no in-app messages here.
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {
    private static InAppMessageManager instance;

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) instance = new InAppMessageManager();
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debugMode) {
    }
}
