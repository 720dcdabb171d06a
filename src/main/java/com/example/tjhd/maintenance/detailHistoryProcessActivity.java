/*
 * Shows the details of one step in a maintenance order's process history, loaded by the
 * operation_id extra. initView installs a TextFileAdapter before any data arrives, and the request
 * callback later hands it the built rows. The callback reads data.operation_info.operation_type
 * and takes one of six branches, each setting the page title and section heading. Each branch
 * builds label/value rows from operation_info, dispatch_info, ent_info and op_user. Rows built
 * with kind 9 carry a label and one text value. The single kind-10 row carries parallel lists of
 * file URLs and names. Result code 10101 clears stored preferences and returns to LoginActivity,
 * and other non-200 codes show the server message as a toast.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//维保单流程历史明细页面
public class detailHistoryProcessActivity extends BaseActivity implements BaseInterface {
    /**
     * mTvTitle and mTextView keep their layout text unless a recognised operation_type branch
     * overwrites them.
     */
    private TextView mTvTitle;
    private TextView mTextView;
    private RecyclerView mRecycler;
    TextFileAdapter mAdapter;

    /**
     * Read once from the intent in initData and sent as the only query parameter.
     */
    private String operation_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_history_process);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_detail_history_process_finish));
        mTvTitle = findViewById(R.id.activity_detail_history_process_title);
        mTextView = findViewById(R.id.activity_detail_history_process_tv);
        mRecycler = findViewById(R.id.activity_detail_history_process_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        // The adapter is attached with a null list before the request so the RecyclerView already
        // has an adapter while loading. The response later replaces its data through upDataList.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        operation_id = intent.getStringExtra("operation_id");
        postGetOperationDetail();
    }

    @Override
    public void initViewOper() {

    }

    //获取维保单流程步骤详情
    private void postGetOperationDetail() {
        // The dialog is closed as the first step of onResponse, before any branch, and in
        // onFailure.
        Util.showdialog(act,"");
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> responseBodyCall = service.postV3Tj_MaintenanceEmergency_GetOperationDetail("V3Tj.MaintenanceEmergency.GetOperationDetail", operation_id);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    //解析
                    ArrayList<TextFileData> mList = new ArrayList<>();
                    // Each lookup sits in its own try block. A failure there leaves that variable
                    // null instead of skipping the lookups after it.
                    JSONObject mainObj = null;
                    try {
                        mainObj = new JSONObject(body).getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    JSONObject operation_info = null;
                    try {
                        operation_info = mainObj.getJSONObject("operation_info");
                    } catch (JSONException e) {
                    }
                    // The value must match one of the literal strings below exactly. An
                    // unrecognised type leaves the title and heading unchanged, and an empty list
                    // reaches the adapter.
                    String operation_type = Utils_Json.getStrVal(operation_info,"operation_type");
                    if (operation_type.equals("派单")) {//"operation_type": "派单"
                        mTvTitle.setText("派单历史");
                        mTextView.setText("派单信息");
                        JSONObject dispatch_info = null;
                        JSONObject ent_info = null;
                        JSONObject op_user = null;
                        // These three lookups share one try. If dispatch_info is missing, the
                        // exception skips the next two, and ent_info and op_user stay null as
                        // well.
                        try {
                            dispatch_info = mainObj.getJSONObject("dispatch_info");
                            ent_info = mainObj.getJSONObject("ent_info");
                            op_user = mainObj.getJSONObject("op_user");
                        } catch (JSONException e) {
                        }
                        String expected_visit_time = Utils_Json.getStrVal(dispatch_info,"expected_visit_time");
                        String remark = Utils_Json.getStrVal(dispatch_info,"remark");
                        String created_at = Utils_Json.getStrVal(dispatch_info,"created_at");
                        String work_type = Utils_Json.getStrVal(ent_info,"work_type");
                        String contact = Utils_Json.getStrVal(ent_info,"contact");
                        String contact_number = Utils_Json.getStrVal(ent_info,"contact_number");
                        String nickname = Utils_Json.getStrVal(op_user,"nickname");
                        String phone = Utils_Json.getStrVal(op_user,"phone");
                        String action_type = Utils_Json.getStrVal(dispatch_info,"action_type");//1：系统派单

                        // Stored times pass through DateUtils.DeleteSeconds before display.
                        mList.add(new TextFileData(9, "上门时间：", DateUtils.DeleteSeconds(expected_visit_time)));
                        mList.add(new TextFileData(9, "备注：", remark));
                        // The team line concatenates three ent_info fields; for example, work_type
                        // W, contact C and number N render as "(W) C-N".
                        mList.add(new TextFileData(9, "维修工队：", "(" + work_type + ") " + contact + "-" + contact_number));
                        mList.add(new TextFileData(9, "派单时间：", DateUtils.DeleteSeconds(created_at)));
                        // Only an action_type of exactly "1" appends the system-dispatch marker;
                        // any other value, including empty, adds nothing.
                        mList.add(new TextFileData(9, "派单人：", nickname + "-" + phone + (action_type.equals("1") ? "(系统派单)" : "")));
                    } else if (operation_type.equals("拒单")) {//"operation_type": "拒单"
                        mTvTitle.setText("拒单历史");
                        mTextView.setText("拒单信息");
                        JSONObject ent_info = null;
                        JSONObject op_user = null;
                        try {
                            ent_info = mainObj.getJSONObject("ent_info");
                            op_user = mainObj.getJSONObject("op_user");
                        } catch (JSONException e) {
                        }
                        // Unlike the dispatch branch, the reason and time come from
                        // operation_info, not dispatch_info.
                        String remark = Utils_Json.getStrVal(operation_info,"remark");//拒单原因
                        String created_at = Utils_Json.getStrVal(operation_info,"created_at");//操作时间
                        String nickname = Utils_Json.getStrVal(op_user,"nickname");//操作人
                        String phone = Utils_Json.getStrVal(op_user,"phone");
                        String work_type = Utils_Json.getStrVal(ent_info,"work_type");
                        mList.add(new TextFileData(9, "拒单原因：", remark));
                        mList.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(created_at)));
                        // In this branch the operator line is prefixed with the team's work_type
                        // taken from ent_info.
                        mList.add(new TextFileData(9, "操作人：", "(" + work_type + ") " + nickname + "-" + phone));
                    } else if (operation_type.equals("超时未接单") || operation_type.equals("超时未上门") || operation_type.equals("维修派单")) {//超时未接单、超时未上门、维修派单：关闭
                        // Only "维修派单" is renamed. The title then becomes "关闭历史", while the two
                        // timeout types show their own name, such as "超时未接单历史".
                        if (operation_type.equals("维修派单")) {
                            operation_type = "关闭";
                        }
                        mTvTitle.setText(operation_type + "历史");
                        mTextView.setText("关闭信息");
                        JSONObject ent_info = null;
                        JSONObject op_user = null;
                        try {
                            ent_info = mainObj.getJSONObject("ent_info");
                            op_user = mainObj.getJSONObject("op_user");
                        } catch (JSONException e) {
                        }
                        String remark = Utils_Json.getStrVal(operation_info,"remark");//关闭原因
                        String created_at = Utils_Json.getStrVal(operation_info,"created_at");//操作时间
                        String nickname = Utils_Json.getStrVal(op_user,"nickname");//操作人
                        String phone = Utils_Json.getStrVal(op_user,"phone");
                        String work_type = Utils_Json.getStrVal(ent_info,"work_type");
                        mList.add(new TextFileData(9, "工单关闭原因：", remark));
                        mList.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(created_at)));

                        // This test runs after the rename, so "维修派单" always reaches the else
                        // branch. The timeout types show nickname-phone plus the system-close
                        // marker and omit work_type.
                        if (operation_type.equals("超时未接单") || operation_type.equals("超时未上门")) {//系统关闭判断 ：超时未接单 超时未上门
                            mList.add(new TextFileData(9, "操作人：", nickname + "-" + phone + "（系统关闭）"));
                        } else {
                            mList.add(new TextFileData(9, "操作人：", "(" + work_type + ") " + nickname + "-" + phone));
                        }
                    } else if (operation_type.equals("退回")) {// 判断 operation_type ：退回
                        // Same row layout as the close branch's manual case, but with a return
                        // reason label and heading.
                        mTvTitle.setText(operation_type + "历史");
                        mTextView.setText("退回信息");
                        JSONObject ent_info = null;
                        JSONObject op_user = null;
                        try {
                            ent_info = mainObj.getJSONObject("ent_info");
                            op_user = mainObj.getJSONObject("op_user");
                        } catch (JSONException e) {
                        }
                        String remark = Utils_Json.getStrVal(operation_info,"remark");//退回原因
                        String created_at = Utils_Json.getStrVal(operation_info,"created_at");//操作时间
                        String nickname = Utils_Json.getStrVal(op_user,"nickname");//操作人
                        String phone = Utils_Json.getStrVal(op_user,"phone");
                        String work_type = Utils_Json.getStrVal(ent_info,"work_type");
                        mList.add(new TextFileData(9, "工单退回原因：", remark));
                        mList.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(created_at)));
                        mList.add(new TextFileData(9, "操作人：", "(" + work_type + ") " + nickname + "-" + phone));
                    } else if (operation_type.equals("上门")) {// 判断 operation_type ：上门
                        mTvTitle.setText(operation_type + "历史");
                        mTextView.setText("上门信息");
                        JSONObject ent_info = null;
                        JSONObject op_user = null;
                        try {
                            ent_info = mainObj.getJSONObject("ent_info");
                            op_user = mainObj.getJSONObject("op_user");
                        } catch (JSONException e) {
                        }
                        // files arrives as a string and is parsed as a JSON array here. An empty
                        // string or the literal "null" skips parsing and yields empty lists.
                        String files = Utils_Json.getStrVal(operation_info,"files");//维修前图频
                        String remark = Utils_Json.getStrVal(operation_info,"remark");//备注
                        String created_at = Utils_Json.getStrVal(operation_info,"created_at");//操作时间
                        String nickname = Utils_Json.getStrVal(op_user,"nickname");//操作人
                        String phone = Utils_Json.getStrVal(op_user,"phone");
                        String work_type = Utils_Json.getStrVal(ent_info,"work_type");

                        ArrayList<String> stringList = new ArrayList<>();
                        ArrayList<String> stringListName = new ArrayList<>();
                        try {
                            if (!files.isEmpty() && !files.equals("null")) {
                                JSONArray filesArray = new JSONArray(files);
                                // Each element must hold "url" and "name". getString throws when
                                // either key is missing, which ends the loop, but entries added
                                // before that remain.
                                for (int i = 0; i < filesArray.length(); i++) {
                                    JSONObject object = filesArray.getJSONObject(i);
                                    stringList.add(object.getString("url"));
                                    stringListName.add(object.getString("name"));
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // This row is added even when no files were parsed, in which case both of
                        // its lists are empty.
                        mList.add(new TextFileData(10, "维修前图频：", stringList, stringListName));
                        mList.add(new TextFileData(9, "备注：", remark));
                        mList.add(new TextFileData(9, "维修开始时间：", DateUtils.DeleteSeconds(created_at)));
                        mList.add(new TextFileData(9, "操作人：", "(" + work_type + ") " + nickname + "-" + phone));
                    } else if (operation_type.equals("接单")) {// 判断 operation_type ：接单
                        mTvTitle.setText(operation_type + "历史");
                        mTextView.setText("接单信息");
                        JSONObject ent_info = null;
                        JSONObject op_user = null;
                        try {
                            ent_info = mainObj.getJSONObject("ent_info");
                            op_user = mainObj.getJSONObject("op_user");
                        } catch (JSONException e) {
                        }
                        String created_at = Utils_Json.getStrVal(operation_info,"created_at");//操作时间
                        String nickname = Utils_Json.getStrVal(op_user,"nickname");//操作人
                        String phone = Utils_Json.getStrVal(op_user,"phone");
                        String work_type = Utils_Json.getStrVal(ent_info,"work_type");
                        mList.add(new TextFileData(9, "接单时间：", DateUtils.DeleteSeconds(created_at)));
                        mList.add(new TextFileData(9, "接单人：", "(" + work_type + ") " + nickname + "-" + phone));
                    }
                    // The adapter's data is replaced once per response, after the matching branch
                    // has appended all of its rows.
                    mAdapter.upDataList(mList);
                } else if (code_result.equals("10101")) {
                    // Stored preferences are cleared and all collected activities finished before
                    // LoginActivity starts.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure only the dialog is closed. The adapter keeps the empty data
                // it was given in initView.
                Util.dialog_dismiss();
            }
        });
    }
}
