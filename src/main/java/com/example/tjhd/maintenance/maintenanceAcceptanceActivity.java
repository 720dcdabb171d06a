/*
 * Collects an acceptance evaluation for a work order and submits it: three star ratings
 * (timeliness, quality and service, per the field comments), tags that are required for low
 * ratings, and optional free text. onCreate binds the views, reads the work order code and type
 * from the intent, and requests the tag dictionary. That response fills three EvaluateType lists,
 * and each list backs one TagFlowLayout. Rating changes and tag clicks both call setButton, which
 * recomputes isButton from the current ratings and the selection flags in those lists. The submit
 * click runs postAccept only while isButton is true, and postAccept reads the same ratings and
 * lists through getLabel to build the request.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.multiple_projects.evaluation.Add_project_evaluation_Activity;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.google.gson.Gson;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工单验收评价
 */

public class maintenanceAcceptanceActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;//返回
    private TextView mNameTv;
    private RatingBar mSxRating;
    private TextView mSxTv;
    private TagFlowLayout mSxTag;//时效标签
    private RatingBar mZlRating;
    private TextView mZlTv;
    private TagFlowLayout mZlTag;//质量标签
    private RatingBar mFwRating;
    private TextView mFwTv;
    private TagFlowLayout mFwTag;//服务标签
    private EditText mEditText;
    private Button mButton;

    /**
     * Work order code taken from the intent extra; postAccept passes it to the accept request.
     */
    private String code;
    /**
     * Sent with the dictionary request and later compared with equals in its response handler, so
     * it must be non-null by then; it decides which group names are accepted.
     */
    private String obj_type;//工单类型

    /**
     * postGetEvaluateType fills each list and passes the same instance to setTagFlowLayout as
     * adapter data. The selection flags that tag clicks toggle are therefore the ones setButton
     * and getLabel read later.
     */
    private ArrayList<Add_project_evaluation_Activity.EvaluateType> mJdList = new ArrayList<>(); //时效标签列表
    private ArrayList<Add_project_evaluation_Activity.EvaluateType> mZlList = new ArrayList<>();//质量标签列表
    private ArrayList<Add_project_evaluation_Activity.EvaluateType> mFwList = new ArrayList<>();//服务列表

    /**
     * Recomputed by setButton after every rating or tag change; the submit click does nothing
     * while it is false.
     */
    private boolean isButton = false;//按钮样式（true=on，false=off）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which writes into mNameTv, and before initViewOper,
        // which attaches listeners to the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_acceptance);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_maintenance_acceptance_finish);
        mNameTv = (TextView) findViewById(R.id.activity_maintenance_acceptance_name);
        mSxRating = (RatingBar) findViewById(R.id.activity_maintenance_acceptance_sx_bar);
        mSxTv = (TextView) findViewById(R.id.activity_maintenance_acceptance_add_sx_tv);
        mSxTag = (TagFlowLayout) findViewById(R.id.activity_maintenance_acceptance_sx_tag);
        mZlRating = (RatingBar) findViewById(R.id.activity_maintenance_acceptance_zl_bar);
        mZlTv = (TextView) findViewById(R.id.activity_maintenance_acceptance_zl_tv);
        mZlTag = (TagFlowLayout) findViewById(R.id.activity_maintenance_acceptance_zl_tag);
        mFwRating = (RatingBar) findViewById(R.id.activity_maintenance_acceptance_fw_bar);
        mFwTv = (TextView) findViewById(R.id.activity_maintenance_acceptance_fw_tv);
        mFwTag = (TagFlowLayout) findViewById(R.id.activity_maintenance_acceptance_fw_tag);
        mEditText = (EditText) findViewById(R.id.activity_maintenance_acceptance_content);
        mButton = (Button) findViewById(R.id.activity_maintenance_acceptance_button);

        Add_project_evaluation_Activity.setRatingBarHeight(act, mSxRating, R.drawable.star_selected);
        Add_project_evaluation_Activity.setRatingBarHeight(act, mZlRating, R.drawable.star_selected);
        Add_project_evaluation_Activity.setRatingBarHeight(act, mFwRating, R.drawable.star_selected);
    }

    @Override
    public void initData() {
        // code and obj_type must be read before postGetEvaluateType, which sends obj_type and
        // branches on it in its callback.
        code = getIntent().getStringExtra("code");
        obj_type = getIntent().getStringExtra("obj_type");//工单类型

        String nameStr = getIntent().getStringExtra("finish_user_name");
        mNameTv.setText(nameStr);

        // The tag lists stay empty until this asynchronous request succeeds. A rating of 1 or 2
        // given before then cannot enable submission, because setButton finds no selected tag.
        postGetEvaluateType();
    }

    /**
     * 获取时效、质量、服务标签
     */
    private void postGetEvaluateType() {
        // The progress dialog shown here is dismissed in both callbacks, before any branching on
        // the result.
        Util.showdialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).
                postTj_Dict_GetEvaluateServiceType("Tj.Dict.GetEvaluateServiceType", obj_type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                // This local code is the response result code and shadows the work order code
                // field inside the callback.
                String code = com.example.utils.Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        // The data array holds one entry per dictionary group; each entry has a
                        // name and a label array of objects with id and name.
                        JSONArray jsonArray = com.example.utils.Utils_Json.getJSONArrayVal(jsonObject1, "data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            String name = com.example.utils.Utils_Json.getStrVal(jsonObject2, "name");
                            JSONArray lableJsonArray = com.example.utils.Utils_Json.getJSONArrayVal(jsonObject2, "label");

                            // For the 应急 type only the three 应急 group names match; every other
                            // type uses the three 维修 names. Groups with any other name fall
                            // through the switch and are ignored.
                            if (obj_type.equals("应急")) {
                                switch (name) {
                                    case "应急时效评价标签"://应急时效标签
                                        // Clearing first means a repeated group name replaces the
                                        // list rather than appending to it, and every new tag
                                        // starts unselected.
                                        mJdList.clear();
                                        for (int j = 0; j < lableJsonArray.length(); j++) {
                                            JSONObject jObject = lableJsonArray.getJSONObject(j);
                                            String id = com.example.utils.Utils_Json.getStrVal(jObject, "id");
                                            String name2 = com.example.utils.Utils_Json.getStrVal(jObject, "name");
                                            mJdList.add(new Add_project_evaluation_Activity.EvaluateType(id, name2, false));
                                        }
                                        // Rebinding the adapter after the list is filled makes the
                                        // layout show it, while the same list stays shared with
                                        // setButton and getLabel.
                                        setTagFlowLayout(mSxTag, mJdList);
                                        break;
                                    case "应急质量评价标签"://应急质量标签
                                        mZlList.clear();
                                        for (int j = 0; j < lableJsonArray.length(); j++) {
                                            JSONObject jObject = lableJsonArray.getJSONObject(j);
                                            String id = com.example.utils.Utils_Json.getStrVal(jObject, "id");
                                            String name2 = com.example.utils.Utils_Json.getStrVal(jObject, "name");
                                            mZlList.add(new Add_project_evaluation_Activity.EvaluateType(id, name2, false));
                                        }
                                        setTagFlowLayout(mZlTag, mZlList);
                                        break;
                                    case "应急服务评价标签"://应急服务标签
                                        mFwList.clear();
                                        for (int j = 0; j < lableJsonArray.length(); j++) {
                                            JSONObject jObject = lableJsonArray.getJSONObject(j);
                                            String id = com.example.utils.Utils_Json.getStrVal(jObject, "id");
                                            String name2 = com.example.utils.Utils_Json.getStrVal(jObject, "name");
                                            mFwList.add(new Add_project_evaluation_Activity.EvaluateType(id, name2, false));
                                        }
                                        setTagFlowLayout(mFwTag, mFwList);
                                        break;
                                }
                            } else {
                                switch (name) {
                                    case "维修时效评价标签"://维修时效标签
                                        mJdList.clear();
                                        for (int j = 0; j < lableJsonArray.length(); j++) {
                                            JSONObject jObject = lableJsonArray.getJSONObject(j);
                                            String id = com.example.utils.Utils_Json.getStrVal(jObject, "id");
                                            String name2 = com.example.utils.Utils_Json.getStrVal(jObject, "name");
                                            mJdList.add(new Add_project_evaluation_Activity.EvaluateType(id, name2, false));
                                        }
                                        setTagFlowLayout(mSxTag, mJdList);
                                        break;
                                    case "维修质量评价标签"://维修质量标签
                                        mZlList.clear();
                                        for (int j = 0; j < lableJsonArray.length(); j++) {
                                            JSONObject jObject = lableJsonArray.getJSONObject(j);
                                            String id = com.example.utils.Utils_Json.getStrVal(jObject, "id");
                                            String name2 = com.example.utils.Utils_Json.getStrVal(jObject, "name");
                                            mZlList.add(new Add_project_evaluation_Activity.EvaluateType(id, name2, false));
                                        }
                                        setTagFlowLayout(mZlTag, mZlList);
                                        break;
                                    case "维修服务评价标签"://维修服务标签
                                        mFwList.clear();
                                        for (int j = 0; j < lableJsonArray.length(); j++) {
                                            JSONObject jObject = lableJsonArray.getJSONObject(j);
                                            String id = com.example.utils.Utils_Json.getStrVal(jObject, "id");
                                            String name2 = com.example.utils.Utils_Json.getStrVal(jObject, "name");
                                            mFwList.add(new Add_project_evaluation_Activity.EvaluateType(id, name2, false));
                                        }
                                        setTagFlowLayout(mFwTag, mFwList);
                                        break;
                                }
                            }
                        }

                    } catch (JSONException e) {
                    }

                } else if (code.equals("10101")) {
                    // Result 10101 clears stored preferences through Utils_Sp.DeleteAll, closes
                    // activities through ActivityCollectorTJ.finishAll and opens LoginActivity.
                    com.example.utils.Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    // Any other result code shows the response message as a toast and leaves the
                    // lists unchanged.
                    Util.showToast(act, com.example.utils.Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On transport failure only the dialog is closed; no tags are shown, so any group
                // rated 1 or 2 keeps submission disabled.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Builds one view per EvaluateType in list. Selection is kept in each item's own flag rather
     * than in the layout, so toggling a tag changes the shared list directly.
     */
    private void setTagFlowLayout(TagFlowLayout mTagFlowLayout, ArrayList<Add_project_evaluation_Activity.EvaluateType> list) {
        mTagFlowLayout.setAdapter(new TagAdapter<Add_project_evaluation_Activity.EvaluateType>(list) {
            @Override
            public View getView(FlowLayout parent, int i, Add_project_evaluation_Activity.EvaluateType s) {
                LinearLayout tagView = (LinearLayout) LayoutInflater.from(act)
                        .inflate(R.layout.add_project_evaluation_tag, mTagFlowLayout, false);
                LinearLayout linearLayout = tagView.findViewById(R.id.add_project_evaluation_tag_linear);
                TextView tagTv = (TextView) tagView.findViewById(R.id.add_project_evaluation_tag_tv);
                // The background is taken from the stored flag each time a view is built, so a
                // rebuilt tag view still shows its earlier selection.
                if (s.isSelected()) {
                    linearLayout.setBackgroundResource(R.drawable.a_yellow_round2);
                } else {
                    linearLayout.setBackgroundResource(R.drawable.a_grey_round3);
                }
                // The click toggles the flag of the item at position i in the backing list and
                // repaints its background: yellow when selected, grey when not.
                linearLayout.setOnClickListener(v -> {
                    if (s.isSelected()) {
                        list.get(i).setSelected(false);
                        linearLayout.setBackgroundResource(R.drawable.a_grey_round3);
                    } else {
                        list.get(i).setSelected(true);
                        linearLayout.setBackgroundResource(R.drawable.a_yellow_round2);
                    }
                    // Every toggle re-evaluates submission, since a group rated 1 or 2 needs at
                    // least one selected tag.
                    setButton();
                });
                tagTv.setText(s.getName());
                return tagView;
            }
        });
    }

    @Override
    public void initViewOper() {
        //返回
        mFinish.setOnClickListener(view -> {
            // The listener set on the next line receives the text of the tapped button; only 确定
            // finishes, which discards the ratings, tags and text.
            Util.show_button_Dialog(act, "返回后将不会保存当前操作，是否继续？", "确定", "取消", "");
            Util.setOnButtonClickListener(s -> {
                switch (s) {
                    case "确定":
                        finish();
                        break;
                }
            });
        });

        //时效评价分数
        mSxRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // The rating is formatted with at most one decimal before conversion, e.g. 2.0 gives
            // "2", then score 2, visible tags and the text 差.
            DecimalFormat df = new DecimalFormat("#########.#");
            String scoreStr = df.format(rating);
            int score = Util.convertInt(scoreStr);
            // Tags are shown only for scores 1 and 2. Hiding them at other scores keeps their
            // flags, but getLabel and setButton ignore those flags until the score is 1 or 2
            // again.
            if (score == 1 || score == 2) {
                mSxTag.setVisibility(View.VISIBLE);
            } else {
                mSxTag.setVisibility(View.GONE);
            }
            // Scores outside 1 to 5 give an empty string from getType, which clears the text.
            String type = getType(score);
            mSxTv.setText(type);
            setButton();
        });
        //质量评价分数
        mZlRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            DecimalFormat df = new DecimalFormat("#########.#");
            String scoreStr = df.format(rating);
            int score = Util.convertInt(scoreStr);
            if (score == 1 || score == 2) {
                mZlTag.setVisibility(View.VISIBLE);
            } else {
                mZlTag.setVisibility(View.GONE);
            }
            String type = getType(score);
            mZlTv.setText(type);
            setButton();
        });
        //服务评价分数
        mFwRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            DecimalFormat df = new DecimalFormat("#########.#");
            String scoreStr = df.format(rating);
            int score = Util.convertInt(scoreStr);
            if (score == 1 || score == 2) {
                mFwTag.setVisibility(View.VISIBLE);
            } else {
                mFwTag.setVisibility(View.GONE);
            }
            String type = getType(score);
            mFwTv.setText(type);
            setButton();
        });

        //提交
        mButton.setOnClickListener(view -> {
            // isButton holds the result of the last setButton call, so no validation is repeated
            // here; the dialog shown is dismissed in postAccept's callbacks.
            if (isButton) {
                Util.showdialog(act, "");
                postAccept();
            }
        });
    }

    /**
     * 设置【提交】按钮状态
     */
    private void setButton() {
        // Starts as true and any failed rule clears it. The rules are that all three ratings are
        // nonzero and that every group rated 1 or 2 has at least one selected tag.
        isButton = true;
        DecimalFormat df = new DecimalFormat("#########.#");
        String sxStr = df.format(mSxRating.getRating());
        String zlStr = df.format(mZlRating.getRating());
        String fwStr = df.format(mFwRating.getRating());
        // Ratings are compared as formatted strings: 0.0 formats as "0" and 2.0 as "2", while a
        // fractional value such as 1.5 formats as "1.5" and matches neither check.
        if (sxStr.equals("0") || zlStr.equals("0") || fwStr.equals("0")) {
            isButton = false;
        }

        if (sxStr.equals("1") || sxStr.equals("2")) {//时效评价分数
            // The comma-joined string is only tested for emptiness. For example, a timeliness
            // score of 2 with no timeliness tag selected disables the button even when both other
            // groups are complete.
            String labelStr = "";
            for (int i = 0; i < mJdList.size(); i++) {
                if (mJdList.get(i).isSelected()) {
                    if (labelStr.isEmpty()) {
                        labelStr = mJdList.get(i).getName();
                    } else {
                        labelStr = labelStr + "," + mJdList.get(i).getName();
                    }
                }
            }

            if (labelStr.isEmpty()) {
                isButton = false;
            }
        }
        // The same tag rule for the quality group, checked against mZlList.
        if (zlStr.equals("1") || zlStr.equals("2")) {//质量评价分数
            String labelStr = "";
            for (int i = 0; i < mZlList.size(); i++) {
                if (mZlList.get(i).isSelected()) {
                    if (labelStr.isEmpty()) {
                        labelStr = mZlList.get(i).getName();
                    } else {
                        labelStr = labelStr + "," + mZlList.get(i).getName();
                    }
                }
            }

            if (labelStr.isEmpty()) {
                isButton = false;
            }
        }

        // The same tag rule for the service group, checked against mFwList.
        if (fwStr.equals("1") || fwStr.equals("2")) {//服务评价分数
            String labelStr = "";
            for (int i = 0; i < mFwList.size(); i++) {
                if (mFwList.get(i).isSelected()) {
                    if (labelStr.isEmpty()) {
                        labelStr = mFwList.get(i).getName();
                    } else {
                        labelStr = labelStr + "," + mFwList.get(i).getName();
                    }
                }
            }

            if (labelStr.isEmpty()) {
                isButton = false;
            }
        }

        // Only the background changes here; the button stays clickable, and its click handler
        // checks isButton.
        mButton.setBackgroundResource(isButton ? R.drawable.button_on_bg : R.drawable.button_off_bg);
    }

    /**
     * 提交验收评价
     */
    private void postAccept() {
        // The three score and label pairs are always added, while content is added only when text
        // was entered.
        Map<String, String> params = new HashMap<>();

        Gson gson = new Gson();
        DecimalFormat df = new DecimalFormat("#########.#");

        // Scores are sent as the same formatted strings, so 4.0 is sent as "4".
        params.put("sx_score", df.format(mSxRating.getRating()));//时效
        //注：分数为 1-2 分时才带上所选标签
        params.put("sx_label", gson.toJson(getLabel(mSxRating, mJdList)));
        params.put("zl_score", df.format(mZlRating.getRating()));//质量
        params.put("zl_label", gson.toJson(getLabel(mZlRating, mZlList)));
        params.put("fw_score", df.format(mFwRating.getRating()));//服务
        params.put("fw_label", gson.toJson(getLabel(mFwRating, mFwList)));

        // The text is trimmed, and the key is left out entirely when it is blank.
        String content = mEditText.getText().toString().trim();
        if (!content.isEmpty()) {
            params.put("content", content);//评价内容
        }

        // The work order code field is passed here, before the callback's local code shadows it.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).
                postV3Tj_MaintenanceEmergency_Accept("V3Tj.MaintenanceEmergency.Accept", code, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = com.example.utils.Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    ToastUi.getToastEmail().ToastShow_textview(act, null, "提交成功");
                    // When isEnterpriseBacklog is 1, BacklogJump.startOperationSuccess takes over
                    // and this branch does not finish the activity. Otherwise the value 2 also
                    // sets a flag through BacklogJump, and then the activity returns RESULT_OK and
                    // finishes.
                    if (MyApplication.isEnterpriseBacklog == 1) {
                        BacklogJump backlogJump = new BacklogJump(act);
                        backlogJump.startOperationSuccess();
                    } else {
                        if (MyApplication.isEnterpriseBacklog == 2) {
                            BacklogJump.setOperationSuccess();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (code.equals("10101")) {
                    // Result 10101 is handled the same way as in the dictionary request.
                    com.example.utils.Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, com.example.utils.Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // A transport failure only closes the dialog, so the form stays filled and can be
                // submitted again.
                Util.dialog_dismiss();
            }
        });

    }

    /**
     * 获取所选标签名称（仅分数为 1-2 分时）
     */
    private ArrayList<String> getLabel(RatingBar mRating, ArrayList<Add_project_evaluation_Activity.EvaluateType> mList) {
        // The rating is formatted the same way as in setButton, so the tag rule at submit matches
        // the rule that enabled the button.
        DecimalFormat df = new DecimalFormat("#########.#");
        String ratingStr = df.format(mRating.getRating());
        ArrayList<String> stringArrayList = new ArrayList<>();
        // Names of selected tags are collected only for a score of exactly 1 or 2; any other score
        // returns an empty list even if flags are still set from an earlier low rating.
        if (ratingStr.equals("1") || ratingStr.equals("2")) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isSelected()) {
                    stringArrayList.add(mList.get(i).getName());
                }
            }
        }
        return stringArrayList;
    }

    /**
     * 根据分值转化对应类型
     */
    private String getType(int type) {
        // Maps the whole-star scores 1 to 5 to their display words; any other value, including 0,
        // returns an empty string.
        String t = "";
        switch (type) {
            case 1:
                t = "非常差";
                break;
            case 2:
                t = "差";
                break;
            case 3:
                t = "一般";
                break;
            case 4:
                t = "满意";
                break;
            case 5:
                t = "非常满意";
                break;
        }
        return t;
    }
}
