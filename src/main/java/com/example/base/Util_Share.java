package com.example.base;

import android.app.Activity;

import com.example.tjhd.R;
import com.example.tjhd.project_details.dialog.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/** Sharing a page of the app: the share sheet (ShareDialog), or straight to a WeChat friend. */
public class Util_Share {
    private Util_Share() {
    }

    /** Opens the share sheet for the page (image "" for the app's logo). */
    public static void showDialog(Activity act, String title, String url, String image, String description) {
        showDialog(act, title, url, image, description, "");
    }

    /** Opens the share sheet for the page; type names what is shared (e.g. 竣工整改单, 踏勘). */
    public static void showDialog(Activity act, String title, String url, String image, String description, String type) {
        new ShareDialog(act, nonNull(title), nonNull(url), nonNull(image), nonNull(description), nonNull(type)).show();
    }

    /** Shares the page to a WeChat friend: the title, the message (description) and the address. */
    public static void shareToWeChat(Activity act, String description, String url, String image, String title) {
        if (url == null || url.isEmpty()) {
            Util.showToast(act, "获取分享地址失败");
            return;
        }
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(nonNull(title));
        umWeb.setThumb(image == null || image.isEmpty() ? new UMImage(act, R.drawable.act_lo) : new UMImage(act, image));
        umWeb.setDescription(nonNull(description));
        new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(ShareDialog.shareListener).withMedia(umWeb).share();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
