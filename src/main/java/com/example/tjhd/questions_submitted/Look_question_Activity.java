package com.example.tjhd.questions_submitted;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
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
import com.example.tjhd.project_details.attendance.DateUtils;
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
 * One problem report or rectification (extras: code, xm_id): what it is, its state, deadline,
 * the people responsible, who raised it and when.
 */
public class Look_question_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mContent, mState, mDeadline, mUsers, mCreator, mTime;
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_question);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_look_question_finish);
        mContent = findViewById(R.id.activity_look_question_content);
        mState = findViewById(R.id.activity_look_question_state);
        mDeadline = findViewById(R.id.activity_look_question_deadline);
        mUsers = findViewById(R.id.activity_look_question_users);
        mCreator = findViewById(R.id.activity_look_question_creator);
        mTime = findViewById(R.id.activity_look_question_time);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code") == null ? "" : getIntent().getStringExtra("code");
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ProblemBills_Item("V3En.ProblemBills.Item", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (result.equals("200")) {
                            try {
                                show(new JSONObject(body).getJSONObject("data"));
                            } catch (JSONException ignored) {
                            }
                        } else if (result.equals("10101")) {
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

    private void show(JSONObject bill) {
        mContent.setText(Utils_Json.getStrVal(bill, "content"));
        String status = Utils_Json.getStrVal(bill, "status");
        String problem = Utils_Json.getStrVal(bill, "problem_status");
        String state;
        if (status.equals("3")) {
            state = "已撤回";
        } else if (problem.equals("3")) {
            state = "已解决";
        } else if (problem.equals("2")) {
            state = "待确认";
        } else {
            state = "待处理";
        }
        mState.setText(state);
        mDeadline.setText(DateUtils.changeYearsMoonDayT(Utils_Json.getStrVal(bill, "deadline")));
        JSONObject users = null;
        try {
            users = bill.getJSONObject("users");
        } catch (JSONException ignored) {
        }
        mUsers.setText(names(Utils_Json.getJSONArrayVal(users, "main")));
        mCreator.setText(names(Utils_Json.getJSONArrayVal(users, "create")));
        mTime.setText(DateUtils.DeleteSeconds(Utils_Json.getStrVal(bill, "created_at")));
    }

    /** The users' names joined with "，". */
    private static String names(JSONArray users) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u != null) {
                s.append(s.length() == 0 ? "" : "，").append(Utils_Json.getStrVal(u, "username"));
            }
        }
        return s.toString();
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(v -> finish());
    }
}
