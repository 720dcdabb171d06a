/*
 * Loads the maintenance teams that can be chosen for the intent's code, groups them into a "原工队"
 * section and a "新工队" section, and hands the tapped team's eid and name back to the caller as
 * RESULT_OK. The raw reply is kept in analysis_json, so each search edit re-parses that string and
 * filters locally without calling the server. Pull-to-refresh fetches the data again. The "原工队"
 * section is built only when type is "0". A search icon swaps the title bar for the search field,
 * and the cancel button restores the title bar, clears the text and hides the keyboard.
 */
package com.example.tjhd.maintenance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.example.tjhd.maintenance.adapter.selectMaintenanceTeamAdapter;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class selectMaintenanceTeamActivity extends BaseActivity implements BaseInterface, OnRefreshListener {


    /**
     * mFinish, mImageSo, the title views and mCancel are toggled as a group between title mode and
     * search mode.
     */
    private ImageView mFinish, mImageSo;
    private TextView mTitle_tv;

    private Button mButton_cancel_xz;
    private BaseEditText mEdittext;
    private Button mCancel;
    private RelativeLayout mTitle_RelativeLayout;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;

    /**
     * Local filter text; empty means every entry is listed.
     */
    private String mSearch = "";

    /**
     * Request argument read from the intent; inside onResponse, a local variable of the same name
     * holds the reply status instead.
     */
    private String code = "";
    /**
     * Body of the last successful reply; search edits re-parse it, so filtering always works on
     * the data from the latest fetch.
     */
    private String analysis_json = "";
    private selectMaintenanceTeamAdapter mAdapter;
    private InputMethodManager mInputMethodManager;
    private String type = "";
    /**
     * Flat row list that the adapter renders; analysisJson rebuilds it from scratch on every call.
     */
    private ArrayList<selectMaintenanceTeamAdapter.selectTeamData> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_maintenance_team);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mFinish = findViewById(R.id.activity_select_maintenance_team_finish);
        mButton_cancel_xz = findViewById(R.id.activity_select_maintenance_team_cancel_xz);
        mTitle_tv = findViewById(R.id.activity_select_maintenance_team_title_tv);
        mTitle_RelativeLayout = findViewById(R.id.activity_select_maintenance_team_title_RelativeLayout);
        mEdittext = findViewById(R.id.activity_select_maintenance_team_edit);
        mImageSo = findViewById(R.id.activity_select_maintenance_team_so);
        mCancel = findViewById(R.id.activity_select_maintenance_team_cancel);

        mSmartRefresh = findViewById(R.id.activity_select_maintenance_team_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_select_maintenance_team_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new selectMaintenanceTeamAdapter(act);
        // The adapter starts with no rows until the first reply arrives.
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
        type = getIntent().getStringExtra("type");
        postGetCanSelectCon();

    }

    private void postGetCanSelectCon() {
        // The loading dialog is shown with an empty message.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceEmergency_GetCanSelectCon("V3Tj.MaintenanceEmergency.GetCanSelectCon", code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                Util.dialog_dismiss();
                finishRefresh();
                if (code.equals("200")) {
                    // The body is stored before it is parsed, so later search edits filter this
                    // same reply.
                    analysis_json = result;
                    analysisJson(analysis_json);
                } else if (code.equals("10101")) {
                    // Session-expired code: stored preferences are wiped, all tracked activities
                    // are finished and the login screen is opened.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure the earlier rows and analysis_json are kept.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    private void analysisJson(String result) {
        // Cleared first, because both fetches and search edits rebuild the whole list.
        mDatas.clear();
        JSONObject mObject = null;
        // If the body does not parse or has no "data" object, mObject stays null and is passed as
        // is to the getJSONArrayVal calls below.
        try {
            JSONObject mRoot = new JSONObject(result);
            mObject = mRoot.getJSONObject("data");

        } catch (JSONException e) {
        }
        // Row kinds: 0 section header, 1 team entry, 2 placeholder when a section has no entries

        if (type.equals("0")) {
            // For type "0", the "原工队" header always comes first, ahead of the "新工队" section.
            mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(0, "原工队"));
            JSONArray mArray_old = Utils_Json.getJSONArrayVal(mObject, "old");
            // An empty array gets its placeholder right away, even when a search is active.
            if (mArray_old.length() == 0) {
                mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(2, "原工队"));
            } else {
                // mFlag stays true until at least one entry is added; e.g. searching "xyz" with no
                // matching entry leaves the header followed by a single placeholder.
                boolean mFlag = true;
                for (int i = 0; i < mArray_old.length(); i++) {
                    // Each element has its own try, so one bad element is skipped and the loop
                    // continues.
                    try {
                        JSONObject object = mArray_old.getJSONObject(i);
                        if (mSearch.isEmpty()) {
                            mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(1, "原工队", object));
                            mFlag = false;
                        } else {
                            String work_type = Utils_Json.getStrVal(object, "work_type");
                            String name = Utils_Json.getStrVal(object, "contact");
                            String company = Utils_Json.getStrVal(object, "enterprise_name");
                            String phone = Utils_Json.getStrVal(object, "contact_number");
                            // This is a case-sensitive substring test; an entry is kept when any
                            // one of the four fields contains the text, e.g. "138" matches a
                            // contact_number that contains "138".
                            if (work_type.contains(mSearch) || name.contains(mSearch) || company.contains(mSearch) || phone.contains(mSearch)) {
                                mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(1, "原工队", object));
                                mFlag = false;
                            }
                        }

                    } catch (JSONException e) {
                    }

                }
                if (mFlag) {
                    mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(2, "原工队"));
                }
            }
        }

        // The "新工队" section is added for every type, after the "原工队" section when that is present.
        mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(0, "新工队"));
        JSONArray mArray_new = Utils_Json.getJSONArrayVal(mObject, "new");
        // The same empty, filtered and placeholder rules as in the "原工队" section apply here.
        if (mArray_new.length() == 0) {
            mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(2, "新工队"));
        } else {
            boolean mFlag = true;
            for (int i = 0; i < mArray_new.length(); i++) {
                try {
                    JSONObject object = mArray_new.getJSONObject(i);
                    if (mSearch.isEmpty()) {
                        mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(1, "新工队", object));
                        mFlag = false;
                    } else {
                        String work_type = Utils_Json.getStrVal(object, "work_type");
                        String name = Utils_Json.getStrVal(object, "contact");
                        String company = Utils_Json.getStrVal(object, "enterprise_name");
                        String phone = Utils_Json.getStrVal(object, "contact_number");
                        if (work_type.contains(mSearch) || name.contains(mSearch) || company.contains(mSearch) || phone.contains(mSearch)) {
                            mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(1, "新工队", object));
                            mFlag = false;
                        }
                    }
                } catch (JSONException e) {
                }

            }
            if (mFlag) {
                mDatas.add(new selectMaintenanceTeamAdapter.selectTeamData(2, "新工队"));
            }
        }
        // The same list instance is passed on each rebuild.
        mAdapter.updataList(mDatas);
    }

    @Override
    public void initViewOper() {
        // A tap returns at once; no separate confirm step is needed.
        mAdapter.setOnItemClickListener((eid, name) -> {
            Intent intent = new Intent();
            intent.putExtra("eid", eid);
            intent.putExtra("name", name);
            setResult(RESULT_OK, intent);
            finish();

        });

        // Enters search mode by hiding the title, back and search icons, showing the search bar
        // and cancel button, and opening the keyboard on the field.
        mImageSo.setOnClickListener(v -> {
            mTitle_tv.setVisibility(View.GONE);
            mButton_cancel_xz.setVisibility(View.GONE);
            mFinish.setVisibility(View.GONE);
            mTitle_RelativeLayout.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mImageSo.setVisibility(View.GONE);
            Util.showSoftInputFromWindow(act, mEdittext);


        });
        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mSearch = s.toString();
                // Filtering runs only on the stored reply; typing never sends a request.
                analysisJson(analysis_json);
            }
        });

        // Focusing the field brings back the cancel button.
        mEdittext.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {
                mCancel.setVisibility(View.VISIBLE);
            }
        });
        mCancel.setOnClickListener(v -> {

            mFinish.setVisibility(View.VISIBLE);
            mButton_cancel_xz.setVisibility(View.INVISIBLE);
            // Clearing the text fires afterTextChanged, which re-filters with an empty search and
            // so restores every entry.
            mEdittext.setText("");
            mCancel.setVisibility(View.GONE);
            // The field stays unfocusable until it is tapped again; the click handler below
            // restores focusability and forces the keyboard open.
            mEdittext.setFocusable(false);
            mImageSo.setVisibility(View.VISIBLE);
            mTitle_tv.setVisibility(View.VISIBLE);
            mTitle_RelativeLayout.setVisibility(View.GONE);
            //隐藏软件盘
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
            }

        });
        mEdittext.setOnClickListener(v -> {
            mEdittext.setFocusable(true);
            mEdittext.setFocusableInTouchMode(true);
            mEdittext.requestFocus();
            mEdittext.findFocus();
            mInputMethodManager.showSoftInput(mEdittext, InputMethodManager.SHOW_FORCED);

        });
        // The back icon closes the screen without setting a result.
        mFinish.setOnClickListener(v -> finish());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refetches from the server; mSearch is kept, so the new data is filtered by the current
        // text.
        postGetCanSelectCon();
    }

    private void finishRefresh() {
        // The same callbacks also end loads not started by a pull, so finishRefresh is called only
        // while the layout is refreshing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
