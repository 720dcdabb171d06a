/*
 * Shows a web page inside a WebView, loading it with the user's access token as a query parameter,
 * and lets that page call into the app through a bridge object named "android". Each bridge call
 * first checks that the page last started in the WebView has the same scheme and host as H5_URL.
 * Its selectImage call opens a bottom menu with four sources: photo, video, gallery or any
 * document. Each source returns through onActivityResult, which builds a list of file_bean records
 * and passes it to uploadFiles. That method shows a progress dialog, gets upload credentials,
 * uploads the files and hands the result back to the page as JSON through the page's pushImage
 * function.
 */
package com.example.tjhd.fragment.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.tjhd.R;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tokenutils.Token_Utils;
import com.example.utils.FileUtils;
import com.example.utils.TopWindowUtils;
import com.example.utils.UtilsFile;
import com.example.utils.Utils_Json;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity setup in onCreate, result handling in onActivityResult and the upload counters and
 * dialog are all shared state of this one instance.
 */
public class CustomerManagementWebActivity extends BaseActivity implements BaseInterface {

    /**
     * Created in initView and set to null in onDestroy, so code that may run later, such as
     * callJs, checks it for null first.
     */
    private WebView webView;

    /**
     * Request codes for the gallery picker and the document picker; onActivityResult also handles
     * the literal codes 1111 (camera) and 100 (video), so all four values must stay distinct.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;
    private static final int READ_REQUEST_CODE = 4;

    // H5地址
    private static final String H5_URL = "https://m9d.vendor.example/customer";

    // 当前主框架正在加载的页面地址
    private volatile String mCurrentPageUrl = null;


    /**
     * A new dialog is made for each upload, and it is set back to null after a failure.
     */
    private progress_upload_dialog mUploadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_management_web);

        // initView must run before initData, because initData loads the URL into the WebView that
        // initView finds.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.activity_customer_management_web_view);
        // 关键：启用JS（必须，否则页面空白）
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 必须设置
        settings.setDomStorageEnabled(true); // 启用本地存储（部分页面需要）

        // 优化页面适配（避免缩放错乱）
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        //  禁用文件访问（更安全）
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        //  设置混合内容模式（HTTPS 页面不加载 HTTP 脚本）
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Registered before initData loads the page, so window.android is already present when the
        // page's scripts first run.
        webView.addJavascriptInterface(new JsBridge(), "android");

        // 防止页面内跳转时打开系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Bridge methods are called on a thread other than the UI thread, so they read
                // this volatile copy instead of calling webView.getUrl(); it is written at every
                // navigation start, including redirects.
                mCurrentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            // 旧版本走这个方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 让 WebView 自己加载跳转（而不是调用系统浏览器）
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every link inside this WebView;
                // the second overload below does the same on newer API levels.
                return true;
            }

            // 新版本走这个方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 拦截所有跳转，由 WebView 自己加载
                view.loadUrl(request.getUrl().toString());
                return true;             // ← 返回值：true 表示 App 处理该跳转，false 表示交给系统处理
            }
        });
        // A plain WebChromeClient is set so dialogs and progress from the page get the default
        // handling.
        webView.setWebChromeClient(new WebChromeClient());

        //  防止滑动时父布局拦截事件（很多 H5 页面需要）
        webView.setOnTouchListener((v, event) -> {
            // On down and move events the parent is told not to intercept, so scrolling gestures
            // reach the page; returning false still lets the WebView handle the event itself.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });

    }

    @Override
    public void initData() {

        // The token is read fresh on each call; for example a token of abc gives H5_URL +
        // "?token=abc".
        String token = Token_Utils.get_access_token(this);

        // 要展示的网页地址
        String url = H5_URL+"?token="+token; // H5地址

        // Loading starts onPageStarted, which sets mCurrentPageUrl; until then every bridge call
        // is ignored, because isH5Page returns false for null.
        webView.loadUrl(url);



    }

    /**
     * 调用 WebView 中的 JS 方法，传入 JSON 字符串作为参数
     *
     * @param method       JS 方法名
     * @param jsonFileData 文件信息 JSON 数组字符串
     */
    public void callJs(String method, String jsonFileData) {

        // 调用 JS：method(data)
        final String js = "javascript:" + method + "(" + jsonFileData + ")";

        // 在 UI 线程执行 JS（保证线程安全）
        webView.post(() -> {
            // The page check runs inside the posted runnable on the UI thread, where WebView
            // methods must be called. By then the view may have been destroyed or moved to another
            // page. For method pushImage and data [{"a":1}], the script is
            // javascript:pushImage([{"a":1}]).
            if (webView != null && isH5Page(webView.getUrl())) {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    /**
     * 判断地址是否属于本应用的 H5 页面
     */
    private static boolean isH5Page(String url) {
        // A null URL, as before the first page starts, counts as not the app's page.
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(H5_URL);
        return base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost().equalsIgnoreCase(page.getHost() == null ? "" : page.getHost());
    }


    /**
     * 提供 JS 调用的 Java 接口，注意要加 @JavascriptInterface
     */
    public class JsBridge {
        /**
         * Every method repeats the same page check, so a page from another host gets no effect
         * from any of them.
         */
        @JavascriptInterface
        public void selectImage() {
            // JS 调用 window.android.selectImage()
            if (!isH5Page(mCurrentPageUrl)) {
                return;
            }
            // The bottom menu is a UI operation, so it is moved from the bridge thread to the UI
            // thread.
            runOnUiThread(() -> initPopupWindows());
        }

        @JavascriptInterface
        public void closePage() {
            // JS 调用 window.android.closePage()
            if (!isH5Page(mCurrentPageUrl)) {
                return;
            }
            // finish is also moved to the UI thread before it closes the activity.
            runOnUiThread(CustomerManagementWebActivity.this::finish);
        }

        @JavascriptInterface
        public void openFile(String jsonString) {

            if (!isH5Page(mCurrentPageUrl)) {
                return;
            }

            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
            }


            // The "url" value is a relative path that is appended to the fixed file host in every
            // branch below.
            String strVal = Utils_Json.getStrVal(json, "url");

            // The branch is chosen by Util.Image and then Util.MP4 on the "url" value. Anything
            // that fails both goes to the general file loader together with the "name" value.
            if (Util.Image(strVal)) {
                ArrayList<String> title = new ArrayList<>();
                // Images, videos and other files are opened from the OSS host plus the "url" value.
                title.add("https://onlineoss.vendor.example/" + strVal);
                // The image browser gets a one-element list and starts at index 0.
                Util.imageBrower(0, title, act);
            } else if (Util.MP4(strVal)) {
                // The video screen receives the full remote URL in the "path" extra.
                Intent in = new Intent(act, LocalVideoActivity.class);
                in.putExtra("path", "https://onlineoss.vendor.example/" + strVal);
                act.startActivity(in);
            } else {

                String text = Utils_Json.getStrVal(json, "name");

                PictureVideoFilesLoadingUtil.FileLoading(act, "https://onlineoss.vendor.example/" + strVal, text);

            }
        }
    }


    // 弹出选择窗口（相机/文件）
    private void initPopupWindows() {

        // Four items are added in order (photo, video, gallery, file), and each listener is built
        // with this fragment and its own item.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();

        List<MenuItem> menuItems = new ArrayList<>();

        MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("拍照");
        MenuItemOnClickListener menuItemOnClickListener = new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItemObject) {
                // Code 1111 matches the case in onActivityResult that reads the fileOutPath,
                // fileOutType and fileOutName extras.
                watermark_data.startCameraActivity(act, 1111);
            }
        };
        menuItem1.setMenuItemOnClickListener(menuItemOnClickListener);

        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("拍视频");
        MenuItemOnClickListener menuItemOnClickListener1 = new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItemObject) {
                //拍摄视频
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) {
                    // When checkSelfPermissionVideo returns true, nothing is launched.
                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                int fileSize = 100;//限制大小    单位：MB
                // The limit is in bytes: (100 * 1024) * 1024L = 104,857,600. The long literal
                // makes the last step a long multiplication.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, fileSize * 1024 * 1024L);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //视频质量：0-低; 1-高
                // Code 100 matches the video case in onActivityResult, which checks the returned
                // Uri and not the result code.
                startActivityForResult(intent, 100);


            }
        };
        menuItem2.setMenuItemOnClickListener(menuItemOnClickListener1);

        MenuItem menuItem3 = new MenuItem();
        menuItem3.setText("选择图频");
        MenuItemOnClickListener menuItemOnClickListener2 = new MenuItemOnClickListener(bottomMenuFragment, menuItem3) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItemObject) {
                //选择图片
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    // As with video, a true result from the permission check stops the picker from
                    // opening.
                    return;
                }
                //选择图片和视频(设置最大可选择数量)
                ImagePicker.getInstance()
                        .setTitle("示例应用")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(true)//设置是否展示视频
                        .setMaxCount(1000)//设置最大选择图片数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .setImagePaths(new ArrayList<>())//保存上次选择图片的状态，如果不需要可以忽略
                        .start(act, REQUEST_SELECT_IMAGES_CODE);//REQUEST_SELECT_IMAGES_CODE为Intent调用的requestCode

            }
        };
        menuItem3.setMenuItemOnClickListener(menuItemOnClickListener2);

        MenuItem menuItem4 = new MenuItem();
        menuItem4.setText("选择文件");
        MenuItemOnClickListener menuItemOnClickListener4 = new MenuItemOnClickListener(bottomMenuFragment, menuItem4) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItemObject) {
                //选择文件 - 使用权限申请器
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act)
                        // 申请存储权限
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // The document picker opens whenever this callback runs; the all
                                // flag is not checked.
                                TopWindowUtils.dismiss();
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                // Any MIME type is accepted, limited to openable documents.
                                startActivityForResult(intent, READ_REQUEST_CODE);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                Util.showToast(act, "权限获取失败");
                                TopWindowUtils.dismiss();
                            }
                        });

            }
        };
        menuItem4.setMenuItemOnClickListener(menuItemOnClickListener4);


        menuItems.add(menuItem1);
        menuItems.add(menuItem2);
        menuItems.add(menuItem3);
        menuItems.add(menuItem4);
        bottomMenuFragment.setMenuItems(menuItems);

        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case builds a list of file_bean (path, name, type, size) and calls uploadFiles.
        // Results that are not RESULT_OK do nothing in three cases; the video case checks for
        // returned data instead.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1111: {

                if (resultCode == RESULT_OK) {

                    ArrayList<file_bean> filesList = new ArrayList<>();

                    // These extras are set by the camera screen started with code 1111.
                    String fileOutPath = data.getStringExtra("fileOutPath");
                    String fileOutType = data.getStringExtra("fileOutType");
                    String fileOutName = data.getStringExtra("fileOutName");


                    // The size is passed on as the string that Util.getFileLength returns.
                    String fileLength = Util.getFileLength(fileOutPath);
                    filesList.add(new file_bean(fileOutPath, fileOutName, fileOutType, fileLength));

                    uploadFiles(filesList);
                }

            }
            break;

            case READ_REQUEST_CODE: {

                if (resultCode == RESULT_OK) {

                    ArrayList<file_bean> filesList = new ArrayList<>();

                    Uri uri;

                    if (data != null) {
                        uri = data.getData();

                        File result = null;
                        try {
                            // The content Uri is turned into a File; if that throws IOException,
                            // result stays null and nothing is uploaded.
                            result = FileUtils.getFileFromUritwo(act, uri);
                        } catch (IOException e) {
                        }

                        if (result != null) {
                            String path = result.getAbsolutePath();
                            String name = result.getName();


                            String fileText = "";
                            try {
                                // The extension is the text after the last dot, so /x/report.pdf
                                // gives "pdf". A path with no dot gives lastIndexOf -1, so the
                                // whole path is used.
                                fileText = path.substring(path.lastIndexOf(".") + 1);
                            } catch (Exception e) {
                            }
                            String fileLength = Util.getFileLength(path);

                            filesList.add(new file_bean(path, name, fileText, fileLength));
                            uploadFiles(filesList);
                        }

                    }

                }

            }
            break;

            case REQUEST_SELECT_IMAGES_CODE: {

                if (resultCode == RESULT_OK) {
                    //数据将会存放在这个list当中。
                    ArrayList<file_bean> filesList = new ArrayList<>();

                    // Each path is split into an extension and a name after the last '/', so
                    // /sdcard/DCIM/a.jpg gives "jpg" and "a.jpg".
                    ArrayList<String> images = data.getStringArrayListExtra("selectItems");
                    for (int i = 0; i < images.size(); i++) {

                        String fileText = "";
                        String name = "";
                        try {
                            fileText = images.get(i).substring(images.get(i).lastIndexOf(".") + 1);
                            name = images.get(i).substring(images.get(i).lastIndexOf("/") + 1, images.get(i).length());
                        } catch (Exception e) {
                        }
                        String fileLength = Util.getFileLength(images.get(i));
                        filesList.add(new file_bean(images.get(i), name, fileText, fileLength));

                    }

                    // All selected items go out in one uploadFiles call, so the dialog total
                    // equals the number selected.
                    uploadFiles(filesList);

                }

            }
            break;

            case 100: {

                //拍视频
                if (data == null || data.getData() == null) {
                    return;
                }

                ArrayList<file_bean> filesList = new ArrayList<>();
                Uri uri = data.getData();

                // The video Uri is turned into a file path, which is then split the same way as
                // the gallery paths.
                String path = UtilsFile.getPath(act, uri);
                String fileText = "";
                String name = "";
                try {
                    fileText = path.substring(path.lastIndexOf(".") + 1);
                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                } catch (Exception e) {
                }

                String fileLength = Util.getFileLength(path);
                filesList.add(new file_bean(path, name, fileText, fileLength));
                uploadFiles(filesList);

            }
            break;


        }

    }


    private void showUploadDialog() {

        mUploadDialog = new progress_upload_dialog(act);
        // The dialog cannot be cancelled with back or by touching outside it, so it stays up until
        // success or failure dismisses it.
        mUploadDialog.setCancelable(false); // 按返回键不能取消
        mUploadDialog.setCanceledOnTouchOutside(false);  // 点击其他区域不能取消
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();

        Util.setDialogWindow(act, mUploadDialog,0.7);

    }

    private void dismissUploadDialog() {
        // Both checks are needed: the field is null after a failure, and dismissing a dialog that
        // is not showing is skipped.
        if (mUploadDialog != null) {
            if (mUploadDialog.isShowing())
                mUploadDialog.dismiss();
        }
    }


    /**
     * Together these give the "(done/total)" text; the total is the list size, and the done count
     * rises once per onProgressNumber.
     */
    private int UploadFilesNumberSum = 0;
    private int UploadFilesNumber = 0;

    private void uploadFiles(ArrayList<com.example.tjhd.questions_submitted.constructor.file_bean> fileList) {

        // The count is reset before the dialog appears, so each upload starts at "(0/total)".
        UploadFilesNumber = 0;
        showUploadDialog();
        UploadFilesNumberSum = fileList.size();

        if (mUploadDialog != null) {
            mUploadDialog.setContent("上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }

        OSSUploadFiles ossUploadFiles = new OSSUploadFiles();
        OSSClientUtil ossClientUtil = new OSSClientUtil(act);
        // This runs once credentials have been obtained by GetOSSAccreditConstruction at the end
        // of this method, and only then does the upload begin.
        ossClientUtil.setOnOSSClientCallback((oss, filePath) -> {
            // 转换为上传所需的文件对象
            ArrayList<task_item.FileBean> uploadList = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++) {
                // Each file_bean is copied into the upload type in the order url, type, name,
                // size.
                uploadList.add(new task_item.FileBean(fileList.get(i).getUrl(), fileList.get(i).getType(),
                        fileList.get(i).getName(), fileList.get(i).getSize()));
            }
            // Both position arguments are -1, and onSuccess reacts only when type is -1. The
            // "brand/" value is passed with the path from the credential callback.
            ossUploadFiles.uploadFiles(oss, uploadList, -1, -1, filePath, "brand/");
        });

        // The listener is set before the credential request starts, so no callback arrives without
        // a handler.
        ossUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> fileList, int type, int position) {
                Gson gson = new Gson();

                // Inside this callback, fileList is the uploaded list passed in, not the outer
                // list. It is serialized with Gson and sent to the page, for example
                // pushImage([...]).
                if (type == -1) {
                    dismissUploadDialog();

                    String fileData = gson.toJson(fileList);
                    callJs("pushImage", fileData);
                }
            }

            @Override
            public void onProgressNumber() {

                // Called once per finished file, so three files move the text from (0/3) to (3/3).
                UploadFilesNumber = UploadFilesNumber + 1;

                if (mUploadDialog != null) {
                    mUploadDialog.setContent("上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
                }

            }

            @Override
            public void onFailure() {

                // The null check lets the failure message run only once per upload. The next
                // uploadFiles call creates a fresh dialog.
                if (mUploadDialog != null) {
                    dismissUploadDialog();
                    ToastUtils.show("上传失败,请退出重新上传");
                    // The dialog is closed and the failure text is shown as a toast. Nulling the
                    // field stops later progress or success calls from touching it.
                    mUploadDialog = null;
                }
            }
        });
        // This starts the chain: credentials, then the upload through the client callback, then
        // the success or failure callbacks.
        ossClientUtil.GetOSSAccreditConstruction();

    }

    @Override
    public void initViewOper() {

    }

    @Override
    protected void onDestroy() {
        // The page is blanked and loading stopped before destroy, so no more page callbacks or
        // bridge calls run. Setting the field to null makes any queued callJs runnable skip its
        // script.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


}
