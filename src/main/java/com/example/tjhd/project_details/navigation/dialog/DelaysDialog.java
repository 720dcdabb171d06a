/*
 * Opens a dialog for one date that asks V3En.Construction.Control for the project's plan on that
 * day. It lists the delayed and overrun tasks it finds. Each gantt group's items are scanned, and
 * only tasks whose status starts with 延迟 or equals 超期 get a row showing their name, status and
 * planned and actual progress. When no row is added, an empty view is shown.
 */
package com.example.tjhd.project_details.navigation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The delayed tasks of one day of the critical route: the project's plan on that day
 * (V3En.Construction.Control) filtered to the tasks whose status is a delay (延迟关键, 延迟非关键)
 * or an overrun (超期), each with its planned and actual progress.
 */
public class DelaysDialog extends Dialog {
    private final Activity act;
    private final String project_id;
    private final String date;
    private LinearLayout mList;
    private TextView mEmpty;

    public DelaysDialog(Activity act, String project_id, String date) {
        super(act);
        // The title bar is dropped here, before any content is set, as Dialog requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.act = act;
        this.project_id = project_id;
        this.date = date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delays_dialog);
        ((TextView) findViewById(R.id.delays_dialog_title)).setText(date + " 延迟事项");
        mList = findViewById(R.id.delays_dialog_list);
        mEmpty = findViewById(R.id.delays_dialog_empty);
        findViewById(R.id.delays_dialog_finish).setOnClickListener(v -> dismiss());
        // The request is sent each time the dialog is created.
        postControl();
    }

    private void postControl() {
        ApiService api_service = ApiManager.getInstance().create(ApiService.class);
        api_service.postV3En_Construction_Control("V3En.Construction.Control", project_id, date).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                if (code.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(body).getJSONObject("data");
                    } catch (JSONException ignored) {
                    }
                    showDelays(Utils_Json.getJSONArrayVal(data, "gantt"));
                } else if (code.equals("10101")) {
                    // The dialog is closed before the screens are cleared and the login screen
                    // opens with code 10101.
                    dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    // Any other code shows the server's message and leaves the list empty.
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only a toast appears, and the empty view keeps whatever
                // visibility the layout gave it.
                Util.showToast(act, "网络异常，请稍后重试");
            }
        });
    }

    private void showDelays(JSONArray gantt) {
        // The list is cleared first, so a second answer does not add its rows twice.
        mList.removeAllViews();
        for (int i = 0; i < gantt.length(); i++) {
            JSONArray items = Utils_Json.getJSONArrayVal(gantt.optJSONObject(i), "items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject task = items.optJSONObject(j);
                String status = Utils_Json.getStrVal(task, "status");
                // startsWith covers both 延迟关键 and 延迟非关键, while 超期 must match exactly. Any other
                // status, or none, is skipped.
                if (!status.startsWith("延迟") && !status.equals("超期")) {
                    continue;
                }
                View row = getLayoutInflater().inflate(R.layout.delays_dialog_item, mList, false);
                ((TextView) row.findViewById(R.id.delays_dialog_item_name)).setText(Utils_Json.getStrVal(task, "name"));
                ((TextView) row.findViewById(R.id.delays_dialog_item_status)).setText(status);
                ((TextView) row.findViewById(R.id.delays_dialog_item_progress)).setText("计划" + progress(task, "planProgress")
                        + "%  实际" + progress(task, "progress") + "%");
                mList.addView(row);
            }
        }
        // Whether the list is empty is judged by the rows actually added, not by the tasks
        // received.
        mEmpty.setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private static String progress(JSONObject task, String key) {
        String value = Utils_Json.getStrVal(task, key);
        // An empty value or the literal text "null" shows as 0. For example, planProgress "" and
        // progress "35" give "计划0%  实际35%".
        return value.isEmpty() || value.equals("null") ? "0" : value;
    }
}
