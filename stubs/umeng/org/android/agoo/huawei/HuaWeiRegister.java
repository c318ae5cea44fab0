// Stand-in for the push SDK's Huawei vendor channel: written from this app's calls. There is no vendor push here, so it does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
