package com.example.tjhd.change_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.example.tjhd.change_order.adapter.choose_person_single_Adapter;
import com.example.tjhd.multiple_projects.project_candidates.project_person;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.zackratos.ultimatebarx.library.UltimateBarX;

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

public class choose_person_single_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private ArrayList<project_person> mDatas;
    private choose_person_single_Adapter mAdapter;
    private String mProjectUserRel_Roles = "";
    private String tag;
    private ImageView mSo;
    private String mXmid;//项目id
    private String audit_code;
    private LinearLayout mLinear_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_person_single);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {

        UltimateBarX.with(this)
                .fitWindow(true)
                .light(true)
                .colorRes(R.color.white)
                .applyStatusBar();

        mFinish = (ImageView) findViewById(R.id.activity_choose_person_single_finish);
        mSo = (ImageView) findViewById(R.id.activity_choose_person_single_so);
        mLinear_loading = (LinearLayout) findViewById(R.id.activity_choose_person_single_loading);
        mLinear_loading.setVisibility(View.GONE);

        mRecycler = (RecyclerView) findViewById(R.id.activity_choose_person_single_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new choose_person_single_Adapter(act);
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent mIntent = act.getIntent();
        mXmid = mIntent.getStringExtra("xmid");
        audit_code = mIntent.getStringExtra("audit_code");
        tag = mIntent.getStringExtra("tag");

        mProjectUserRel_Roles = mIntent.getStringExtra("mProjectUser")==null?"":mIntent.getStringExtra("mProjectUser");
        if (mProjectUserRel_Roles.isEmpty()) {
            init();
        } else {
            parsing_json_children(mProjectUserRel_Roles);
        }
    }

    private void init(){
        //获得数据
        Util.showdialog(act, "");
        Map<String, String> map_page = new HashMap<>();
        if(!audit_code.isEmpty()){
            map_page.put("code", audit_code);
        }
        if(tag != null && tag.equals("只选择生产经理")){
            map_page.put("duty", "5");
        }
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        api.postV3En_ProjectAuth_GetCanSelectUser("V3En.ProjectAuth.GetCanSelectUser",mXmid, map_page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String mJson = responseCode.getBodyString(response);
                String mCode = Utils_Json.getCode_result(mJson);
                Util.dialog_dismiss();
                if (mCode.equals("200")) { //success
                    parsing_json_children(mJson);
                    mProjectUserRel_Roles = mJson;
                } else if (mCode.equals("10101")) { //重新登录
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else { //error
                    Util.showToast(act, Utils_Json.getCode_msg(mJson));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                Util.showToast(act, "获取人员列表失败");
            }
        });
    }

    /**
     * @description: 展示人员列表
     */
    private void parsing_json_children(String mJsonChildren) {
        mDatas = new ArrayList<>();
        try {
            JSONObject j = new JSONObject(mJsonChildren);
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(j, "data");
            for (int i = 0; i < jsonArray.length(); i++) {
                mDatas.add(new project_person(3, i == 0, jsonArray.getJSONObject(i).toString()));
            }
            mAdapter.updataList(mDatas);
        } catch (JSONException e) {
            mAdapter.updataList(mDatas);
        }
    }

    @Override
    public void initViewOper() {

        mSo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(act, choose_person_single_soActivity.class);
                mIntent.putExtra("mXmid", mXmid);
                mIntent.putExtra("audit_code", audit_code);
                mIntent.putExtra("tag", tag);
                startActivityForResult(mIntent, 1);
            }
        });

        mAdapter.setOnItemClickListener2(new choose_person_single_Adapter.OnItemClickListener2() {
            @Override
            public void onItemClick2(int position, String name, String eid, String uid,String mall_group) {

                finish_result(name, eid, uid, mall_group);
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            String name = data.getStringExtra("name");
            String eid = data.getStringExtra("eid");
            String uid = data.getStringExtra("uid");
            String mall_group = data.getStringExtra("mall_group");
            finish_result(name, eid, uid, mall_group);
        }
    }

    private void finish_result(String name, String eid, String uid,String mall_group) {
        Intent mIntent = new Intent();
        mIntent.putExtra("name", name);
        mIntent.putExtra("eid", eid);
        mIntent.putExtra("uid", uid);
        mIntent.putExtra("mall_group", mall_group);
        setResult(1, mIntent);
        finish();
    }

}
