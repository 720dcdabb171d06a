/*
 * Lets the user pick repair items from the list returned by the GetBaseItem request, with the ids
 * found in the "data" extra already selected. The raw response is kept in parsing_json and parsed
 * again on each search edit, so filtering never refetches. The dataIds list is passed to the
 * adapter and is what the confirm button reads. Confirming collects every item in the response
 * whose id is in dataIds and returns them as JSON under "data" with RESULT_OK. The back button
 * asks for confirmation before closing without setting a result.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.example.tjhd.maintenance.adapter.selectRepairMatterAdapter;
import com.example.tjhd.maintenance.data.newMaintenance;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//选择维修事项
public class selectRepairMatterActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private BaseEditText mEditSearch;
    private RecyclerView mRecycler;
    private selectRepairMatterAdapter mAdapter;
    private Button mButton;
    /**
     * Current search text; empty means every item is listed.
     */
    private String keyword = "";
    /**
     * Raw body of the last successful load; while it is empty, parsing it throws and the catch
     * leaves the list, or the confirm result, empty.
     */
    private String parsing_json = "";
    private ArrayList<newMaintenance> mDatas = new ArrayList<>();
    /**
     * Selection set: filled from the "data" extra, handed to the adapter, and read by the confirm
     * button.
     */
    private ArrayList<String> dataIds = new ArrayList<>();//选择过的数据id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_repair_matter);

        // initView must run first because the load started in initData binds its results to
        // mAdapter.
        initView();

        initData();

        initViewOper();

    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_select_repair_matter_finish);
        mEditSearch = findViewById(R.id.activity_select_repair_matter_search);
        mRecycler = findViewById(R.id.activity_select_repair_matter_recycler);
        mButton = findViewById(R.id.activity_select_repair_matter_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new selectRepairMatterAdapter(act);
        // Gets no items yet but already holds the dataIds list.
        mAdapter.updataList(null, dataIds);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");

        //已选中的数据
        try {
            // For data = [{"id":"3"},{"id":"7"}], dataIds becomes ["3","7"]; text that fails to
            // parse keeps only the ids read before the failure.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String id = Utils_Json.getStrVal(object, "id");
                dataIds.add(id);
            }
        } catch (JSONException e) {
        }

        postGetBaseItem();
    }

    //维修事项列表
    private void postGetBaseItem() {
        // Dismissed in both callbacks, whatever the outcome.
        Util.showdialog(act, "加载中...");

        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceEmergency_GetBaseItem("V3Tj.MaintenanceEmergency.GetBaseItem");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();

                // "200" loads the list; "10101" calls Utils_Sp.DeleteAll and
                // ActivityCollectorTJ.finishAll, then opens LoginActivity; any other code shows
                // the text from getCode_msg. A network failure only dismisses the dialog.
                if (code_result.equals("200")) {
                    // Kept so that searching and confirming reuse this response without another
                    // request.
                    parsing_json = bodyString;

                    parsingList(parsing_json);
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    //解析列表
    private void parsingList(String json) {
        // The same mDatas instance is cleared and refilled, then handed back to the adapter.
        mDatas.clear();

        try {
            org.json.JSONObject object = new org.json.JSONObject(json);
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(object, "data");
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject object1 = jsonArray.getJSONObject(i);
                String id = Utils_Json.getStrVal(object1, "id");
                String name = Utils_Json.getStrVal(object1, "name");

                // Filtering is a case-sensitive substring match on the name; keyword "pipe" keeps
                // "pipe repair" and drops "Pipe fitting".
                if (keyword.isEmpty()) {
                    mDatas.add(new newMaintenance(id, name, dataIds.contains(id)));
                } else {
                    if (name.contains(keyword)) {
                        mDatas.add(new newMaintenance(id, name, dataIds.contains(id)));
                    }
                }
            }
        } catch (JSONException e) {
        }

        for (int i = 0; i < mDatas.size(); i++) {
            String id = mDatas.get(i).getId();
            if (dataIds.contains(id)) {
                mDatas.get(i).setSelected(true);
            }
        }

        mAdapter.updataList(mDatas, dataIds);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {// 确定
            // Built from the full response, not the filtered list, so a selected item hidden by
            // the search is still returned, and the order follows the server's list rather than
            // the order of selection.
            ArrayList<newMaintenance> mData = new ArrayList<>();

            try {
                org.json.JSONObject object = new org.json.JSONObject(parsing_json);
                JSONArray jsonArray = Utils_Json.getJSONArrayVal(object, "data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    org.json.JSONObject object1 = jsonArray.getJSONObject(i);
                    String id = Utils_Json.getStrVal(object1, "id");
                    String name = Utils_Json.getStrVal(object1, "name");

                    if (dataIds.contains(id)) {
                        mData.add(new newMaintenance(id, name));
                    }
                }
            } catch (JSONException e) {
            }

            // With nothing selected, the screen stays open and shows a toast.
            if (mData.isEmpty()) {
                ToastUtils.show("请选择维修事项");
                return;
            }

            Gson gson = new Gson();
            Intent intent = new Intent();
            // Returned as a Gson JSON array under "data", the same key this screen reads its
            // preselection from.
            intent.putExtra("data", gson.toJson(mData));
            setResult(RESULT_OK,intent);
            finish();
        });

        mFinish.setOnClickListener(v -> {
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(s -> {
                // Only the confirm-return choice closes the screen; the other choice leaves it as
                // is.
                if (s.equals("确认返回")) {
                    finish();
                }
            });
        });

        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // A touch-down on the list calls Util.clearFocus on the search box; returning the
                // superclass result, false, lets the list handle the touch normally.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch, act);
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
                // Each edit refilters from the stored response without any network call.
                keyword = s.toString();

                parsingList(parsing_json);
            }
        });
    }
}
