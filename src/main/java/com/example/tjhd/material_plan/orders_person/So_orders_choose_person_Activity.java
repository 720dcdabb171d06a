/*
 * Searches the project's selectable users for typed text and lets the user pick from the matches.
 * Each search fetches the full list from the server and filters it on the phone by nickname, phone
 * or duty. Selections are kept in the static orders_choose_person_Activity.mDatas_select, which
 * this screen shares with the list screen that opened it. Each item click recounts the "人员"
 * entries in that list, updates the confirm button and sets result 1 so the caller redraws.
 * Confirming sets result 2 so the caller builds the final result, and editing the search text
 * empties the shown matches.
 */
package com.example.tjhd.material_plan.orders_person;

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
import com.example.tjhd.change_order.choose_person_single_soActivity;
import com.example.tjhd.material_plan.orders_person.adapter.orders_choose_person_Adapter;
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

public class So_orders_choose_person_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private Button mButton_so;
    private BaseEditText mEdittext;
    private RecyclerView mRecycler;
    private Button mButton;
    //数据
    private LinearLayoutManager lin;
    private orders_choose_person_Adapter mAdapter;

    private String mXmid;
    /**
     * The "" default is what the adapter receives in initView, which runs before initData replaces
     * this value with the "mChoose_me" extra (null if the extra is absent).
     */
    private String mChoose_me="";
    /**
     * Null until the first successful search response, which is why the text watcher checks for
     * null before clearing it.
     */
    private ArrayList<project_person> mDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_so_orders_choose_person);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_so_orders_choose_person_finish);
        mButton_so = findViewById(R.id.activity_so_orders_choose_person_cancel);
        mEdittext = findViewById(R.id.activity_so_orders_choose_person_edittext);
        mRecycler = findViewById(R.id.activity_so_orders_choose_person_recycler);
        mButton = findViewById(R.id.activity_so_orders_choose_person_button);

        lin = new LinearLayoutManager(act);
        mRecycler.setLayoutManager(lin);
        mAdapter = new orders_choose_person_Adapter(act);
        // Called before initData, so the adapter starts with no rows and an empty mChoose_me.
        mAdapter.updataList(null, null,mChoose_me);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        mXmid = intent.getStringExtra("mXmid");
        mChoose_me = intent.getStringExtra("mChoose_me");
        // Reads the static selection list, so orders_choose_person_Activity must already have
        // created it in its initData before this screen starts.
        refresh_button();
    }

    /**
     * Counts only selection entries whose type is "人员"; for example two such entries give the
     * label "确定(2)" and the active background. The confirm click compares this label with "确定(0)",
     * so the text also acts as the enabled state.
     */
    private void refresh_button(){
        int num_people = 0;
        for (int i=0;i<orders_choose_person_Activity.mDatas_select.size();i++){
            String type = orders_choose_person_Activity.mDatas_select.get(i).getType();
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

    /**
     * The search term s is not sent: the parameter map is empty, so the server returns every
     * selectable user and the filtering happens in parsing_json_children.
     */
    private void init(String s) {
        Map<String, String> map = new HashMap<>();

        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectAuth_GetCanSelectUser("V3En.ProjectAuth.GetCanSelectUser",mXmid,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        if (code.equals("200")){
                            parsing_json_children(json,s);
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

                    }
                });
    }

    /**
     * Rebuilds mDatas on every response and keeps a user when s is a substring of the nickname or
     * phone, or when duty_contains matches the position array. String.contains is case-sensitive,
     * so "138" matches phone "13800001111".
     */
    private void parsing_json_children(String json, String s) {
        mDatas = new ArrayList<>();
        JSONObject json0 = null;
        try {
            json0 = new JSONObject(json);
            JSONArray data = Utils_Json.getJSONArrayVal(json0,"data");
            for (int j = 0; j < data.length(); j++) {
                JSONObject json2 = data.getJSONObject(j);
                String nickname = Utils_Json.getStrVal(json2, "nickname");
                String phone = Utils_Json.getStrVal(json2, "phone");
                JSONArray position = Utils_Json.getJSONArrayVal(json2,"position");
                boolean duty_contains = choose_person_single_soActivity.duty_contains(position,s);

                if (nickname.contains(s) || phone.contains(s) || duty_contains){
                    // The flag j == 0 refers to the index in the unfiltered data. If the first
                    // user does not match, no kept row gets true.
                    mDatas.add(new project_person(3,j == 0,data.getJSONObject(j).toString()));
                }
            }
        } catch (JSONException e) {
        }
        mAdapter.updataList(mDatas,orders_choose_person_Activity.mDatas_select,mChoose_me);
    }

    @Override
    public void initViewOper() {
        //设置焦点监听
        mEdittext.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {
            }
        });
        //输入监听
        mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed. Other actions return
                // false so the default handling runs.
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    String trim = mEdittext.getText().toString().trim();
                    if (trim.equals("")){
                        Util.showToast(act,"请输入搜索内容");
                    }else {
                        init(trim);
                    }
                    return true;
                }
                return false;
            }
        });
        //搜索按钮监听
        mButton_so.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim = mEdittext.getText().toString().trim();
                if (trim.equals("")){
                    Util.showToast(act,"请输入搜索内容");
                }else {
                    init(trim);
                }
            }
        });
        //条目点击监听
        mAdapter.setOnItemClickListener2(new orders_choose_person_Adapter.OnItemClickListener2() {
            @Override
            public void onItemClick2(int key) {
                int num_people = 0;
                for (int i=0;i<orders_choose_person_Activity.mDatas_select.size();i++){
                    String type = orders_choose_person_Activity.mDatas_select.get(i).getType();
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

                setResult(1);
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
                // A zero count leaves the screen open. Otherwise result 2 makes the caller finish
                // with the current selection.
                if (!s.equals("确定(0)")){
                    setResult(2);
                    finish();
                }
            }
        });
        //搜索框监听
        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the current matches in place, on the same list object the
                // adapter holds, so results for an old term are not shown beside new text.
                if (mDatas!=null&&mDatas.size()!=0){
                    mDatas.clear();
                    mAdapter.updataList(mDatas,orders_choose_person_Activity.mDatas_select,mChoose_me);
                }
            }
        });
    }
}
