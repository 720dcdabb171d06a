/*
 * Loads the teams the signed-in worker belongs to and lists one row each: the team name as the
 * title with the foreman's name and phone beneath. A single request runs in initData behind a
 * loading dialog, and its result code decides between drawing rows, signing out on 10101, or
 * showing the backend's message. A network failure only closes the dialog.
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

/** 我加入的工队: the teams the signed-in worker has joined, each with its foreman's name and phone. */
public class WorkTeamActivity extends BaseActivity implements BaseInterface {
    /**
     * Rows are inflated straight into this layout with no adapter, so every team becomes a view at
     * once.
     */
    private LinearLayout mList;
    private TextView mNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_team);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_work_team_finish));
        mList = findViewById(R.id.activity_work_team_list);
        mNoData = findViewById(R.id.activity_work_team_noData);
    }

    @Override
    public void initData() {
        Util.showdialog(act, "");
        // The first string names the backend action, here ConstructorList, sent through the same
        // request method as the team list, with "1" and "100".
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Worker_MyWorker("V3Tj.Worker.ConstructorList", "1", "100")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            // Starts empty so a missing or malformed data block draws no rows and
                            // shows the no-data text.
                            JSONArray items = new JSONArray();
                            try {
                                items = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "items");
                            } catch (JSONException ignored) {
                            }
                            // Cleared first so rows never pile onto an earlier load.
                            mList.removeAllViews();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject team = items.optJSONObject(i);
                                View row = LayoutInflater.from(act).inflate(R.layout.item_mine_text_row, mList, false);
                                ((TextView) row.findViewById(R.id.item_mine_text_row_title)).setText(
                                        Utils_Json.getStrVal(team, "team_name"));
                                TextView sub = row.findViewById(R.id.item_mine_text_row_sub);
                                String nickname = Utils_Json.getStrVal(team, "nickname");
                                String phone = Utils_Json.getStrVal(team, "phone");
                                // The line appears when either field has text, e.g. nickname "X"
                                // and phone "" give "工长 X  "; with both empty the sub line is
                                // blank.
                                sub.setText((nickname + phone).isEmpty() ? "" : "工长 " + nickname + "  " + phone);
                                // A blank sub line is hidden so the row keeps only its title.
                                sub.setVisibility(sub.getText().length() == 0 ? View.GONE : View.VISIBLE);
                                mList.addView(row);
                            }
                            mNoData.setVisibility(items.length() == 0 ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            // 10101 clears saved preferences, closes every tracked activity and
                            // opens login again.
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
