/*
 * Lists the members of the signed-in foreman's team, one inflated row each, with name and phone as
 * the title and work type underneath. initData sends one request behind a loading dialog: a 200
 * answer redraws the rows, 10101 signs the user out to login, and any other code shows the
 * backend's message. A network failure only closes the dialog.
 */
package com.example.tjhd.workers_management;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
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

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工人管理: the members of the signed-in foreman's team (name, phone, work type). Opened with the
 * menu entry's right in "auth".
 */
public class WorkersManagementActivity extends BaseActivity implements BaseInterface {
    /**
     * Holds one inflated row per worker; rows are added directly, with no adapter or recycling.
     */
    private LinearLayout mList;
    private TextView mNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workers_management);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_workers_management_finish));
        mList = findViewById(R.id.activity_workers_management_list);
        mNoData = findViewById(R.id.activity_workers_management_noData);
    }

    @Override
    public void initData() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Worker_MyWorker("V3Tj.Worker.MyWorker", "1", "100")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            // Empty default: a failed parse or missing items draws nothing and
                            // shows the no-data text.
                            JSONArray items = new JSONArray();
                            try {
                                items = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "items");
                            } catch (JSONException ignored) {
                            }
                            // Removes earlier rows so a reload replaces rather than appends.
                            mList.removeAllViews();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject worker = items.optJSONObject(i);
                                // The title joins nickname and phone with two spaces, e.g. "X" and
                                // "" give "X  ".
                                View row = LayoutInflater.from(act).inflate(R.layout.item_mine_text_row, mList, false);
                                ((TextView) row.findViewById(R.id.item_mine_text_row_title)).setText(
                                        Utils_Json.getStrVal(worker, "nickname") + "  " + Utils_Json.getStrVal(worker, "phone"));
                                TextView sub = row.findViewById(R.id.item_mine_text_row_sub);
                                // An empty work type is hidden on the next line so the row shows
                                // only its title.
                                sub.setText(Utils_Json.getStrVal(worker, "worker_type"));
                                sub.setVisibility(sub.getText().length() == 0 ? View.GONE : View.VISIBLE);
                                mList.addView(row);
                            }
                            mNoData.setVisibility(items.length() == 0 ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            // 10101 clears saved preferences, closes every tracked activity and
                            // reopens login.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {
    }
}
