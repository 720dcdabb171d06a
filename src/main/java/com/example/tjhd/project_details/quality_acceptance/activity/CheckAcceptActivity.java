/*
 * Builds the acceptance screen from the bill JSON passed in, then keeps all editing state in
 * per-group collections that the adapter reads and calls back into through the public ItemTerm_
 * and Item_involved methods. Groups come from a recursive walk that keeps each part with at least
 * one term to judge. A group's index ties together groups, check_item, mImagePathsmap and
 * item_involved. Photo picks are compared with the previous pick so that each bean's file list
 * follows the picker. Submitting checks every term, uploads every file in one batch, puts the
 * uploaded entries back in the same order, and posts one JSON array to a service chosen by the
 * mode.
 */
package com.example.tjhd.project_details.quality_acceptance.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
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
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.quality_acceptance.adapter.CheckAcceptAdapter;
import com.example.tjhd.project_details.quality_acceptance.tool.CheckAcceptBean;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工序验收-验收/核实: the bill's acceptance terms grouped by part (extras project_id, main_id, mall_group,
 * detail: the bill's detail JSON, tag: "验收" or "核实"). Each term gets 合格 / 不合格 (with a
 * rectification requirement and deadline) / 不涉及, and photos; a group can be marked not involved as a
 * whole. Submitting uploads the photos and sends the results; RESULT_OK tells the caller to reload.
 */
public class CheckAcceptActivity extends BaseActivity implements BaseInterface {
    /**
     * This request code lets onActivityResult tell the image picker's reply apart from other
     * results.
     */
    private static final int REQUEST_IMAGES = 1;

    private String project_id;
    private String main_id;
    private String mall_group;
    private String tag;
    private CheckAcceptAdapter mAdapter;
    /**
     * Holds the JSON text of each kept part, with its children cut down to its terms. A part's
     * position here is the group index the other collections use.
     */
    private final ArrayList<String> groups = new ArrayList<>();
    /**
     * Maps a group index to the beans of that group's judged terms, in term order. The adapter and
     * submit both walk it in this order.
     */
    private final HashMap<Integer, ArrayList<CheckAcceptBean>> check_item = new HashMap<>();
    /**
     * Maps a group index to a bean index to the local paths last picked for that term. These paths
     * are fed back to the picker so it opens with them already selected.
     */
    private final HashMap<Integer, HashMap<Integer, ArrayList<String>>> mImagePathsmap = new HashMap<>();
    /**
     * Records, for each group, whether the whole group is marked not involved; each entry starts
     * as false.
     */
    private final ArrayList<Boolean> item_involved = new ArrayList<>();
    /**
     * Remembers the group and term the picker was opened for, because its result arrives later
     * without them.
     */
    private int pickRow;
    private int pickPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_accept);
        initView();
        // initData needs the adapter made in initView, and initViewOper sets the adapter's
        // listener once it has its data.
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_check_accept_finish));
        RecyclerView recycler = findViewById(R.id.activity_check_accept_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CheckAcceptAdapter(act);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        main_id = getIntent().getStringExtra("main_id");
        mall_group = getIntent().getStringExtra("mall_group");
        tag = getIntent().getStringExtra("tag");
        ((TextView) findViewById(R.id.activity_check_accept_title)).setText(tag);
        ((Button) findViewById(R.id.activity_check_accept_button)).setText("提交" + tag);
        try {
            // A detail that is not valid JSON or has no data object falls into the empty catch,
            // keeping any groups collected so far. The adapter is filled either way.
            JSONObject data = new JSONObject(getIntent().getStringExtra("detail")).getJSONObject("data");
            collect(Utils_Json.getJSONArrayVal(data, "items"));
        } catch (JSONException | NullPointerException e) {
        }
        mAdapter.updataList(groups, act, mImagePathsmap, check_item, item_involved, tag);
    }

    /** One group per part holding terms; the beans follow the terms the adapter shows in this mode. */
    private void collect(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject part = items.getJSONObject(i);
            // Entries that are not parts are skipped together with their children, so a term only
            // counts when it sits directly under a part.
            if (!Utils_Json.getStrVal(part, "type").equals("部")) {
                continue;
            }
            JSONArray children = Utils_Json.getJSONArrayVal(part, "children");
            JSONArray terms = new JSONArray();
            ArrayList<CheckAcceptBean> beans = new ArrayList<>();
            HashMap<Integer, ArrayList<String>> paths = new HashMap<>();
            for (int k = 0; k < children.length(); k++) {
                JSONObject term = children.getJSONObject(k);
                // A nested part is left out of this group's terms but is reached by the recursive
                // call at the end.
                if (Utils_Json.getStrVal(term, "type").equals("部")) {
                    continue;
                }
                terms.put(term);
                String status = Utils_Json.getStrVal(term, "status");
                // In 验收 mode every term gets a bean, while in 核实 mode only terms with status 6 do.
                // A bean starts with the term's status only in 验收 mode and only when that status
                // is a result (3, 4 or 5); otherwise it starts empty and must be chosen. For
                // example, in 核实 mode, terms with statuses 3, 6 and 1 give a single bean, for the
                // status-6 term, which starts empty.
                if (tag.equals("验收") || status.equals("6")) {
                    boolean given = tag.equals("验收") && (status.equals("3") || status.equals("4") || status.equals("5"));
                    // The paths key is the bean's index, read before the add, so each bean stays
                    // paired with its path list.
                    paths.put(beans.size(), new ArrayList<>());
                    beans.add(new CheckAcceptBean(Utils_Json.getStrVal(term, "id"), given ? status : ""));
                }
            }
            if (!beans.isEmpty()) {
                // groups.size() before the add is the new group's index, and all four collections
                // share it.
                check_item.put(groups.size(), beans);
                mImagePathsmap.put(groups.size(), paths);
                item_involved.add(false);
                // The part's children are replaced by its terms for the adapter, but the recursion
                // below still walks the original children array, so nested parts are still
                // reached.
                part.put("children", terms);
                groups.add(part.toString());
            }
            collect(children);
        }
    }

    /** The term's result: "4" 合格, "3" 不合格, "5" 不涉及. */
    public void ItemTerm_status(int row, int position, String status) {
        check_item.get(row).get(position).setStatus(status);
        // Choosing any result other than 5 drops the group's not-involved mark, but choosing 5
        // does not set the mark.
        if (!status.equals("5")) {
            item_involved.set(row, false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Picks the rectification deadline, starting from the one already given. */
    public void ItemTerm_time(int row, int position, String current) {
        Calendar c = Calendar.getInstance();
        // A current deadline written as year-month-day sets where the picker starts. Anything not
        // in three parts, such as an empty string, starts the picker at today.
        String[] ymd = current.split("-");
        if (ymd.length == 3) {
            // Calendar months count from 0, so the month is lowered by one here and raised by one
            // again when formatted. For example, a text month 3 becomes 2 in the Calendar, and the
            // picker's 2 comes back as 03.
            c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        new DatePickerDialog(act, (view, y, m, d) -> {
            check_item.get(row).get(position).setDeadline(String.format(Locale.ROOT, "%04d-%02d-%02d", y, m + 1, d));
            mAdapter.notifyDataSetChanged();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Marks the whole group not involved (every term "5"), or takes the mark back. */
    public void Item_involved(int row, boolean notInvolved) {
        item_involved.set(row, notInvolved);
        for (CheckAcceptBean bean : check_item.get(row)) {
            // Taking the mark back clears every term's result, including results chosen before the
            // mark was set.
            bean.setStatus(notInvolved ? "5" : "");
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener((n, row, position, content, sign) -> {
            pickRow = row;
            pickPos = position;
            // The term's current paths preselect the picker, so its result is the full new set for
            // that term rather than only the additions.
            ImagePicker.getInstance().setTitle(content).showCamera(false).showImage(true).showVideo(true)
                    .setMaxCount(9).setImageLoader(new GlideLoader())
                    .setImagePaths(mImagePathsmap.get(row).get(position))
                    .start(act, REQUEST_IMAGES);
        });
        findViewById(R.id.activity_check_accept_button).setOnClickListener(v -> submit());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request leaves the term's files untouched.
        if (requestCode != REQUEST_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> picked = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
        ArrayList<String> before = mImagePathsmap.get(pickRow).get(pickPos);
        List<task_item.FileBean> files = check_item.get(pickRow).get(pickPos).getFiles();
        // Paths dropped in the picker remove the files with that url, and paths kept keep their
        // existing file objects. For example, a previous pick of a and b followed by a new pick of
        // b and c removes a's file, keeps b's and adds one for c.
        for (String path : before) {
            if (!picked.contains(path)) {
                files.removeIf(f -> f.getUrl().equals(path));
            }
        }
        for (String path : picked) {
            if (!before.contains(path)) {
                String name = new File(path).getName();
                files.add(new task_item.FileBean(path, path.substring(path.lastIndexOf('.') + 1), name, Util.getFileLength(path)));
            }
        }
        // The new pick becomes the baseline for the next comparison and for the next preselection.
        mImagePathsmap.get(pickRow).put(pickPos, picked);
        mAdapter.notifyDataSetChanged();
    }

    private void submit() {
        ArrayList<task_item.FileBean> local = new ArrayList<>();
        for (int row = 0; row < groups.size(); row++) {
            for (CheckAcceptBean bean : check_item.get(row)) {
                // The checks run group by group in display order. They stop at the first term with
                // no result, or at the first 不合格 (3) term with no requirement text or no deadline.
                if (bean.getStatus().isEmpty()) {
                    Util.showToast(act, "请完成所有条目的" + tag);
                    return;
                }
                if (bean.getStatus().equals("3") && bean.getContent().trim().isEmpty()) {
                    Util.showToast(act, "请填写整改要求");
                    return;
                }
                if (bean.getStatus().equals("3") && bean.getDeadline().isEmpty()) {
                    Util.showToast(act, "请选择整改期限");
                    return;
                }
                // Every file of every bean is gathered here, in the same nested order that the
                // upload callback walks later.
                local.addAll(bean.getFiles());
            }
        }
        Util.showdialog(act, "提交中...");
        // With no files there is nothing to upload, so the results are posted at once. The dialog
        // shown above stays open until post's callback dismisses it.
        if (local.isEmpty()) {
            post();
            return;
        }
        Upload_file_Management manage = new Upload_file_Management(act);
        // The callback is moved onto the UI thread because it touches the dialog, the toasts and
        // the beans.
        manage.setOnUploadClickListener((code, uploaded) -> runOnUiThread(() -> {
            if (code != 200) {
                Util.dialog_dismiss();
                Util.showToast(act, "上传失败");
                return;
            }
            // the uploaded list comes back in the order it was handed in
            int i = 0;
            for (int row = 0; row < groups.size(); row++) {
                for (CheckAcceptBean bean : check_item.get(row)) {
                    List<task_item.FileBean> files = bean.getFiles();
                    for (int k = 0; k < files.size(); k++) {
                        // The i-th uploaded entry replaces the i-th local file, since both walks
                        // go over groups, beans and files in the same order.
                        files.set(k, uploaded.get(i++));
                    }
                }
            }
            post();
        }));
        manage.GetSignature(local);
    }

    private void post() {
        JSONArray items = new JSONArray();
        try {
            for (int row = 0; row < groups.size(); row++) {
                for (CheckAcceptBean bean : check_item.get(row)) {
                    JSONArray files = new JSONArray();
                    for (task_item.FileBean f : bean.getFiles()) {
                        files.put(new JSONObject().put("url", f.getUrl()).put("name", f.getName()).put("type", f.getType()));
                    }
                    items.put(new JSONObject().put("id", bean.getId()).put("status", bean.getStatus())
                            .put("content", bean.getContent()).put("deadline", bean.getDeadline()).put("files", files));
                }
            }
        } catch (JSONException e) {
        }
        // The mode picks the service, and any tag other than 核实 posts as acceptance.
        String service = tag.equals("核实") ? "V3Tj.CheckAcceptBills.Check" : "V3Tj.CheckAcceptBills.Accept";
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CheckAcceptBills_Result(service, project_id, main_id, mall_group, items.toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        // On code 200 the screen returns RESULT_OK so the caller reloads. Code
                        // 10101 calls Utils_Sp.DeleteAll and ActivityCollectorTJ.finishAll, then
                        // opens LoginActivity. Any other code shows the server's message and keeps
                        // the screen open.
                        if (code.equals("200")) {
                            ToastUtils.show("操作成功");
                            setResult(RESULT_OK);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The dialog is dismissed so the user can submit again.
                        Util.dialog_dismiss();
                        Util.showToast(act, "提交失败");
                    }
                });
    }
}
