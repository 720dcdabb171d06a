/*
 * Shows the penalty standards for one branch as a flat list. initData maps the "sourceType" extra
 * to a branch code, and GetPunishItem requests V3En.Punish.GetPunishItem with "tree" and that
 * code. parseJson then flattens each category's items into PenaltyStandardItem rows for
 * penalizeStandardAdapter. The page loads once per creation and has no refresh.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.project_fund_management.penalize.adapter.penalizeStandardAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 罚款标准
 */
public class penalizeStandardActivity extends BaseActivity implements BaseInterface {

    private RecyclerView mRecycler;
    private penalizeStandardAdapter mAdapter;
    /**
     * Filled only by parseJson; nothing here clears it, and with a single request per creation it
     * is filled once.
     */
    private ArrayList<penalizeStandardAdapter.PenaltyStandardItem> mItems =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalize_standard);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mIvFinish = findViewById(R.id.activity_penalty_standard_finish);
        finishAct(mIvFinish);
        mRecycler = findViewById(R.id.activity_penalty_standard_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new penalizeStandardAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String sourceType = intent.getStringExtra("sourceType");
        // Project penalties map to branch "1" and repair penalties to "2"; any other value sends
        // no request and leaves the list empty.
        if (sourceType.equals("项目处罚")){
            GetPunishItem("1");
        }else if (sourceType.equals("维修处罚")){
            GetPunishItem("2");
        }
    }

    /**
     * 获取处罚标准列表
     * @param branch 1为项目处罚，2为维修处罚
     */
    private void GetPunishItem(String branch){
        Util.showdialog(act, "");
        ApiService mApi = ApiManager.getInstance().create(ApiService.class);
        // parseJson expects data to be an array of categories, each holding a "type" string and an
        // "items" array.
        Call<ResponseBody> call = mApi.postV3En_Punish_GetPunishItem("V3En.Punish.GetPunishItem","tree",branch);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(responseString);
                Util.dialog_dismiss();
                if (code.equals("200")){
                    parseJson(responseString);
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act, Utils_Json.getCode_msg(responseString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure the dialog is closed and the list stays as it was, with no retry.
                Util.dialog_dismiss();
            }
        });
    }

    private void parseJson(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray mArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject mObj = mArray.getJSONObject(i);
                String type = Utils_Json.getStrVal(mObj, "type");
                // A category without an "items" array throws here and ends parsing for it and
                // every later category, while rows already added are kept.
                JSONArray data = mObj.getJSONArray("items");
                for (int j = 0; j < data.length(); j++) {
                    JSONObject object = data.getJSONObject(j);
                    // 同一类别只在第一条显示类别名
                    String mType = "";
                    // Only the first item of a category carries the category name, so it appears
                    // once as a group label; for example, type X with items a, b, c gives rows (X,
                    // a), ("", b), ("", c).
                    if (j == 0){
                        mType = type;
                    }
                    mItems.add(new penalizeStandardAdapter.PenaltyStandardItem(mType,object));
                }
            }
        }catch (JSONException e){
        }
        // The adapter is updated even after a parse error, showing whatever rows were built.
        mAdapter.upDataList(mItems);
    }

    @Override
    public void initViewOper() {

    }
}
