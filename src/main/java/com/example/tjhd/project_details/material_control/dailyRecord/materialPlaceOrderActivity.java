/*
 * Gathers an order's entries and the people placing it, then posts them with the remark. Entries
 * come from the editor (request 1) and people from the picker (request 2), and onActivityResult
 * writes them into mDatas and mPersons. The editor hands back its entry through a static field on
 * its class, not through the result intent. submit requires at least one entry and one person. It
 * copies each entry's number and subtotal into its JSON and sends the lot as text. Code 200 closes
 * the screen with RESULT_OK, and 10101 clears stored data and goes to login.
 */
package com.example.tjhd.project_details.material_control.dailyRecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.example.tjhd.material_plan.constructor.material_item_data;
import com.example.tjhd.material_plan.new_material.new_editor_material_Activity;
import com.example.tjhd.material_plan.orders_person.Validate_person;
import com.example.tjhd.material_plan.orders_person.orders_choose_person_Activity;
import com.example.tjhd.project_details.material_control.dailyRecord.adapter.materialPlaceOrderAdapter;
import com.example.tjhd.project_details.material_tracking.OrderPhotoActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Placing a material order (下单; extras code, global_id, project_id): its entries, made and edited
 * in new_editor_material_Activity, the people picked in orders_choose_person_Activity and a remark,
 * handed in by 提交 (Task.Material.PlaceOrder). Its text boxes share addTextChangedListener: input
 * is held to a number of characters.
 */
public class materialPlaceOrderActivity extends BaseActivity implements BaseInterface {
    private TextView mAdd;
    private RecyclerView mRecycler;
    private TextView mPerson;
    private EditText mContent;
    private TextView mSubmit;
    private materialPlaceOrderAdapter mAdapter;
    /**
     * The adapter shows this same list object, handed over in initView. Changes here need only a
     * notifyDataSetChanged to appear.
     */
    private final ArrayList<material_item_data> mDatas = new ArrayList<>();
    /**
     * The three values come from the intent in initData, which runs after initView. A missing
     * extra becomes "", so the values can be sent without null checks.
     */
    private String mCode = "", mGlobal_id = "", mProject_id = "";
    /** The people picked, as the picker answers them: [{name, uid, eid, e_role, uid_long}]. */
    private String mPersons = "[]";

    /** Holds the box to max characters: longer input is cut back and a toast tells the limit. */
    public static void addTextChangedListener(EditText edit, int max, Activity act) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including its own delete. That delete leaves the
                // length equal to max, so the second pass does nothing. For example, pasting 5
                // characters into 498 with max 500 gives 503, and characters 500 to 502 are
                // removed.
                if (s.length() > max) {
                    s.delete(max, s.length());
                    Util.showToast(act, "最多输入" + max + "字");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_place_order);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_material_place_order_finish));
        mAdd = findViewById(R.id.activity_material_place_order_add);
        mRecycler = findViewById(R.id.activity_material_place_order_recycler);
        mPerson = findViewById(R.id.activity_material_place_order_person);
        mContent = findViewById(R.id.activity_material_place_order_content);
        mSubmit = findViewById(R.id.activity_material_place_order_submit);
        // The remark box is capped at 500 characters.
        addTextChangedListener(mContent, 500, act);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mRecycler.setNestedScrollingEnabled(false);
        mAdapter = new materialPlaceOrderAdapter(act);
        // The adapter gets mDatas itself, so onActivityResult only has to notify after changing
        // it.
        mAdapter.updataList(mDatas);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        mCode = intent.getStringExtra("code") == null ? "" : intent.getStringExtra("code");
        mGlobal_id = intent.getStringExtra("global_id") == null ? "" : intent.getStringExtra("global_id");
        mProject_id = intent.getStringExtra("project_id") == null ? "" : intent.getStringExtra("project_id");
    }

    @Override
    public void initViewOper() {
        mAdd.setOnClickListener(v -> {
            Intent intent = new Intent(act, new_editor_material_Activity.class);
            intent.putExtra("type", "new");
            // New and edit both use request 1. The result code, 2 for add or 3 for replace, tells
            // them apart in onActivityResult.
            startActivityForResult(intent, 1);
        });
        mAdapter.setOnItemClickListener(new materialPlaceOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(act, new_editor_material_Activity.class);
                intent.putExtra("type", "edit");
                // The entry travels as an intent extra. The position is sent so the editor can
                // answer it back with result 3.
                intent.putExtra("material_item_data", mDatas.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onImageClick(int position) {
                // The order's pictures in entry order; the tapped one's place among them.
                ArrayList<String> photos = new ArrayList<>();
                int photo_position = 0;
                // For example, entries 0 and 2 with pictures and entry 1 without: tapping entry 2
                // gives two photos and photo_position 1.
                for (int i = 0; i < mDatas.size(); i++) {
                    String image = Utils_Json.getStrVal(materialPlaceOrderAdapter.json(mDatas.get(i)), "image");
                    if (!image.isEmpty()) {
                        if (i == position) {
                            // This is read before the add, so it is the index the tapped picture
                            // is about to take.
                            photo_position = photos.size();
                        }
                        photos.add("https://oss.example/" + image);
                    }
                }
                Intent intent = new Intent(act, OrderPhotoActivity.class);
                intent.putStringArrayListExtra("photo", photos);
                intent.putExtra("position", photo_position);
                intent.putExtra("total", photos.size());
                startActivity(intent);
            }
        });
        mPerson.setOnClickListener(v -> {
            // The project's people are checked first. The picker opens only when the check
            // succeeds, and it receives the user JSON the check returned.
            Validate_person validate_person = new Validate_person(mProject_id, mCode);
            validate_person.setOnResultListener((type, json) -> {
                if (type) {
                    Intent intent = new Intent(act, orders_choose_person_Activity.class);
                    intent.putExtra("xmid", mProject_id);
                    intent.putExtra("choose_me", "yes");
                    intent.putExtra("mProjectUser", json);
                    // Request 2: the picker answers with result 101 and the chosen people as
                    // "json".
                    startActivityForResult(intent, 2);
                } else {
                    Util.showToast(act, "该项目暂无可选择的下单人");
                }
            });
            validate_person.GetProjectFrameAndUser(act);
        });
        mSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        // Both checks run before any request is made, so an empty order never reaches the server.
        if (mDatas.isEmpty()) {
            Util.showToast(act, "请添加材料");
            return;
        }
        if (mPersons.equals("[]")) {
            Util.showToast(act, "请选择下单人");
            return;
        }
        JSONArray materials = new JSONArray();
        // Each entry is re-parsed, and the count and subtotal held on the item are written into
        // the copy. An entry whose JSON does not parse is sent as an object with only those two
        // fields.
        for (material_item_data item : mDatas) {
            JSONObject json = materialPlaceOrderAdapter.json(item);
            try {
                json.put("number", item.getNumber());
                json.put("subtotal", item.getSubtotal());
            } catch (JSONException e) {
            }
            materials.put(json);
        }
        // The dialog is dismissed in both callbacks, before the answer is handled.
        Util.showdialog(act, "提交中...");
        // Sends code, global_id and project_id as received, the entry array and people as JSON
        // text, and the remark with outer spaces trimmed.
        ApiManager.getInstance().create(ApiService.class)
                .postTask_Material_PlaceOrder("Task.Material.PlaceOrder", mCode, mGlobal_id, mProject_id,
                        materials.toString(), mPersons, mContent.getText().toString().trim())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            Util.showToast(act, "下单成功");
                            // RESULT_OK tells the caller the order went through. The details page
                            // reloads on any return from request 1.
                            setResult(RESULT_OK);
                            finish();
                        } else if (code.equals("10101")) {
                            // Code 10101 clears the stored preferences, finishes the open
                            // activities and starts login.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                        Util.showToast(act, "提交失败，请检查网络");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor leaves its entry in its static material_item_data: 2 adds it, 3 replaces the
        // entry at the answered position.
        if (requestCode == 1 && resultCode == 2) {
            // The object the editor's static field points to is added as is.
            mDatas.add(new_editor_material_Activity.material_item_data);
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 1 && resultCode == 3 && data != null) {
            // A missing position reads as -1. Because of the range check, a missing or
            // out-of-range position leaves the list untouched.
            int position = data.getIntExtra("position", -1);
            if (position >= 0 && position < mDatas.size()) {
                mDatas.set(position, new_editor_material_Activity.material_item_data);
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 2 && resultCode == 101 && data != null) {
            // A missing answer resets to "[]", which submit then treats as nobody picked.
            mPersons = data.getStringExtra("json") == null ? "[]" : data.getStringExtra("json");
            StringBuilder names = new StringBuilder();
            try {
                JSONArray persons = new JSONArray(mPersons);
                for (int i = 0; i < persons.length(); i++) {
                    // Names are joined with "、", so people A and B show as "A、B". If parsing
                    // fails, the names joined so far are shown.
                    names.append(i == 0 ? "" : "、").append(Utils_Json.getStrVal(persons.getJSONObject(i), "name"));
                }
            } catch (JSONException e) {
            }
            mPerson.setText(names.toString());
        }
    }
}
