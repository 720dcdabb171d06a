/*
 * Opens ShareDialog through Util_Share.showDialog on a bare Robolectric activity. It checks that a
 * platform button starts an ACTION_SEND intent built from the title, description and URL, then
 * closes the sheet. With an empty URL the click shows a toast, starts nothing and leaves the sheet
 * open until its close button.
 */
package com.example.tjhd.construction.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.base.Util_Share;
import com.example.tjhd.R;
import com.example.tjhd.project_details.dialog.ShareDialog;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a page through the share sheet (ShareDialog), as the screens open it with Util_Share. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own activity and its own
     * queue of started activities.
     */
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    private ShareDialog open(String url, String type) {
        Util_Share.showDialog(a, "星河店装修工程", url, "", "施工日志", type);
        // The newest recorded dialog is taken as the sheet; the cast fails if anything else was
        // shown last.
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sharesThePageToTheChosenPlatformAndCloses() {
        ShareDialog dialog = open("https://share.example/log?date=2024-05-08", "");
        dialog.findViewById(R.id.share_dialog_wx).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("WEIXIN", sent.getStringExtra(ShareAction.EXTRA_PLATFORM));
        // The shared text joins title, description and URL with line breaks.
        assertEquals("星河店装修工程\n施工日志\nhttps://share.example/log?date=2024-05-08", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());

        // to the moments, a rectification sheet carries its description in the title
        ShareDialog sheet = open("https://share.example/rectify/1", "竣工整改单");
        sheet.findViewById(R.id.share_dialog_pyq).performClick();
        Intent moments = shadowOf(a).getNextStartedActivity();
        assertEquals("WEIXIN_CIRCLE", moments.getStringExtra(ShareAction.EXTRA_PLATFORM));
        assertEquals("星河店装修工程-施工日志", moments.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutAnAddressNothingIsSharedAndTheSheetStays() {
        ShareDialog dialog = open("", "");
        // Reset after opening, so the checked toast can only come from the click below.
        ShadowToast.reset();
        dialog.findViewById(R.id.share_dialog_qq).performClick();
        // Idling runs the posted toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取分享地址失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_dialog_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
