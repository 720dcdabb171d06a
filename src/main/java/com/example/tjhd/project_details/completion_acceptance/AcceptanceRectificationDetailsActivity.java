/*
 * Shows one stored completion acceptance bill and, when allowed, leads on to submitting it.
 * onCreate runs initView before initData because initData's callback writes to the adapter and
 * button that initView creates. ConfirmOpeningDetailsActivity.loadBill fetches the bill, and its
 * callback builds label/value rows plus file groups for TextFileAdapter. The same callback decides
 * whether the submit button shows. The button stays hidden from the start until that answer
 * arrives; if the request fails or the code is not 200, it never shows.
 */
package com.example.tjhd.project_details.completion_acceptance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A completion acceptance bill (extras: code, duty, type: the title, global_id, showRight) as stored:
 * its state, people, remark, rating and files. With showRight "true", while the bill still waits
 * for its result or its acceptance form, it leads on to submitting the acceptance
 * (AcceptanceSubmissionActivity with the code).
 */
public class AcceptanceRectificationDetailsActivity extends BaseActivity implements BaseInterface {
    /**
     * Indexed by the numeric status "1" to "4"; slot 0 is never read, because state 0 means the
     * raw status text is shown instead.
     */
    private static final String[] STATES = {"", "待验收", "整改中", "待提交", "验收合格"};
    /**
     * Indexed by evaluate_star "1" to "5", for example "4" gives 满意; slot 0 is never read.
     */
    private static final String[] STARS = {"", "非常不满意", "不满意", "一般", "满意", "非常满意"};
    private TextFileAdapter mAdapter;
    private Button mButton;
    /**
     * Kept from the intent so the button's click can hand it to the submission screen.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceptance_rectification_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_acceptance_rectification_details_finish));
        mButton = findViewById(R.id.activity_acceptance_rectification_details_button);
        RecyclerView recycler = findViewById(R.id.activity_acceptance_rectification_details_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        String type = intent.getStringExtra("type");
        if (type != null) ((TextView) findViewById(R.id.activity_acceptance_rectification_details_title)).setText(type);
        // Hidden until the bill is known, so the button cannot be pressed before its state has
        // been checked.
        mButton.setVisibility(View.GONE);
        ConfirmOpeningDetailsActivity.loadBill(this, code, bill -> {
            String status = Utils_Json.getStrVal(bill, "status");
            // The regex guard keeps parseInt and the STATES index in range: "3" gives state 3
            // (待提交), while "7" or "" gives 0 and the row shows the text as received.
            int state = status.matches("[1-4]") ? Integer.parseInt(status) : 0;
            String star = Utils_Json.getStrVal(bill, "evaluate_star");
            JSONArray form = Utils_Json.getJSONArrayVal(bill, "files1");
            ArrayList<TextFileData> list = new ArrayList<>();
            list.add(new TextFileData(1, "单据编号：", Utils_Json.getStrVal(bill, "code")));
            list.add(new TextFileData(1, "验收状态：", state == 0 ? status : STATES[state]));
            list.add(new TextFileData(1, "申请人：", ConfirmOpeningDetailsActivity.names(bill, "apply_user")));
            list.add(new TextFileData(1, "验收人：", ConfirmOpeningDetailsActivity.names(bill, "check_user")));
            // A time row appears only for a passed bill (state 4), and it reads updated_at.
            if (state == 4) {
                list.add(new TextFileData(1, "验收时间：", Utils_Json.getStrVal(bill, "updated_at")));
            }
            if (!Utils_Json.getStrVal(bill, "content").isEmpty()) {
                list.add(new TextFileData(1, "验收说明：", Utils_Json.getStrVal(bill, "content")));
            }
            // Any value outside "1" to "5", such as "" or "0", adds no rating row.
            if (star.matches("[1-5]")) {
                list.add(new TextFileData(1, "服务评价：", STARS[Integer.parseInt(star)]));
            }
            // Picture and video files are listed before the acceptance form; either group is left
            // out when its array is empty.
            addFiles(list, "图频文件：", Utils_Json.getJSONArrayVal(bill, "files"));
            addFiles(list, "竣工验收单：", form);
            mAdapter.upDataList(list);
            // The submission is done only when the bill has passed and has at least one form file.
            // State 4 with an empty files1 still counts as open, so the button shows if showRight
            // is exactly "true".
            boolean done = state == 4 && form.length() > 0;
            mButton.setVisibility("true".equals(intent.getStringExtra("showRight")) && !done ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Adds nothing for an empty array. Otherwise it adds one type-2 row whose url and name lists
     * run in parallel, in array order.
     */
    private static void addFiles(ArrayList<TextFileData> list, String title, JSONArray files) {
        if (files.length() == 0) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            urls.add(Utils_Json.getStrVal(file, "url"));
            names.add(Utils_Json.getStrVal(file, "name"));
        }
        list.add(new TextFileData(2, title, urls, names));
    }

    @Override
    public void initViewOper() {
        // Passes the bill code on, then finishes, so going back from the submission screen skips
        // this one and returns to the screen that launched it.
        mButton.setOnClickListener(v -> {
            Intent submit = new Intent(act, AcceptanceSubmissionActivity.class);
            submit.putExtra("code", code);
            startActivity(submit);
            finish();
        });
    }
}
