/*
 * Multi-select screen for project users, whose selection is held in the public static
 * mDatas_select that the search screen also reads and changes. On start it either parses a
 * user-list JSON passed as "mProjectUser" or fetches the list from the server. Each selection
 * change relabels the confirm button with the count of "人员" entries. Confirming, here or from the
 * search screen through result code 2, converts the selected people into a JSON array and returns
 * it under "json" with result code 101.
 */
package com.example.tjhd.material_plan.orders_person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.material_plan.orders_person.adapter.orders_choose_person_Adapter;
import com.example.tjhd.multiple_projects.project_candidates.project_Select_person;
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

public class orders_choose_person_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private ImageView mSo;
    private LinearLayout mLinear_loading;
    private RecyclerView mRecycler;
    private Button mButton;
    //数据
    private LinearLayoutManager lin;
    private orders_choose_person_Adapter mAdapter;

    private String mXmid;
    private String mChoose_me="";
    /**
     * Holds the raw user-list JSON, taken either from the intent or from the fetched response.
     * initData makes it non-null.
     */
    private String mProjectUserRel_Roles="";
    private ArrayList<project_person> mDatas;
    /**
     * Static so that So_orders_choose_person_Activity can read and change the same selection by
     * class name. initData replaces it with a new empty list each time this screen is created, so
     * earlier picks are dropped.
     */
    public static ArrayList<project_Select_person> mDatas_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_choose_person);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        UltimateBarX.with(this).fitWindow(true).light(true).colorRes(R.color.white).applyStatusBar();
        mFinish = findViewById(R.id.activity_orders_choose_person_finish);
        mSo = findViewById(R.id.activity_orders_choose_person_so);
        mLinear_loading = findViewById(R.id.activity_orders_choose_person_loading);
        // The loading layout stays hidden; progress is shown with Util's dialog instead.
        mLinear_loading.setVisibility(View.GONE);
        mRecycler = findViewById(R.id.activity_orders_choose_person_recycler);
        mButton = findViewById(R.id.activity_orders_choose_person_but);
        mButton.setBackgroundResource(R.drawable.button_transparent_blue);

        lin = new LinearLayoutManager(act);
        mRecycler.setLayoutManager(lin);
        mAdapter = new orders_choose_person_Adapter(act);
        // Empty until parsing_json_children supplies rows. Until the first item click, the button
        // label comes from the layout.
        mAdapter.updataList(null, null,"");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Must be created before parsing_json_children passes it to the adapter and before the
        // search screen can be opened.
        mDatas_select = new ArrayList<>();
        Intent intent = act.getIntent();
        mXmid = intent.getStringExtra("xmid");
        mChoose_me = intent.getStringExtra("choose_me");
        // A missing extra becomes "", which then selects the network fetch below.
        mProjectUserRel_Roles = intent.getStringExtra("mProjectUser")==null?"":intent.getStringExtra("mProjectUser");
        // A non-empty passed JSON is parsed directly, with no request.
        if (mProjectUserRel_Roles.isEmpty()){
            init();
        }else {
            parsing_json_children(mProjectUserRel_Roles);
        }
    }

    private void init() {
        Util.showdialog(act,"");
        Map<String, String> map = new HashMap<>();

        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectAuth_GetCanSelectUser("V3En.ProjectAuth.GetCanSelectUser", mXmid,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        Util.dialog_dismiss();
                        if (code.equals("200")){
                            parsing_json_children(json);
                            // Stored after parsing, but only on a "200" response.
                            mProjectUserRel_Roles = json;
                        }else if (code.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            Util.showToast(act,Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failure only closes the dialog, so the list stays empty.
                        Util.dialog_dismiss();
                    }
                });
    }

    private void parsing_json_children(String json) {
        mDatas = new ArrayList<>();
        JSONObject json0 = null;
        try {
            json0 = new JSONObject(json);
            JSONArray data = Utils_Json.getJSONArrayVal(json0,"data");
            for (int j = 0; j < data.length(); j++) {
                // Every entry in data becomes a row, and only the first is flagged true. The 3 is
                // passed to project_person unchanged.
                mDatas.add(new project_person(3,j == 0,data.getJSONObject(j).toString()));
            }
        } catch (JSONException e) {

        }
        mAdapter.updataList(mDatas,mDatas_select,mChoose_me);
    }

    @Override
    public void initViewOper() {
        //搜索
        mSo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act,So_orders_choose_person_Activity.class);
                intent.putExtra("mXmid",mXmid);
                intent.putExtra("mChoose_me",mChoose_me);
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(intent,1);
            }
        });
        //条目点击监听
        mAdapter.setOnItemClickListener2(new orders_choose_person_Adapter.OnItemClickListener2() {
            @Override
            public void onItemClick2(int key) {
                int num_people = 0;
                for (int i=0;i<mDatas_select.size();i++){
                    String type = mDatas_select.get(i).getType();
                    if (type.equals("人员")){
                        num_people++;
                    }
                }
                if (num_people==0){
                    mButton.setBackgroundResource(R.drawable.button_transparent_blue);
                }else {
                    mButton.setBackgroundResource(R.drawable.but_click_on_the_effect_of);
                }
                mButton.setText("确定("+num_people+")");
            }
        });
        //返回
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //确定
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mButton.getText().toString();
                // The label doubles as the enabled state: "确定(0)" means nothing to return.
                if (!s.equals("确定(0)")){
                    // Records the confirm event through StatisticsBase before returning the
                    // result.
                    StatisticsBase.insertData("确定");
                    finish_Result();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 means the search screen changed the shared selection, so the rows are redrawn
        // and the count is rebuilt. Result 2 means the user confirmed there, so this screen
        // returns the result too. Other codes, such as backing out before any click, are ignored.
        if (requestCode==1){
            if (resultCode==1){
                mAdapter.notifyDataSetChanged();
                int num_people = 0;
                for (int i=0;i<mDatas_select.size();i++){
                    String type = mDatas_select.get(i).getType();
                    if (type.equals("人员")){
                        num_people++;
                    }
                }
                if (num_people==0){
                    mButton.setBackgroundResource(R.drawable.button_transparent_blue);
                }else {
                    mButton.setBackgroundResource(R.drawable.but_click_on_the_effect_of);
                }
                mButton.setText("确定("+num_people+")");
            }else if (resultCode==2){
                finish_Result();
            }
        }
    }

    /**
     * Only "人员" entries are exported. Each object maps name from getId, uid from getUid_id, eid
     * from getEid, e_role from getPerson_type and uid_long from getUid. For example, two people
     * plus one entry of another type give a two-object array. The array's text is returned under
     * "json" with result code 101.
     */
    private void finish_Result() {
        JSONArray jsArray = new JSONArray();
        for (int i=0;i<mDatas_select.size();i++){
            project_Select_person project_select_person = mDatas_select.get(i);
            String type = project_select_person.getType();
            if (type.equals("人员")){
                String uid_id = project_select_person.getUid_id();
                String id = project_select_person.getId();
                String eid = project_select_person.getEid();
                String person_type = project_select_person.getPerson_type();
                String uid = project_select_person.getUid();

                JSONObject json = new JSONObject();
                try {
                    json.put("name",id);
                    json.put("uid",uid_id);
                    json.put("eid",eid);
                    json.put("e_role",person_type);
                    json.put("uid_long",uid);
                } catch (JSONException e) {
                }
                jsArray.put(json);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("json",jsArray.toString());
        setResult(101,intent);
        finish();
    }
}
