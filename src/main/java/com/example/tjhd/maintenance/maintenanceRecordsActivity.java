/*
 * Shows the maintenance records for either a main order or one dispatched sub-order, picked by the
 * "type" extra passed in the launching Intent. initData chooses one of two near-identical request
 * methods, and each one posts a Retrofit call and parses the nested "data" JSON into adapter rows.
 * The parsed rows go to the RecyclerView adapter created in initView, so initView must run before
 * initData. If nothing parses, the code shows an empty-state layout instead. Each callback handles
 * the same three result codes: "200" for data, "10101" to force a fresh login, and anything else
 * as an error toast.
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
import com.example.tjhd.maintenance.adapter.maintenanceRecordsAdapter;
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

public class maintenanceRecordsActivity extends BaseActivity implements BaseInterface {


    /**
     * Only one of these ids is filled, depending on which branch initData takes; each request
     * method reads its own id field directly.
     */
    private String code, dispatch_id;
    private RecyclerView mRecycler;
    private maintenanceRecordsAdapter mAdapter;
    private LinearLayout mLinearNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both ids start as empty strings so neither is null when its branch is not taken.
        code = "";
        dispatch_id = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_records);
        // initView must come first because both request callbacks write to mAdapter and
        // mLinearNoData, which it creates.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_maintenance_records_finish));
        mRecycler = findViewById(R.id.activity_maintenance_records_recycler);
        mLinearNoData = findViewById(R.id.activity_maintenance_records_no_data);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new maintenanceRecordsAdapter(act);
        // The adapter is attached before any data arrives; a successful response replaces its list
        // later.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent mIntent = getIntent();
        String type = mIntent.getStringExtra("type");
        // Only the two literal values "主单" and "子单" start a request; any other value leaves the
        // screen with its initial empty adapter and sends nothing.
        if (type.equals("主单")) {
            code = mIntent.getStringExtra("code");
            postGetMaintenanceRecordsByCode();
        } else if (type.equals("子单")) {
            dispatch_id = mIntent.getStringExtra("dispatch_id");
            postGetMaintenanceRecordsByDispatchId();
        }

    }

    /**
     * Loads records for the main order in `code`; the response nests people (name), then date
     * groups, then individual record objects.
     */
    private void postGetMaintenanceRecordsByCode() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceWorker_GetMaintenanceRecordsByCode("V3Tj.MaintenanceWorker.GetMaintenanceRecordsByCode", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code_response = responseCode.getBodyString(response);
                        final String code_result = Utils_Json.getCode_result(code_response);
                        // The progress dialog is dismissed before the result code is checked, so
                        // it closes on every response path, including errors.
                        Util.dialog_dismiss();
                        if (code_result.equals("200")) {
                            ArrayList<maintenanceRecordsAdapter.Data> datas = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(code_response);
                                // Two levels of "children" arrays are flattened into one row per
                                // date group, and each row carries the record objects for that
                                // date.
                                JSONArray array0 = Utils_Json.getJSONArrayVal(jsonObject, "data");
                                for (int i = 0; i < array0.length(); i++) {
                                    JSONObject jsonObject1 = array0.getJSONObject(i);
                                    String name = Utils_Json.getStrVal(jsonObject1, "name");
                                    JSONArray array1 = Utils_Json.getJSONArrayVal(jsonObject1, "children");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject jsonObject2 = array1.getJSONObject(j);
                                        String date = Utils_Json.getStrVal(jsonObject2, "date");
                                        JSONArray array2 = Utils_Json.getJSONArrayVal(jsonObject2, "children");
                                        ArrayList<JSONObject> children = new ArrayList<>();
                                        for (int k = 0; k < array2.length(); k++) {
                                            children.add(array2.getJSONObject(k));
                                        }
                                        datas.add(new maintenanceRecordsAdapter.Data(1, name, date, children));
                                        // The name is cleared after the first date row, so only
                                        // the first row of each group shows it. For example, name
                                        // "A" with dates d1 and d2 gives rows ("A", d1) and ("",
                                        // d2).
                                        name="";
                                    }
                                }
                            } catch (JSONException e) {
                            }

                            // When the list is empty, the adapter is not updated, so it keeps
                            // whatever list it already had.
                            if (datas.isEmpty()) {
                                mLinearNoData.setVisibility(View.VISIBLE);
                            } else {
                                mLinearNoData.setVisibility(View.GONE);
                                // A row of type 100 is appended after the real rows only when
                                // there is at least one real row.
                                datas.add(new maintenanceRecordsAdapter.Data(100));
                                mAdapter.upDataList(datas);
                            }

                        } else if (code_result.equals("10101")) {
                            // Result code 10101 clears all stored preferences, closes every
                            // tracked activity and opens the login screen.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Any other result code shows the server's message taken from the
                            // response body.
                            Util.showToast(act, Utils_Json.getCode_msg(code_response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog, which leaves the list and the
                        // empty-state view unchanged.
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Same flow as the main-order request, but the response has no name level: "data" holds the
     * date groups directly.
     */
    private void postGetMaintenanceRecordsByDispatchId() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceWorker_GetMaintenanceRecordsByDispatchId("V3Tj.MaintenanceWorker.GetMaintenanceRecordsByDispatchId", dispatch_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code_response = responseCode.getBodyString(response);
                        final String code_result = Utils_Json.getCode_result(code_response);
                        Util.dialog_dismiss();
                        if (code_result.equals("200")) {
                            ArrayList<maintenanceRecordsAdapter.Data> datas = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(code_response);
                                JSONArray array1 = Utils_Json.getJSONArrayVal(jsonObject, "data");
                                for (int j = 0; j < array1.length(); j++) {
                                    JSONObject jsonObject2 = array1.getJSONObject(j);
                                    String date = Utils_Json.getStrVal(jsonObject2, "date");
                                    JSONArray array2 = Utils_Json.getJSONArrayVal(jsonObject2, "children");
                                    ArrayList<JSONObject> children = new ArrayList<>();
                                    for (int k = 0; k < array2.length(); k++) {
                                        children.add(array2.getJSONObject(k));
                                    }
                                    // Here the date goes in the slot the main-order rows use for
                                    // the name, and the third argument is empty, so the adapter
                                    // gets a different layout of values for the same row type.
                                    datas.add(new maintenanceRecordsAdapter.Data(1, date, "", children));
                                }

                            } catch (JSONException e) {
                            }

                            if (datas.isEmpty()) {
                                mLinearNoData.setVisibility(View.VISIBLE);
                            } else {
                                mLinearNoData.setVisibility(View.GONE);
                                datas.add(new maintenanceRecordsAdapter.Data(100));
                                mAdapter.upDataList(datas);
                            }

                        } else if (code_result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(code_response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * No extra listeners are needed; the back button is wired through finishAct in initView.
     */
    @Override
    public void initViewOper() {

    }
}
