package com.example.tjhd.change_order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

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

public class choose_person_single_soActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private Button mButton_so;
    private RecyclerView mRecycler;

    private ArrayList<project_person> mDatas;
    private choose_person_single_Adapter mAdapter;

    private BaseEditText mEdittext;
    private String mXmid;//项目id
    private String audit_code;
    private String tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_person_single_so);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_choose_person_single_so_finish);
        mButton_so = (Button) findViewById(R.id.activity_choose_person_single_so_cancel);
        mEdittext = (BaseEditText) findViewById(R.id.activity_choose_person_single_so_edittext);
        mRecycler = (RecyclerView) findViewById(R.id.activity_choose_person_single_so_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new choose_person_single_Adapter(act);
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent mIntent = act.getIntent();
        mXmid = mIntent.getStringExtra("mXmid");
        audit_code = mIntent.getStringExtra("audit_code");
        tag = mIntent.getStringExtra("tag");
    }

    /**
     * @description: 搜索人员列表
     */
    private void init(String keyword) {
        mDatas = new ArrayList<>();
        //获得数据
        Map<String, String> map_page = new HashMap<>();
        map_page.put("code", audit_code);
        if(tag != null && tag.equals("只选择生产经理")){
            map_page.put("duty", "5");
        }
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        api.postV3En_ProjectAuth_GetCanSelectUser("V3En.ProjectAuth.GetCanSelectUser",mXmid, map_page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String mJson = responseCode.getBodyString(response);
                String mCode = Utils_Json.getCode_result(mJson);
                if (mCode.equals("200")) { //success
                    parsing_json_children(mJson,keyword);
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
                Util.showToast(act, "网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * @description: 展示人员列表
     */
    private void parsing_json_children(String mJsonChildren,String keyword) {
        mDatas = new ArrayList<>();
        try {
            JSONObject j = new JSONObject(mJsonChildren);
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(j, "data");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject mObject = jsonArray.getJSONObject(i);
                String name = Utils_Json.getStrVal(mObject,"nickname");
                String phone = Utils_Json.getStrVal(mObject,"phone");
                JSONArray mArray = Utils_Json.getJSONArrayVal(mObject,"position");
                boolean b = duty_contains(mArray, keyword);
                if(name.contains(keyword) || phone.contains(keyword) || b){
                    mDatas.add(new project_person(3, i == 0, jsonArray.getJSONObject(i).toString()));

                }
            }
            mAdapter.updataList(mDatas);
        } catch (JSONException e) {
            mAdapter.updataList(mDatas);
        }
    }

    public static boolean duty_contains(JSONArray a,String s){
        for(int i = 0; i < a.length(); i++){
            try {
                if(a.getString(i).contains(s)){
                    return true;
                }
            } catch (JSONException e) {
                continue;
            }
        }
        return false;
    }

    @Override
    public void initViewOper() {
        mEdittext.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {
            }
        });

        //键盘搜索键监听器
        mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String so = mEdittext.getText().toString().trim();
                    if (so.equals("")) {
                        Util.showToast(act, "请输入搜索内容");
                    } else {
                        init(so);
                    }
                } else {

                    return false;
                }
                return true;
            }
        });
        mButton_so.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String so = mEdittext.getText().toString().trim();
                if (so.isEmpty()) {
                    Util.showToast(act, "请输入搜索内容");
                } else {
                    init(so);
                }
            }
        });
        mAdapter.setOnItemClickListener2(new choose_person_single_Adapter.OnItemClickListener2() {
            @Override
            public void onItemClick2(int position, String name, String eid, String uid, String mall_group) {
                Intent mIntent = new Intent();
                mIntent.putExtra("name", name);
                mIntent.putExtra("eid", eid);
                mIntent.putExtra("uid", uid);
                mIntent.putExtra("mall_group", mall_group);
                setResult(1, mIntent);
                finish();
            }
        });
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mDatas != null && mDatas.size() != 0) {
                    mDatas.clear();
                    mAdapter.updataList(mDatas);
                }
            }
        });
    }
}
