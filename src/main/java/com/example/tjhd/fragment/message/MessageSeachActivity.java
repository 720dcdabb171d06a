/*
 * Searches the user's projects by name through User.Message.GetProject and returns the tapped
 * project to the caller as an activity result. The caller's keyword is read in initData and echoed
 * back in the result, so the message list's search text survives the round trip. Nothing is loaded
 * until the user searches, and each search replaces the rows shown.
 */
package com.example.tjhd.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.example.tjhd.fragment.adapter.MessageProAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The project picker's search (seachtype "project"): the user's projects whose name holds the
 * typed text. A tap hands the project back as the picker does, with the message list's keyword
 * passed through unchanged.
 */
public class MessageSeachActivity extends BaseActivity implements BaseInterface {
    private EditText mEdit;
    private TextView mSearch, mCancel, mNoData;
    private RecyclerView mRecycler;
    private MessageProAdapter mAdapter;
    /**
     * The message list's keyword as received from the caller, returned unchanged in the result.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_seach);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mEdit = findViewById(R.id.activity_message_seach_edit);
        mSearch = findViewById(R.id.activity_message_seach_button);
        mCancel = findViewById(R.id.activity_message_seach_cancel);
        mNoData = findViewById(R.id.activity_message_seach_noData);
        mRecycler = findViewById(R.id.activity_message_seach_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MessageProAdapter(this);
        // Starts with no rows until the first search answers.
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Null when the caller passed no keyword; it is then returned as null.
        keyword = getIntent().getStringExtra("keyword");
        mEdit.setHint("搜索项目名称");
    }

    @Override
    public void initViewOper() {
        mSearch.setOnClickListener(v -> search());
        // The keyboard's search action runs the same search as the button; other editor actions
        // fall through to the default handling.
        mEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        finishAct(mCancel);
        mAdapter.setOnItemClickListener((postion, global_project_id, project_name) -> {
            Intent intent = new Intent();
            intent.putExtra("keyword", keyword);
            // The id arrives as text and is converted to a number so that the caller can read it
            // with getIntExtra.
            intent.putExtra("global_project_id", Integer.valueOf(global_project_id));
            intent.putExtra("project_name", project_name);
            intent.putExtra("type", "project");
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void search() {
        // The text is sent as typed, even when it is empty.
        String text = getTvText(mEdit);
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyword", text);
        ApiManager.getInstance().create(ApiService.class)
                .postUser_Message("User.Message.GetProject", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                if (code.equals("200")) {
                    ArrayList<String> items = new ArrayList<>();
                    try {
                        JSONArray list = new JSONObject(body).getJSONObject("data").getJSONArray("items");
                        for (int i = 0; i < list.length(); i++) {
                            items.add(list.get(i).toString());
                        }
                    } catch (JSONException ignored) {
                    }
                    // Replaces the rows from any earlier search; if parsing fails partway, the
                    // items read so far are kept.
                    mAdapter.updataList(items);
                    mNoData.setVisibility(items.isEmpty() ? TextView.VISIBLE : TextView.GONE);
                } else if (code.equals("10101")) {
                    // Code 10101 clears the stored preferences, closes the tracked screens and
                    // opens the sign-in screen.
                    Utils_Sp.DeleteAll(MessageSeachActivity.this);
                    ActivityCollectorTJ.finishAll(MessageSeachActivity.this);
                    startActivity(new Intent(MessageSeachActivity.this, LoginActivity.class));
                } else {
                    Util.showToast(MessageSeachActivity.this, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the rows from the previous search stay on screen.
                Util.showToast(MessageSeachActivity.this, "网络异常，请稍后重试");
            }
        });
    }
}
