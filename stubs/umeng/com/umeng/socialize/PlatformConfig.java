// Stand-in for Umeng share's PlatformConfig: written from this app's calls. Sharing goes nowhere here, so it does nothing.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}
