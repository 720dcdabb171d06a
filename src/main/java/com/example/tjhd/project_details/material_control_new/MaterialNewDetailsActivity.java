/*
 * Requests one material's details by its code and writes them into the views of
 * activity_material_details. The work sits in the static postDetail, so
 * material_control_details_Activity, which sets the same layout, reuses it and adds a listener.
 * This screen only reads the code extra and calls it. Code 200 fills the views and then notifies
 * the listener, and 10101 clears stored data and restarts at login. Any other code shows the
 * server's message as a toast, while a network failure only closes the dialog.
 */
package com.example.tjhd.project_details.material_control_new;

import android.content.Intent;
import android.os.Bundle;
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
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A material's details (extra code; also is_jump_materials_list and statistics_current_module
 * from the page that opens it): its name, code, how it is supplied, where it stands in its
 * stages and its latest notice (Task.Material.Detail).
 */
public class MaterialNewDetailsActivity extends BaseActivity implements BaseInterface {
    /**
     * Null when the extra is missing, and passed to the request as is.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_material_details_finish));
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
        postDetail(this, code);
    }

    @Override
    public void initViewOper() {
    }

    /** Loads the material by its code into the screen's activity_material_details views. */
    public static void postDetail(BaseActivity act, String code) {
        // Uses no listener, so only the views are filled.
        postDetail(act, code, null);
    }

    /** As above, then hands the material on to the listener (if any). */
    public static void postDetail(BaseActivity act, String code, OnDetailListener listener) {
        // Shown for every load and dismissed in both callbacks before the answer is handled.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postTask_Material_Detail("Task.Material.Detail", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (result.equals("200")) {
                            // If "data" is absent or is not an object, data stays null. It is then
                            // handed as null to show and to the listener.
                            JSONObject data = null;
                            try {
                                data = new JSONObject(body).getJSONObject("data");
                            } catch (JSONException ignored) {
                            }
                            // show runs first, so the listener sees the views already filled.
                            show(act, data);
                            if (listener != null) {
                                listener.onDetail(data);
                            }
                        } else if (result.equals("10101")) {
                            // Code 10101 clears the stored preferences, finishes the open
                            // activities and starts login.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            act.startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog: the views keep their earlier
                        // text and the listener is not called.
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Called only after a 200 answer, with the "data" object or null.
     */
    public interface OnDetailListener {
        void onDetail(JSONObject data);
    }

    /**
     * Views are looked up on act, so act must have activity_material_details as its content view.
     */
    private static void show(BaseActivity act, JSONObject data) {
        ((TextView) act.findViewById(R.id.activity_material_details_name)).setText(Utils_Json.getStrVal(data, "name"));
        ((TextView) act.findViewById(R.id.activity_material_details_code)).setText("材料编号：" + Utils_Json.getStrVal(data, "code"));
        ((TextView) act.findViewById(R.id.activity_material_details_supply_mode)).setText("供货方式：" + Utils_Json.getStrVal(data, "supply_mode"));
        ((TextView) act.findViewById(R.id.activity_material_details_status)).setText("当前状态：" + Utils_Json.getStrVal(data, "status"));
        JSONArray stage = Utils_Json.getJSONArrayVal(data, "stage");
        StringBuilder stages = new StringBuilder();
        // Stages are joined with " → ", so the stages A, B and C read "A → B → C". An empty array
        // leaves the line blank.
        for (int i = 0; i < stage.length(); i++) {
            stages.append(i == 0 ? "" : " → ").append(stage.optString(i));
        }
        ((TextView) act.findViewById(R.id.activity_material_details_stage)).setText(stages.toString());
        ((TextView) act.findViewById(R.id.activity_material_details_msg)).setText(Utils_Json.getStrVal(data, "msg"));
    }
}
