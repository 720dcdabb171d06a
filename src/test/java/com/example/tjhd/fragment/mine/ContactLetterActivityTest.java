/*
 * Tests ContactLetterActivity, which is opened with a "title" extra and sometimes a "code" or "id"
 * extra, by reading its header title and the HTML it hands to the WebView through
 * loadDataWithBaseURL. The page appends webViewVideoBackground to each document it loads; shown()
 * checks for that suffix and strips it, so tests compare only the document body. Other tests cover
 * the toast for a missing document and the header and full-screen flags on rotation.
 */
package com.example.tjhd.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.settlementManagement.ContactLetterActivity;
import com.example.tjhd.support.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The documents page (ContactLetterActivity): agreements, rules, settlement letters and lessons by the title they are opened with. */
@RunWith(RobolectricTestRunner.class)
public class ContactLetterActivityTest {
    /**
     * Each test gets a backend built from mine.json and is signed in as u1 by signIn.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/mine.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private static ContactLetterActivity open(String title, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactLetterActivity.class).putExtra("title", title);
        // With a null key only the title goes in, as for the fixed documents.
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(ContactLetterActivity.class, intent).setup().get();
    }

    /** Opens the page and waits for its document: the title shown and the HTML loaded. */
    private static String[] shown(String title, String key, String value) {
        ContactLetterActivity a = open(title, key, value);
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.activity_contact_letter_webView));
        // The document arrives asynchronously, so this waits until the WebView has been given
        // data.
        BackendRule.waitFor(() -> web.getLastLoadDataWithBaseURL() != null, 5000);
        String html = web.getLastLoadDataWithBaseURL().data;
        // The HTML is the failure message, so a mismatch shows what was loaded.
        assertTrue(html, html.endsWith(ContactLetterActivity.webViewVideoBackground));
        // Returns the header text first and the body without the appended suffix second.
        return new String[]{((TextView) a.findViewById(R.id.activity_contact_letter_title)).getText().toString(),
                html.substring(0, html.length() - ContactLetterActivity.webViewVideoBackground.length())};
    }

    @Test
    public void showsTheDocumentItsTitleNames() {
        // The heading comes from the document, not from the title the page was opened with.
        assertEquals("施工服务框架协议", shown("框架协议", null, null)[0]);
        assertEquals("<p>保证金在合作结束后三十日内退还。</p>", shown("保证金规则", null, null)[1]);
        String[] rules = shown("应急维保积分规则", null, null);
        assertEquals("应急维保积分规则", rules[0]);
        assertEquals("<p>按时响应维保工单得5分。</p>", rules[1]);
        // Settlement letters are looked up by the "code" extra and lessons by the "id" extra.
        String[] letter = shown("催办结算联系函", "code", "JS2024050001");
        assertEquals("关于星河店结算的联系函", letter[0]);
        assertEquals("<p>请于五个工作日内完成星河店结算资料的确认。</p>", letter[1]);
        String[] lesson = shown("唐吉学堂", "id", "31");
        assertEquals("学习内容", lesson[0]);
        assertEquals("<p>第一课：接单与报价流程。</p>", lesson[1]);
    }

    @Test
    public void showsTheBackendsMessageForAMissingDocument() {
        // Clears earlier toasts so the wait only passes on this page's message.
        ShadowToast.reset();
        ContactLetterActivity a = open("催办结算联系函", "code", "JS0000");
        BackendRule.waitFor(() -> "结算联系函不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // When the document is missing, nothing is loaded and the header stays empty.
        assertNull(shadowOf((WebView) a.findViewById(R.id.activity_contact_letter_webView)).getLastLoadDataWithBaseURL());
        assertEquals("", ((TextView) a.findViewById(R.id.activity_contact_letter_title)).getText().toString());
    }

    @Test
    public void landscapeShowsTheVideoFullScreenAndPortraitBringsTheHeaderBack() {
        ContactLetterActivity a = open("框架协议", null, null);
        View header = a.findViewById(R.id.activity_contact_letter_relative);
        // Copies the current configuration so only the orientation differs; onConfigurationChanged
        // is then called directly.
        Configuration config = new Configuration(a.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        a.onConfigurationChanged(config);
        int flags = a.getWindow().getAttributes().flags;
        assertEquals(View.GONE, header.getVisibility());
        // Masking isolates each flag: landscape sets FLAG_FULLSCREEN and clears
        // FLAG_FORCE_NOT_FULLSCREEN, and portrait reverses both.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        a.onConfigurationChanged(config);
        flags = a.getWindow().getAttributes().flags;
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
