/*
 * Fetches one exam by the exam_id extra through the App.Exam.GetExam call and fills a title view
 * and a body text with its name, description, question count, time allowed and pass score.
 * onCreate binds the views first and then starts the request, because the callback writes into
 * mTitle and mContent. A progress dialog shows while the request runs, and the callback closes it
 * on success and on failure alike. Code 10101 clears the saved data and returns the user to the
 * login screen; any other code but 200 shows the backend's message as a toast.
 */
package com.example.tjhd.examination;

import android.content.Intent;
import android.os.Bundle;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 考核页面: the title page of the assessment a point task leads to (extra exam_id; its callers also
 * pass type, exam_name, form_id, content_id, content_name, myintegral and eid), as the backend
 * keeps it: its name, description, number of questions, time allowed and pass mark.
 */
public class AssessmentTitleActivity extends BaseActivity implements BaseInterface {
    private TextView mTitle;
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_title);
        // initView has to run before initData so that both text views exist when the response
        // arrives.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_assessment_title_finish));
        mTitle = findViewById(R.id.activity_assessment_title_title);
        mContent = findViewById(R.id.activity_assessment_title_content);
    }

    @Override
    public void initData() {
        // The dialog stays up until one of the two callbacks runs, and both of them dismiss it.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postApp_Exam_GetExam("App.Exam.GetExam", getIntent().getStringExtra("exam_id"))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // The result code is compared as text, so "200" matches but a missing code
                        // does not.
                        if (code.equals("200")) {
                            JSONObject exam = null;
                            try {
                                // If the body has no "data" object, exam stays null and is still
                                // passed to getStrVal below.
                                exam = new JSONObject(body).getJSONObject("data");
                            } catch (JSONException ignored) {
                            }
                            mTitle.setText(Utils_Json.getStrVal(exam, "exam_name"));
                            // For description "安全考核", question_count 20, duration 30 and
                            // pass_score 60, the text is four lines: 安全考核, 题目数量：20题, 考核时长：30分钟 and
                            // 及格分数：60分.
                            mContent.setText(Utils_Json.getStrVal(exam, "description")
                                    + "\n题目数量：" + Utils_Json.getStrVal(exam, "question_count") + "题"
                                    + "\n考核时长：" + Utils_Json.getStrVal(exam, "duration") + "分钟"
                                    + "\n及格分数：" + Utils_Json.getStrVal(exam, "pass_score") + "分");
                        } else if (code.equals("10101")) {
                            // The saved data is cleared before LoginActivity starts, so the next
                            // screen does not see the old session.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the dialog is the only thing handled, so no message
                        // is shown and the views keep their layout text.
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {
    }
}
