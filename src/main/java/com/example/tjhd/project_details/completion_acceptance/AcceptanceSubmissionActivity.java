/*
 * Lets the user attach two groups of media and files to a completion-acceptance submission, write
 * optional remarks, rate the service from one to five stars, and submit it all to the server. Each
 * group keeps its items in a file_bean list and a parallel path list, shown in a drag-sortable
 * grid whose cell after the last item opens a four-option menu: camera, video recorder, media
 * picker or document picker. Every result returns through onActivityResult and is routed to the
 * right group by its request code. Submitting runs in a fixed order: the first group uploads, then
 * the second, then the serialized upload results go to the check endpoint with the remark and the
 * star count. A shared counter drives the progress dialog across both uploads, and the server's
 * reply decides whether the screen closes, hands over to the backlog flow or sends the user back
 * to login.
 */
package com.example.tjhd.project_details.completion_acceptance;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.file.FileLoadingDialog;
import com.example.file.PictureVideoFilesLoadingUtil;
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
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.FileUtils;
import com.example.utils.TopWindowUtils;
import com.example.utils.UtilsFile;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public
class AcceptanceSubmissionActivity extends BaseActivity implements BaseInterface
{
    
    private ImageView    mFinish;
    private DragGridView mDragGridView1;
    private DragGridView mDragGridView2;
    private EditText     mContentEdit;
    private RatingBar    mFwRating;
    private TextView     mFwRatingTv;
    private Button       mButton;
    
    /**
     * Items of the first group in display and upload order. A grid click on position size() opens
     * the add menu, so the grid shows one extra cell after the last item.
     */
    private ArrayList<file_bean> mFile_arr1        = new ArrayList<>();    //图频文件
    private Image_Grid_Adapter   mImage_Grid_Adapter1;
    private ArrayList<file_bean> mFile_arr2        = new ArrayList<>();    //竣工验收单
    private Image_Grid_Adapter   mImage_Grid_Adapter2;
    /**
     * Paths handed to the media picker as its preselection for the first group. A picker result
     * replaces this list as a whole, while camera, video and document results append to it, so
     * every source ends up in the next preselection.
     */
    private ArrayList<String>    mImagePaths1      = new ArrayList<>();
    private ArrayList<String>    mImagePaths2      = new ArrayList<>();
    
    /**
     * Request codes pair up per group. Picker 1 and 2, documents 4 and 5, watermark camera 1111
     * and 1112, and video recorder 100 and 101, with the first of each pair meaning the first
     * group.
     */
    private final static int REQUEST_SELECT_IMAGES_CODE = 0x01;
    private final static int READ_REQUEST_CODE         = 4;
    
    /**
     * Taken from the launching intent in initData and sent with the check request. A missing extra
     * leaves it null.
     */
    private String code;
    
    /***
     * 初始化图片上传
     **/
    private progress_upload_dialog mUploadDialog             = null;
    /**
     * Total file count of both groups, set at the start of each submission. It is the denominator
     * shown in the progress dialog.
     */
    private int                    UploadFilesNumberSum      = 0;    //文件总数
    /**
     * Incremented once per file by both upload phases, so the count keeps rising across the two
     * groups instead of restarting.
     */
    private int                    UploadFilesNumber         = 0;    //上传成功文件数量
    /**
     * JSON of the first group's upload result. An empty string means that group had no files, and
     * postCheck then leaves out the "files" key.
     */
    private String file1 = "";//图频文件集
    private String file2 = "";//竣工验收单文件集
    
    @Override
    protected
    void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceptance_submission);
        
        // The order matters: views must be bound before the grids get their adapters and before
        // initViewOper attaches listeners to the button and rating bar.
        initView();
        initDragGridView1();
        initDragGridView2();
        initData();
        initViewOper();
    }
    
    @Override
    public
    void initView()
    {
        mFinish = findViewById(R.id.activity_acceptance_submission_finish);
        mDragGridView1 = findViewById(R.id.activity_acceptance_submission_gridview1);
        mContentEdit = findViewById(R.id.activity_acceptance_submission_edit);
        mDragGridView2 = findViewById(R.id.activity_acceptance_submission_gridview2);
        mFwRating = findViewById(R.id.activity_acceptance_submission_bar);
        mFwRatingTv = findViewById(R.id.activity_acceptance_submission_bar_tv);
        mButton = findViewById(R.id.activity_acceptance_submission_submit);
        
        // Sizes the rating bar to the pixel height of the selected-star drawable so the bar is not
        // clipped or padded around the stars.
        setRatingBarHeight(act, mFwRating, R.drawable.star_selected);
    }
    
    @Override
    public
    void initData()
    {
        code = getIntent().getStringExtra("code");
    }
    
    @Override
    public
    void initViewOper()
    {
        // Submission gate. The second group and a rating label are required, while the first group
        // and the remark are optional, and the two checks run in that order, so a missing second
        // group is reported first.
        mButton.setOnClickListener(v -> {
            if (!mFile_arr2.isEmpty())
            {
                if (!mFwRatingTv.getText().toString().trim().isEmpty())
                {
                    uploadFiles();
                }
                else
                {
                    Util.showToast(act, "请对服务等级评价");
                }
            }
            else
            {
                Util.showToast(act, "请选择竣工验收单");
            }
        });
        
        mFwRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            
            // Turns the star value into an integer for the label. Any value that is not 1 to 5
            // leaves the label empty, and the submit button then refuses to upload with the rating
            // prompt.
            int    v       = Util.convertInt(new DecimalFormat("#########.#").format(rating));
            String content = "";
            if (v == 1)
            {
                content = "非常不满意";
            }
            else if (v == 2)
            {
                content = "不满意";
            }
            else if (v == 3)
            {
                content = "一般";
            }
            else if (v == 4)
            {
                content = "满意";
            }
            else if (v == 5)
            {
                content = "非常满意";
            }
            mFwRatingTv.setText(content);
        });
        
        mFinish.setOnClickListener(view -> {
            // Leaving the screen needs confirmation because nothing chosen here is saved. The
            // dialog's listener is static and is registered after the dialog is shown.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(tag -> {
                // Only the confirm button's tag finishes the activity; the cancel tag falls
                // through and leaves the screen as it is.
                if (tag.equals("确认返回"))
                {
                    finish();
                }
            });
        });
        
    }
    
    private
    void showUploadDialog()
    {
        // A fresh dialog is built for every submission. It cannot be cancelled by the back key or
        // by an outside tap, so the user cannot dismiss it while an upload is still running.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }
    
    private
    void dismissUploadDialog()
    {
        // Guards both the never-shown case and a repeated dismiss, since the failure and response
        // paths each call this method.
        if (mUploadDialog != null && mUploadDialog.isShowing())
        {
            mUploadDialog.dismiss();
        }
    }
    
    private
    void uploadFiles()
    {
        // Resets state before every attempt, so a retry after a failed upload starts counting from
        // zero and does not reuse JSON from the previous attempt.
        file1 = "";
        file2 = "";
        UploadFilesNumber = 0;
        showUploadDialog();
        // For example, 2 files in the first group and 1 in the second give a sum of 3, and the
        // dialog then runs from (0/3) up to (3/3) across both phases.
        UploadFilesNumberSum = mFile_arr1.size() + mFile_arr2.size();
        if (mUploadDialog != null)
        {    //初始化设置
            mUploadDialog.setContent("图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }
        
        // With no first-group files the first upload phase is skipped entirely, file1 stays empty,
        // and control goes straight to the second group.
        if (mFile_arr1.isEmpty())
        {
            uploadFiles2();
        }
        else
        {
            Upload_file_Management up = new Upload_file_Management(act, 1);
            List<task_item.FileBean> fileBeans = new ArrayList<>();
            for (int i = 0; i < mFile_arr1.size(); i++)
            {
                // Each file_bean is converted to the uploader's FileBean as url, type, name and
                // size, in that argument order.
                fileBeans.add(new task_item.FileBean(mFile_arr1.get(
                        i).getUrl(), mFile_arr1.get(i).getType(), mFile_arr1.get(i).getName(), mFile_arr1.get(i).getSize()));
            }
            
            up.GetSignature(fileBeans);
            //上传结束回调
            up.setOnUploadClickListener(new Upload_file_Management.OnUploadClickListener()
            {
                @Override
                public
                void onUploadClick(int huidiao,List<task_item.FileBean> list)
                {
                    // A result of 200 means the whole batch finished. The returned list is
                    // serialized with Gson into file1, and only then does the second group start.
                    // Any other result shows a toast, closes the dialog and stops, so the second
                    // group is never uploaded and the user must submit again from the beginning.
                    if (huidiao == 200)
                    {
                        //表示上传成功
                        Gson gson = new Gson();
                        file1 = gson.toJson(list);
                        uploadFiles2();
                    }
                    else
                    {
                        ToastUtils.show("上传失败");
                        dismissUploadDialog();
                    }
                }
            });
            
            //文件上传数+1
            up.setOnUploadNumberClickListener(() -> {
                // Called once per uploaded file. It shares the counter and the denominator with
                // the second phase.
                UploadFilesNumber++;
                mUploadDialog.setContent("图频文件上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
            });
            
        }
        
        
    }
    
    private
    void uploadFiles2()
    {
        // Second phase of the chain. It is reached either from the first phase's success callback
        // or directly when the first group is empty. The button gate guarantees this group is not
        // empty.
        Upload_file_Management up = new Upload_file_Management(act, 1);
        List<task_item.FileBean> fileBeans = new ArrayList<>();
        for (int i = 0; i < mFile_arr2.size(); i++)
        {
            fileBeans.add(new task_item.FileBean(mFile_arr2.get(
                    i).getUrl(), mFile_arr2.get(i).getType(), mFile_arr2.get(i).getName(), mFile_arr2.get(i).getSize()));
        }
        
        up.GetSignature(fileBeans);
        //上传结束回调
        up.setOnUploadClickListener(new Upload_file_Management.OnUploadClickListener()
        {
            @Override
            public
            void onUploadClick(int huidiao,List<task_item.FileBean> list)
            {
                if (huidiao == 200)
                {
                    //表示上传成功
                    Gson gson = new Gson();
                    // The second group's upload result becomes file2, and the dialog switches to
                    // the content-upload label with no counter before the final request is sent.
                    file2 = gson.toJson(list);
                    mUploadDialog.setContent("内容上传中...", "");
                    postCheck();
                }
                else
                {
                    // A failure here also ends the chain without calling postCheck. The first
                    // group's upload result is then discarded on the next attempt, because
                    // uploadFiles resets file1.
                    ToastUtils.show("上传失败");
                    dismissUploadDialog();
                }
            }
        });
        
        //文件上传数+1
        up.setOnUploadNumberClickListener(() -> {
            UploadFilesNumber++;
            mUploadDialog.setContent("图频文件上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        });
    }
    
    private
    void postCheck()
    {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Map        map        = new HashMap<>();
        // Optional fields are only added when they are non-empty, so the server receives no
        // "content" key for a blank remark.
        String     content    = getTvText(mContentEdit);
        if (!content.isEmpty())
        {
            map.put("content", content);
        }
        if (!file1.isEmpty())
        {
            map.put("files", file1);
        }
        // Always sent, because submission is impossible without a second-group file.
        map.put("files1", file2);
        // The float rating is rounded to a whole star count sent as text. For example, 3.5 becomes
        // "4" and 4.0 becomes "4".
        map.put("evaluate_star", "" + Math.round(mFwRating.getRating()));

        // The activity's code field is passed here, before the callback's local variable of the
        // same name takes over.
        apiService.postV3Tj_CompletedBills_Check("V3Tj.CompletedBills.Check", code, "1", map)
                  .enqueue(new Callback<ResponseBody>()
                  {
                      @Override
                      public
                      void onResponse(Call<ResponseBody> call,Response<ResponseBody> response)
                      {
                          String result = responseCode.getBodyString(response);
                          // This local code is the server's status code and shadows the activity
                          // field for the rest of onResponse.
                          String code = Utils_Json.getCode_result(result);
                          // The progress dialog is closed before any branch acts, so it never
                          // outlives the request.
                          dismissUploadDialog();
                          if (code.equals("200"))
                          {
                              ToastUi.getToastEmail().ToastShow_textview(act, null, "操作成功");
                              // When MyApplication.isEnterpriseBacklog is 1, BacklogJump handles
                              // the next screen and this method does not call finish. When it is
                              // 2, the success is recorded through BacklogJump and the activity
                              // closes. Any other value just closes the activity.
                              if (MyApplication.isEnterpriseBacklog == 1)
                              {
                                  new BacklogJump(act).startOperationSuccess();
                              }
                              else
                              {
                                  if (MyApplication.isEnterpriseBacklog == 2)
                                  {
                                      BacklogJump.setOperationSuccess();
                                  }
                                  finish();
                              }
                          }
                          else if (code.equals("10101"))
                          {
                              // Status 10101 clears stored preferences, closes every tracked
                              // activity and opens the login screen.
                              Utils_Sp.DeleteAll(act);
                              ActivityCollectorTJ.finishAll(act);
                              startActivity(new Intent(act, LoginActivity.class));
                          }
                          else
                          {
                              //展示失败弹框
                              HintDialogBase.showDialog(act, Utils_Json.getCode_msg(result), "知道了");
                              HintDialogBase.setOnClickListener(tag ->
                              {
                                  if (tag.equals("知道了"))
                                  {
                                  }
                              });
                          }
                      }
                      
                      @Override
                      public
                      void onFailure(Call<ResponseBody> call,Throwable t)
                      {
                          // A transport failure also closes the dialog and keeps the screen's
                          // state, so pressing submit retries the full chain from the first
                          // upload.
                          dismissUploadDialog();
                          Util.showToast(act, "提交失败，请检查网络后重试");
                      }
                  });
    }
    
    
    private
    void initDragGridView1()
    {
        // A transparent selector hides the default press highlight on grid cells.
        mDragGridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mImage_Grid_Adapter1 = new Image_Grid_Adapter(act);
        // The adapter receives the same list objects held in the fields. Later changes to
        // mFile_arr1 show up after notifyDataSetChanged, but a reassigned path list has to be
        // passed to upDataList again.
        mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
        mDragGridView1.setAdapter(mImage_Grid_Adapter1);
        mDragGridView1.setOnChangeListener(new DragGridView.OnChanageListener()
        {
            @Override
            public
            void onChange(int from,int to)
            {
                // Moves that start or end on the trailing add cell, at index size(), are ignored,
                // so the add cell always stays last.
                if (to != mFile_arr1.size() && from != mFile_arr1.size())
                {
                    file_bean temp = mFile_arr1.get(from);
                    //暂存拖动项，逐位交换后放到目标位置
                    if (from < to)
                    {
                        // Moves the dragged item one position at a time. For example, [A,B,C] with
                        // from=0 and to=2 swaps to [B,A,C] and then [B,C,A], so A lands at index 2
                        // and the items in between shift back by one. Moving backwards mirrors
                        // this.
                        for (int i = from; i < to; i++)
                        {
                            Collections.swap(mFile_arr1, i, i + 1);
                        }
                    }
                    else if (from > to)
                    {
                        for (int i = from; i > to; i--)
                        {
                            Collections.swap(mFile_arr1, i, i - 1);
                        }
                    }
                    // Writes the saved item into the target slot after the swaps, then redraws the
                    // grid in the new order, which is also the order used for upload.
                    mFile_arr1.set(to, temp);
                    mImage_Grid_Adapter1.notifyDataSetChanged();
                }
            }
        });
        mDragGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public
            void onItemClick(AdapterView<?> parent,View view,int position,long id)
            {
                // The cell past the last item opens the add menu tagged for the first group. The
                // tag string is what later selects the request codes.
                if (position == mFile_arr1.size())
                {
                    String tag = "图频文件";
                    initPopupWindows1(tag);
                }
                else
                {
                    if (Util.Image(mFile_arr1.get(position).getUrl()))
                    {
                        // The image viewer receives only the image URLs, so the tapped position
                        // must be remapped. For example, with [image a, video v, image b], tapping
                        // b gives images [a, b] and select 1. If the same URL appears twice, the
                        // last match wins.
                        int select = 0;
                        ArrayList<String> images = new ArrayList<>();
                        for (int j = 0; j < mFile_arr1.size(); j++)
                        {
                            if (Util.Image(mFile_arr1.get(j).getUrl()))
                            {
                                if (mFile_arr1.get(j).getUrl().equals(mFile_arr1.get(position).getUrl()))
                                {
                                    select = images.size();
                                }
                                images.add(mFile_arr1.get(j).getUrl());
                            }
                        }
                        Util.imageBrower(select, images, act);
                    }
                    else if (Util.MP4(mFile_arr1.get(position).getUrl()))
                    {
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr1.get(position).getUrl());
                        startActivity(intent);
                    }
                    else
                    {
                        // Other files are fetched through the loading utility when their URL
                        // starts with "http", and opened directly as local files otherwise.
                        if (mFile_arr1.get(position).getUrl().substring(0, 4).equals("http"))
                        {
                            
                            PictureVideoFilesLoadingUtil.FileLoading(
                                    act, mFile_arr1.get(position).getUrl(), mFile_arr1.get(position).getName());
                        }
                        else
                        {        //打开文件
                            FileLoadingDialog.OpenFile(act, mFile_arr1.get(position).getUrl());
                        }
                    }
                }
            }
        });
    }
    
    private
    void initDragGridView2()
    {
        // Mirrors the first grid for the second group: the same drag rules, add cell and open
        // behaviour, but bound to mFile_arr2, mImagePaths2 and the second adapter.
        mDragGridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mImage_Grid_Adapter2 = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
        mDragGridView2.setAdapter(mImage_Grid_Adapter2);
        mDragGridView2.setOnChangeListener(new DragGridView.OnChanageListener()
        {
            @Override
            public
            void onChange(int from,int to)
            {
                // The same trailing-add-cell guard as in the first grid keeps the add cell at
                // index size() of the second list.
                if (to != mFile_arr2.size() && from != mFile_arr2.size())
                {
                    file_bean temp = mFile_arr2.get(from);
                    //暂存拖动项，逐位交换后放到目标位置
                    if (from < to)
                    {
                        for (int i = from; i < to; i++)
                        {
                            Collections.swap(mFile_arr2, i, i + 1);
                        }
                    }
                    else if (from > to)
                    {
                        for (int i = from; i > to; i--)
                        {
                            Collections.swap(mFile_arr2, i, i - 1);
                        }
                    }
                    mFile_arr2.set(to, temp);
                    mImage_Grid_Adapter2.notifyDataSetChanged();
                }
            }
        });
        mDragGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public
            void onItemClick(AdapterView<?> parent,View view,int position,long id)
            {
                // The add cell opens the menu with the second group's tag, which routes every
                // result to the 1112, 101, 2 and 5 branches.
                if (position == mFile_arr2.size())
                {
                    String tag = "竣工验收单";
                    initPopupWindows1(tag);
                }
                else
                {
                    // Builds the image-only list and remaps the tapped index exactly as in the
                    // first grid.
                    if (Util.Image(mFile_arr2.get(position).getUrl()))
                    {
                        int select = 0;
                        ArrayList<String> images = new ArrayList<>();
                        for (int j = 0; j < mFile_arr2.size(); j++)
                        {
                            if (Util.Image(mFile_arr2.get(j).getUrl()))
                            {
                                if (mFile_arr2.get(j).getUrl().equals(mFile_arr2.get(position).getUrl()))
                                {
                                    select = images.size();
                                }
                                images.add(mFile_arr2.get(j).getUrl());
                            }
                        }
                        Util.imageBrower(select, images, act);
                    }
                    else if (Util.MP4(mFile_arr2.get(position).getUrl()))
                    {
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr2.get(position).getUrl());
                        startActivity(intent);
                    }
                    else
                    {
                        if (mFile_arr2.get(position).getUrl().substring(0, 4).equals("http"))
                        {
                            
                            PictureVideoFilesLoadingUtil.FileLoading(
                                    act, mFile_arr2.get(position).getUrl(), mFile_arr2.get(position).getName());
                        }
                        else
                        {        //打开文件
                            FileLoadingDialog.OpenFile(act, mFile_arr2.get(position).getUrl());
                        }
                    }
                }
            }
        });
    }
    
    private
    void initPopupWindows1(String tag)
    {
        // Builds a bottom menu with four actions, always in the order photo, video, pick media and
        // pick file. The tag only decides which request code each action uses, and the request
        // code decides which group receives the result.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem>     menuItemList       = new ArrayList<MenuItem>();
        MenuItem           menuItem1          = new MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1)
        {
            @Override
            public
            void onClickMenuItem(View v,MenuItem menuItem)
            {
                if (tag.equals("图频文件"))
                {
                    // The watermark camera is started with the group's request code. Its result
                    // extras are read in the 1111 and 1112 branches.
                    watermark_data.startCameraActivity(act, 1111);
                }
                else
                {
                    watermark_data.startCameraActivity(act, 1112);
                }
            }
        });
        
        MenuItem menuItem5 = new MenuItem();
        menuItem5.setText("拍视频");
        menuItem5.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem5)
        {
            @Override
            public
            void onClickMenuItem(View v,MenuItem menuItem)
            {
                // The recorder is launched only when checkSelfPermissionVideo returns false. A
                // true result leaves the tap without any effect here.
                if (checkPermissionUtil.checkSelfPermissionVideo(act))
                {
                
                }
                else
                {
                    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                    // Caps the recording at 100 MB (104857600 bytes) and asks for quality 1, the
                    // high-quality setting.
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 100L);      //视频最大 100M
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);     //视频录制质量 1为高质量
                    if (tag.equals("图频文件"))
                    {
                        startActivityForResult(intent, 100);
                    }
                    else
                    {
                        startActivityForResult(intent, 101);
                    }
                }
            }
        });
        
        MenuItem menuItem3 = new MenuItem();
        menuItem3.setText("选择图频");
        menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem3)
        {
            @Override
            public
            void onClickMenuItem(View v,MenuItem menuItem)
            {
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act))
                {
                
                }
                else
                {
                    // The picker shows images and videos but not a camera, allows up to 1000
                    // items, and preselects the group's current paths, so its result is the full
                    // new selection rather than only the additions. Request codes 1 and 2 match
                    // REQUEST_SELECT_IMAGES_CODE and REQUEST_SELECT_IMAGES_CODE + 1.
                    ImagePicker.getInstance()
                               .setTitle("示例应用")
                               .showCamera(false)
                               .showImage(true)
                               .showVideo(true)
                               .setMaxCount(1000)  //最多选择
                               .setImageLoader(new GlideLoader())
                               .setImagePaths(tag.equals("图频文件") ? mImagePaths1 : mImagePaths2)
                               .start(act, tag.equals("图频文件") ? 1 : 2);
                }
                
                
            }
        });
        
        MenuItem menuItem4 = new MenuItem();
        menuItem4.setText("选择文件");
        menuItem4.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem4)
        {
            @Override
            public
            void onClickMenuItem(View v,MenuItem menuItem)
            {
                // An explanation banner is shown before the storage request and is dismissed in
                // both the granted and the denied callback.
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act).permission(Permission.READ_EXTERNAL_STORAGE).permission(
                        Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback()
                {
                    @Override
                    public
                    void onGranted(List<String> permissions,boolean all)
                    {
                        TopWindowUtils.dismiss();
                        // Opens the system document picker for any openable file of any MIME type.
                        // The result arrives as a URI in the READ_REQUEST_CODE branches, 4 for the
                        // first group and 5 for the second.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);   //（文件） 文档类型
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");   //类型
                        if (tag.equals("图频文件"))
                        {
                            startActivityForResult(intent, READ_REQUEST_CODE);
                        }
                        else
                        {
                            startActivityForResult(intent, READ_REQUEST_CODE + 1);
                        }
                    }
                    
                    @Override
                    public
                    void onDenied(List<String> permissions,boolean never)
                    {
                        // On denial nothing is opened; the user only sees a toast and the banner
                        // closes.
                        Util.showToast(act, "权限获取失败");
                        TopWindowUtils.dismiss();
                    }
                });
            }
        });
        
        
        menuItemList.add(menuItem1);
        menuItemList.add(menuItem5);
        menuItemList.add(menuItem3);
        menuItemList.add(menuItem4);
        
        bottomMenuFragment.setMenuItems(menuItemList);
        // Uses the platform fragment manager, so the menu is shown over this activity's own
        // fragment stack.
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }
    
    /**
     * 拍照 拍视频 或采集的图片视频回调
     **/
    @Override
    protected
    void onActivityResult(int requestCode,int resultCode,Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
            // The picker returns its whole current selection under "selectItems". The branch
            // compares it with the previous selection in two passes: removals first, then
            // additions.
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode == RESULT_OK)
                {
                    ArrayList<String> images = intent.getStringArrayListExtra("selectItems");
                    boolean           cz     = true;
                    // Removal pass: each previously selected path that is missing from the new
                    // result removes the first file_bean with that URL. Because camera, video and
                    // document paths are also in mImagePaths1, they are removed as well if the
                    // result does not contain them.
                    for (int i = 0; i < mImagePaths1.size(); i++)
                    {
                        cz = true;
                        for (int j = 0; j < images.size(); j++)
                        {
                            if (mImagePaths1.get(i).equals(images.get(j)))
                            {
                                cz = false;
                            }
                        }
                        if (cz)
                        {
                            for (int j = 0; j < mFile_arr1.size(); j++)
                            {
                                if (mImagePaths1.get(i).equals(mFile_arr1.get(j).getUrl()))
                                {
                                    mFile_arr1.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // Addition pass: a returned path is added only when no existing item has the
                    // same URL and the file is at most 100 MB. For example, a 120 MB video is
                    // reported with a toast and skipped, but it stays in the stored selection.
                    for (int i = 0; i < images.size(); i++)
                    {
                        cz = true;
                        for (int j = 0; j < mFile_arr1.size(); j++)
                        {
                            if (images.get(i).equals(mFile_arr1.get(j).getUrl()))
                            {
                                cz = false;
                            }
                        }
                        
                        File    file     = new File(images.get(i));
                        if (file.length() > 100 * 1024 * 1024)
                        {
                            Util.showToast(act, "文件大于100M");
                            cz = false;
                        }
                        if (cz)
                        {
                            String url  = "";
                            String type = "";
                            try
                            {
                                // For "/sdcard/DCIM/a.jpg" this gives the extension "jpg" and the
                                // name "a.jpg". A path without a dot or a slash yields the whole
                                // path for that part. The local named url holds the extension and
                                // the one named type holds the name, so the constructor receives
                                // path, name, extension and size, the same order the camera branch
                                // uses.
                                String temp = images.get(i).substring(
                                        images.get(i).lastIndexOf(".") + 1);            //文件类型
                                url = temp;
                                String n = images.get(i).substring(
                                        images.get(i).lastIndexOf("/") + 1, images.get(i).length()); //文件名称
                                type = n;
                            }
                            catch (Exception e)
                            {
                            
                            }
                            String size = Util.getFileLength(images.get(i));
                            mFile_arr1.add(new file_bean(images.get(i), type, url, size));
                        }
                    }
                    // The raw picker result becomes the new preselection, including any oversized
                    // paths that were skipped, and the adapter is refreshed with the new list
                    // object.
                    mImagePaths1 = images;
                    mImage_Grid_Adapter1.upDataList(mFile_arr1, images);
                }
                break;
            // The same two-pass diff for the second group, driven by mImagePaths2 and mFile_arr2.
            case REQUEST_SELECT_IMAGES_CODE + 1:
                if (resultCode == RESULT_OK)
                {
                    ArrayList<String> images = intent.getStringArrayListExtra("selectItems");
                    boolean           cz     = true;
                    for (int i = 0; i < mImagePaths2.size(); i++)
                    {
                        cz = true;
                        for (int j = 0; j < images.size(); j++)
                        {
                            if (mImagePaths2.get(i).equals(images.get(j)))
                            {
                                cz = false;
                            }
                        }
                        if (cz)
                        {
                            for (int j = 0; j < mFile_arr2.size(); j++)
                            {
                                if (mImagePaths2.get(i).equals(mFile_arr2.get(j).getUrl()))
                                {
                                    mFile_arr2.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < images.size(); i++)
                    {
                        cz = true;
                        for (int j = 0; j < mFile_arr2.size(); j++)
                        {
                            if (images.get(i).equals(mFile_arr2.get(j).getUrl()))
                            {
                                cz = false;
                            }
                        }
                        File    file     = new File(images.get(i));
                        if (file.length() > 100 * 1024 * 1024)
                        {
                            Util.showToast(act, "文件大于100M");
                            cz = false;
                        }
                        if (cz)
                        {
                            String url  = "";
                            String type = "";
                            try
                            {
                                String temp = images.get(i).substring(
                                        images.get(i).lastIndexOf(".") + 1);            //文件类型
                                url = temp;
                                String n = images.get(i).substring(
                                        images.get(i).lastIndexOf("/") + 1, images.get(i).length()); //文件名称
                                type = n;
                            }
                            catch (Exception e)
                            {
                            
                            }
                            String size = Util.getFileLength(images.get(i));
                            mFile_arr2.add(new file_bean(images.get(i), type, url, size));
                        }
                    }
                    mImagePaths2 = images;
                    mImage_Grid_Adapter2.upDataList(mFile_arr2, images);
                }
                break;
            // A document-picker result for the first group. The URI is turned into a File, and the
            // file is added without the duplicate and size checks that the picker branch applies.
            case READ_REQUEST_CODE:
                if (resultCode == RESULT_OK && intent != null)
                {
                    File       file = null;
                    Uri        uri  = intent.getData();
                    String     url  = "";
                    try
                    {
                        // If the conversion throws an IOException, file stays null and nothing is
                        // added, with no message to the user.
                        file = FileUtils.getFileFromUritwo(act, uri);
                    }
                    catch (IOException e)
                    {
                    }
                    if (file != null)
                    {
                        String path = file.getAbsolutePath();
                        String name = file.getName();
                        try
                        {
                            String temp = path.substring(path.lastIndexOf(".") + 1);            //文件类型
                            url = temp;
                        }
                        catch (Exception e)
                        {
                        }
                        String size = Util.getFileLength(path);
                        // The path is also added to the picker preselection, so it survives the
                        // picker's removal pass only if it is still selected there.
                        mImagePaths1.add(path);
                        mFile_arr1.add(new file_bean(path, name, url, size));
                        mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
                    }
                }
                break;
            // The same document handling for the second group.
            case READ_REQUEST_CODE + 1:
                if (resultCode == RESULT_OK && intent != null)
                {
                    File       file = null;
                    Uri        uri  = intent.getData();
                    String     url  = "";
                    try
                    {
                        file = FileUtils.getFileFromUritwo(act, uri);
                    }
                    catch (IOException e)
                    {
                    }
                    if (file != null)
                    {
                        String path = file.getAbsolutePath();
                        String name = file.getName();
                        try
                        {
                            String temp = path.substring(path.lastIndexOf(".") + 1);            //文件类型
                            url = temp;
                        }
                        catch (Exception e)
                        {
                        }
                        String size = Util.getFileLength(path);
                        mImagePaths2.add(path);
                        mFile_arr2.add(new file_bean(path, name, url, size));
                        mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
                    }
                }
                break;
            case 1111:    //图频采集返回
                // A watermark camera result is accepted only while the group has fewer than 1000
                // items, matching the picker's limit. Its path, type and name come from the
                // camera's result extras rather than being parsed from the path.
                if (mFile_arr1.size() < 1000 && resultCode == RESULT_OK)     //拍照
                {
                    String path = intent.getStringExtra("fileOutPath");
                    String type = intent.getStringExtra("fileOutType");
                    String name = intent.getStringExtra("fileOutName");
                    String size = Util.getFileLength(path);
                    mFile_arr1.add(new file_bean(path, name, type, size));
                    mImagePaths1.add(path);
                    mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
                }
                break;
            case 1112:    //竣工验收单采集返回
                // The same camera handling and 1000-item limit for the second group.
                if (mFile_arr2.size() < 1000 && resultCode == RESULT_OK)     //拍照
                {
                    String path = intent.getStringExtra("fileOutPath");
                    String type = intent.getStringExtra("fileOutType");
                    String name = intent.getStringExtra("fileOutName");
                    String size = Util.getFileLength(path);
                    mFile_arr2.add(new file_bean(path, name, type, size));
                    mImagePaths2.add(path);
                    mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
                }
                break;
            case 100://图频文件 拍视频返回
                // The video branch checks for a data URI instead of the result code, so a
                // cancelled recording with no URI adds nothing. The URI is resolved to a
                // filesystem path before the extension and name are parsed, as in the picker
                // branch.
                if (intent != null && intent.getData()!=null)
                {
                    Uri uri = intent.getData();
                    String url  = "";
                    String type = "";
                    String path = UtilsFile.getPath(act, uri);
                    try
                    {
                        String temp = path.substring(path.lastIndexOf(".") + 1);            //文件类型
                        url = temp;
                        String n = path.substring(path.lastIndexOf("/") + 1, path.length()); //文件名称
                        type = n;
                    }
                    catch (Exception e)
                    {
                    }
                    String size = Util.getFileLength(path);
                    mFile_arr1.add(new file_bean(path, type, url, size));
                    mImagePaths1.add(path);
                    mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
                }
                break;
            case 101://竣工验收单 拍视频返回
                // The same recorder handling for the second group, with no duplicate or size check
                // before the item is added.
                if (intent != null && intent.getData()!=null)
                {
                    Uri    uri  = intent.getData();
                    String url  = "";
                    String type = "";
                    String path = UtilsFile.getPath(act, uri);
                    try
                    {
                        String temp = path.substring(path.lastIndexOf(".") + 1);            //文件类型
                        url = temp;
                        String n = path.substring(path.lastIndexOf("/") + 1, path.length()); //文件名称
                        type = n;
                    }
                    catch (Exception e)
                    {
                    }
                    String size = Util.getFileLength(path);
                    mFile_arr2.add(new file_bean(path, type, url, size));
                    mImagePaths2.add(path);
                    mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
                }
                break;
        }
    }
    
    /**
     * 设置RatingBar的高度
     *
     * @param context     上下文
     * @param ratingBar   需要设置的RatingBar
     * @param resourcesId 资源id
     */
    public static void setRatingBarHeight(Context context,RatingBar ratingBar, int resourcesId){
        // The drawable is decoded once only to read its height in pixels. That height replaces the
        // bar's layout height, which requires the bar to already have layout params, as an
        // inflated view does.
        int starHeight = BitmapFactory.decodeResource(context.getResources(), resourcesId).getHeight();
        ViewGroup.LayoutParams layoutParams = ratingBar.getLayoutParams();
        layoutParams.height = starHeight;
        ratingBar.setLayoutParams(layoutParams);
    }
}
