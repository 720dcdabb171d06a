/*
 * Lets the user pick a project and returns it to the calling screen. The list is seeded with a
 * local "全部项目" entry whose id is -1. After that, the server's project list is fetched and each
 * item is appended as its raw JSON text for MessageProAdapter to render. Tapping a row returns
 * keyword, project id, name and type "project" through setResult and closes the screen. The search
 * button opens MessageSeachActivity for a result and passes its chosen project back the same way.
 * The refresh and load-more callbacks only stop the indicator.
 */
package com.example.tjhd.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.adapter.MessageProAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageProListActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private LinearLayout lin_prolist;
    private RelativeLayout rela_allpro_back;
    private LinearLayout lin_allpro_seach;

    private SmartRefreshLayout smart_prolist;
    private RecyclerView recy_prolist;
    private LinearLayoutManager managers;
    private MessageProAdapter messageProAdapter;
    /**
     * Each element is one project as a JSON string. Index 0 is always the local all-projects
     * entry, because it is added before the fetch appends server items.
     */
    private ArrayList<String> mData = new ArrayList<>();
    /**
     * Comes from the launching intent and is sent back unchanged with every result.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_allproject);
        initView();
        initData();
        initViewOper();
    }

    private void initView() {
        rela_allpro_back = findViewById(R.id.rela_allpro_back);
        lin_allpro_seach = findViewById(R.id.lin_allpro_seach);
        smart_prolist = findViewById(R.id.smart_prolist);
        recy_prolist = findViewById(R.id.recy_prolist);
        managers = new LinearLayoutManager(this);
        recy_prolist.setLayoutManager(managers);
        recy_prolist.setHasFixedSize(true);
        recy_prolist.setNestedScrollingEnabled(false);
        messageProAdapter=new MessageProAdapter(this);
        // The list stays empty until the server response arrives.
        messageProAdapter.updataList(null);
        recy_prolist.setAdapter(messageProAdapter);
        lin_prolist=findViewById(R.id.lin_prolist);
    }

    private void initData() {
        keyword = getIntent().getStringExtra("keyword");

        // Serialising a MessageProBean gives this entry the same JSON shape as server items, so
        // the adapter treats it like any other row.
        MessageProBean bean=new MessageProBean();
        bean.setGlobal_project_id("-1");
        bean.setProject_name("全部项目");
        Gson gson=new Gson();
        mData.add(gson.toJson(bean));
        // The fetch starts only after seeding, so server items always come after the all-projects
        // entry.
        onGetProject();
    }

    private void initViewOper() {
        messageProAdapter.setOnItemClickListener(new MessageProAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion, String global_project_id, String project_name) {

                // Records one statistics event per tap, labelled either for all projects or for a
                // single project.
                StatisticsBase.insertData(project_name.equals("全部项目")?"全部项目": "单项目消息");

                Intent intent = new Intent();
                intent.putExtra("keyword", keyword);
                // The id is sent as an int; the local entry's "-1" becomes -1, and server ids must
                // be integer strings.
                intent.putExtra("global_project_id", Integer.valueOf(global_project_id));
                intent.putExtra("project_name", project_name);
                intent.putExtra("type", "project");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rela_allpro_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lin_allpro_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MessageProListActivity.this,MessageSeachActivity.class);
                intent.putExtra("seachtype","project");
                intent.putExtra("keyword",keyword);
                // The request code 444411 is matched in onActivityResult.
                startActivityForResult(intent, 444411);
            }
        });
    }

    private void onGetProject() {
        // The progress dialog is dismissed in both onResponse and onFailure.
        Util.showdialog(act, "");
        // The request sends an empty parameter map.
        HashMap<String, Object> map = new HashMap<>();
        ApiManager.getInstance().create(ApiService.class)
                .postUser_Message("User.Message.GetProject", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                // "200" means success. "10101" clears stored preferences, finishes every tracked
                // activity and opens the login screen. Any other code shows the server's message.
                if (code.equals("200")) {
                    // A JSONException stops the appending, but items already added stay and the
                    // adapter is still refreshed.
                    try {
                        JSONObject Jobject = new JSONObject(body);
                        JSONObject Jdata = Jobject.getJSONObject("data");
                        JSONArray Jlist=Jdata.getJSONArray("items");
                        for (int i = 0; i < Jlist.length(); i++) {
                            // Items are kept as raw JSON text; MessageProAdapter reads the fields
                            // out of them.
                            mData.add(Jlist.get(i).toString());
                        }
                    } catch (JSONException ignored) {
                    }
                    messageProAdapter.updataList(mData);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(MessageProListActivity.this);
                    ActivityCollectorTJ.finishAll(MessageProListActivity.this);
                    startActivity(new Intent(MessageProListActivity.this, LoginActivity.class));
                } else {
                    Util.showToast(MessageProListActivity.this, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                // On a network failure only the dialog is hidden, so the list shows just the
                // all-projects entry.
                Util.dialog_dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the search screen's pick straight to this screen's caller. A missing id becomes
        // 0.
        if (requestCode == 444411 && resultCode == RESULT_OK) {

            Intent intent = new Intent();

            String project_name = data.getStringExtra("project_name");
            String keywords = data.getStringExtra("keyword");
            int global_project_id = data.getIntExtra("global_project_id", 0);
            intent.putExtra("type", "project");
            intent.putExtra("keyword", keywords);
            intent.putExtra("global_project_id", global_project_id);
            intent.putExtra("project_name", project_name);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Nothing is reloaded here; the handler only ends the load-more animation.
        finishRefresh();
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // As with load-more, this ends the pull-to-refresh animation without fetching again.
        finishRefresh();
    }


    private void finishRefresh() {
        // Checks the state so that the finish method called matches the gesture in progress.
        if (smart_prolist.getState() == RefreshState.Refreshing) {
            smart_prolist.finishRefresh();
        } else if (smart_prolist.getState() == RefreshState.Loading) {
            smart_prolist.finishLoadMore();
        }
    }
}
