/*
 * Shows the workers of one project, chosen by the global_id intent extra, and lets a user with
 * auth "RW" add workers, remove selected ones or pick one as project manager. GetProjectWorker
 * fetches the list, and json_analysis rebuilds mData from the response and hands it to the adapter
 * together with the delete-mode flag and project name. The bottom button's label decides its
 * action: in delete mode it removes the selected workers, otherwise it opens
 * ProjectWorkSelectActivity. A search bar filters the loaded list locally without changing mData.
 * Every successful change, and a result of 1 from the select screen, triggers a fresh fetch, and
 * server code 10101 clears stored preferences and returns to login.
 */
package com.example.tjhd.workers_management;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.workers_management.adapter.ProjectWorkManageAdapter;
import com.example.tjhd.workers_management.data.projectWorkManage;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.tjhd_hy.project.utils.ToastUi;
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

public class ProjectWorkManageActivity extends BaseActivity implements BaseInterface {

    /**
     * Full loaded list; it is null until the first successful response and is replaced, not
     * edited, on each reload.
     */
    private ArrayList<projectWorkManage> mData;
    /**
     * Uids that screening treats as selected when the search key is cleared; json_analysis resets
     * it to an empty list.
     */
    private ArrayList<String> mDataUid;
    private RecyclerView mRecycler;
    private ProjectWorkManageAdapter mAdapter;
    private TextView mTv_title;
    /**
     * True while the list is in removal-selection mode; it is passed to the adapter on every
     * update.
     */
    private boolean mBlDelete = false;
    private Button mButDelete, mButCancelSelect;
    private BaseEditText mEdit;
    private RelativeLayout mRelative;
    private LinearLayout mButtonLinear;
    private ImageView mImageSo, mFinish;
    private Button mButCancel, mButton;
    /**
     * Filled from intent extras in initData; global_id identifies the project in every request.
     */
    private String global_id = "", auth = "", project_name = "";
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout mNoData;
    private TextView mNoDataPrjName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_work_manage);
        initView();
        initData();
        initViewOper();
        initSwipeRefreshLayout();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_project_work_manage_finish);
        mButCancelSelect = findViewById(R.id.activity_project_work_manage_cancel_select);
        mTv_title = findViewById(R.id.activity_project_work_manage_title_tv);
        mButDelete = findViewById(R.id.activity_project_work_manage_delete);
        mRelative = findViewById(R.id.activity_project_work_manage_RelativeLayout);
        mEdit = findViewById(R.id.activity_project_work_manage_edit);
        mImageSo = findViewById(R.id.activity_project_work_manage_so);
        mButCancel = findViewById(R.id.activity_project_work_manage_cancel);
        swipeRefreshLayout = findViewById(R.id.activity_project_work_manage_swipeRefreshLayout);
        mRecycler = findViewById(R.id.activity_project_work_manage_recycler);
        mButton = findViewById(R.id.activity_project_work_manage_button);
        mButtonLinear = findViewById(R.id.activity_project_work_manage_button_linear);
        mNoData = findViewById(R.id.activity_project_work_manage_noData);
        mNoDataPrjName = findViewById(R.id.activity_project_work_manage_noData_prjName);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ProjectWorkManageAdapter(act);
        // initData runs after this, so the adapter first receives null lists and an empty project
        // name until a response arrives.
        mAdapter.updataList(mData, mBlDelete, mDataUid, project_name);
        mRecycler.setAdapter(mAdapter);
    }

    private void initSwipeRefreshLayout() {
        // 设置背景色
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // 设置圆圈的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.item_list_two3);
        // 设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 加载网络数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetProjectWorker();
                        // 加载完数据设置为不刷新状态
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1200);
            }
        });

    }

    @Override
    public void initData() {

        Intent intent = act.getIntent();
        global_id = intent.getStringExtra("global_id");
        auth = intent.getStringExtra("auth");
        project_name = intent.getStringExtra("project_name");
        String titleName = intent.getStringExtra("titleName");
        // Falls back to the default title when the caller passes no titleName.
        mTv_title.setText(titleName == null ? "工人管理" : titleName);

        GetProjectWorker();

        // Only "RW" shows the bottom button bar and the delete button; for other values the delete
        // button becomes INVISIBLE, which keeps its space in the title bar, while the bar is
        // removed with GONE.
        if (auth.equals("RW")) {
            mButtonLinear.setVisibility(View.VISIBLE);
            mButDelete.setVisibility(View.VISIBLE);
        } else {
            mButtonLinear.setVisibility(View.GONE);
            mButDelete.setVisibility(View.INVISIBLE);
        }

        mNoDataPrjName.setText("项目名称:  " + project_name);

    }

    /**
     * 本项目工人
     */
    private void GetProjectWorker() {
        Util.showdialog(act, "");
        ApiManager manager = ApiManager.getInstance();
        ApiService service = manager.create(ApiService.class);
        Call<ResponseBody> call = service.postV3Tj_Worker_GetProjectWorker("V3Tj.Worker.GetProjectWorker", global_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String s = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                // Code 10101 wipes stored preferences, closes every tracked activity and opens the
                // login screen; any other non-200 code shows the server message.
                if (s.equals("200")) {
                    json_analysis(json);
                } else if (s.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    String msg = Utils_Json.getCode_msg(json);
                    Util.showToast(act, msg);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure only the dialog is closed, so the previous list stays on
                // screen.
                Util.dialog_dismiss();
            }
        });

    }

    /**
     * 解析
     */
    private void json_analysis(String json) {
        // Both lists are recreated, so selections from before the reload are dropped and the
        // adapter gets fresh objects.
        mData = new ArrayList<>();
        mDataUid = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);

                String uid = Utils_Json.getStrVal(object, "uid");
                String eid = Utils_Json.getStrVal(object, "eid");
                // The whole worker object is kept as a JSON string so screening can read nickname,
                // phone and worker_type from it later.
                projectWorkManage manage = new projectWorkManage(false, object.toString(), uid, eid);
                mData.add(manage);
            }
        } catch (JSONException e) {
        }

        mAdapter.updataList(mData, mBlDelete, mDataUid, project_name);

        //暂无数据
        mNoData.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initViewOper() {
        //设置默认负责人
        mAdapter.setOnItemClickListener((uid, eid, name, info) -> {
            String hint = "是否将【" + name + "-" + info + "】指定为当前项目管理人员?";
            HintDialogBase.showDialog(act, hint, "确定", "取消");
            // The listener is set after the dialog is shown; only the "确定" button tag sends the
            // request.
            HintDialogBase.setOnClickListener(tag -> {
                if (tag.equals("确定")) {
                    //设置管理员
                    postSetWorkerAdmin(uid, eid);
                }
            });
        });

        //移除工人
        mButDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters selection mode: the label "确定移除" set here is what the bottom button reads
                // to choose removal.
                mBlDelete = true;
                setSelectUi(true);
                mButton.setText("确定移除");
                mAdapter.updataList(mData, mBlDelete, mDataUid, project_name);
            }
        });

        //取消选择
        mButCancelSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBlDelete = false;
                setSelectUi(false);
                mButton.setText("添加工人");
                mAdapter.updataList(mData, mBlDelete, mDataUid, project_name);

            }
        });

        mImageSo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUi(true);

            }
        });

        mButCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so screening("") restores the full
                // list before the search bar is hidden.
                mEdit.setText("");
                setUi(false);
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEdit.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {
            }
        });

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Filters on every text change, so each keystroke rebuilds the shown list.
                screening(key);
            }
        });


        //添加工人 or 确定移除
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action is chosen from the button's label, so the strings set in the delete,
                // cancel and success handlers must match this one exactly.
                if (mButton.getText().toString().trim().equals("确定移除")) {

                    // Selected uids are joined with commas while eid keeps only the last selected
                    // worker's value; for example, selecting uid "5" (eid "a") and uid "9" (eid
                    // "b") gives uid "5,9" and eid "b".
                    String uid = "", eid = "";
                    for (int i = 0; mData != null && i < mData.size(); i++) {
                        if (mData.get(i).isSelected()) {
                            if (uid.isEmpty()) {
                                uid = mData.get(i).getUid();
                            } else {
                                uid = uid + "," + mData.get(i).getUid();
                            }
                            eid = mData.get(i).getEid();
                        }
                    }

                    // With nothing selected a toast asks for a choice and no dialog opens.
                    if (uid.isEmpty()) {
                        Util.showToast(act, "请选择移除人员");
                    } else {

                        HintDialogBase.showDialog(act, "是否移除选中人员？", "确认", "取消");
                        // Copies into effectively final locals so the dialog lambda can capture
                        // them.
                        String finalUid = uid;
                        String finalEid = eid;
                        HintDialogBase.setOnClickListener(tag -> {
                            if (tag.equals("确认")) {
                                WorkerToProject(finalUid, finalEid);
                            }
                        });
                    }

                } else {
                    Intent intent = new Intent(act, ProjectWorkSelectActivity.class);
                    intent.putExtra("global_id", global_id);
                    // Request code 1 matches the check in onActivityResult, which reloads only
                    // when the select screen returns result code 1.
                    startActivityForResult(intent, 1);
                }
            }
        });

    }

    /**
     * 设置管理员
     */
    private void postSetWorkerAdmin(String uid, String eid) {
        Util.showdialog(act, "");
        ApiManager manager = ApiManager.getInstance();
        ApiService service = manager.create(ApiService.class);
        Call<ResponseBody> call = service.postV3Tj_Worker_SetWorkerAdmin("V3Tj.Worker.SetWorkerAdmin",
                global_id, uid, eid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String s = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (s.equals("200")) {
                    ToastUi.getToastEmail().ToastShow_textview(act, null, "操作成功");
                    GetProjectWorker();
                } else if (s.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    String msg = Utils_Json.getCode_msg(json);
                    Util.showToast(act, msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 筛选
     */
    private void screening(String key) {
        // Before the first successful load there is nothing to filter.
        if (mData == null) {
            return;
        }
        // An empty key shows the full list again, and an entry is selected exactly when its uid is
        // in mDataUid; for example, mDataUid ["7"] selects only the entries with uid "7".
        if (key.equals("")) {
            for (int i = 0; i < mData.size(); i++) {
                boolean b = false;
                for (int j = 0; j < mDataUid.size(); j++) {
                    if (mData.get(i).getUid().equals(mDataUid.get(j))) {
                        b = true;
                        break;
                    }
                }
                mData.get(i).setSelected(b);
            }
            mAdapter.updataList(mData, mBlDelete, mDataUid, project_name);
        } else {
            ArrayList<projectWorkManage> list = new ArrayList<>();
            for (int i = 0; i < mData.size(); i++) {
                String s = "";
                try {
                    String json = mData.get(i).getJson();
                    JSONObject object = new JSONObject(json);
                    // The three fields are joined without a separator, so a key can span them:
                    // nickname "Wang" with phone "123" gives "Wang123", which matches "g1". If any
                    // field is missing, s stays empty and the entry is left out.
                    s = object.getString("nickname") + object.getString("phone") + object.getString("worker_type");
                } catch (JSONException e) {
                }
                if (s.contains(key)) {
                    list.add(mData.get(i));
                }
            }
            // Only the adapter gets the filtered list; mData keeps every worker for the next key.
            mAdapter.updataList(list, mBlDelete, mDataUid, project_name);
        }
    }

    /**
     * 移除工人
     */
    private void WorkerToProject(String uidDelet, String constructor_eid) {
        Util.showdialog(act, "");

        Map<String, String> map = new HashMap<>();
        // "delete" carries the comma-joined uids built by the bottom button handler, and
        // constructor_eid the single eid chosen there.
        map.put("delete", uidDelet);
        map.put("constructor_eid", constructor_eid);

        ApiManager manager = ApiManager.getInstance();
        ApiService service = manager.create(ApiService.class);
        Call<ResponseBody> call = service.postV3Tj_Worker_WorkerToProject("V3Tj.Worker.WorkerToProject", global_id, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String s = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (s.equals("200")) {
                    ToastUi.getToastEmail().ToastShow_textview(act, null, "操作成功");

                    // The reload is queued before delete mode is cleared, but its response is
                    // handled later, so json_analysis already passes mBlDelete as false to the
                    // adapter.
                    GetProjectWorker();
                    mBlDelete = false;
                    setSelectUi(false);
                    mButton.setText("添加工人");
                } else if (s.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    String msg = Utils_Json.getCode_msg(json);
                    Util.showToast(act, msg);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            GetProjectWorker();
        }
    }

    /**
     * 设置 选择 UI
     */
    private void setSelectUi(boolean b) {
        // In selection mode the back and delete controls are hidden, while the cancel-selection
        // button and search icon are shown.
        mFinish.setVisibility(b ? View.GONE : View.VISIBLE);
        mButDelete.setVisibility(b ? View.GONE : View.VISIBLE);
        mButCancelSelect.setVisibility(b ? View.VISIBLE : View.GONE);
        mImageSo.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 筛选 UI
     */
    private void setUi(boolean b) {
        // In search mode the title, cancel-selection button and search icon give way to the search
        // bar and its cancel button; setUi(false) makes the cancel-selection button visible
        // whatever the selection mode.
        mButCancelSelect.setVisibility(b ? View.GONE : View.VISIBLE);
        mTv_title.setVisibility(b ? View.GONE : View.VISIBLE);
        mImageSo.setVisibility(b ? View.GONE : View.VISIBLE);
        mRelative.setVisibility(b ? View.VISIBLE : View.GONE);
        mButCancel.setVisibility(b ? View.VISIBLE : View.GONE);
    }

}
