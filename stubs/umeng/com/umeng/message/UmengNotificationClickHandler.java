// Stand-in for Umeng push's UmengNotificationClickHandler: written from this app's calls. A click
// reaches it only when a caller (a test) calls dealWithCustomAction itself.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
