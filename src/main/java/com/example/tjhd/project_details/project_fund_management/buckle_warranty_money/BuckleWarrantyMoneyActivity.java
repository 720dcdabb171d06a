/*
 * Lists warranty-deposit deduction records for one project and lets the user start new deductions.
 * onCreate builds the views and adapter, reads the intent extras and menu permissions, and fires
 * the first list request. It then registers the result launcher, which reloads the list whenever a
 * launched screen returns RESULT_OK. postReceiptList is the single loader: pull-to-refresh, the
 * filter dialog and returning screens all call it, sending the current filter held in items_status
 * and items_type. The two buttons first ask the server through postButtonGray whether a deduction
 * may start, and open the creation screen only when no hint comes back.
 */
package com.example.tjhd.project_details.project_fund_management.buckle_warranty_money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.construction_process.alert.Screening_Dialog;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.adapter.CollectMoneyAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuckleWarrantyMoneyActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
	
	private TextView mTvTitle, mTvFilter;
	private LinearLayout mLinearFilter, mLinearNoData;
	private ImageView mImageFilter;
	private SmartRefreshLayout mSmartRefresh;
	private RecyclerView mRecycler;
	private Button mButton1, mButton2;
	private CollectMoneyAdapter mAdapter;
	
	/**
	 * global_id and project_id come from the launching intent. filterJson keeps the filter
	 * dialog's last state so the dialog reopens with the same choices. items_status and items_type
	 * are the values sent as query filters, where empty means no filter.
	 */
	private String global_id, project_id, filterJson = "", items_status = "", items_type = "";
	/**
	 * Reused across loads; parseJson clears it and fills it again.
	 */
	private ArrayList<JSONObject> mItems = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buckle_warranty_money);
		initView();
		initData();
		initViewOper();
		// registerForActivityResult must run before the activity starts, so the launcher is
		// registered here within onCreate.
		initResult();
	}
	
	private ActivityResultLauncher<Intent> registerResult;
	
	private void initResult() {
		registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == RESULT_OK) {
				postReceiptList();
			}
		});
	}
	
	@Override
	public void initView() {
		finishAct(findViewById(R.id.activity_buckle_warranty_money_finish));
		mTvTitle = findViewById(R.id.activity_buckle_warranty_money_title);
		mLinearFilter = findViewById(R.id.activity_buckle_warranty_money_filter);
		mTvFilter = findViewById(R.id.activity_buckle_warranty_money_filter_tv);
		mImageFilter = findViewById(R.id.activity_buckle_warranty_money_filter_image);
		mSmartRefresh = findViewById(R.id.activity_buckle_warranty_money_smartRefresh);
		mSmartRefresh.setOnRefreshListener(this);
		mLinearNoData = findViewById(R.id.activity_buckle_warranty_money_noData_linear);
		mRecycler = findViewById(R.id.activity_buckle_warranty_money_recycler);
		mButton1 = findViewById(R.id.activity_buckle_warranty_money_button1);
		mButton2 = findViewById(R.id.activity_buckle_warranty_money_button2);
		
		mRecycler.setLayoutManager(new LinearLayoutManager(act));
		mAdapter = new CollectMoneyAdapter(act, "扣质保金");
		mAdapter.upDataList(null);
		mRecycler.setAdapter(mAdapter);
	}
	
	@Override
	public void initData() {
		String titleName = getIntent().getStringExtra("titleName");
		global_id = getIntent().getStringExtra("global_id");
		project_id = getIntent().getStringExtra("project_id");
		
		mTvTitle.setText(titleName);
		
		// Each button shows only when its menu entry exists and its auth value is exactly "RW"; a
		// missing entry also hides the button.
		GetMenuAuth getMenuAuth = MyApplication.mGetMenu.get("769");
		if (getMenuAuth == null || !getMenuAuth.getAuth().equals("RW")) {
			mButton1.setVisibility(View.GONE);
		} else {
			mButton1.setVisibility(View.VISIBLE);
		}
		
		getMenuAuth = MyApplication.mGetMenu.get("770");
		if (getMenuAuth == null || !getMenuAuth.getAuth().equals("RW")) {
			mButton2.setVisibility(View.GONE);
		} else {
			mButton2.setVisibility(View.VISIBLE);
		}
		
		postReceiptList();
	}
	
	/**
	 * Fetches the whole list as one page of up to 10000 records, adding status and type only when
	 * a filter is set. On "200" the body is parsed. On "10101" stored preferences are cleared,
	 * every activity is finished and login opens. Any other code shows the server message. The
	 * loading dialog and any running refresh are closed on every outcome, failure included.
	 */
	private void postReceiptList() {
		Util.showdialog(act, "");
		Map<String, String> map = new HashMap<>();
		map.put("project_id", project_id);
		if (!items_status.isEmpty()) {
			map.put("status", items_status);
		}
		
		if (!items_type.isEmpty()) {
			map.put("type", items_type);
		}
		map.put("page", "1");
		map.put("perpage", "10000");
		ApiManager.getInstance().create(ApiService.class)
				.postV3Tj_WarrantyDeposit_List("V3Tj.WarrantyDeposit.List", map)
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						String body = responseCode.getBodyString(response);
						String code = Utils_Json.getCode_result(body);
						Util.dialog_dismiss();
						finishRefresh();
						if (code.equals("200")) {
							parseJson(body);
						} else if (code.equals("10101")) {
							Utils_Sp.DeleteAll(act);
							ActivityCollectorTJ.finishAll(act);
							Intent intent = new Intent(act, LoginActivity.class);
							startActivity(intent);
						} else {
							Util.showToast(act, Utils_Json.getCode_msg(body));
						}
					}
					
					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						Util.dialog_dismiss();
						finishRefresh();
					}
				});
	}
	
	/**
	 * Clears the previous rows first, so a failed parse shows only the items read before the
	 * error, or none if "data" is missing. The empty-state view is shown exactly when no item was
	 * added.
	 */
	private void parseJson(String jsonString) {
		mItems.clear();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray itemsJsonArray = Utils_Json.getJSONArrayVal(data, "items");
			for (int i = 0; i < itemsJsonArray.length(); i++) {
				JSONObject itemJson = itemsJsonArray.getJSONObject(i);
				mItems.add(itemJson);
			}
		} catch (JSONException e) {
		}
		
		mAdapter.upDataList(mItems);
		mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Sends global_id and the deduction type code before the creation screen opens. A 200 response
	 * with an empty "hint" opens NewBuckleWarrantyMoneyActivity with project_id and activity_type
	 * through registerResult, so a RESULT_OK return reloads the list. A non-empty hint is only
	 * shown as a toast, and "10101" is handled as in postReceiptList.
	 */
	private void postButtonGray(String activity_type, String type) {
		Util.showdialog(act, "");
		ApiManager.getInstance().create(ApiService.class)
				.postV3Tj_WarrantyDeposit_ButtonGray("V3Tj.WarrantyDeposit.ButtonGray", global_id, type)
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						String body = responseCode.getBodyString(response);
						String code = Utils_Json.getCode_result(body);
						Util.dialog_dismiss();
						if (code.equals("200")) {
							JSONObject data = null;
							try {
								data = new JSONObject(body).getJSONObject("data");
							} catch (JSONException e) {
							}
							String hint = Utils_Json.getStrVal(data, "hint");
							if (hint.isEmpty()) {
								Intent intent = new Intent(act, NewBuckleWarrantyMoneyActivity.class);
								intent.putExtra("project_id", project_id);
								intent.putExtra("activity_type", activity_type);
								registerResult.launch(intent);
							} else {
								ToastUtils.show(hint);
							}
						} else if (code.equals("10101")) {
							Utils_Sp.DeleteAll(act);
							ActivityCollectorTJ.finishAll(act);
							Intent intent = new Intent(act, LoginActivity.class);
							startActivity(intent);
						} else {
							ToastUtils.show(Utils_Json.getCode_msg(body));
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
		// Button1 sends type "5" and Button2 sends type "6"; each click is also recorded by
		// StatisticsBase under its label.
		mButton1.setOnClickListener(v -> {
			postButtonGray("商务扣款", "5");
			StatisticsBase.insertData("商务扣款");
		});
		
		mButton2.setOnClickListener(v -> {
			postButtonGray("分包扣款", "6");
			StatisticsBase.insertData("分包扣款");
		});
		
		// Opens the detail screen for the tapped record, passing on only activity_id; a RESULT_OK
		// return reloads the list.
		mAdapter.setOnItemClickListener((position, activity_id, mall_group, status) -> {
			Intent intent = new Intent(act, CollectMoneyDetailsActivity.class);
			intent.putExtra("type", "扣款");
			intent.putExtra("id", activity_id);
			registerResult.launch(intent);
		});
		
		// The dialog is reopened with filterJson so earlier choices show again.
		mLinearFilter.setOnClickListener(v -> {
			Screening_Dialog screening_dialog = new Screening_Dialog(act, "扣质保金", filterJson);
			screening_dialog.setCancelable(false);
			screening_dialog.setCanceledOnTouchOutside(false);
			screening_dialog.show();
			screening_dialog.setOnMyClickListener(new Screening_Dialog.OnMyClickListener() {
				@Override
				public void onMyClick(String status, String type, boolean state, String json) {
					filterJson = json;
					items_status = status;
					items_type = type;
					// The filter label and icon look inactive only when both status and type are
					// empty; either value being set marks the filter as active.
					if (status.equals("") && type.equals("")) {
						mTvFilter.setTextColor(act.getResources().getColor(R.color.c555555));
						mImageFilter.setImageResource(R.drawable.filter_image_off);
					} else {
						mTvFilter.setTextColor(act.getResources().getColor(R.color.c3171F1));
						mImageFilter.setImageResource(R.drawable.filter_image_on);
					}
					postReceiptList();
				}
			});
			// Window size and background are set after show(), making the dialog as wide as the
			// screen and full height on a transparent background.
			Window dialogWindow = screening_dialog.getWindow();
			dialogWindow.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams lp = screening_dialog.getWindow().getAttributes();
			lp.width = act.getWindowManager().getDefaultDisplay().getWidth();
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
		});
	}
	
	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		postReceiptList();
	}
	
	/**
	 * postReceiptList also runs without a pull gesture, so the refresh is finished only while one
	 * is actually running.
	 */
	private void finishRefresh() {
		if (mSmartRefresh.getState() == RefreshState.Refreshing) {
			mSmartRefresh.finishRefresh();
		}
	}
}
