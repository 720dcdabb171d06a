package com.umeng.socialize.bean;

/** Stand-in for Umeng share's platforms (not served by the registry): the ones the app shares to. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
