/*
 * Holds the log's tasks in mTasks, the one list shared with the adapter. initData fills it either
 * from a saved draft or from the report check's answer, using toTask on each row. Picked preceding
 * tasks are appended, and the adapter's 删除 callback removes rows; each change is handed back with
 * updataList. save turns every task into a row again with toJson, the same shape toTask reads, so
 * a draft saved here reopens as the same tasks. The draft is put in MyApplication before the
 * request and taken out first thing in either callback. On success the phone draft is deleted and
 * the page closes; on a network failure the draft is written to the phone.
 */
package com.example.tjhd.project_details.construction_process.progress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.construction_process.progress.SQLite.progressDAOImpl;
import com.example.tjhd.project_details.construction_process.progress.adapter.progress_list_adapter;
import com.example.tjhd.project_details.construction_process.progress.constructor.progress_item_acceptance;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills in (type 填报) or edits (type 编辑) a day's construction log, in its plainest form: the
 * tasks' progress (progress_list_adapter), preceding tasks added through Add_tasks_Activity, and
 * a remark. Extras: enterprise_eid, date, project_id, type, json (a saved draft, "" for none),
 * global_id, defaultGantts (the report check's answer, whose data.gantt are the tasks) and
 * hidden_create_button ("true" hides 添加任务). While the log uploads it is marked running in
 * MyApplication; when the upload fails the log is kept as a draft on the phone (progressDAOImpl),
 * both under the key LogFillingJump reads. Saved, it closes with RESULT_OK. Pictures are not
 * taken on this page.
 */
public class new_progress_fill_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTitle;
    private RecyclerView mRecycler;
    private Button mAddButton;
    private EditText mRemark;
    private Button mButton;
    private progress_list_adapter mAdapter;
    /**
     * Adapter positions index straight into this list, so it must be changed only together with an
     * updataList call.
     */
    private final ArrayList<task_item> mTasks = new ArrayList<>();
    private String project_id = "";
    private String date = "";
    private String type = "";
    /**
     * This key is built in initData and then used for the MyApplication mark, the phone draft and
     * its deletion.
     */
    private String user_item_id = "";
    private ActivityResultLauncher<Intent> addTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_progress_fill);
        // The launcher has to be registered before the activity starts, so it is registered here
        // ahead of everything else. Only result code 2 with data is taken; its "xzrw" extra holds
        // the picked tasks, and any other result is ignored.
        addTasks = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (result.getResultCode() == 2 && data != null) {
                addTasks(data.getStringExtra("xzrw"));
            }
        });
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_progress_fill_finish);
        mTitle = findViewById(R.id.activity_new_progress_fill_title);
        mRecycler = findViewById(R.id.activity_new_progress_fill_recycler);
        mAddButton = findViewById(R.id.activity_new_progress_fill_add);
        mRemark = findViewById(R.id.activity_new_progress_fill_remark);
        mButton = findViewById(R.id.activity_new_progress_fill_button);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        // The adapter starts out empty; initData gives it the tasks and the type and only then
        // attaches it to the list.
        mAdapter = new progress_list_adapter(act, act, new ArrayList<>());
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // text turns any missing extra into "", so the later equals calls and string
        // concatenations never meet null.
        project_id = text(intent.getStringExtra("project_id"));
        date = text(intent.getStringExtra("date"));
        type = text(intent.getStringExtra("type"));
        String enterprise_eid = text(intent.getStringExtra("enterprise_eid"));
        // The same key as LogFillingJump's, so the running mark and the draft are found there.
        user_item_id = Utils_Sp.get_uid(act) + enterprise_eid + project_id + date;
        mTitle.setText(date + "  施工日志");
        // Only the exact value "true" hides the add button; a missing extra shows it.
        mAddButton.setVisibility(text(intent.getStringExtra("hidden_create_button")).equals("true") ? View.GONE : View.VISIBLE);

        String draft = text(intent.getStringExtra("json"));
        JSONArray gantt;
        // A non-empty draft is used in place of the check's answer. The draft keeps gantt and
        // remark at its top level, while the answer keeps them inside data.
        if (!draft.isEmpty()) {
            // A draft that is not valid JSON gives null here, and null is passed on to the
            // getters.
            JSONObject saved = parse(draft);
            gantt = Utils_Json.getJSONArrayVal(saved, "gantt");
            mRemark.setText(Utils_Json.getStrVal(saved, "remark"));
        } else {
            JSONObject answer = parse(text(intent.getStringExtra("defaultGantts")));
            JSONObject data = null;
            try {
                // data stays null when defaultGantts is missing, is not JSON, or has no data
                // object.
                data = answer == null ? null : answer.getJSONObject("data");
            } catch (JSONException ignored) {
            }
            gantt = Utils_Json.getJSONArrayVal(data, "gantt");
            mRemark.setText(Utils_Json.getStrVal(data, "remark"));
        }
        for (int i = 0; i < gantt.length(); i++) {
            JSONObject task = gantt.optJSONObject(i);
            // Entries that are not objects are skipped, so the task count can be less than the
            // array's length.
            if (task != null) {
                mTasks.add(toTask(task));
            }
        }
        mAdapter.updataList(mTasks, type);
        mRecycler.setAdapter(mAdapter);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns null instead of throwing, so callers can pass the result straight to Utils_Json.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A task row (id, name, plan_progress, real_progress, min, max, file, delete_allow, check, status, ...). */
    private static task_item toTask(JSONObject t) {
        // Builds the file list, the acceptance records and the preceding ids first, then the task
        // itself.
        ArrayList<task_item.FileBean> files = new ArrayList<>();
        JSONArray fileArray = Utils_Json.getJSONArrayVal(t, "file");
        for (int i = 0; i < fileArray.length(); i++) {
            JSONObject f = fileArray.optJSONObject(i);
            if (f != null) {
                files.add(new task_item.FileBean(Utils_Json.getStrVal(f, "url"), Utils_Json.getStrVal(f, "type"),
                        Utils_Json.getStrVal(f, "name"), Utils_Json.getStrVal(f, "size")));
            }
        }
        ArrayList<progress_item_acceptance> checks = new ArrayList<>();
        JSONArray checkArray = Utils_Json.getJSONArrayVal(t, "check");
        for (int i = 0; i < checkArray.length(); i++) {
            JSONObject c = checkArray.optJSONObject(i);
            if (c != null) {
                ArrayList<String> standard = new ArrayList<>();
                JSONArray s = Utils_Json.getJSONArrayVal(c, "standard_image");
                for (int k = 0; k < s.length(); k++) {
                    // Each standard picture is an object with a url field; an entry that is not an
                    // object gives null here, and that null goes to getStrVal.
                    standard.add(Utils_Json.getStrVal(s.optJSONObject(k), "url"));
                }
                // Every acceptance record starts with no taken pictures. toJson does not write
                // them back either, so a draft never carries any.
                checks.add(new progress_item_acceptance(Utils_Json.getStrVal(c, "id"), Utils_Json.getStrVal(c, "name"),
                        Utils_Json.getStrVal(c, "hint"), standard, new ArrayList<>()));
            }
        }
        ArrayList<String> before = new ArrayList<>();
        JSONArray b = Utils_Json.getJSONArrayVal(t, "before_gantt");
        for (int i = 0; i < b.length(); i++) {
            // optString turns each preceding id into text, whether the JSON holds it as a number
            // or as a string.
            before.add(b.optString(i));
        }
        // An empty real_progress becomes "0". progress_default falls back to real_progress as it
        // was read, before that substitution: "40" with no default gives "40" for both, while ""
        // with no default gives a progress of "0" and a default of "".
        String progress = Utils_Json.getStrVal(t, "real_progress");
        String progressDefault = Utils_Json.getStrVal(t, "progress_default");
        return new task_item(Utils_Json.getStrVal(t, "id"), Utils_Json.getStrVal(t, "name"),
                Utils_Json.getStrVal(t, "plan_progress"), progress.isEmpty() ? "0" : progress,
                Utils_Json.getStrVal(t, "min"), Utils_Json.getStrVal(t, "max"), files,
                Utils_Json.getStrVal(t, "delete_allow"), checks, Utils_Json.getStrVal(t, "status"),
                Utils_Json.getStrVal(t, "is_default").equals("true"), Utils_Json.getStrVal(t, "planed_start"),
                Utils_Json.getStrVal(t, "planed_end"), progressDefault.isEmpty() ? progress : progressDefault, before);
    }

    /** A task as a row again, with its present progress (a draft's and the upload's form). */
    private static JSONObject toJson(task_item task) throws JSONException {
        // Writes the same keys toTask reads, with real_progress taken from the task's present
        // progress, so a draft read back by initData gives equal tasks.
        JSONArray files = new JSONArray();
        for (task_item.FileBean f : task.getFile()) {
            files.put(new JSONObject().put("url", f.getUrl()).put("type", f.getType()).put("name", f.getName())
                    .put("size", f.getSize()));
        }
        JSONArray checks = new JSONArray();
        for (progress_item_acceptance c : task.getCheck()) {
            JSONArray standard = new JSONArray();
            for (String url : c.getStandard_image()) {
                standard.put(new JSONObject().put("url", url));
            }
            // Acceptance records are written without their taken pictures; toTask starts them
            // empty in any case.
            checks.put(new JSONObject().put("id", c.getId()).put("name", c.getName()).put("hint", c.getHint())
                    .put("standard_image", standard));
        }
        // is_default is written as the text "true" or "false", which toTask compares against
        // "true", so the flag survives a draft round trip.
        return new JSONObject().put("id", task.getId()).put("name", task.getName())
                .put("plan_progress", task.getPlanProgress()).put("real_progress", task.getProgress())
                .put("progress_default", task.getProgress_default()).put("min", task.getMin()).put("max", task.getMax())
                .put("file", files).put("delete_allow", task.getDelete_allow()).put("check", checks)
                .put("status", task.getStatus()).put("is_default", String.valueOf(task.isDefault()))
                .put("planed_start", task.getPlaned_start()).put("planed_end", task.getPlaned_end())
                .put("before_gantt", new JSONArray(task.getBefore_gantt()));
    }

    /** Adds the tasks of Add_tasks_Activity's answer (GetGanttDetail's: data, the task rows). */
    private void addTasks(String xzrw) {
        // A missing or unreadable answer gives a null object here and is passed on to
        // getJSONArrayVal.
        JSONArray rows = Utils_Json.getJSONArrayVal(parse(text(xzrw)), "data");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject task = rows.optJSONObject(i);
            if (task != null) {
                mTasks.add(toTask(task));
            }
        }
        // The new tasks go after the ones already in the list, in the order the answer lists them.
        mAdapter.updataList(mTasks, type);
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(v -> finish());
        mAdapter.setOnItemClickListener(new progress_list_adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String what) {
                // Only 删除 changes anything here: the task at that position is taken out of mTasks
                // and the list is redrawn.
                if (what.equals("删除")) {
                    mTasks.remove(position);
                    mAdapter.updataList(mTasks, type);
                }
                // 添加图片: pictures are not taken on this page.
            }

            @Override
            public void onItemClick(int position, int position2, int what) {
                // An acceptance record's add tile: pictures are not taken on this page.
            }
        });
        mAddButton.setOnClickListener(v -> {
            // The current task ids are joined with commas and sent as removeId; ids 3 and 8 give
            // "3,8", and no tasks gives "".
            StringBuilder ids = new StringBuilder();
            for (task_item task : mTasks) {
                ids.append(ids.length() == 0 ? "" : ",").append(task.getId());
            }
            Intent intent = new Intent(act, Add_tasks_Activity.class);
            intent.putExtra("project_id", project_id);
            intent.putExtra("date", date);
            intent.putExtra("removeId", ids.toString());
            intent.putExtra("finish_gantt_id", "");
            addTasks.launch(intent);
        });
        mButton.setOnClickListener(v -> save());
    }

    private void save() {
        // Each task becomes a row in the same form toTask reads.
        JSONArray gantt = new JSONArray();
        try {
            for (task_item task : mTasks) {
                gantt.put(toJson(task));
            }
        } catch (JSONException ignored) {
        }
        String remark = getTvText(mRemark);
        String draft;
        try {
            // The draft has the same shape that initData reads from the "json" extra: gantt and
            // remark at its top level. If building it fails, it is "".
            draft = new JSONObject().put("gantt", gantt).put("remark", remark).toString();
        } catch (JSONException e) {
            draft = "";
        }
        // The remark travels in this map, next to the gantt text.
        Map<String, String> map = new HashMap<>();
        map.put("remark", remark);
        // The draft is stored under the shared key while the request runs, and the loading dialog
        // covers the page until an answer comes back.
        MyApplication.put(user_item_id, draft);
        Util.showdialog(act, "上传中");
        // A final copy is needed because draft is assigned in two branches and the callback reads
        // it.
        String finalDraft = draft;
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Construction_SaveReport("V3En.Construction.SaveReport", project_id, date, gantt.toString(), map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The running mark is taken out first, whatever the answer is.
                        MyApplication.remove(user_item_id);
                        Util.dialog_dismiss();
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            // After a successful save the draft kept on the phone under the same
                            // key is no longer needed, so it is deleted.
                            new progressDAOImpl(act).deleteProgress_min(user_item_id);
                            ToastUtils.show("提交成功");
                            // RESULT_OK tells the opener that the log was saved.
                            setResult(RESULT_OK);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Any other code only shows the server's message: the page stays open,
                            // and nothing is written to the phone.
                            ToastUtils.show(Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MyApplication.remove(user_item_id);
                        Util.dialog_dismiss();
                        // The draft is written to the phone only when the request fails to
                        // complete; server-side errors handled above keep nothing.
                        new progressDAOImpl(act).saveProgress(user_item_id, finalDraft);
                        ToastUtils.show("上传失败，已自动保存");
                    }
                });
    }
}
