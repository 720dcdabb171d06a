/*
 * Screen for picking Gantt tasks to add to a progress log and returning their details to the
 * caller. It loads candidates from GetAheadGantt, leaving out removeId and sending finish_gantt_id
 * when present. Each candidate is stored as its JSON string in mDatas and filtered by the search
 * text whenever a response arrives. Chosen items sit in mDatas_select, which is handed to the
 * adapter and never replaced, so choices survive reloads and searches. The confirm button joins
 * the chosen ids. It either returns an empty result at once or fetches GetGanttDetail for them,
 * and both paths return result code 2 with the payload under "xzrw".
 */
package com.example.tjhd.project_details.construction_process.progress;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.construction_process.progress.adapter.Add_tasks_Adapter;
import com.example.tjhd.project_details.construction_process.progress.constructor.Add_tasks_item;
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

public class Add_tasks_Activity extends BaseActivity implements BaseInterface {


    private Button mButton,mButton_cancel;
    private ImageView mFinish,mSo;
    private BaseEditText mEdittext;
    private LinearLayout mLinear;
    private TextView mTitle_tv;

    private RecyclerView mRecycler;//任务
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新与加载

    private Add_tasks_Adapter mAdapter;
    /**
     * Rebuilt from scratch on every successful load, with each task held as a JSON object string.
     * It stays null until the first response is parsed.
     */
    private ArrayList<String> mDatas;
    /**
     * Created once and never reassigned here, so the adapter and the confirm button work on the
     * same list object across every reload.
     */
    private ArrayList<Add_tasks_item> mDatas_select = new ArrayList<>();//选中
    private LinearLayoutManager lin;
    private LinearLayout mNoDataLinear;

    /**
     * mSearch is the current search text, where "" means no filter. removeId comes from the intent
     * and is sent as exclude_id.
     */
    private String project_id,mSearch="",removeId;
    private String date;
    /**
     * The "" default is overwritten by the intent extra in initData, so it only holds while the
     * activity is being created.
     */
    private String finish_gantt_id="";//后续添加任务，前置节点id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData starts the first request, and its response fills the adapter that initView
        // creates beforehand.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tasks);

        initView();
        initData();
        initViewOper();
        initSwipeRefreshLayout();
    }


    @Override
    public void initView() {
        mButton_cancel = (Button) findViewById(R.id.activity_add_tasks_cancel);
        mFinish = (ImageView) findViewById(R.id.activity_add_tasks_finish);
        mSo = (ImageView) findViewById(R.id.activity_add_tasks_so);
        mEdittext = (BaseEditText) findViewById(R.id.activity_add_tasks_title_edittext);
        mLinear = (LinearLayout) findViewById(R.id.activity_add_tasks_title_linear);
        mTitle_tv = (TextView) findViewById(R.id.activity_add_tasks_title_tv);

        mRecycler = (RecyclerView) findViewById(R.id.activity_add_tasks_recycler);
        mButton = (Button) findViewById(R.id.activity_add_tasks_button);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_add_tasks_SwipeRefreshLayout);
        mNoDataLinear = (LinearLayout) findViewById(R.id.activity_add_tasks_recycler_noData);
        //滚动
        lin = new LinearLayoutManager(act);
        mRecycler.setLayoutManager(lin);
        mAdapter = new Add_tasks_Adapter(act,act);
        // mDatas is still null here because initData runs after initView, so the adapter starts
        // with a count of 0.
        mAdapter.updataList(mDatas,mDatas_select,0);
        mRecycler.setAdapter(mAdapter);
    }

    private void initSwipeRefreshLayout() {
        //刷新样式
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //刷新动画颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.item_list_two3);
        //刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts after a fixed 1200 ms delay. The spinner is stopped right
                // after the request is sent, not when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init_list();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1200);
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        removeId = intent.getStringExtra("removeId");
        project_id = intent.getStringExtra("project_id");
        date = intent.getStringExtra("date");
        finish_gantt_id = intent.getStringExtra("finish_gantt_id");
        init_list();


    }

    private void init_list() {
        Map<String, String> map = new HashMap<>();
        // isEmpty is called directly, so both extras must be present, even as empty strings. An
        // empty value is simply left out of the request map.
        if (!removeId.isEmpty()) {
            map.put("exclude_id", removeId);
        }
        if (!finish_gantt_id.isEmpty()) {
            map.put("finish_gantt_id", finish_gantt_id);
        }
        // Every call sends a fresh request, including one per text change. The filter by mSearch
        // is applied only when the response is parsed.
        ApiManager.getInstance().create(ApiService.class).postV3En_Construction_GetAheadGantt("V3En.Construction.GetAheadGantt", project_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(code);
                        if (code_result.equals("200")){
                            parsing_init(code);
                        }else if (code_result.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else{
                            Util.showToast(act,Utils_Json.getCode_msg(code));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.showToast(act, "网络异常，请稍后重试");
                        // A failed reload keeps the current list on screen. The empty view appears
                        // only when nothing has been loaded yet.
                        if (mDatas == null || mDatas.isEmpty()) {
                            mNoDataLinear.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * With no search text every element is kept. Otherwise only objects whose name contains the
     * text, case-sensitively, are kept. For example, names "Wall A" and "Floor" with search "Wall"
     * keep only the first.
     */
    private void parsing_init(String code) {
        JSONObject m = null;
        try {
            m = new JSONObject(code);
        } catch (JSONException e) {
        }
        JSONArray data = Utils_Json.getJSONArrayVal(m, "data");
        mDatas = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                if (mSearch.equals("")){
                    mDatas.add(data.get(i).toString());
                }else {
                    JSONObject jsonObject = data.getJSONObject(i);
                    // getString throws when name is missing, and getJSONObject throws when the
                    // element is not an object. The catch below then skips only that element.
                    String jsbID = jsonObject.getString("name");//名称
                    if (jsbID.contains(mSearch)) {
                        mDatas.add(data.get(i).toString());
                    }
                }
            } catch (JSONException e) {
            }
        }
        // The selection list is passed back unchanged, so items picked before a search stay
        // selected after it.
        mAdapter.updataList(mDatas,mDatas_select,mDatas.size());
        mNoDataLinear.setVisibility(mDatas.isEmpty()?View.VISIBLE:View.GONE);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated id string in selection order. For example, selected ids
                // 12 and 15 give "12,15".
                String id = "";
                for (int i = 0; i < mDatas_select.size(); i++) {
                    String m_id = mDatas_select.get(i).getId();
                    if (id.equals("")){
                        id = m_id;
                    }else{
                        id = id+","+m_id;
                    }
                }

                // With nothing selected, the screen closes at once with an empty xzrw, still under
                // result code 2, so the caller receives an empty string.
                if (id.equals("")){
                    Intent intent = new Intent();
                    intent.putExtra("xzrw", "");
                    setResult(2, intent);
                    finish();
                }else{
                    GetGanttDetail(id);
                }
            }
        });
        mEdittext.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {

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
                // Each edit reloads from the server with the new filter, including the clear done
                // by the cancel button.
                mSearch = editable.toString();
                init_list();
            }
        });
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinear.setVisibility(View.VISIBLE);
                mButton_cancel.setVisibility(View.VISIBLE);
                mSo.setVisibility(View.GONE);
                mTitle_tv.setVisibility(View.GONE);
            }
        });
        mButton_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which resets mSearch to "" and reloads
                // the full list.
                mEdittext.setText("");
                mLinear.setVisibility(View.GONE);
                mButton_cancel.setVisibility(View.GONE);
                mSo.setVisibility(View.VISIBLE);
                mTitle_tv.setVisibility(View.VISIBLE);
            }
        });
    }



    private void GetGanttDetail(String id) {
        // date is sent along with the comma-joined ids. On success the raw response body is
        // returned as xzrw without being parsed here.
        ApiManager.getInstance().create(ApiService.class).postV3En_Construction_GetGanttDetail("V3En.Construction.GetGanttDetail", project_id, id,date)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(code);
                        if (code_result.equals("200")) {
                                Intent intent = new Intent();
                                intent.putExtra("xzrw", code);
                                setResult(2, intent);
                                finish();
                        } else if (code_result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(code));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On network failure the screen stays open with the selection intact, so
                        // the user can press confirm again.
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }


}
