package com.example.tjhd.project_details.starts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits a project's start preparation (extra global_id): each item with its state; a tap moves
 * it on (未开始, 处理中, 已完成, and round again). 保存 stores the states and shows the checklist
 * again (OperatingDetails_Activity), which closed when this page opened.
 */
public class Operating_Reserves_Activity extends BaseActivity {
    private static final String[] STATES = {"未开始", "处理中", "已完成"};

    private ListView mList;
    private String global_id;
    private final List<Map<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_reserves);
        ImageView finish = findViewById(R.id.activity_operating_reserves_finish);
        Button save = findViewById(R.id.activity_operating_reserves_button);
        mList = findViewById(R.id.activity_operating_reserves_list);
        global_id = getIntent().getStringExtra("global_id");
        finish.setOnClickListener(v -> finish());
        mList.setOnItemClickListener((parent, view, position, id) -> {
            Map<String, String> row = rows.get(position);
            int next = (state(row.get("status")) + 1) % STATES.length;
            row.put("status", String.valueOf(next));
            row.put("state", STATES[next]);
            ((SimpleAdapter) mList.getAdapter()).notifyDataSetChanged();
        });
        save.setOnClickListener(v -> save());
        load();
    }

    private static int state(String status) {
        return status.equals("1") ? 1 : status.equals("2") ? 2 : 0;
    }

    private void load() {
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_Detail("V3Tj.PreWork.Detail", global_id, new HashMap<>())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            show(body);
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
                    }
                });
    }

    /** Lists the items, leaving out the sections. */
    private void show(String body) {
        rows.clear();
        try {
            JSONArray items = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (Utils_Json.getStrVal(item, "type").equals("部")) {
                    continue;
                }
                Map<String, String> row = new HashMap<>();
                row.put("myid", Utils_Json.getStrVal(item, "myid"));
                row.put("name", Utils_Json.getStrVal(item, "name"));
                row.put("status", Utils_Json.getStrVal(item, "status"));
                row.put("state", STATES[state(Utils_Json.getStrVal(item, "status"))]);
                rows.add(row);
            }
        } catch (JSONException ignored) {
        }
        mList.setAdapter(new SimpleAdapter(act, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "state"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private void save() {
        JSONArray items = new JSONArray();
        try {
            for (Map<String, String> row : rows) {
                items.put(new JSONObject().put("myid", row.get("myid")).put("status", row.get("status")));
            }
        } catch (JSONException ignored) {
        }
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_Save("V3Tj.PreWork.Save", global_id, items.toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            ToastUtils.show("保存成功");
                            Intent intent = new Intent(act, OperatingDetails_Activity.class);
                            intent.putExtra("global_id", global_id);
                            startActivity(intent);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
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
}
