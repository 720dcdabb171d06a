/*
 * Lets the user record a pass ("1") or fail ("0") verdict on the item named by the "code" intent
 * extra, with an optional opinion, a deadline and attached images, and submit it to
 * V3En.ProblemBills.Confirm. The two verdict images set outcome_status, and the submit button
 * checks it before anything is sent. With no attachments the form is posted at once; otherwise
 * each file goes to OSS first and the uploaded file list is posted as JSON. mFile_arr is the
 * shared attachment list that the grid adapter, drag reordering, picker and camera results and the
 * upload all read or change.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.example.tjhd.project_details.attendance.DateUtils;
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
import com.example.utils.selectTimeUtil;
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

/**
 * Acts as its own BaseInterface, so onCreate drives initView, initData and initViewOper itself.
 */
public class AddExamineActivity extends BaseActivity implements BaseInterface {

	private ImageView mFinish;
	private ImageView mImageYes;
	private ImageView mImageNo;
	private TextView mEdittextHead;
	private EditText mEdittext;
	private DragGridView mDragGridView;

	private LinearLayout mTimeLinear;
	private TextView mTimeTv;

	private Button mButton;

	/**
	 * Ordered attachments shown in the grid; the grid draws one extra "+" cell at position ==
	 * mFile_arr.size().
	 */
	private ArrayList<file_bean> mFile_arr = new ArrayList<>();
	/**
	 * Paths handed back to the image picker so earlier choices open preselected; camera paths are
	 * appended here too.
	 */
	private ArrayList<String> mImagePaths = new ArrayList<>();
	private Image_Grid_Adapter mImage_Grid_Adapter;
	private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;
	private static final int REQUEST_CAMERA_CODE = 1111;

	/**
	 * Raw picker value, kept only for validation; empty means no deadline has been chosen.
	 */
	private String mChoiceTime = "";
	private String code = "";
	/**
	 * Empty until a verdict image is tapped, then "1" for pass or "0" for fail, and sent to the
	 * server unchanged.
	 */
	private String outcome_status = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_examine);

		// Views must be bound first, because the later init steps attach adapters and listeners to
		// them.
		initView();
		initDragGridView();

		initData();
		initViewOper();
	}

	@Override
	public void initView() {
		mFinish = findViewById(R.id.activity_add_examine_finish);
		mImageYes = findViewById(R.id.activity_add_examine_yes);
		mImageNo = findViewById(R.id.activity_add_examine_no);
		mEdittextHead = findViewById(R.id.activity_add_examine_content_head);
		mEdittext = findViewById(R.id.activity_add_examine_content);
		mDragGridView = findViewById(R.id.activity_add_examine_gridview);
		mTimeLinear = findViewById(R.id.activity_add_examine_time_linear);
		mTimeTv = findViewById(R.id.activity_add_examine_time);

		mButton = findViewById(R.id.activity_add_examine_button);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, and that value then goes straight
		// into the confirm request.
		code = intent.getStringExtra("code");
	}

	@Override
	public void initViewOper() {
		mButton.setOnClickListener(view -> {
			// A verdict is required; both branches below depend on it.
			if (outcome_status.isEmpty()) {
				ToastUtils.show("请选择验收结果");
				return;
			}

			// Only a failing verdict needs an opinion and a deadline; a pass can be submitted with
			// both empty.
			if (outcome_status.equals("0")) {
				if (getTvText(mEdittext).isEmpty()) {
					ToastUtils.show("请输入意见");
					return;
				}
				if (mChoiceTime.isEmpty()) {
					ToastUtils.show("请选择下次整改期限");
					return;
				}
			}


			// With no attachments the OSS step is skipped, and the empty string makes postConfirm
			// leave out "files".
			if (mFile_arr.isEmpty()) {
				showUploadDialog();
				mUploadDialog.setContent("内容上传中...", "");
				postConfirm("");
			} else {
				uploadFiles();
			}
		});

		mImageYes.setOnClickListener(view -> {
			// Clearing the date text matters because postConfirm reads the deadline from mTimeTv,
			// so a stale date would otherwise be sent with a pass.
			mTimeTv.setText("");
			mChoiceTime = "";
			mImageYes.setImageResource(R.drawable.toast_yes);
			mImageNo.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
			mEdittextHead.setVisibility(View.INVISIBLE);
			mTimeLinear.setVisibility(View.GONE);

			outcome_status = "1";
		});

		// Choosing fail keeps any opinion already typed and any earlier date.
		mImageNo.setOnClickListener(view -> {
			mImageNo.setImageResource(R.drawable.toast_no);
			mImageYes.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
			mEdittextHead.setVisibility(View.VISIBLE);
			mTimeLinear.setVisibility(View.VISIBLE);

			outcome_status = "0";
		});

		mTimeLinear.setOnClickListener(view -> {
			selectTimeUtil selectTimeUtil = new selectTimeUtil(act);
			selectTimeUtil.showDateDialog("选择日期", new boolean[]{true, true, true, false, false, false}, "yyyy-MM-dd HH:mm", mChoiceTime, false);
			// mChoiceTime keeps the raw picker value for the empty check, while mTimeTv shows the
			// converted form, which is what postConfirm sends.
			selectTimeUtil.setOnTimeCallback(ChoiceTime -> {
				mChoiceTime = ChoiceTime;
				mTimeTv.setText(DateUtils.changeYearsMoonDayT(mChoiceTime));
			});
		});

		mFinish.setOnClickListener(view -> {
			HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
			// Only the "确认返回" button label closes the screen; any other answer leaves the form as
			// it is.
			HintDialogBase.setOnClickListener(string -> {
				if (string.equals("确认返回")) {
					finish();
				}
			});
		});
	}


	private void initDragGridView() {
		mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mImage_Grid_Adapter = new Image_Grid_Adapter(act);
		mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
		mDragGridView.setAdapter(mImage_Grid_Adapter);

		mDragGridView.setOnChangeListener((fromPosition, toPosition) -> {
			// 当目标位置不是最后的“＋”位置时，可以拖动
			if (toPosition != mFile_arr.size() && fromPosition != mFile_arr.size()) {
				file_bean name = mFile_arr.get(fromPosition);
				// Adjacent swaps shift the dragged entry step by step: dragging from 0 to 2 in
				// [A,B,C] gives [B,A,C] and then [B,C,A], and set(2, A) leaves A in its target
				// slot.
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; i++) {
						Collections.swap(mFile_arr, i, i + 1);
					}
				} else if (fromPosition > toPosition) {
					for (int i = fromPosition; i > toPosition; i--) {
						Collections.swap(mFile_arr, i, i - 1);//这里的toPosition 是从0开始记得
					}
				}
				mFile_arr.set(toPosition, name);
				mImage_Grid_Adapter.notifyDataSetChanged();
			}
		});


		mDragGridView.setOnItemClickListener((parent, clickLinear, position, id) -> {
			// Tapping the "+" cell opens the photo/gallery menu instead of the viewer.
			if (position == mFile_arr.size()) {
				initPopupWindows();
			} else {

				//点击 放大图片
				ArrayList<String> imageUrlBeans = new ArrayList<>();
				// The viewer receives only image entries, so the tapped index is recomputed within
				// that filtered list. For [img a, doc, img b], tapping position 2 gives
				// image_position 1. The match is by URL, so with duplicate URLs the last match
				// wins.
				int image_position = 0;
				for (int i = 0; i < mFile_arr.size(); i++) {
					if (Util.Image(mFile_arr.get(i).getUrl())) {
						//点击的位置等于 当前图片位置
						if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
							image_position = imageUrlBeans.size();
						}

						imageUrlBeans.add(mFile_arr.get(i).getUrl());
					}
				}

				Util.imageBrower(image_position, imageUrlBeans, act);
			}
		});
	}

	private progress_upload_dialog mUploadDialog = null;

	/**
	 * The total is set to the list size, and the count grows by one on each progress callback;
	 * both feed the "(n/total)" text.
	 */
	private int UploadFilesNumberSum = 0;
	private int UploadFilesNumber = 0;

	//OSS 上传图片
	private void uploadFiles() {
		showUploadDialog();

		UploadFilesNumberSum = mFile_arr.size();
		if (mUploadDialog != null) {
			mUploadDialog.setContent("图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
		}
		//创建实例
		OSSUploadFiles mOSSUploadFiles = new OSSUploadFiles();
		OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
		// The upload itself starts only once OSS credentials arrive in this callback, which
		// GetOSSAccreditConstruction at the end of the method triggers.
		mOSSClientUtil.setOnOSSClientCallback((ossClient, bucketName) -> {
			//获取上传图片数据
			ArrayList<task_item.FileBean> mFileBeanArrayList = new ArrayList<>();
			for (int i = 0; i < mFile_arr.size(); i++) {
				// Copies each file_bean into a task_item.FileBean in the same order, which is the
				// form the OSS uploader takes.
				mFileBeanArrayList.add(new task_item.FileBean(mFile_arr.get(i).getUrl(), mFile_arr.get(i).getType(), mFile_arr.get(i).getName(), mFile_arr.get(i).getSize()));
			}

			//上传图片
			mOSSUploadFiles.uploadFiles(ossClient, mFileBeanArrayList, -1, -1, bucketName, "rectify/");

		});

		//图片上传回调
		mOSSUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
			@Override
			public void onSuccess(ArrayList<task_item.FileBean> arrayList, int code, int Flag) {
				Gson gson = new Gson();
				String FileBasics_JSON = gson.toJson(arrayList);
				mUploadDialog.setContent("内容上传中...", "");
				postConfirm(FileBasics_JSON);
			}

			@Override
			public void onProgressNumber() {
				UploadFilesNumber += 1;
				if (mUploadDialog != null) {
					mUploadDialog.setContent("图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
				}
			}

			@Override
			public void onFailure() {
				// On failure the dialog stays on screen but becomes cancelable so the user can
				// close it. Clearing the reference makes later progress updates and
				// dismissUploadDialog skip it.
				if (mUploadDialog != null) {
					mUploadDialog.setContent("上传失败,请退出重新上传", "");
					mUploadDialog.setCancelable(true);
					mUploadDialog = null;
				}

			}
		});
		//上传图片 获取OSS证书
		mOSSClientUtil.GetOSSAccreditConstruction();
	}


	/**
	 * Each optional field goes into the map only when it is non-empty. deadline_next uses the
	 * displayed date text, not mChoiceTime.
	 */
	private void postConfirm(String FileBasics_JSON) {

		Map<String, String> map = new HashMap<>();
		if (!FileBasics_JSON.isEmpty()) map.put("files", FileBasics_JSON);
		String DateText = getTvText(mTimeTv);
		if (!DateText.isEmpty()) map.put("deadline_next", DateText);
		String mEditText = getTvText(mEdittext);
		if (!mEditText.isEmpty()) map.put("opinion", mEditText);

		ApiService mApiService = ApiManager.getInstance().create(ApiService.class);
		mApiService.postV3En_ProblemBills_Confirm("V3En.ProblemBills.Confirm", code, outcome_status, map).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// Closes the shared Util dialog; the upload dialog is closed separately below.
				Util.dialog_dismiss();
				String json = responseCode.getBodyString(response);
				// This local shadows the code field and holds the server's result code.
				String code = Utils_Json.getCode_result(json);

				dismissUploadDialog(); //关闭上传框

				// "200" means success. "10101" clears saved preferences, finishes every activity
				// and opens the login screen. Any other code shows the server's message.
				if (code.equals("200")) {
					// 提示 验收问题 提交成功！
					ToastUi.getToastEmail().ToastShow_textview(act, null, "提交成功");
					// When isEnterpriseBacklog is 1, BacklogJump handles navigation and this
					// activity is not finished here. When it is 2, success is flagged and the
					// activity finishes. Any other value just finishes.
					if (MyApplication.isEnterpriseBacklog == 1) {
						new BacklogJump(act).startOperationSuccess();
					} else {
						if (MyApplication.isEnterpriseBacklog == 2) {
							BacklogJump.setOperationSuccess();
						}
						finish();
					}
				} else if (code.equals("10101")) {
					Utils_Sp.DeleteAll(act);
					ActivityCollectorTJ.finishAll(act);
					startActivity(new Intent(act, LoginActivity.class));
				} else {
					String msg = Utils_Json.getCode_msg(json);
					Util.showToast(act, msg);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// A network failure only closes the upload dialog; no message is shown and the
				// form stays filled.
				dismissUploadDialog(); //关闭上传框
			}
		});
	}

	private void showUploadDialog() {
		mUploadDialog = new progress_upload_dialog(act);
		// The upload dialog cannot be dismissed by the user, so it blocks the form until the
		// response arrives or the upload fails.
		mUploadDialog.setCancelable(false);// 不能取消
		mUploadDialog.setCanceledOnTouchOutside(false);// 点击屏幕空白处不消失
		mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		mUploadDialog.show();
		Util.setDialogWindow(act, mUploadDialog, 0.7);
	}

	private void dismissUploadDialog() {
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			mUploadDialog.dismiss();
		}
	}


	private void initPopupWindows() {
		BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
		List<MenuItem> menuItemList = new ArrayList<>();

		MenuItem menuItem = new MenuItem();
		menuItem.setText("拍照");
		menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
			@Override
			public void onClickMenuItem(View v, MenuItem menuItem) {
				watermark_data.startCameraActivity(act, REQUEST_CAMERA_CODE);
			}
		});

		MenuItem menuItem1 = new MenuItem();
		menuItem1.setText("选择图片");
		menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
			@Override
			public void onClickMenuItem(View v, MenuItem menuItem) {

				// The gallery opens only when the permission check returns false.
				if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
					return;
				}

				// The picker is seeded with mImagePaths, and onActivityResult treats its result as
				// the complete new selection.
				ImagePicker.getInstance()
						.setTitle("示例应用")//设置标题
						.showCamera(false)//设置是否显示拍照按钮 ✔
						.showImage(true)//设置是否展示图片 ✔
						.showVideo(false)//设置是否展示视频 ✔
						.setMaxCount(1000)//设置最大选择图片数目 ✔
						.setImageLoader(new GlideLoader())//设置自定义图片加载器
						.setImagePaths(mImagePaths)//保存上一次选中图片的状态，如果不需要可以忽略
						.start(act, REQUEST_SELECT_IMAGES_CODE);//REQEST_SELECT_IMAGES_CODE为Intent调用的requestCode
			}
		});

		menuItemList.add(menuItem);
		menuItemList.add(menuItem1);
		bottomMenuFragment.setMenuItems(menuItemList);
		bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
			if (resultCode == RESULT_OK) {//是否选择，没选择就不会继续

				// The picker returns the whole selection, so it is reconciled with mFile_arr. Each
				// earlier path missing from the new list has its first matching entry removed. For
				// previous [p1,p2] and new [p2,p3], p1 is dropped, p2 keeps its place and p3 is
				// appended.
				ArrayList<String> images = data.getStringArrayListExtra("selectItems");
				for (int i = 0; i < mImagePaths.size(); i++) {//遍历上一次进来
					boolean originalDelete = true;
					for (int j = 0; j < images.size(); j++) {//循环这一次进来

						if (mImagePaths.get(i).equals(images.get(j))) {
							originalDelete = false;
						}
					}
					if (originalDelete) {
						for (int j = 0; j < mFile_arr.size(); j++) {
							if (mImagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
								mFile_arr.remove(j);
								break;
							}
						}
					}
				}
				// Only paths not already in mFile_arr are added, so repeated picks produce no
				// duplicate entries.
				for (int i = 0; i < images.size(); i++) {
					boolean newIncrease = true;
					for (int j = 0; j < mFile_arr.size(); j++) {


						if (images.get(i).equals(mFile_arr.get(j).getUrl())) {
							newIncrease = false;
						}
					}

					if (newIncrease) {
						String type = "";
						String name = "";
						try {
							// type is the text after the last "." and name is the text after the
							// last "/", so "/x/y.jpg" gives "jpg" and "y.jpg".
							type = images.get(i).substring(images.get(i).lastIndexOf(".") + 1);
							name = images.get(i).substring(images.get(i).lastIndexOf("/") + 1, images.get(i).length());
						} catch (Exception ignored) {
							type = "";
						}
						String FileLength = Util.getFileLength(images.get(i));//文件大小
						mFile_arr.add(new file_bean(images.get(i), name, type, FileLength));
					}
				}
				// The picker's list replaces the earlier paths, so it becomes the preselection for
				// the next picker launch.
				mImagePaths = images;
				mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
			}
		} else if (requestCode == REQUEST_CAMERA_CODE) {//拍照
			// A photo is added only while there are fewer than 1000 attachments, the same number
			// as the picker's max count.
			if ((mFile_arr.size() < 1000) && (resultCode) == RESULT_OK) {
				String fileOutPath = data.getStringExtra("fileOutPath");
				String fileOutType = data.getStringExtra("fileOutType");
				String fileOutName = data.getStringExtra("fileOutName");
				String FileLength = Util.getFileLength(fileOutPath);//文件大小
				mFile_arr.add(new file_bean(fileOutPath, fileOutName, fileOutType, FileLength));


				// Adding the photo path to mImagePaths means the next picker launch receives it
				// among its preselected paths.
				mImagePaths.add(fileOutPath);
				mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
			}
		}
	}
}
