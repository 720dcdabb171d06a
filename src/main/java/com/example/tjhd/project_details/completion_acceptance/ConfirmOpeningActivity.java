/*
 * Lets the user pick an opening date and sends it with global_id to confirm the opening. The date
 * lives only as yyyy-MM-dd text in mDate: the picker writes it there and the picker and the
 * request read it back. A 200 answer sets RESULT_OK and closes the screen. Code 10101 clears
 * stored preferences, closes all activities and opens login. Any other code shows the server
 * message, and a network failure only closes the loading dialog.
 */
package com.example.tjhd.project_details.completion_acceptance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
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

import java.time.LocalDate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 确认开业 (extra global_id): picks the project's opening date and confirms it; the list that
 * opened it reloads on return.
 */
public class ConfirmOpeningActivity extends BaseActivity implements BaseInterface {
    /**
     * Serves as both display and state: its text is the chosen date, or empty before the first
     * pick.
     */
    private TextView mDate;
    private String global_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_opening);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_confirm_opening_finish));
        mDate = findViewById(R.id.activity_confirm_opening_date);
    }

    @Override
    public void initData() {
        global_id = getIntent().getStringExtra("global_id");
    }

    @Override
    public void initViewOper() {
        mDate.setOnClickListener(v -> {
            // An empty field opens the picker on today; otherwise the picker opens on the earlier
            // pick, parsed back from the field's text.
            LocalDate d = getTvText(mDate).isEmpty() ? LocalDate.now() : LocalDate.parse(getTvText(mDate));
            // DatePickerDialog counts months from 0 and LocalDate from 1, hence m + 1 here and the
            // - 1 below; picker month 2 becomes month 3. LocalDate.toString writes yyyy-MM-dd,
            // which parse reads back on the next tap.
            new DatePickerDialog(act, (view, y, m, dayOfMonth) -> mDate.setText(LocalDate.of(y, m + 1, dayOfMonth).toString()),
                    d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()).show();
        });
        findViewById(R.id.activity_confirm_opening_button).setOnClickListener(v -> {
            // No request goes out until a date has been picked.
            if (getTvText(mDate).isEmpty()) {
                Util.showToast(act, "请选择开业日期");
                return;
            }
            // The loading dialog is closed in both callbacks below.
            Util.showdialog(act, "");
            ApiManager.getInstance().create(ApiService.class)
                    .postV3Tj_CompletedBills_ConfirmOpening("V3Tj.CompletedBills.ConfirmOpening", global_id, getTvText(mDate))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            Util.dialog_dismiss();
                            String body = responseCode.getBodyString(response);
                            String code = Utils_Json.getCode_result(body);
                            if (code.equals("200")) {
                                Util.showToast(act, "确认成功");
                                setResult(RESULT_OK);
                                finish();
                            } else if (code.equals("10101")) {
                                // This code logs the user out: stored preferences are cleared,
                                // every activity is closed and login opens.
                                Utils_Sp.DeleteAll(act);
                                ActivityCollectorTJ.finishAll(act);
                                startActivity(new Intent(act, LoginActivity.class));
                            } else {
                                Util.showToast(act, Utils_Json.getCode_msg(body));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // No message is shown; the dialog closes and the user can press again.
                            Util.dialog_dismiss();
                        }
                    });
        });
    }
}
