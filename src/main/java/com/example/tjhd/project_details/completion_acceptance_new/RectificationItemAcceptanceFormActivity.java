/*
 * Shows the files attached to a completion-acceptance check as a grid. onCreate wires the back
 * button and grid, reads global_id from the launching intent, and posts it to the GetJgCheckFiles
 * endpoint. On code 200 the response's data array is split into parallel url and name lists that
 * back an Image_File_GridAdapter. Code 10101 runs Utils_Sp.DeleteAll and
 * ActivityCollectorTJ.finishAll and then opens the login screen, and any other code shows the
 * server message. A loading dialog covers the request and is dismissed on both success and
 * failure.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.image.NoScrollGridView;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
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
 * 整改项验收表单
 */
public class RectificationItemAcceptanceFormActivity extends BaseActivity implements BaseInterface {
    /**
     * Identifier from the launching intent's "global_id" extra, sent as the only argument of the
     * file request.
     */
    private String global_id;
    private NoScrollGridView gridview_wj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectification_item_acceptance_form);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_rectification_item_acceptance_form_finish);
        finishAct(mFinish);

        gridview_wj = findViewById(R.id.activity_rectification_item_acceptance_form_grid);
    }

    @Override
    public void initData() {
        // Must be read before postGetJgCheckFiles, which sends this value; a missing extra leaves
        // it null.
        global_id = getIntent().getStringExtra("global_id");
        postGetJgCheckFiles();
    }

    /**
     * 获取图片
     */
    private void postGetJgCheckFiles() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CompletedBills_GetJgCheckFiles("V3Tj.CompletedBills.GetJgCheckFiles", global_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String res = responseCode.getBodyString(response);
                        // The result code picks the branch below. The dialog is dismissed before
                        // branching, so every branch leaves it closed.
                        String code = Utils_Json.getCode_result(res);
                        Util.dialog_dismiss();
                        switch (code) {
                            case "200":
                                ArrayList<String> murl = new ArrayList<>();
                                ArrayList<String> mname = new ArrayList<>();
                                // Url and name are added together, so index i in both lists
                                // describes the same file. If parsing fails partway, the entries
                                // gathered so far stay and the grid shows only those.
                                try {
                                    JSONObject jsonObject = new JSONObject(res);
                                    JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        String url = Utils_Json.getStrVal(object, "url");
                                        String name = Utils_Json.getStrVal(object, "name");
                                        murl.add(url);
                                        mname.add(name);
                                    }
                                } catch (JSONException ignored) {
                                }

                                // The adapter is replaced on every success, so an empty data array
                                // yields an empty grid.
                                gridview_wj.setAdapter(new Image_File_GridAdapter(act, murl, mname, act));

                                break;
                            // This session-ending code clears stored values and closes tracked
                            // activities before the login screen opens.
                            case "10101":
                                Utils_Sp.DeleteAll(act);
                                ActivityCollectorTJ.finishAll(act);
                                Intent intent = new Intent(act, LoginActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                Util.showToast(act, Utils_Json.getCode_msg(res));
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog; the grid keeps whatever
                        // adapter it had, which is none on first load.
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {

    }
}
