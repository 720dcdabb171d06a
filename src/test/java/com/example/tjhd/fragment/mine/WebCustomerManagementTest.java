/*
 * Tests the customer-management web screen through Robolectric's WebView shadow. Setup signs in as
 * u1, builds the activity and takes the object registered as the JavaScript interface "android";
 * the tests call its methods directly, as the page would. pageStarted replays onPageStarted for
 * the last loaded url, because the shadow loads nothing itself. The bridge acts only after its own
 * page has started. The upload tests run the picture or document flow through activity results,
 * then read the pushImage script the activity evaluates and check its key against the backend
 * store.
 */
package com.example.tjhd.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.example.image.ImagePagerActivity;
import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The customer-management web page: the address it loads and the calls its page makes (window.android). */
@RunWith(RobolectricTestRunner.class)
public class WebCustomerManagementTest {
    /**
     * This is the base address; the loaded url appends the sign-in token to it as a query
     * parameter.
     */
    private static final String PAGE = "https://m9d.vendor.example/customer";

    @Rule
    public BackendRule backend = new BackendRule("seed/mine.json");

    private String token;
    private CustomerManagementWebActivity a;
    private WebView view;
    private ShadowWebView web;
    private CustomerManagementWebActivity.JsBridge bridge;

    @Before
    public void open() {
        // The token returned by signInAs is kept so the loaded url's query can be compared with
        // it.
        token = backend.signInAs("u1");
        a = Robolectric.buildActivity(CustomerManagementWebActivity.class).setup().get();
        view = a.findViewById(R.id.activity_customer_management_web_view);
        web = shadowOf(view);
        // Calling the bridge object directly skips JavaScript entirely. The cast fails if the
        // registered interface is of another type.
        bridge = (CustomerManagementWebActivity.JsBridge) web.getJavascriptInterface("android");
    }

    /** The WebView starts the page it was given (Robolectric's WebView loads nothing itself). */
    private void pageStarted() {
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
    }

    @Test
    public void loadsThePageWithTheSignInToken() {
        // The url must be exactly PAGE, then "?token=", then the token, with no other parameters.
        assertEquals(PAGE + "?token=" + token, web.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void answersOnlyItsOwnPage() {
        // Before any page has started, and again after another host's page starts, closePage
        // leaves the activity running.
        bridge.closePage(); // no page started yet
        assertFalse(a.isFinishing());
        web.getWebViewClient().onPageStarted(view, "https://elsewhere.example/customer", null);
        bridge.closePage();
        assertFalse(a.isFinishing());

        pageStarted(); // the page itself
        // openFile takes a JSON string with url and name. The relative url is joined to a file
        // host to form the single entry in image_urls.
        bridge.openFile("{\"url\":\"brand/a1.jpg\",\"name\":\"现场.jpg\"}");
        Intent pictures = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(List.of("https://onlineoss.vendor.example/brand/a1.jpg"), pictures.getStringArrayListExtra("image_urls"));
        bridge.closePage();
        // Once the screen's own page has started, closePage finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void uploadsThePickedPicturesAndHandsThemToThePage() throws Exception {
        // Granting storage and media reads up front lets 选择图频 open the picker directly, without
        // the permission request seen in the document test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        pageStarted();
        bridge.selectImage();
        a.getFragmentManager().executePendingTransactions();
        FundScreens.tapInDialog("选择图频");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(a.getCacheDir(), "shop.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
        ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));

        // The upload finishes later, so the test waits until some script has been evaluated, with
        // a longer limit than other waits.
        BackendRule.waitFor(() -> web.getLastEvaluatedJavascript() != null, 10000);
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:pushImage([") && js.endsWith("])"));
        // Cutting off "javascript:pushImage(" and the final ")" leaves a JSON array, whose first
        // element describes the uploaded file.
        JsonObject sent = JsonParser.parseString(js.substring("javascript:pushImage(".length(), js.length() - 1))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("shop.jpg", sent.get("name").getAsString());
        String key = sent.get("url").getAsString();
        // The key must be brand/, then 32 hex characters, then .jpg; the extension comes from
        // shop.jpg.
        assertTrue(key, key.matches("brand/[0-9a-f]{32}\\.jpg"));
        JsonArray objects = backend.store().snapshot("oss_objects");
        assertEquals(key, objects.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("tjhd-project", objects.get(0).getAsJsonObject().get("bucket").getAsString());
        // Idling at the end drains work still queued on the main looper after the push.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksForStorageBeforePickingADocument() throws Exception {
        pageStarted();
        bridge.selectImage();
        a.getFragmentManager().executePendingTransactions();
        FundScreens.tapInDialog("选择文件");
        // Without storage permission, 选择文件 starts the system permission request rather than a
        // picker, and Robolectric records it as started for result.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(names));
        ShadowToast.reset();
        // Answering with both permissions denied leads to the 权限获取失败 toast and no further
        // activity, as the null check below shows.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult()); // no document picker

        // granted in the settings: the document picker opens and the document goes to the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both permissions are granted, the same two steps open an ACTION_OPEN_DOCUMENT
        // picker directly.
        bridge.selectImage();
        a.getFragmentManager().executePendingTransactions();
        FundScreens.tapInDialog("选择文件");
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        File doc = new File(a.getCacheDir(), "合同.pdf");
        Files.write(doc.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        // The document comes back as a file Uri; the page receives its file name and its
        // extension.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        BackendRule.waitFor(() -> web.getLastEvaluatedJavascript() != null, 10000);
        // The regex keeps what lies between "javascript:pushImage(" and the final ")", the same
        // slice the picture test cuts by index.
        JsonObject sent = JsonParser.parseString(web.getLastEvaluatedJavascript().replaceAll("^javascript:pushImage\\((.*)\\)$", "$1"))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("合同.pdf", sent.get("name").getAsString());
        // The key's extension follows the document, here .pdf rather than .jpg.
        assertTrue(sent.get("url").getAsString().matches("brand/[0-9a-f]{32}\\.pdf"));
    }
}
