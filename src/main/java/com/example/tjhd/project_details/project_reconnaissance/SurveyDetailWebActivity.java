/*
 * Shows a finished survey report as a web page and, for users whose auth is "RW", lets them share
 * it or open it for editing. onCreate runs initView to set up the WebView, initData to read the
 * intent extras and set button visibility, and initViewOper to wire the buttons, then registers
 * the result launcher. initData ends by requesting the survey detail, whose response fills
 * project_name, share_url and effect_type_name and loads the page URL. The share and edit handlers
 * read those fields, so before the response arrives they hold their empty defaults. When the edit
 * screen returns RESULT_OK, this screen closes.
 */
package com.example.tjhd.project_details.project_reconnaissance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.base.Util_Share;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyDetailWebActivity extends BaseActivity implements BaseInterface {

    private String project_id;
    private String survey_id;
    private String type;
    private String project_name = "";
    private String share_url = "";
    private String effect_type_name = "";
    /**
     * Permission string from the intent; only "RW" reveals share and edit, and it is passed on
     * unchanged to the edit screen.
     */
    private String auth = "";

    private WebView webView;
    private TextView mTitleTv;
    private Button mShareButton, mEditButton;
    /**
     * Registered in onCreate, before the activity starts, as the result API requires; the edit
     * button can only be clicked after onCreate, so the launcher is set by the time it is used.
     */
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_detail_web);

        initView();
        initData();
        initViewOper();

        // A RESULT_OK from the edit screen closes this page, returning the user to the list
        // screen, which reloads in its onResume.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_survey_detail_web_finish);
        finishAct(mFinish);

        webView = findViewById(R.id.activity_survey_detail_web_view);
        mTitleTv = findViewById(R.id.activity_survey_detail_web_title);
        mShareButton = findViewById(R.id.activity_survey_detail_web_share);
        mEditButton = findViewById(R.id.activity_survey_detail_web_edit);

        // 启用 JavaScript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        
        // 1. 启用 DOM 存储
        settings.setDomStorageEnabled(true);
        
        // 2. 自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        
        // 3. 不允许 file:// 文件访问，允许内容访问
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        
        // 4. 启用缓存
        settings.setAppCacheEnabled(true);
        
        // 5. 支持缩放，但不显示缩放控件
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        
        // 6. 混合内容采用兼容模式（HTTPS 页面中仅允许图片等被动 HTTP 内容）
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 设置 WebViewClient 处理页面跳转
        webView.setWebViewClient(new WebViewClient() {
            // Returning false from both overloads keeps every link inside this WebView instead of
            // handing it to another app; the older String overload covers platforms that do not
            // call the request-based one.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 让所有链接都在 WebView 内打开
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // 设置触摸监听，确保触摸事件能传递给 WebView
        webView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                // 如果是触摸开始或移动，确保 WebView 能接收事件
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN ||
                    event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                    // Once a gesture begins, parent views are told not to intercept it, so an
                    // enclosing scroll container cannot take over scrolling or zooming inside the
                    // page.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false; // 返回 false 让 WebView 自己处理触摸事件
            }
        });
        
        // 确保 WebView 可以获得焦点和点击事件
        webView.setClickable(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
    }

    /**
     * Must run after initView, because it sets visibility on the buttons found there.
     */
    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        survey_id = getIntent().getStringExtra("survey_id");
        type = getIntent().getStringExtra("type");
        auth = getIntent().getStringExtra("auth");
        if (auth.equals("RW")) {
            mShareButton.setVisibility(View.VISIBLE);
            mEditButton.setVisibility(View.VISIBLE);
        } else {
            mShareButton.setVisibility(View.GONE);
            mEditButton.setVisibility(View.GONE);
        }
        postGetSurveyDetailNew();
    }

    private void postGetSurveyDetailNew() {
        Util.showdialog(act, "");
        Map<String, String> param = new HashMap<>();
        // Asks the server to include share_url in the response, which the share button passes on.
        param.put("need_share_url", "1");
        // survey_id arrives as a string extra but is sent as an int, so it must hold a decimal
        // number.
        ApiManager.getInstance().create(ApiService.class).postV3En_ProjectSurvey_GetSurveyDetailNew("V3En.ProjectSurvey.GetSurveyDetailNew", project_id, Integer.parseInt(survey_id), type, param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result_json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result_json);
                // The loading dialog is dismissed before branching so it closes for every response
                // code; onFailure closes it as well.
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    // If "data" is missing or not an object, resultObject stays null and is passed
                    // as is to Utils_Json.getStrVal below.
                    JSONObject resultObject = null;
                    try {
                        resultObject = new JSONObject(result_json).getJSONObject("data");
                    } catch (JSONException ignored) {
                    }
                    String long_url = Utils_Json.getStrVal(resultObject, "long_url");
                    project_name = Utils_Json.getStrVal(resultObject, "project_name");
                    share_url = Utils_Json.getStrVal(resultObject, "share_url");
                    effect_type_name = Utils_Json.getStrVal(resultObject, "effect_type_name");
                    // "page=s" is appended with "&", so long_url is expected to carry a query
                    // string already.
                    webView.loadUrl(long_url + "&page=s");
                    mTitleTv.setText(effect_type_name);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    String msg = Utils_Json.getCode_msg(result_json);
                    Util.showToast(act, msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void initViewOper() {
        mShareButton.setOnClickListener(v -> {
            // Passes the values saved from the detail response, with the fixed label "踏勘" as the
            // last argument.
            Util_Share.showDialog(act, project_name, share_url, "", effect_type_name, "踏勘");
        });

        mEditButton.setOnClickListener(v -> {
            Intent intent = new Intent(act, SurveyActivity.class);
            intent.putExtra("xm_id", project_id);
            intent.putExtra("type", type);
            intent.putExtra("status", "已生效");
            intent.putExtra("survey_id", survey_id);
            intent.putExtra("auth", auth);
            intent.putExtra("type_name", effect_type_name);
            intent.putExtra("model", 0);
            // Launched through registerResult so that its RESULT_OK closes this screen; it is
            // opened with status "已生效" and model 0, whereas the list screen uses model 1 for
            // unsubmitted reports.
            registerResult.launch(intent);
        });
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // A blank page is loaded first to stop the current page's scripts and loads before the
            // view is destroyed; webView is then nulled so the null check skips this block on any
            // repeated call.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
