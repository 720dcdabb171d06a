/*
 * Fetches the days a project was shut down and lists each one with its reason. onCreate passes the
 * project_id extra to load, which posts V3En.Construction.GetInvalidDate. A response code of "200"
 * hands the body to show, "10101" sends the user back to login, and any other code shows the
 * server's message. show turns the data.shut_date array into two-line rows and switches the
 * no-data view on when no row was parsed.
 */
package com.example.tjhd.project_details.set_shut;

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

/** The days a project (extra project_id) is shut down, each with its reason. */
public class showShutListActivity extends BaseActivity {
    /**
     * Gets a new adapter on each successful response, built from rows parsed from scratch.
     */
    private ListView mList;
    /**
     * Made visible only when show parses no row; otherwise it is hidden.
     */
    private TextView mNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_shut_list);
        ImageView finish = findViewById(R.id.activity_show_shut_list_finish);
        mList = findViewById(R.id.activity_show_shut_list_list);
        mNoData = findViewById(R.id.activity_show_shut_list_noData);
        finish.setOnClickListener(v -> finish());
        // The extra is passed on as it is, so a missing project_id reaches the request as null.
        load(getIntent().getStringExtra("project_id"));
    }

    private void load(String project_id) {
        // Both callbacks dismiss this dialog, so it does not outlive the request.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_Construction_GetInvalidDate("V3En.Construction.GetInvalidDate", project_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        // The result code is read from the body text: "200" means success and
                        // "10101" is handled as an expired login.
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            show(body);
                        } else if (code.equals("10101")) {
                            // On "10101" the stored preferences are wiped, every activity in the
                            // collector is closed, and login starts fresh.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog, so the list stays empty.
                        Util.dialog_dismiss();
                    }
                });
    }

    private void show(String body) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // The array sits under data.shut_date, and each element in it also carries its own
            // shut_date key for the day.
            JSONArray days = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "shut_date");
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("date", Utils_Json.getStrVal(day, "shut_date"));
                // A reason of "雨天" is shown as "停工原因：雨天".
                row.put("reason", "停工原因：" + Utils_Json.getStrVal(day, "reason"));
                rows.add(row);
            }
        } catch (JSONException ignored) {
        }
        // The date goes to text1 (the upper line) and the reason to text2.
        mList.setAdapter(new SimpleAdapter(act, rows, android.R.layout.simple_list_item_2,
                new String[]{"date", "reason"}, new int[]{android.R.id.text1, android.R.id.text2}));
        mNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
