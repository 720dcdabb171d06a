/*
 * Lets the user pick workers to add to a dispatch order's construction team. initData requests the
 * worker list once and keeps the raw JSON in mJson. analysisJson rebuilds the rows from that JSON
 * whenever the search text changes, filtering locally by nickname. itemsUid holds the selected
 * uids: it is handed to the adapter on every update, used to preset each row's checked state, and
 * sent by the submit button. A successful insert ends the screen with RESULT_OK so the caller can
 * reload.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.example.tjhd.maintenance.adapter.maintenancePersonAddAdapter;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 维修事项-人员管理-添加人员
 */
public class maintenancePersonAddActivity extends BaseActivity implements BaseInterface {

    private BaseEditText mEditSearch;
    private RecyclerView mRecycler;
    private Button mButton;
    private LinearLayout mLinearNoData;

    private maintenancePersonAddAdapter mAdapter;
    private String dispatch_id;//派工单id
    /**
     * Stays "" until the first successful response; parsing "" throws JSONException, which is
     * caught, so typing before then yields an empty list and the no-data view.
     */
    private String mJson="";//网络数据
    private String keyword = "";//关键字
    /**
     * Overwritten by every parsed row, so it ends as the last row's eid and remains "" if the list
     * is empty.
     */
    private String constructor_eid = "";//施工班组id
    private ArrayList<maintenancePersonAddAdapter.Data> mDatas = new ArrayList<>();//工人集合
    /**
     * Rows are marked selected by membership in this list, so selections survive re-filtering by
     * keyword.
     */
    private ArrayList<String> itemsUid = new ArrayList<>();//存储已添加工人的uid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_person_add);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        //查找控件
        ImageView mBackIv = findViewById(R.id.activity_maintenance_person_add_finish);
        finishAct(mBackIv);
        mEditSearch = findViewById(R.id.activity_maintenance_person_add_search);
        mRecycler = findViewById(R.id.activity_maintenance_person_add_recycler);
        mButton = findViewById(R.id.activity_maintenance_person_add_button);
        mLinearNoData = findViewById(R.id.activity_maintenance_person_add_linear);

        //初始化RecyclerView
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new maintenancePersonAddAdapter(act);
        // Starts empty until the first response arrives.
        mAdapter.updataList(null,itemsUid);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        //接收数据
        Intent intent = getIntent();
        dispatch_id = intent.getStringExtra("dispatch_id");
        //请求
        postGetWorkerList();
    }

    /**
     * 获取工人列表
     */
    private void postGetWorkerList(){
        // The loading dialog is dismissed in both onResponse and onFailure.
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceWorker_GetWorkerList(
                "V3Tj.MaintenanceWorker.GetWorkerList",
                dispatch_id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String mData = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(mData);
                Util.dialog_dismiss();
                // Keeping the raw body lets the search box re-filter without another request. Code
                // 10101 clears stored preferences, closes all activities and opens login; any
                // other code shows the server message.
                if (code.equals("200")){
                    mJson = mData;
                    analysisJson(mJson);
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
                // On failure only the dialog closes; the list keeps its previous contents.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 解析数据
     */
    private void analysisJson(String json){
        //清空集合
        mDatas.clear();
        // mDatas was cleared just above, so each call rebuilds from mJson instead of appending; a
        // JSONException stops parsing and keeps the rows read so far.
        try {
            JSONObject jb = new JSONObject(json);
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(jb,"data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String nickname = Utils_Json.getStrVal(jsonObject1,"nickname");
                String phone = Utils_Json.getStrVal(jsonObject1,"phone");
                String worker_type = Utils_Json.getStrVal(jsonObject1,"worker_type");
                String uid = Utils_Json.getStrVal(jsonObject1,"uid");
                constructor_eid = Utils_Json.getStrVal(jsonObject1,"eid");
                //构建数据
                if (keyword.isEmpty()){
                    // An empty keyword keeps every worker.
                    mDatas.add(new maintenancePersonAddAdapter.Data(uid,nickname,phone,worker_type,itemsUid.contains(uid)));
                }else {
                    // Case-sensitive substring match on nickname only, e.g. keyword "张" keeps "张三"
                    // and drops "李四"; phone is not searched.
                    if (nickname.contains(keyword)){
                        mDatas.add(new maintenancePersonAddAdapter.Data(uid,nickname,phone,worker_type,itemsUid.contains(uid)));
                    }
                }
            }
        } catch (JSONException ignored) {

        }
        //数据适配
        if (mDatas.isEmpty()){
            // The no-data view also appears when the keyword matches nobody.
            mLinearNoData.setVisibility(View.VISIBLE);
        }else {
            mLinearNoData.setVisibility(View.GONE);
        }
        // itemsUid is passed with the rows so the adapter knows the current selection.
        mAdapter.updataList(mDatas,itemsUid);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v->{
            // Blocks the request when nothing is selected.
            if (itemsUid.isEmpty()){
                ToastUtils.show("请选择添加人员");
            }else {
                postInsertMaintenanceWorker();
            }
        });

        // Any touch on the list takes focus from the search box; returning super's result leaves
        // touches to reach the items.
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch,act);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        mEditSearch.setOnMyFocusChangeListenerr(() -> {

        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, re-filters from the stored JSON.
                keyword = s.toString();
                analysisJson(mJson);
            }
        });

    }

    /**
     * 添加工人进施工班组
     */
    private void postInsertMaintenanceWorker(){
        Util.showdialog(act,"");
        // Joins the selected uids with commas, e.g. ["u1","u2","u3"] becomes "u1,u2,u3".
        String uids = "";
        for (int i = 0; i < itemsUid.size(); i++) {
            if (uids.isEmpty()){
                uids = itemsUid.get(i);
            }else {
                uids = uids+","+itemsUid.get(i);
            }
        }
        // constructor_eid is the eid taken from the last row parsed in analysisJson.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceWorker_InsertMaintenanceWorker(
                "V3Tj.MaintenanceWorker.InsertMaintenanceWorker",
                dispatch_id,
                constructor_eid,
                uids
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String mData = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(mData);
                Util.dialog_dismiss();
                if (code.equals("200")){
                    // RESULT_OK makes the launching management screen reload its worker list.
                    setResult(RESULT_OK);
                    finish();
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

}
