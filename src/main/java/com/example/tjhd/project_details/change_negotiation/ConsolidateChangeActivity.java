/*
 * Shows the list of change items awaiting a decision for the chosen initiation type and merges the
 * ones the user selects into a single change. initData reads the type, global_id and project_id
 * from the intent and calls postChangeBillsItems, which fetches items filtered by a cost_type
 * derived from the type and fills itemsData for the adapter. Choosing another type opens
 * SelectTheInitiationTypeActivity through registerResult, and its result reloads the list. The
 * bottom button joins the selected items' codes and sends them to postChangeMerge, which opens
 * ChangeDetailsActivity for the merged result and closes this screen.
 */
package com.example.tjhd.project_details.change_negotiation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.change_negotiation.adapter.ConsolidateChangeAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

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

public class ConsolidateChangeActivity  extends BaseActivity implements BaseInterface {


    //标题栏返回
    private ImageView mFinish;
    //发起类型
    private TextView mTypeTv;
    //发起类型点击跳转
    private LinearLayout mTypeLinear;
    //列表
    private RecyclerView mRecycler;
    //适配器
    private ConsolidateChangeAdapter mAdapter;
    //无数据图片
    private RelativeLayout mRelativeNoData;
    //记录选中项
    private String selectName;
    //请求标识
    private  String global_id;
    /**
     * Not sent with the list or merge request; it is only forwarded to ChangeDetailsActivity after
     * a successful merge.
     */
    private  String project_id;
    //页面跳转
    private ActivityResultLauncher<Intent> registerResult;
    /**
     * Rebuilt by each successful list response and handed to the adapter; the merge button later
     * reads isSelected() on these same entries to collect codes.
     */
    private ArrayList<ConsolidateChangeAdapter.Data>itemsData=new ArrayList<>();
    //底部按钮
    private Button mButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consolidate_change);
        // initView must run before initData, because initData writes mTypeTv and the list response
        // writes mRecycler, mRelativeNoData and mAdapter.
        initView();
        initData();
        initViewOper();
        // Registering in onCreate satisfies the Activity Result API rule that launchers are
        // registered before the activity is started.
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled picker leaves the current type and list untouched; only RESULT_OK
            // switches the type and reloads the list with the new cost_type.
            if (result.getResultCode() == RESULT_OK) {
                Intent intent = result.getData();
                selectName =intent.getStringExtra("selectName");
                mTypeTv.setText(selectName);
                postChangeBillsItems();
            }
        });
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_consolidate_change_finish);
        mTypeTv=findViewById(R.id.activity_consolidate_change_type);
        mTypeLinear=findViewById(R.id.activity_consolidate_change_type_linear);
        mRecycler=findViewById(R.id.activity_consolidate_change_recycler);
        mRelativeNoData=findViewById(R.id.activity_consolidate_change_noData);
        mButton=findViewById(R.id.activity_consolidate_change_button);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ConsolidateChangeAdapter(act);
        // selectName is still null here because initData has not run yet, so the adapter starts
        // with no data.
        mAdapter.upDataList(null,selectName);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        selectName=intent.getStringExtra("selectName");
        global_id=intent.getStringExtra("global_id");
        project_id=intent.getStringExtra("project_id");
        mTypeTv.setText(selectName);
        postChangeBillsItems();
    }

    private void postChangeBillsItems() {
        // The loading dialog is dismissed in both onResponse and onFailure, so every path closes
        // it.
        Util.showdialog(act,"");
        Map<String, String> map = new HashMap<>();
        map.put("status", "待决策");
        map.put("only_valid", "1");
        // Maps the type label to cost_type: 项目经理 gives 0, 装饰班组 2, 暖通班组 3, 拆除班组 4; any other label
        // sends no cost_type, so only status and only_valid filter the request.
        if (selectName.equals("项目经理")) {
            map.put("cost_type", "0");
        } else if (selectName.equals("装饰班组")) {
            map.put("cost_type", "2");
        } else if (selectName.equals("暖通班组")) {
            map.put("cost_type", "3");
        }else if (selectName.equals("拆除班组")){
            map.put("cost_type", "4");
        }

        // The call is asynchronous; Retrofit on Android runs the callback on the main thread,
        // which is why views are updated directly inside it.
        ApiManager.getInstance()
                .create(ApiService.class)
                .postV3En_ChangeBills_Items("Task.Change.Items",global_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String jsonStr = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(jsonStr);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            // Cleared only on a 200 response, so a failed reload keeps the
                            // previous list on screen.
                            itemsData.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr).getJSONObject("data");
                                JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "items");
                                for (int i=0;i<jsonArray.length();i++){
                                    // An item is kept only when Util.keepDecimal of its price_tax
                                    // string is non-empty; each kept item is wrapped with true as
                                    // the Data constructor's first argument.
                                    if (!Util.keepDecimal(Utils_Json.getStrVal(jsonArray.getJSONObject(i), "price_tax")).isEmpty()){
                                        itemsData.add(new ConsolidateChangeAdapter.Data(true,jsonArray.getJSONObject(i)));
                                    }
                                }
                            } catch (JSONException e) {

                            }
                            // Shows the no-data view instead of the list when nothing survived the
                            // price_tax filter or the JSON could not be read.
                            if (itemsData.isEmpty()){
                                mRelativeNoData.setVisibility(View.VISIBLE);
                                mRecycler.setVisibility(View.GONE);
                            }else {
                                mRelativeNoData.setVisibility(View.GONE);
                                mRecycler.setVisibility(View.VISIBLE);
                            }
                            mAdapter.upDataList(itemsData,selectName);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Any other code shows the message returned in the response body.
                            Util.showToast(act, Utils_Json.getCode_msg(jsonStr));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });

    }

    @Override
    public void initViewOper() {

        mButton.setOnClickListener(view -> {
            // Walks itemsData, counting selected entries and joining their code values with
            // commas; for example, selected codes A1 and B2 give "A1,B2" with nameCap 2.
            int nameCap=0;
            StringBuilder codes= new StringBuilder();
            for (int i=0;i<itemsData.size();i++){
                if (itemsData.get(i).isSelected()){
                    String code = Utils_Json.getStrVal(itemsData.get(i).getJsonObject(),"code");
                    if (codes.length()==0){
                        codes= new StringBuilder(code);
                    }else {
                        codes.append(",").append(code);
                    }
                    nameCap++;
                }
            }
            // With zero or one item selected, a toast asks for at least two and no merge request
            // is sent.
            if (nameCap<=1){
                ToastUtils.show("请至少选择两条变更（洽商）数据");
                return;
            }
            postChangeMerge(String.valueOf(codes));
        });
        //发起类型
        mTypeLinear.setOnClickListener(view -> {
            Intent intent=new Intent(act,SelectTheInitiationTypeActivity.class);
            // Passing selectName makes the picker return its choice as a result instead of opening
            // a new ConsolidateChangeActivity.
            intent.putExtra("selectName",selectName);
            registerResult.launch(intent);
        });
        mFinish.setOnClickListener(view -> {
            // Only the 确认返回 choice closes the screen; the click listener is registered on
            // HintDialogBase right after the dialog is shown.
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？",
                    "确认返回","取消");
            HintDialogBase.setOnClickListener(name -> {
                if (name.equals("确认返回")){
                    finish();
                }
            });
        });
    }

    private void postChangeMerge(String codes) {
        Util.showdialog(act,"");
        // Sends the comma-joined codes from the button handler; the response's data field
        // identifies the merged change.
        ApiManager.getInstance().create(ApiService.class).postTask_Change_Merge("Task.Change.Merge",codes).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String jsonStr= responseCode.getBodyString(response);
                String code=Utils_Json.getCode_result(jsonStr);
                Util.dialog_dismiss();
                if (code.equals("200")){
                    ToastUtils.show("操作成功");
                    JSONObject object=null;
                    try {
                        object=new JSONObject(jsonStr);
                    } catch (JSONException e) {

                    }
                    // This local global_id shadows the field: it holds the response's data value
                    // and is sent as the code extra, while the qualified this.global_id and
                    // project_id pass the screen's own values.
                    String global_id=Utils_Json.getStrVal(object,"data");
                    Intent intent=new Intent(act, ChangeDetailsActivity.class);
                    intent.putExtra("global_id",ConsolidateChangeActivity.this.global_id);
                    intent.putExtra("project_id",ConsolidateChangeActivity.this.project_id);
                    intent.putExtra("code",global_id);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so returning from
                    // the details does not land on the merge list.
                    finish();
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(jsonStr));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                Util.showToast(act, "网络异常，请稍后重试");
            }
        });
    }
}
