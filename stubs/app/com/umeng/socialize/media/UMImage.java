package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for Umeng share's image (not served by the registry): a drawable of the app or an image address. */
public class UMImage {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = "";
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url == null ? "" : url;
    }

    public int getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }
}
