package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng share's ShareAction (not served by the registry; there are no share
 * platforms here): share() hands the web page to the system's share sheet as text (title,
 * description and address, with the platform's name as an extra "platform") and reports the
 * share started and done through the callback; with no app to take it, it reports an error.
 */
public class ShareAction {
    public static final String EXTRA_PLATFORM = "platform";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, web == null ? "" : web.getTitle());
        StringBuilder text = new StringBuilder();
        if (web != null) {
            text.append(web.getTitle());
            if (!web.getDescription().isEmpty()) {
                text.append('\n').append(web.getDescription());
            }
            text.append('\n').append(web.toUrl());
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putExtra(EXTRA_PLATFORM, platform == null ? "" : platform.name());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
