/*
 * Shows one server-provided HTML document, such as an agreement, a rule text, a settlement letter
 * or learning content, in a WebView. The intent's "title" extra chooses which of four request
 * methods runs. Each request parses the reply's "data" object, sets the header title and loads the
 * HTML with a fixed script appended. The WebChromeClient moves fullscreen video into a separate
 * FrameLayout and switches orientation, and onConfigurationChanged hides or shows the header to
 * match. onCreate must run initView before initData, because the response callbacks write into
 * webView and mTvTitle.
 */
package com.example.tjhd.project_details.settlementManagement;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 结算相关文档具体显示界面
 */
public class ContactLetterActivity extends BaseActivity implements BaseInterface {

    private WebView webView;
    private TextView mTvTitle;
    /**
     * Script appended after every loaded document; because it follows the content, the spans it
     * queries already exist when it runs.
     */
    public static String webViewVideoBackground;
    /**
     * Fullscreen video view handed over by the WebView; non-null only while fullscreen is showing,
     * and used as the guard against showing a second one.
     */
    private View mCustomView;
    /**
     * Container that receives mCustomView during fullscreen; it is visible only while a custom
     * view is attached.
     */
    private FrameLayout mLayout;
    /**
     * Header area, hidden in landscape and shown in portrait by onConfigurationChanged.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Callback saved from onShowCustomView so onHideCustomView can tell the WebView that
     * fullscreen has ended.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    static {
        // For each span carrying both video classes that contains a video, it records the span's
        // inline background and adds a document-level fullscreen listener, so every such handler
        // runs on any fullscreen change. The listener clears the video background when that video
        // is fullscreen and applies the recorded value on exit. Double-clicking a video requests
        // fullscreen, trying the standard method first and then the prefixed ones.
        webViewVideoBackground = "<script>\n" +
                "// 获取所有带有 class 为 'mce-preview-object mce-object-video' 的父级 span 元素\n" +
                "var spans = document.querySelectorAll('.mce-preview-object.mce-object-video');\n" +
                "\n" +
                "spans.forEach(function(span) {\n" +
                "  // 获取子级的 video 元素\n" +
                "  var video = span.querySelector('video');\n" +
                "  if (!video) return; // 如果没有 video，跳过\n" +
                "\n" +
                "  // 保存原始背景样式\n" +
                "  let originalBackground = span.style.background;\n" +
                "\n" +
                "  // 添加全屏事件监听器\n" +
                "  function onFullscreenChange() {\n" +
                "    if (document.fullscreenElement === video) {\n" +
                "  \n" +
                "      video.style.background = 'none'; // 去掉背景\n" +
                "          } else if (!document.fullscreenElement) {\n" +
                "      console.log('Exited fullscreen mode');\n" +
                "      video.style.background = originalBackground; // 恢复背景\n" +
                "    }\n" +
                "  }\n" +
                "\n" +
                "  // 添加多种事件监听器，确保跨浏览器支持\n" +
                "  document.addEventListener('fullscreenchange', onFullscreenChange);\n" +
                "  document.addEventListener('webkitfullscreenchange', onFullscreenChange);\n" +
                "  document.addEventListener('mozfullscreenchange', onFullscreenChange);\n" +
                "  document.addEventListener('msfullscreenchange', onFullscreenChange);\n" +
                "\n" +
                "  // 监听视频双击事件，进入全屏模式\n" +
                "  video.addEventListener('dblclick', function() {\n" +
                "    if (video.requestFullscreen) {\n" +
                "      video.requestFullscreen();\n" +
                "    } else if (video.webkitRequestFullscreen) {\n" +
                "      video.webkitRequestFullscreen();\n" +
                "    } else if (video.mozRequestFullScreen) {\n" +
                "      video.mozRequestFullScreen();\n" +
                "    } else if (video.msRequestFullscreen) {\n" +
                "      video.msRequestFullscreen();\n" +
                "    } else {\n" +
                "      console.warn('Fullscreen API is not supported in this browser.');\n" +
                "    }\n" +
                "  });\n" +
                "});\n" +
                "</script>";
    }

    /**
     * The order matters: views and WebView settings must exist before any request is started, and
     * the chrome client is attached afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_letter);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_contact_letter_finish);//返回
        finishAct(finish);//返回关闭该界面
        mLayout=findViewById(R.id.activity_contact_letter_fl_video);
        mRelativeLayout=findViewById(R.id.activity_contact_letter_relative);
        webView = findViewById(R.id.activity_contact_letter_webView);
        mTvTitle = findViewById(R.id.activity_contact_letter_title);
        // JavaScript must stay enabled for the appended script to run; wide viewport together with
        // overview mode fits the page width to the screen.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true); // 允许 WebView 支持手势缩放
        // 设置自适应屏幕，兼容平板 / 手机
        webSettings.setUseWideViewPort(true);
        // 70 is a percentage, so the page first renders at 70% of its normal size.
        webView.setInitialScale(70); //初始设置缩放比例为70%（70/100 = 70%）
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        // Titles that match no case start no request, and the WebView stays empty.
        switch (title) {
            case "唐吉学堂":
                postGetContentDetail(getIntent().getStringExtra("id"));
                break;
            case "催办结算联系函":
                postItem(getIntent().getStringExtra("code"));
                break;
            case "框架协议":
                // Each agreement or rule title maps to a fixed type string; for example "保证金规则"
                // sends "2" to V3Tj.Agreement.Detail.
                postDetail("1");
                break;
            case "保证金规则":
                postDetail("2");
                break;
            case "应急维保保证金规则":
                postDetail("3");
                break;
            case "应急维保框架协议":
                postDetail("4");
                break;
            case "材料商家框架协议":
                postDetail("5");
                break;
            case "材料商家保证金规则":
                postDetail("6");
                break;
            case "应急维保积分规则":
            // Both point-rule titles share this branch and send the title itself, so the server
            // tells them apart.
            case "积分规则":
              postPointRule(title);
                break;
        }
    }

    /**
     * Requests the point rule text for the given title and renders it through parsingItem, so its
     * reply must contain data.content and data.title.
     */
    private void postPointRule(String title) {
        Util.showdialog(act, "");
        Call<ResponseBody> data = ApiManager.getInstance().create(ApiService.class)
                .postEnterprise_User_PointRule("Enterprise.User.PointRule", title);
        data.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before branching, so it closes for every result code.
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    parsingItem(json);
                } else if (code.equals("10101")) {
                    // On 10101 it clears stored preferences, finishes every collected activity and
                    // opens the login screen instead of showing a message.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog, with no toast and no content loaded.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Fetches learning content by the "id" extra; its reply uses a different field layout and is
     * handled by parsingItemGetContentDetailItem.
     */
    private void postGetContentDetail(String id) {
        Util.showdialog(act, "");
        Call<ResponseBody> data = ApiManager.getInstance().create(ApiService.class)
                .postApp_Content_GetContentDetail("App.Content.GetContentDetail", id, "1");
        data.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    parsingItemGetContentDetailItem(json);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Fetches the settlement reminder letter for the "code" extra and renders it with parsingItem.
     */
    private void postItem(String code) {
        Util.showdialog(act, "");
        Call<ResponseBody> data = ApiManager.getInstance().create(ApiService.class)
                .postTask_Settlement_Item("Task.Settlement.Item", code);
        data.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    parsingItem(json);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Fetches an agreement or rule document by type string; the result codes are handled the same
     * way as in the other requests.
     */
    private void postDetail(String type) {
        Util.showdialog(act, "");
        Call<ResponseBody> data = ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Agreement_Detail("V3Tj.Agreement.Detail", type);
        data.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    parsingItem(json);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Reads the HTML from data.detail rather than data.content, and uses a fixed header title
     * because this reply carries no title field.
     */
    private void parsingItemGetContentDetailItem(String json) {
        JSONObject data = null;
        try {
            data = new JSONObject(json).getJSONObject("data");
        } catch (JSONException e) {
        }
        String content = Utils_Json.getStrVal(data, "detail");
        mTvTitle.setText("学习内容");
        // A null base URL means relative links in the content have no origin to resolve against.
        webView.loadDataWithBaseURL(null, content + webViewVideoBackground, "text/html", "UTF-8", null);
    }

    /**
     * Shared renderer for the point-rule, settlement and agreement replies: it takes data.content
     * as the body HTML and data.title as the header.
     */
    private void parsingItem(String json) {
        JSONObject data = null;
        try {
            data = new JSONObject(json).getJSONObject("data");
        } catch (JSONException e) {
        }
        String content = Utils_Json.getStrVal(data, "content");
        String title = Utils_Json.getStrVal(data, "title");
        mTvTitle.setText(title);
        webView.loadDataWithBaseURL(null, content + webViewVideoBackground, "text/html", "UTF-8", null);
    }

    /**
     * Fullscreen video needs a WebChromeClient, because without onShowCustomView the WebView has
     * nowhere to put the video's fullscreen view.
     */
    @Override
    public void initViewOper() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // If a fullscreen view is already showing, the new request is refused at once
                // through its own callback, so two views never stack.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                mCustomViewCallback = callback;
                // The container is brought to the front so the video covers the WebView and
                // header.
                mLayout.addView(mCustomView);
                mLayout.setVisibility(View.VISIBLE);
                mLayout.bringToFront(); // Bring to front
                // Requesting landscape leads to onConfigurationChanged, which sets the fullscreen
                // flags and hides the header.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // Switch to landscape
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Returning early when nothing is shown lets a repeated hide call do nothing.
                if (mCustomView == null)
                    return;
                mCustomView.setVisibility(View.GONE);
                mLayout.removeView(mCustomView); // Remove custom view
                mCustomView = null;
                mLayout.setVisibility(View.GONE);
                // Any exception from the saved callback is ignored, so the orientation still
                // returns to portrait.
                try {
                    mCustomViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Switch back to portrait
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                try {
                    // A 1x1 bitmap replaces the WebView's own poster image shown before a video
                    // starts.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    return super.getDefaultVideoPoster();
                }
            }
        });
    }

    /**
     * Window flags are swapped in pairs, so portrait leaves the window non-fullscreen with the
     * header visible and landscape makes it fullscreen with the header gone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                mRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mRelativeLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除 Cookie
        CookieSyncManager.createInstance(act);
        // createInstance must come first, because CookieSyncManager.getInstance throws if no
        // instance exists; all WebView cookies are then removed and synced.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // 移除 WebViewClient 和 WebChromeClient
        webView.setWebChromeClient(null);
        // The clients are detached and JavaScript is turned off before destroy, so no callbacks
        // reach this finished activity while the cache is cleared and the WebView is torn down.
        webView.setWebViewClient(null);

        // 禁用 JavaScript
        webView.getSettings().setJavaScriptEnabled(false);

        // 清除缓存
        webView.clearCache(true);

        // 销毁 WebView
        webView.destroy();
    }
}
