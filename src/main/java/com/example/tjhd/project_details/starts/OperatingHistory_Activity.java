/*
 * Lists the saved states of a project's start preparation and opens one when tapped. onCreate
 * reads global_id, attaches the tap listener and calls load. load posts V3Tj.PreWork.History. On
 * "200", show rebuilds the shared rows list from the data array, keeping the server's order, with
 * each row holding id, date and the saver's nickname followed by 更新. The tap listener reads from
 * the same rows list and opens OperatingDetails_Activity with in_type "history", global_id, the
 * row's date and its id as an int.
 */
package com.example.tjhd.project_details.starts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * The earlier states of a project's start preparation (extra global_id), newest first: the day
 * and who saved it. A tap shows that state (OperatingDetails_Activity in its history mode).
 */
public class OperatingHistory_Activity extends BaseActivity {
    private ListView mList;
    private TextView mNoData;
    /**
     * Read once in onCreate. It is sent with the history request and passed on to the details page
     * on every tap.
     */
    private String global_id;
    /**
     * Shared by show and the tap listener. The adapter is built on this list, so a list position
     * is also an index into rows.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_history);
        ImageView finish = findViewById(R.id.activity_operating_history_finish);
        mList = findViewById(R.id.activity_operating_history_list);
        mNoData = findViewById(R.id.activity_operating_history_noData);
        global_id = getIntent().getStringExtra("global_id");
        finish.setOnClickListener(v -> finish());
        mList.setOnItemClickListener((parent, view, position, id) -> {
            // position comes from the adapter that wraps rows, so it indexes the same entry that
            // was tapped.
            Map<String, String> row = rows.get(position);
            Intent intent = new Intent(act, OperatingDetails_Activity.class);
            intent.putExtra("in_type", "history");
            intent.putExtra("global_id", global_id);
            intent.putExtra("date", row.get("date"));
            // The details page expects an int extra, so the id text is parsed: "12" is sent as 12.
            intent.putExtra("id", Integer.parseInt(row.get("id")));
            startActivity(intent);
        });
        // The tap listener is already attached, but rows stays empty until show fills it.
        load();
    }

    private void load() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_History("V3Tj.PreWork.History", global_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // Dismissed before the branch, so the dialog is gone on every result code.
                        Util.dialog_dismiss();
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
                        // On a network failure rows stays as it was, so the list is unchanged.
                        Util.dialog_dismiss();
                    }
                });
    }

    private void show(String body) {
        // Cleared first so that a second load replaces the entries instead of appending to them.
        rows.clear();
        try {
            // Here data is the array itself, read directly from the root object.
            JSONArray states = Utils_Json.getJSONArrayVal(new JSONObject(body), "data");
            for (int i = 0; i < states.length(); i++) {
                JSONObject state = states.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("id", Utils_Json.getStrVal(state, "id"));
                row.put("date", Utils_Json.getStrVal(state, "date"));
                // The second line joins the saver's nickname and 更新 with a space.
                row.put("who", Utils_Json.getStrVal(state, "nickname") + " 更新");
                rows.add(row);
            }
        } catch (JSONException ignored) {
        }
        // date goes to text1 and the saver line to text2. The id is kept only for taps.
        mList.setAdapter(new SimpleAdapter(act, rows, android.R.layout.simple_list_item_2,
                new String[]{"date", "who"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The no-data view appears when parsing produced no row, including after a parse error on
        // the first element.
        mNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
