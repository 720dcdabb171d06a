/*
 * Collects a written rectification note and a list of images, then submits them against the "code"
 * passed in the launching intent. Images come from the watermark camera or from the image picker.
 * They are held in mFile_arr, which the drag grid shows and reorders, with mImagePaths kept as the
 * picker's preselection. Submitting validates the input and shows a blocking progress dialog. It
 * then obtains an OSS client, uploads every image under the "rectify/" prefix, serializes the
 * uploaded file list to JSON and posts it with the note through postReform, whose response decides
 * between closing, returning to the backlog or forcing a fresh login.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddRectificationTwoActivity extends BaseActivity implements BaseInterface{

    private ImageView mFinish;
    private EditText mEdittext;
    private DragGridView mDragGridView;
    private Button mButton;
    /**
     * Identifier read from the intent extra "code" in initData and sent as the bill key in
     * postReform; null if the extra is absent.
     */
    private String code;
    /**
     * Ordered images shown by the grid and uploaded in this order; the grid's extra cell at index
     * size() is the add button, not an entry here.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    /**
     * Paths handed to the picker as its preselection; replaced by the picker result and appended
     * to by camera shots.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter;
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;

    /**
     * Total images for the current upload, fixed when uploadFiles starts and shown as the
     * denominator in the dialog text.
     */
    private int UploadFilesNumberSum = 0;
    /**
     * Count of images finished so far, incremented by onProgressNumber, so the dialog reads for
     * example (2/5) after two of five.
     */
    private int UploadFilesNumber = 0;
    /**
     * Set by showUploadDialog and nulled by onFailure, so progress updates after a failure skip
     * the dialog.
     */
    private progress_upload_dialog mUploadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rectification_two);
        // The grid must exist before its adapter and listeners are attached, so initView runs
        // before initDragGridView.
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_add_rectification_two_finish);
        mEdittext = findViewById(R.id.activity_add_rectification_two_content);
        mDragGridView = findViewById(R.id.activity_add_rectification_two_gridview);
        mButton = findViewById(R.id.activity_add_rectification_two_button);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
    }

    @Override
    public void initViewOper() {
        // Both checks must pass before anything is uploaded: an empty note or an empty image list
        // only shows a toast and returns.
        mButton.setOnClickListener(view -> {
            if (getTvText(mEdittext).isEmpty()){
                ToastUtils.show("请输入整改说明");
                return;
            }
            if (mFile_arr.isEmpty()) {
                ToastUtils.show("请选择图片");
                return;
            }
            uploadFiles();
        });

        mFinish.setOnClickListener(view -> {
            // Leaving discards the current note and images, so the back icon asks first and
            // finishes only when the confirm text is chosen.
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？","确认返回","取消");
            HintDialogBase.setOnClickListener(text -> {
                if (text.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    //初始化图片展示
    private void initDragGridView(){
        //去掉DragGridView的选中背景颜色
        mDragGridView.setSelector(new ColorDrawable(0));
        // The adapter gets the same list objects that the drag and click listeners read, so
        // changes made here show after a notify or an upDataList call.
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        mDragGridView.setOnChangeListener((startPosition, endPosition) -> {
            // Drags that start or end on the add cell at index size() are ignored, because that
            // cell has no file behind it.
            if (endPosition != mFile_arr.size() && startPosition != mFile_arr.size() ) {
                //记录要操作的图片
                file_bean moveFile = mFile_arr.get(startPosition);
                //循环遍历，让starPosition和endPosition之间的图片排序
                if (startPosition < endPosition) {//如果是从前往后拖动
                    // Bubbling the dragged item forward. With [A,B,C] dragged from 0 to 2, the
                    // swaps give B,A,C and then B,C,A, and the set below leaves A at index 2.
                    for (int i = startPosition; i < endPosition; i++) {
                        Collections.swap(mFile_arr, i, i + 1);//位置交换顺序排列
                    }
                } else if (startPosition > endPosition) {//如果是从后往前拖动
                    // Bubbling backward. With [A,B,C] dragged from 2 to 0, the swaps give A,C,B
                    // and then C,A,B, so C lands at index 0. Only mFile_arr is reordered;
                    // mImagePaths keeps its order.
                    for (int i = startPosition; i > endPosition; i--) {
                        Collections.swap(mFile_arr, i, i - 1);//位置交换倒叙排列
                    }
                }
                //将移动的图片放于最终的位置
                mFile_arr.set(endPosition, moveFile);
                mImage_Grid_Adapter.notifyDataSetChanged();
            }
        });
        mDragGridView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Tapping the trailing add cell opens the camera or picker menu, and any other cell
            // opens the image browser.
            if (position == mFile_arr.size()) {
                initPopupWindows();
            } else {
                ArrayList<String> mArrayList = new ArrayList<>();
                int mPosition = 0;
                // Only URLs that Util.Image accepts go to the browser, so the tapped index is
                // remapped. For [img1, doc, img2], tapping position 2 gives the list [img1, img2]
                // and mPosition 1.
                for (int i = 0; i < mFile_arr.size(); i++) {
                    if(Util.Image(mFile_arr.get(i).getUrl())){
                        if(mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())){
                            mPosition = mArrayList.size();
                        }
                        mArrayList.add(mFile_arr.get(i).getUrl());
                    }
                }
                Util.imageBrower(mPosition, mArrayList, act);
            }
        });
    }

    //上传图片
    private void uploadFiles(){
        //显示dialog
        showUploadDialog();
        // The counters are reset on every submit, so a retry starts again from (0/N).
        UploadFilesNumberSum = mFile_arr.size(); //上传总数
        UploadFilesNumber = 0; //已上传数
        if (mUploadDialog != null){
            mUploadDialog.setContent("图片上传中...",
                    "（"+ UploadFilesNumber +"/"+ UploadFilesNumberSum +"）");
        }

        final OSSUploadFiles mOSSUploadFiles = new OSSUploadFiles();
        // Uploading is a two-step chain: GetOSSAccreditConstruction at the end of this method
        // triggers the client callback, which starts the real upload.
        OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
        //监听OSSClient
        mOSSClientUtil.setOnOSSClientCallback((oss, accessKey) -> {

            // Each file_bean is copied into the FileBean type that OSSUploadFiles takes, keeping
            // url, type, name and size in grid order.
            ArrayList<task_item.FileBean> uploadImagePath = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                uploadImagePath.add(new task_item.FileBean(mFile_arr.get(i).getUrl(), mFile_arr.get(i).getType(), mFile_arr.get(i).getName(),mFile_arr.get(i).getSize()));
            }
            int mInt_id = -1;
            // -1 is passed for both id arguments, and the same two ints come back in onSuccess,
            // where they are ignored.
            mOSSUploadFiles.uploadFiles(oss, uploadImagePath, mInt_id, mInt_id, accessKey, "rectify/");
        });

        //监听图片上传结果
        mOSSUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> filelist,int mInt_id,int mInt_position) {
                //解析成JSON
                Gson gson = new Gson();
                // The uploaded list, as returned by the uploader, becomes the JSON string sent as
                // the "files" field of the reform request.
                String mResult = gson.toJson(filelist);

                mUploadDialog.setContent("内容上传中...","");
                postReform(mResult);
            }

            @Override
            public void onProgressNumber() {//显示图片上传
                UploadFilesNumber += 1; //已上传数
                if (mUploadDialog != null){
                    mUploadDialog.setContent("图片上传中...",
                            "（"+ UploadFilesNumber +"/"+ UploadFilesNumberSum +"）");
                }
            }

            @Override
            public void onFailure() {
                //上传失败
                if (mUploadDialog != null){
                    // On failure the dialog stays visible but becomes cancelable, so the user can
                    // close it with back; clearing the reference means dismissUploadDialog will no
                    // longer close it.
                    mUploadDialog.setContent("上传失败,请退出重新上传","");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });

        //获取OSSClient
        mOSSClientUtil.GetOSSAccreditConstruction();
    }

    private void postReform(String mResult){
        Map<String,String> maps = new HashMap<>();
        // The file JSON travels in the field map, while the code and the note text are separate
        // request arguments.
        maps.put("files",mResult);

        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProblemBills_Reform("V3En.ProblemBills.Reform",code,getTvText(mEdittext),maps)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        //关闭上传框
                        dismissUploadDialog();
                        String bodyString = responseCode.getBodyString(response);
                        String codeParam = Utils_Json.getCode_result(bodyString);
                        // Result codes are compared as strings: "200" is success, "10101" is an
                        // expired login and anything else shows the server message.
                        if (codeParam.equals("200")) {
                            ToastUi.getToastEmail().ToastShow_textview(act,null,"提交成功");
                            // MyApplication.isEnterpriseBacklog picks the exit path. A value of 1
                            // hands off to BacklogJump.startOperationSuccess, a value of 2 flags
                            // success on BacklogJump and finishes, and any other value just
                            // finishes.
                            if (MyApplication.isEnterpriseBacklog == 1){//跳转回去关掉该页面
                                new BacklogJump(act).startOperationSuccess();
                            }else {//直接关闭该页面
                                if (MyApplication.isEnterpriseBacklog == 2){
                                    BacklogJump.setOperationSuccess();
                                }
                                finish();
                            }
                        } else if (codeParam.equals("10101")) {
                            //登录失效，重新登录
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            //错误信息
                            String codeMsg = Utils_Json.getCode_msg(bodyString);
                            Util.showToast(act,codeMsg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        //失败的情况下
                        dismissUploadDialog();
                    }
                });
    }

    //显示弹框
    private void showUploadDialog(){
        mUploadDialog = new progress_upload_dialog(act);
        // The dialog cannot be dismissed by back or outside taps while an upload runs; only
        // onFailure makes it cancelable again.
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        // Sizing is applied after show, with 0.7 as the factor passed to Util.setDialogWindow.
        Util.setDialogWindow(act,mUploadDialog,0.7);
    }

    //关闭弹框
    private void dismissUploadDialog(){
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    //弹窗显示 ----------------------------------------------------------------
    private void initPopupWindows() {
        BottomMenuFragment bottomMenuFragment= new BottomMenuFragment();
        //设置
        List<MenuItem> menuItems= new ArrayList<>();
        MenuItem menuItem1= new MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Request code 1111 must match the camera case in onActivityResult, which reads
                // the path, type and name extras.
                watermark_data.startCameraActivity(act,1111);
            }
        });

        MenuItem menuItem2= new MenuItem();
        menuItem2.setText("选择图片");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {

                //检查权限
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act))return;

                //图片选择器
                ImagePicker.getInstance()
                        .setTitle("示例工程")
                        .showCamera(false)  // 是否显示拍照按钮
                        .showImage(true)   // 是否显示图片
                        .showVideo(false)   // 是否显示视频
                        .setMaxCount(1000)  // 最大选择图片数量
                        .setImageLoader(new GlideLoader())  // 设置自定义图片加载器
                        .setImagePaths(mImagePaths)
                        .start(act, REQUEST_SELECT_IMAGES_CODE); // 启动图片选择器
            }
        });
        menuItems.add(menuItem1);
        menuItems.add(menuItem2);

        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }


    //获取返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two request codes correspond to the menu items: REQUEST_SELECT_IMAGES_CODE for the
        // picker and 1111 for the camera.
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = data.getStringArrayListExtra("selectItems");

                    //判断原数组是否有数据不在新数组内,剔除原数据
                    for (int j = 0; j < mImagePaths.size(); j++) {
                        boolean isPresent = true;
                        for (int k = 0; k < images.size(); k++) {
                            if (mImagePaths.get(j).equals(images.get(k))){
                                isPresent = false;
                            }
                        }
                        if (isPresent){
                            int indexMax = mFile_arr.size();
                            for (int k = 0; k < indexMax; k++) {
                                if (mImagePaths.get(j).equals(mFile_arr.get(k).getUrl())){
                                    mFile_arr.remove(k);
                                    break;
                                }
                            }
                        }
                    }

                    // Only paths not already in mFile_arr are added, so files already chosen keep
                    // their place and their drag order.
                    for(int i = 0; i < images.size(); i++ ){
                        boolean isPresent = true;
                        for(int k = 0; k < mFile_arr.size(); k++ ){
                            if(images.get(i).equals(mFile_arr.get(k).getUrl())){
                                isPresent = false;
                            }
                        }

                        if(isPresent){
                            String mFile_Url = images.get(i);
                            //后缀名
                            String mType = "";
                            String mName = "";
                            try {
                                // For "/a/b/c.jpg" the type is "jpg" and the name is "c.jpg". A
                                // path with no dot has lastIndexOf -1, so the type becomes the
                                // whole path.
                                mType = images.get(i).substring( images.get(i).lastIndexOf(".") + 1 );
                                mName = images.get(i).substring( images.get(i).lastIndexOf("/") + 1,images.get(i).length() );
                            }catch (Exception ignored){
                                mType = "";
                            }
                            //获取文件大小
                            String mFile_Size = Util.getFileLength(images.get(i));

                            file_bean fileBean =  new file_bean(mFile_Url,mName,mType,mFile_Size);
                            mFile_arr.add(fileBean);
                        }
                    }

                    //刷新图片列表
                    mImagePaths = images;
                    mImage_Grid_Adapter.upDataList(mFile_arr,images);
                }
                break;
            case 1111: //拍照
                // Camera shots are not added once the list holds 1000 items, the same count the
                // picker is given as its maximum.
                if (mFile_arr.size() >= 1000)break;
                if( resultCode == RESULT_OK){
                    String mFileOutPath = data.getStringExtra("fileOutPath");
                    String mFileOutType = data.getStringExtra("fileOutType");
                    String mFileOutName = data.getStringExtra("fileOutName");

                    String mFile_Size = Util.getFileLength(mFileOutPath);

                    file_bean fileBean =  new file_bean(mFileOutPath,mFileOutName,mFileOutType,mFile_Size);
                    mFile_arr.add(fileBean);

                    // The photo path is also added to the preselection, so the picker shows it as
                    // already selected next time.
                    mImagePaths.add(mFileOutPath);
                    mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
                }
                break;
        }
    }
}
