/*
 * Loads a project's start-preparation items with V3Tj.PreWork.Detail and builds one editable row
 * per item into a LinearLayout. The rows list keeps each item's JSON next to its views. A state
 * tap writes the new status into that JSON, while the remark and the date stay only in their views
 * until save reads them. save turns the rows into an array of myid, status, remark and, for date
 * items, value, and posts it as JSON text. On "200" it opens the checklist for the same global_id
 * and closes this page.
 */
package com.example.tjhd.project_details.starts;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.hjq.toast.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits a project's start preparation (extra global_id): what the checklist shows for each item,
 * its state (a tap moves it on: 未开始, 处理中, 已完成, and round again) and its remark, and for a
 * date item (value_type "date", the expected entry) its date. 保存 sends them with
 * V3Tj.PreWork.Save and shows the checklist again (OperatingDetails_Activity), which closed when
 * this page opened.
 */
public class Operating_Reserves_Activity extends BaseActivity {
    /**
     * The index matches the status code: "1" is 处理中, "2" is 已完成, and any other value is 未开始.
     */
    private static final String[] STATES = {"未开始", "处理中", "已完成"};

    /**
     * Holds the inflated row views, added in the same order as rows.
     */
    private LinearLayout mList;
    private String global_id;
    /** Each item's row: its JSON (myid, value_type, status) and its views. */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Ties one item's JSON to the views that show and edit it.
     */
    private static class Row {
        /**
         * The item object taken from the parsed response. State taps write status into it, and
         * save reads status back from it.
         */
        JSONObject item;
        TextView state, date;
        EditText remark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_reserves);
        ImageView finish = findViewById(R.id.activity_operating_reserves_finish);
        Button save = findViewById(R.id.activity_operating_reserves_button);
        mList = findViewById(R.id.activity_operating_reserves_list);
        global_id = getIntent().getStringExtra("global_id");
        finish.setOnClickListener(v -> finish());
        save.setOnClickListener(v -> save());
        // The only fetch. rows stays empty until show runs.
        load();
    }

    /**
     * "1" maps to 1 and "2" to 2. Anything else, such as "0", "" or "3", maps to 0, so it always
     * gives an index into STATES.
     */
    private static int state(String status) {
        return status.equals("1") ? 1 : status.equals("2") ? 2 : 0;
    }

    private void load() {
        // The empty map is the third argument the request method takes.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_Detail("V3Tj.PreWork.Detail", global_id, new HashMap<>())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // "200" builds the rows, "10101" is treated as an expired login, and any
                        // other code toasts the server's message.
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

    /** One row per item, leaving out the sections; a date item starts at its date or the plan date. */
    private void show(String body) {
        // Both are cleared together so that rows and the child views stay aligned if show runs
        // again.
        rows.clear();
        mList.removeAllViews();
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            JSONArray items = Utils_Json.getJSONArrayVal(data, "items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Items of type "部" get no row, so they are neither shown nor sent by save.
                if (Utils_Json.getStrVal(item, "type").equals("部")) {
                    continue;
                }
                Row row = new Row();
                row.item = item;
                // Inflated with mList as the parent but not attached, so the parent's layout
                // params apply; addView attaches it after the row is built.
                View v = getLayoutInflater().inflate(R.layout.activity_operating_reserves_item, mList, false);
                ((TextView) v.findViewById(R.id.activity_operating_reserves_item_name)).setText(Utils_Json.getStrVal(item, "name"));
                row.state = v.findViewById(R.id.activity_operating_reserves_item_state);
                row.state.setText(STATES[state(Utils_Json.getStrVal(item, "status"))]);
                row.state.setOnClickListener(s -> {
                    // The next state is worked out from the status stored in the JSON, so repeated
                    // taps build on each other: from "2", (2+1)%3 gives 0, which is 未开始. An
                    // unknown status counts as 0, so the first tap gives 1.
                    int next = (state(Utils_Json.getStrVal(row.item, "status")) + 1) % STATES.length;
                    // Written back as "0", "1" or "2". This is the value save sends.
                    put(row.item, "status", String.valueOf(next));
                    row.state.setText(STATES[next]);
                });
                row.remark = v.findViewById(R.id.activity_operating_reserves_item_remark);
                row.remark.setText(Utils_Json.getStrVal(item, "remark"));
                row.date = v.findViewById(R.id.activity_operating_reserves_item_date);
                // Only items whose value_type is "date" get a date. save uses that date view's
                // visibility to decide whether to send value.
                if (Utils_Json.getStrVal(item, "value_type").equals("date")) {
                    String value = Utils_Json.getStrVal(item, "value");
                    // An empty value falls back to the data object's plan_date, so save sends that
                    // date unless the user picks another.
                    row.date.setText(value.isEmpty() ? Utils_Json.getStrVal(data, "plan_date") : value);
                    row.date.setOnClickListener(d -> pickDate(row.date));
                } else {
                    // Hiding the view marks the row as a non-date item, and save then leaves value
                    // out.
                    row.date.setVisibility(View.GONE);
                }
                rows.add(row);
                mList.addView(v);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Opens the picker at the date in the field if it parses as an ISO yyyy-MM-dd date, and
     * otherwise at today, for example when the text is empty.
     */
    private void pickDate(TextView date) {
        LocalDate d;
        try {
            d = LocalDate.parse(date.getText().toString());
        } catch (RuntimeException e) {
            d = LocalDate.now();
        }
        // The picker counts months from 0, so a month is given as getMonthValue()-1 and read back
        // as m+1. The chosen day is written back in ISO form.
        new DatePickerDialog(act, (view, y, m, day) -> date.setText(LocalDate.of(y, m + 1, day).toString()),
                d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()).show();
    }

    /**
     * Wraps JSONObject.put so callers need no try block. A failed put is dropped, so that key is
     * simply missing.
     */
    private static void put(JSONObject o, String key, String value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    private void save() {
        // One entry per row, in display order.
        JSONArray items = new JSONArray();
        for (Row row : rows) {
            JSONObject o = new JSONObject();
            // myid, taken from the item JSON, tells the server which item each entry updates.
            put(o, "myid", Utils_Json.getStrVal(row.item, "myid"));
            put(o, "status", Utils_Json.getStrVal(row.item, "status"));
            // The remark is read from the EditText at save time, so unsaved edits in the box are
            // included.
            put(o, "remark", getTvText(row.remark));
            // Only date rows are visible here, so value is sent for date items alone.
            if (row.date.getVisibility() == View.VISIBLE) {
                put(o, "value", row.date.getText().toString());
            }
            items.put(o);
        }
        Util.showdialog(act, "");
        // The array goes to the server as one JSON text argument.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_Save("V3Tj.PreWork.Save", global_id, items.toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        // After "200" the checklist is opened again for the same global_id and
                        // this page closes.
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
                        // On a network failure the page and its edits stay, so the user can save
                        // again.
                        Util.dialog_dismiss();
                    }
                });
    }
}
