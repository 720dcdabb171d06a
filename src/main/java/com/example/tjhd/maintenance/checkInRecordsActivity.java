/*
 * Shows the clock-in records of a maintenance order, using the "type" extra to choose between two
 * server queries. For "主单", the query is keyed by code and the response is parsed into a
 * three-level list. For "子单", it is keyed by dispatch_id and obj_type and parsed into a two-level
 * list. onCreate runs initView before initData, so the RecyclerView already has its layout manager
 * when a response callback attaches a fresh adapter. Both callbacks treat result code 200 as
 * success and show the no-data view when nothing was parsed. Code 10101 clears stored preferences,
 * finishes every collected activity and opens LoginActivity, and any other code shows the server
 * message as a toast.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.example.tjhd.maintenance.adapter.checkInManagementAdapter;
import com.example.tjhd.maintenance.adapter.checkInRecordsOneAdapter;
import com.example.tjhd.maintenance.adapter.checkInRecordsThreeAdapter;
import com.example.tjhd.maintenance.adapter.checkInRecordsTwoAdapter;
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

public class checkInRecordsActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private LinearLayout mLinearNoData;

    /**
     * Only the identifiers matching the chosen type are overwritten from the intent; the others
     * keep their empty-string default and are never sent.
     */
    private String code = "";
    private String dispatch_id = "";
    private String obj_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_records);

        // initView must come first: initData starts a request whose callback uses mRecycler and
        // mLinearNoData.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_check_in_records_finish));
        mRecycler = findViewById(R.id.activity_check_in_records_recycler);
        mLinearNoData = findViewById(R.id.activity_check_in_records_no_data);
        // The layout manager is set here, once; each response only swaps in a new adapter.
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Only "主单" and "子单" start a request. With any other value nothing is loaded, and neither
        // the list nor the no-data view is changed.
        String type = intent.getStringExtra("type");
        if (type.equals("主单")) {
            code = intent.getStringExtra("code");
            postGetMaintenanceClockRecordsByCode();
        } else if (type.equals("子单")) {
            dispatch_id = intent.getStringExtra("dispatch_id");
            obj_type = intent.getStringExtra("obj_type");
            postGetObjClockRecords();
        }
    }

    @Override
    public void initViewOper() {

    }

    //获取维修工单的打卡记录
    private void postGetMaintenanceClockRecordsByCode() {
        // The loading dialog is closed at the top of onResponse, before the result code is
        // checked, and in onFailure, so it closes on every outcome.
        Util.showdialog(act,"");
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        // The API method name is sent as a string argument next to the order code.
        Call<ResponseBody> responseBodyCall = service.postV3Tj_Clock_GetMaintenanceClockRecordsByCode("V3Tj.Clock.GetMaintenanceClockRecordsByCode", code);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    //解析
                    ArrayList<checkInRecordsOneAdapter.Data> mList = new ArrayList<>();
                    // The response nests as data → children → children. For example, one data
                    // entry whose two children each hold three records yields one first-level item
                    // holding two second-level items of three time rows each.
                    try {
                        JSONObject dataObj = new JSONObject(body);
                        JSONArray dataArray = Utils_Json.getJSONArrayVal(dataObj,"data");
                        for (int j = 0; j < dataArray.length(); j++) {
                            //一级
                            ArrayList<checkInRecordsTwoAdapter.Data> twoList = new ArrayList<>();
                            JSONObject one = dataArray.getJSONObject(j);
                            String name_one =Utils_Json.getStrVal(one,"name");
                            // Each level keeps its own list, which is handed to the parent's Data
                            // constructor once that level's loop ends.
                            JSONArray twoArray =Utils_Json.getJSONArrayVal(one,"children");
                            for (int k = 0; k < twoArray.length(); k++) {
                                //二级
                                JSONObject two = twoArray.getJSONObject(k);
                                String name_two =Utils_Json.getStrVal(two,"name");
                                JSONArray threeArray = Utils_Json.getJSONArrayVal(two,"children");
                                ArrayList<checkInRecordsThreeAdapter.Data> threeList = new ArrayList<>();
                                for (int l = 0; l < threeArray.length(); l++) {
                                    //三级
                                    JSONObject three = threeArray.getJSONObject(l);
                                    String clock_in_time = Utils_Json.getStrVal(three,"clock_in_time");
                                    String clock_out_time = Utils_Json.getStrVal(three,"clock_out_time");
                                    String man_hour = Utils_Json.getStrVal(three,"man_hour");
                                    threeList.add(new checkInRecordsThreeAdapter.Data(clock_in_time, clock_out_time, man_hour));
                                }
                                twoList.add(new checkInRecordsTwoAdapter.Data(name_two, threeList));
                            }
                            mList.add(new checkInRecordsOneAdapter.Data(name_one, twoList));
                        }
                    } catch (JSONException e) {
                    }
                    // A new adapter is built on each response rather than refreshing an existing
                    // one.
                    checkInRecordsOneAdapter adapter = new checkInRecordsOneAdapter(act);
                    adapter.upDataList(mList);
                    mRecycler.setAdapter(adapter);
                    if (mList.isEmpty()) {
                        mLinearNoData.setVisibility(View.VISIBLE);
                    } else {
                        mLinearNoData.setVisibility(View.GONE);
                    }
                } else if (code_result.equals("10101")) {
                    // Stored preferences are cleared and all tracked activities finished before
                    // the login screen starts, so none of the old screens remain behind it.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog; no message is shown and the list stays
                // as it was.
                Util.dialog_dismiss();
            }
        });
    }

    //获取子单的打卡记录
    private void postGetObjClockRecords() {
        // Unlike the main-order query, this request shows no loading dialog.
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        // The literal "0" is always sent as the last argument.
        Call<ResponseBody> responseBodyCall = service.postV3Tj_Clock_GetObjClockRecords("V3Tj.Clock.GetObjClockRecords", obj_type, dispatch_id,"0");
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);
                if (code_result.equals("200")) {
                    //解析
                    ArrayList<checkInManagementAdapter.Data> mList = new ArrayList<>();
                    try {
                        // getJSONArray throws when "data" is missing or not an array. The catch
                        // then leaves mList empty, and the no-data view is shown.
                        JSONArray dataArray = new JSONObject(body).getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            //一级
                            JSONObject one = dataArray.getJSONObject(i);
                            String name_one =Utils_Json.getStrVal(one,"name");
                            //二级
                            ArrayList<checkInRecordsThreeAdapter.Data> twoList = new ArrayList<>();
                            JSONArray twoArray = Utils_Json.getJSONArrayVal(one,"children");
                            for (int j = 0; j < twoArray.length(); j++) {
                                JSONObject two = twoArray.getJSONObject(j);
                                String clock_in_time =Utils_Json.getStrVal(two,"clock_in_time");
                                String clock_out_time =Utils_Json.getStrVal(two,"clock_out_time");
                                String man_hour =Utils_Json.getStrVal(two,"man_hour");
                                twoList.add(new checkInRecordsThreeAdapter.Data(clock_in_time, clock_out_time, man_hour));
                            }
                            mList.add(new checkInManagementAdapter.Data(name_one, twoList));
                        }
                    } catch (JSONException e) {
                    }
                    checkInManagementAdapter adapter = new checkInManagementAdapter(act);
                    adapter.upDataList(mList);
                    mRecycler.setAdapter(adapter);
                    // The scroll is posted so it runs after the new adapter has been attached and
                    // laid out, moving the list back to its first item.
                    mRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecycler.scrollToPosition(0);
                        }
                    });
                    if (mList.isEmpty()) {
                        mLinearNoData.setVisibility(View.VISIBLE);
                    } else {
                        mLinearNoData.setVisibility(View.GONE);
                    }
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            // Failures are ignored entirely here; there is no dialog to close.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
