/*
 * Loads the learning contents from the server and lists their titles as tappable rows. onCreate
 * runs initView, initData and initViewOper in that order. initData posts the request behind a
 * progress dialog. When it succeeds, show rebuilds the rows and toggles the no-data text. A result
 * code of 10101 sends the user back to the login screen instead.
 */
package com.example.tjhd.fragment.mine.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
import com.example.tjhd.project_details.settlementManagement.ContactLetterActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 青木学堂: the learning contents (type "1"), newest first; a tap opens one in ContactLetterActivity
 * under the title 唐吉学堂, which loads it by its id.
 */
public class schoolListActivity extends BaseActivity implements BaseInterface {
    private LinearLayout mList;
    private TextView mNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_list);
        // The views must be found before initData runs, because the response callback writes into
        // mList and mNoData.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_school_list_finish));
        mList = findViewById(R.id.activity_school_list_list);
        mNoData = findViewById(R.id.activity_school_list_noData);
    }

    @Override
    public void initData() {
        // Both onResponse and onFailure close this dialog, so it never stays open after the call
        // ends.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postApp_Content_GetContentList("App.Content.GetContentList", "1")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // The dialog is closed before the branching, so every result code closes
                        // it.
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            // Starts as an empty array. If the body is not JSON or has no data
                            // object, the exception is swallowed and show still runs, which
                            // displays the no-data text.
                            JSONArray items = new JSONArray();
                            try {
                                items = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "items");
                            } catch (JSONException ignored) {
                            }
                            show(items);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Any other code shows the server's message and leaves the current
                            // rows untouched.
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog. The list and the no-data text
                        // stay as they were, and no message is shown.
                        Util.dialog_dismiss();
                    }
                });
    }

    private void show(JSONArray items) {
        // The old rows are cleared first, so a second load does not add duplicate rows.
        mList.removeAllViews();
        for (int i = 0; i < items.length(); i++) {
            JSONObject content = items.optJSONObject(i);
            // Inflated against mList for its layout params but not attached, because addView below
            // adds it.
            View row = LayoutInflater.from(act).inflate(R.layout.item_mine_text_row, mList, false);
            ((TextView) row.findViewById(R.id.item_mine_text_row_title)).setText(Utils_Json.getStrVal(content, "title"));
            // The id is read once per row and captured by the click lambda, so each row opens its
            // own content.
            String id = Utils_Json.getStrVal(content, "id");
            row.setOnClickListener(v -> {
                Intent intent = new Intent(act, ContactLetterActivity.class);
                intent.putExtra("title", "唐吉学堂");
                intent.putExtra("id", id);
                startActivity(intent);
            });
            mList.addView(row);
        }
        // With 0 items the no-data text shows; with 3 items it is hidden.
        mNoData.setVisibility(items.length() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
    }
}
