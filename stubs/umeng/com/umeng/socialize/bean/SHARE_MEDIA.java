// Stand-in for Umeng share's SHARE_MEDIA: written from this app's calls.
package com.umeng.socialize.bean;

/**
 * Only the WeChat values; Umeng's SHARE_MEDIA lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
