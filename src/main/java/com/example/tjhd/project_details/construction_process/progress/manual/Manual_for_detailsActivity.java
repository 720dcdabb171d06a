/*
 * Reads the project id and the kind from the extras, asks GetLabourList for that kind's labour,
 * and fills a text-row list. onCreate runs initView before initData because the response handler
 * writes to the adapter and to the no-data view that initView creates. A 200 answer is parsed into
 * rows; 10101 clears the stored preferences, finishes every activity and opens the login page; any
 * other code shows the server's message. A failed request only closes the loading dialog, leaving
 * the list as it was.
 */
package com.example.tjhd.project_details.construction_process.progress.manual;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * The labour of a project (extras: mproject_id, Type: 计划累计人工 or 实际累计人工): the total, then
 * each log day's labour rows of that kind.
 */
public class Manual_for_detailsActivity extends BaseActivity implements BaseInterface {
    private View mNoData;
    private TextFileAdapter mAdapter;
    private String project_id;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_for_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        // The back icon is handed to finishAct, and the rest of initView builds the list before
        // any data arrives.
        finishAct((ImageView) findViewById(R.id.activity_manual_for_details_finish));
        mNoData = findViewById(R.id.activity_manual_for_details_noData);
        RecyclerView recycler = findViewById(R.id.activity_manual_for_details_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("mproject_id");
        // The kind extra is both the page title and what picks the list requested below.
        type = getIntent().getStringExtra("Type");
        ((TextView) findViewById(R.id.activity_manual_for_details_title)).setText(type);
        // The loading dialog opened here is closed in both callbacks, whatever the outcome.
        Util.showdialog(act, "");
        // Only the exact text 计划累计人工 asks for list "1"; any other kind, a missing one included,
        // asks for "2".
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Construction_GetLabourList("V3En.Construction.GetLabourList", project_id, "计划累计人工".equals(type) ? "1" : "2")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            parseJson(body);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure nothing is shown beyond closing the loading dialog.
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * If the body is not JSON or has no data object, data stays null and is passed as it is to the
     * Utils_Json getters.
     */
    private void parseJson(String body) {
        JSONObject data = null;
        try {
            data = new JSONObject(body).getJSONObject("data");
        } catch (JSONException ignored) {
        }
        JSONArray items = Utils_Json.getJSONArrayVal(data, "items");
        ArrayList<TextFileData> list = new ArrayList<>();
        // The total row is added only when there is at least one item, so an empty answer leaves
        // the list empty and shows the no-data view instead of a lone 合计 row; a total of 12 reads
        // "12 人".
        if (items.length() > 0) {
            list.add(new TextFileData(1, "合计", Utils_Json.getStrVal(data, "total") + " 人"));
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject row = items.optJSONObject(i);
            // Each row's label joins date, group and name with two spaces between them, and its
            // value is the head count followed by " 人".
            list.add(new TextFileData(1, Utils_Json.getStrVal(row, "date") + "  " + Utils_Json.getStrVal(row, "group_name")
                    + "  " + Utils_Json.getStrVal(row, "name"), Utils_Json.getStrVal(row, "number") + " 人"));
        }
        mAdapter.upDataList(list);
        // The no-data view follows the list: shown when there are no rows, hidden otherwise.
        mNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing else needs wiring; the back icon was set up in initView.
     */
    @Override
    public void initViewOper() {
    }
}
