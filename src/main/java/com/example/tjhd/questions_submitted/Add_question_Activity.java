/*
 * Collects a bill's text, deadline, people and notify switch. On the button it checks the text and
 * the deadline, uploads the pictures through PictureGrid, then posts the bill with CreateOrUpdate.
 * People come back from the person picker through onActivityResult, which stores each as an {eid,
 * uid, role} entry in users and adds the name to the list shown for that role. type ("1" for a
 * report, "2" for a rectification) comes from the title, and main_id goes only with a
 * rectification. A result code of 200 sets RESULT_OK and closes the screen; 10101 returns to
 * login.
 */
package com.example.tjhd.questions_submitted;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.change_order.choose_person_single_Activity;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.constructor.wttb_post;
import com.example.tjhd.project_details.project_fund_management.PictureGrid;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Raises a problem report (title 新建问题提报) or a rectification (any other title) of a project
 * (extras: project_id, title, global_id, main_id: the category of the list page it is raised
 * from): what the problem is, the deadline, the people responsible and those copied (each picked
 * from the project's people with choose_person_single_Activity) and whether they are notified. A
 * non-empty code extra raises it again from that bill: a new bill with that bill's content and
 * category filled in. Pictures are added through the grid (PictureGrid) and uploaded on saving;
 * the bill goes to the backend as one wttb_post. Once saved it closes with RESULT_OK.
 */
public class Add_question_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTitle;
    private EditText mContent;
    private TextView mDeadline;
    private TextView mMain, mCopy;
    private Switch mNotice;
    private Button mButton;
    private String global_id = "";
    /**
     * The bill kind sent in wttb_post, set from the title in initData.
     */
    private String type = "1";
    private String project_id = "", main_id = "";
    /** The people picked: {eid, uid, role ("main" responsible, "copy" copied)}, with their names. */
    private final JSONArray users = new JSONArray();
    /**
     * The names shown in mMain and mCopy, kept in the order picked and matching that role's
     * entries in users.
     */
    private final ArrayList<String> mainNames = new ArrayList<>(), copyNames = new ArrayList<>();
    private PictureGrid mPictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_add_question_finish);
        mTitle = findViewById(R.id.activity_add_question_title);
        mContent = findViewById(R.id.activity_add_question_content);
        mDeadline = findViewById(R.id.activity_add_question_deadline);
        mMain = findViewById(R.id.activity_add_question_main);
        mCopy = findViewById(R.id.activity_add_question_copy);
        mNotice = findViewById(R.id.activity_add_question_notice);
        mButton = findViewById(R.id.activity_add_question_button);
        // The grid's own picker results reach it through onActivityResult below.
        mPictures = new PictureGrid(act, findViewById(R.id.activity_add_question_gridview));
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Missing extras become empty strings, so later isEmpty checks and request parameters
        // never see null.
        global_id = intent.getStringExtra("global_id") == null ? "" : intent.getStringExtra("global_id");
        project_id = intent.getStringExtra("project_id") == null ? "" : intent.getStringExtra("project_id");
        main_id = intent.getStringExtra("main_id") == null ? "" : intent.getStringExtra("main_id");
        String from = intent.getStringExtra("code");
        mTitle.setText(title == null ? "" : title);
        // Example: the title 新建问题提报 gives type "1"; a null title or any other title gives "2".
        type = title != null && title.contains("问题提报") ? "1" : "2";
        if (from != null && !from.isEmpty()) {
            // Loads asynchronously, so content typed before the response arrives is overwritten by
            // the old bill's content.
            loadBill(from);
        }
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(v -> finish());
        mDeadline.setOnClickListener(v -> {
            // The picker always opens on today, not on a deadline already picked. Months are
            // 0-based, hence m + 1.
            LocalDate d = LocalDate.now();
            new DatePickerDialog(act, (view, y, m, day) -> mDeadline.setText(LocalDate.of(y, m + 1, day).toString()),
                    d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()).show();
        });
        mMain.setOnClickListener(v -> pickPerson(1));
        mCopy.setOnClickListener(v -> pickPerson(2));
        mButton.setOnClickListener(v -> {
            String content = getTvText(mContent);
            String deadline = getTvText(mDeadline);
            if (content.isEmpty()) {
                ToastUtils.show("请输入问题描述");
            } else if (deadline.isEmpty()) {
                ToastUtils.show("请选择处理期限");
            } else {
                save(content, deadline);
            }
        });
    }

    /** Request 1 picks one responsible, 2 one copied person. */
    private void pickPerson(int request) {
        Intent intent = new Intent(act, choose_person_single_Activity.class);
        intent.putExtra("xmid", project_id);
        intent.putExtra("audit_code", "");
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid sees every result, including the person picker's, before the checks below.
        mPictures.onActivityResult(requestCode, resultCode, data);
        // the picker answers a pick with result code 1
        if ((requestCode == 1 || requestCode == 2) && resultCode == 1 && data != null) {
            String role = requestCode == 1 ? "main" : "copy";
            String uid = data.getStringExtra("uid");
            // A person picked twice for the same role is ignored. The same uid can still be both
            // responsible and copied, because the role differs.
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.optJSONObject(i);
                if (u != null && u.optString("uid").equals(uid) && u.optString("role").equals(role)) {
                    return;
                }
            }
            try {
                // A null extra makes put drop that key, so optString later reads it as "". The
                // keys are literals, so no exception is expected.
                users.put(new JSONObject().put("eid", data.getStringExtra("eid")).put("uid", uid).put("role", role));
            } catch (JSONException ignored) {
            }
            ArrayList<String> names = requestCode == 1 ? mainNames : copyNames;
            // Example: picking A, then B, as responsible shows A，B.
            names.add(data.getStringExtra("name"));
            (requestCode == 1 ? mMain : mCopy).setText(String.join("，", names));
        }
    }

    /** Fills the content (and a rectification's category) in from the bill being started again. */
    private void loadBill(String from) {
        ApiManager.getInstance().create(ApiService.class).postV3En_ProblemBills_Item("V3En.ProblemBills.Item", from)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        if (Utils_Json.getCode_result(body).equals("200")) {
                            try {
                                // Only the old bill's content and main_id are taken; its people,
                                // deadline and pictures are not.
                                JSONObject bill = new JSONObject(body).getJSONObject("data");
                                mContent.setText(Utils_Json.getStrVal(bill, "content"));
                                // A main_id given as an extra wins over the old bill's.
                                if (main_id.isEmpty()) {
                                    main_id = Utils_Json.getStrVal(bill, "main_id");
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }

                    // On failure the form stays as it is, to be filled in by hand.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /** Uploads the pictures (if any) to the file store, then sends the bill with them as its files. */
    private void save(String content, String deadline) {
        Util.showdialog(act, "");
        // The dialog shown here stays up through the upload and is dismissed only in send's
        // callbacks.
        mPictures.upload(files -> send(content, deadline, files));
    }

    private void send(String content, String deadline, List<task_item.FileBean> files) {
        List<wttb_post.users> people = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            // Entries keep the order in which they were picked; a missing eid or uid is sent as
            // "".
            people.add(new wttb_post.users(u.optString("eid"), u.optString("uid"), u.optString("role")));
        }
        Map<String, String> map = new HashMap<>();
        // The whole bill travels as one JSON text under "data". The notify switch becomes "1" or
        // "0", and the pictures' file list goes in as returned by the upload.
        map.put("data", new Gson().toJson(new wttb_post(content, deadline, mNotice.isChecked() ? "1" : "0", type, "", people, files)));
        // main_id is sent only with a rectification, and only when it is known from the extra or
        // from the old bill.
        if (type.equals("2") && !main_id.isEmpty()) {
            map.put("main_id", main_id);
        }
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProblemBills_CreateOrUpdate("V3En.ProblemBills.CreateOrUpdate", global_id, deadline, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(body);
                        // The dialog is hidden before branching, so it is gone whatever the code.
                        Util.dialog_dismiss();
                        if (result.equals("200")) {
                            ToastUtils.show("提交成功");
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only hides the dialog. No message is shown, and the
                        // form stays as filled in.
                        Util.dialog_dismiss();
                    }
                });
    }
}
