/*
 * Loads the signed-in user's point records once, when the screen opens, through
 * App.Point.GetPointRecord with no parameters, and shows them in a list or an empty view. The
 * records are kept as parsed JSON objects in mItems and handed to the adapter. There is no paging
 * or refresh, so reopening the screen is the only way to reload.
 */
package com.example.tjhd.fragment.mine.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.example.tjhd.fragment.mine.school.adapter.MyIntegralRecordAdapter;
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
 * 积分记录: the signed-in user's point records, newest first.
 */
public class MyIntegralRecordActivity extends BaseActivity implements BaseInterface {

    private MyIntegralRecordAdapter mAdapter;
    private LinearLayout mLinearNoData;
    /**
     * Parsed record objects, refilled from scratch on each successful response.
     */
    private final ArrayList<JSONObject> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral_record);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_my_integral_record_finish));
        mLinearNoData = findViewById(R.id.activity_my_integral_record_noData_linear);
        RecyclerView recycler = findViewById(R.id.activity_my_integral_record_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new MyIntegralRecordAdapter();
        // Starts the adapter with no rows while the request runs.
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // A progress dialog covers the single request and is dismissed in both callbacks.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postApp_Point_GetPointRecord("App.Point.GetPointRecord", new HashMap<>())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            // Cleared before parsing so that a reply replaces the rows rather than
                            // adding to them.
                            mItems.clear();
                            try {
                                // A body without a data object throws here, which leaves the list
                                // empty.
                                JSONArray items = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "items");
                                for (int i = 0; i < items.length(); i++) {
                                    // getJSONObject throws on an entry that is not an object,
                                    // which stops parsing and keeps the records read so far.
                                    mItems.add(items.getJSONObject(i));
                                }
                            } catch (JSONException ignored) {
                            }
                            mAdapter.upDataList(mItems);
                            // The empty view shows whenever nothing was parsed, whether the server
                            // sent no records or the body could not be read.
                            mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            // Code 10101 clears the stored preferences, closes the tracked screens
                            // and opens the sign-in screen.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog; no message is shown and
                        // nothing is retried.
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {
    }
}
