/*
 * Lists the workers on a dispatch order's construction team and lets the user make one a manager,
 * delete one, or open the add screen. postGetMaintenanceWorker is the single reload path: it runs
 * at start, on pull-to-refresh, after a successful set-manager or delete, and when the add screen
 * returns RESULT_OK. Each request shows a blocking dialog and branches on the response code: 200
 * updates the screen, 10101 clears stored preferences and goes to login, and any other code shows
 * the server message. dispatch_id comes from the launching intent and is forwarded to the add
 * screen.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.maintenance.adapter.maintenancePersonManagementAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 维修事项-人员管理
 */
public class maintenancePersonManagementActivity extends BaseActivity implements BaseInterface , OnRefreshListener {

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private Button mButton;
    private LinearLayout mLinearNoData;

    private maintenancePersonManagementAdapter mAdapter;
    //结果回调
    private ActivityResultLauncher<Intent> registerResult;
    private String dispatch_id;//派工单id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_person_management);
        initView();
        initData();
        initViewOper();
        // Registering after initViewOper is enough because the launcher is used only when the
        // button is clicked.
        initResult();
    }

    private void initResult(){
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only RESULT_OK triggers a reload; leaving the add screen with back returns
                // RESULT_CANCELED and the list stays as it is.
                if (result.getResultCode() == RESULT_OK){
                    postGetMaintenanceWorker();
                }
            }
        });
    }

    @Override
    public void initView() {
        //查找控件
        ImageView mBackIv = findViewById(R.id.activity_maintenance_person_management_finish);
        finishAct(mBackIv);
        mSmartRefresh = findViewById(R.id.activity_maintenance_person_management_smartRefresh);
        // The activity is the refresh listener, so pulling down calls onRefresh.
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_maintenance_person_management_recycler);
        mLinearNoData = findViewById(R.id.activity_maintenance_person_management_noData_linear);
        mButton = findViewById(R.id.activity_maintenance_person_management_button);

        //初始化RecyclerView
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new maintenancePersonManagementAdapter(act);
        // Starts empty until the first response arrives.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        //接收数据
        Intent intent = getIntent();
        dispatch_id = intent.getStringExtra("dispatch_id");
        //请求
        postGetMaintenanceWorker();
    }

    /**
     * 查看施工班组人员列表
     */
    private void postGetMaintenanceWorker(){
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceWorker_GetMaintenanceWorker(
                "V3Tj.MaintenanceWorker.GetMaintenanceWorker",
                dispatch_id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String mData = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(mData);
                Util.dialog_dismiss();
                // Called in both callbacks so the refresh header closes whether or not the reload
                // came from a pull.
                finishRefresh();
                if (code.equals("200")){
                    ArrayList<JSONObject> mDatas = new ArrayList<>();
                    try {
                        JSONObject jb = new JSONObject(mData);
                        // Throws if "data" is missing or not an array; the catch leaves the list
                        // empty, which shows the no-data view. Rows go to the adapter as raw
                        // JSONObjects.
                        JSONArray jsonArray = jb.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            mDatas.add(jsonObject);
                        }

                    } catch (JSONException ignored) {

                    }
                    //更新数据
                    mAdapter.upDataList(mDatas);
                    //判断是否有数据
                    if (mDatas.isEmpty()){
                        mLinearNoData.setVisibility(View.VISIBLE);
                    }else {
                        mLinearNoData.setVisibility(View.GONE);
                    }
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else{
                    Util.showToast(act,Utils_Json.getCode_msg(mData));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                // On failure the list keeps its previous contents.
                finishRefresh();
            }
        });
    }


    @Override
    public void initViewOper() {
        /**
         * 列表子项点击
         */
        mAdapter.setOnItemClickListener((type, id, name) -> {
            // The adapter reports the action label, the row id and the worker's name; setting a
            // manager asks for confirmation first, while deletion is sent at once.
            if (type.equals("设为管理人员")){
                HintDialogBase.showDialog(act,"是否将【"+name+"】设为维修事项管理人员？","确定","取消");
                // The listener is set on HintDialogBase after showing; only the "确定" choice sends
                // the request.
                HintDialogBase.setOnClickListener(result -> {
                    if (result.equals("确定")){
                        postSetMaintenanceWorkerAdmin(id);
                    }
                });
            }else if (type.equals("删除")){
                postDeleteMaintenanceWorker(id);
            }

        });

        mButton.setOnClickListener(v->{
            Intent intent = new Intent(act,maintenancePersonAddActivity.class);
            intent.putExtra("dispatch_id",dispatch_id);
            // Launching through registerResult routes the add screen's result to the callback
            // registered in initResult.
            registerResult.launch(intent);
        });
    }

    /**
     * 设为施工班组管理人员
     */
    private void postSetMaintenanceWorkerAdmin(String id){
        Util.showdialog(act,"");
        // id is the row id reported by the adapter, not dispatch_id.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceWorker_SetMaintenanceWorkerAdmin(
                "V3Tj.MaintenanceWorker.SetMaintenanceWorkerAdmin",
                id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String mData = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(mData);
                Util.dialog_dismiss();
                if (code.equals("200")){
                    // On success the whole list is reloaded so the new manager shows.
                    postGetMaintenanceWorker();
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else{
                    Util.showToast(act,Utils_Json.getCode_msg(mData));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure only the dialog closes; nothing is retried.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 删除施工班组人员
     */
    private void postDeleteMaintenanceWorker(String id){
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceWorker_DeleteMaintenanceWorker(
                "V3Tj.MaintenanceWorker.DeleteMaintenanceWorker",
                id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String mData = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(mData);
                Util.dialog_dismiss();
                if (code.equals("200")){
                    // The deleted worker disappears only through this reload.
                    postGetMaintenanceWorker();
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else{
                    Util.showToast(act,Utils_Json.getCode_msg(mData));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void onRefresh( RefreshLayout refreshLayout) {
        // Reissues the same request; its callbacks end the refresh through finishRefresh.
        postGetMaintenanceWorker();
    }

    private void finishRefresh(){
        // Finishes only while a pull is in progress, so reloads started elsewhere leave the layout
        // alone.
        if (mSmartRefresh.getState() == RefreshState.Refreshing){
            mSmartRefresh.finishRefresh();
        }
    }

    
}
