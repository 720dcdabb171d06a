/*
 * Lets the user view and change a project-wide quote ratio. On creation it asks the server for the
 * current ratio using id and eid, then fills in the base price, the ratio field, the current
 * quoted price and the float percentage. When the ratio field loses focus, the quoted price is
 * recomputed locally from the base price held in ori_guide_price. Saving needs a second
 * confirmation, sends SetRatio, and on success tells the onCallback listener to refresh before
 * closing. A 10101 result from either request clears stored preferences, closes all activities and
 * opens the login screen.
 */
package com.example.tjhd.fragment.bid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.bid.BidCompute;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OverallCoefficientSettingDialog extends AlertDialog implements BaseInterface {

    private Activity act;

    /**
     * Both values are passed unchanged to the fetch request and the save request.
     */
    private String id, eid;

    private ImageView mFinish;

    private Button mButton;

    private EditText mEditText;

    private TextView mTvGuidePrice, mTvQuotePrice, mTvFloat;

    /**
     * Starts at "0", so recomputing before the fetch returns uses a zero base. The fetch response
     * overwrites it, and the focus listener reads it.
     */
    private String ori_guide_price = "0";

    public OverallCoefficientSettingDialog(Activity act, String id, String eid) {
        super(act);
        this.act = act;
        this.id = id;
        this.eid = eid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overall_coefficient_setting_dialog);
        // As in the other dialogs, this lets the ratio field bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        initView();
        initData();
        initViewOper();

    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.overall_coefficient_setting_dialog_finish);
        mButton = (Button) findViewById(R.id.overall_coefficient_setting_dialog_button);
        mTvGuidePrice = (TextView) findViewById(R.id.overall_coefficient_setting_dialog_guide_price);
        mEditText = (EditText) findViewById(R.id.overall_coefficient_setting_dialog_edit);
        mTvQuotePrice = (TextView) findViewById(R.id.overall_coefficient_setting_dialog_quote_price);
        mTvFloat = (TextView) findViewById(R.id.overall_coefficient_setting_dialog_float);
    }

    @Override
    public void initData() {
        // This only starts the request. The views keep their layout defaults until the response
        // arrives.
        postGetCurrentRatio();
    }

    private void postGetCurrentRatio() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3En_BidPriceSchedule_GetCurrentRatio("V3En.BidPriceSchedule.GetCurrentRatio", id, eid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String responseBody = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(responseBody);
                // The result code is compared as a string, so "200" must match exactly.
                if (code_result.equals("200")) {
                    JSONObject data = null;
                    // A parse failure is swallowed here and data stays null when passed to
                    // getStrVal.
                    try {
                        data = new JSONObject(responseBody).getJSONObject("data");
                    } catch (JSONException ignored) {
                    }
                    ori_guide_price = Utils_Json.getStrVal(data, "ori_guide_price");
                    String current_guide_price = Utils_Json.getStrVal(data, "current_guide_price");
                    String ratio = Utils_Json.getStrVal(data, "ratio");

                    // The float is computed from the server's current price against the base
                    // price, not from the ratio text.
                    mTvGuidePrice.setText(ori_guide_price + "元");
                    mEditText.setText(ratio);
                    mTvQuotePrice.setText(current_guide_price + "元");
                    mTvFloat.setText(BidCompute.getFloatRatio(current_guide_price, ori_guide_price, false));
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);//清除ShardPreferences保存的信息
                    ActivityCollectorTJ.finishAll(act);//关闭所有活动
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(responseBody));
                }
            }

            // On a network failure a message is shown and this dialog closes, since no base price is known.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("网络异常，请稍后重试");
                mDismiss();
            }
        });
    }

    @Override
    public void initViewOper() {
        // Recalculation runs only when focus is lost, not on each keystroke. dispatchTouchEvent
        // clears focus on a tap outside the field, which is what triggers it.
        mEditText.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                String bidRatio = ((EditText) view).getText().toString().trim();
                String result = BidCompute.calculateBidPrice(ori_guide_price, bidRatio);
                mTvQuotePrice.setText(result);
                mTvFloat.setText(BidCompute.getFloatRatio(result, ori_guide_price, false));
            }
        });

        // The click handler receives the text of the chosen button. Choosing the cautious option
        // closes this dialog without saving.
        mButton.setOnClickListener(v -> {
            HintDialogBase.showDialog(act, "更改报价系数，将会影响整个项目的投标价格，请谨慎操作", "确定更改", "考虑一下");
            HintDialogBase.setOnClickListener(s -> {
                if (s.equals("确定更改")) {
                    // The trimmed ratio text is sent as typed; the locally recomputed price is
                    // only for display.
                    postSetRatio(mEditText.getText().toString().trim());
                } else {
                    mDismiss();
                }
            });
        });

        // Only the confirming choice closes the dialog; the other leaves it open with the edits
        // intact.
        mFinish.setOnClickListener(view -> {
            HintDialogBase.showDialog(act, "确定返回将不会保存当前操作，是否继续？", "确定返回", "取消");
            HintDialogBase.setOnClickListener(s -> {
                if (s.equals("确定返回")) {
                    mDismiss();
                }
            });
        });
    }

    private void postSetRatio(String ratio) {

        // The loading indicator is hidden first in both callbacks, before any branch runs.
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3En_BidPriceSchedule_SetRatio("V3En.BidPriceSchedule.SetRatio", id, ratio, eid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String responseBody = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(responseBody);
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    ToastUtils.show("操作成功");
                    // setOnCallback must be called before a save can succeed, because mListener is
                    // called here without a check.
                    mListener.onRefresh();
                    mDismiss();
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);//清除ShardPreferences保存的信息
                    ActivityCollectorTJ.finishAll(act);//关闭所有活动
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(responseBody));
                }
            }

            // On failure only the loading indicator is hidden, so the dialog stays open and the
            // user can try again.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    public void setOnCallback(onCallback listener) {
        this.mListener = listener;
    }

    private onCallback mListener;

    public interface onCallback {
        void onRefresh();
    }

    /**
     * The isShowing check lets several paths call this without dismissing a dialog that is already
     * closed.
     */
    private void mDismiss() {
        if (this.isShowing()) {
            dismiss();
        }
    }

    /**
     * On a press, a focused EditText loses focus and the keyboard hides when the touch falls
     * outside its bounds. The bounds use strict inequalities, so a field at left 40 with width 200
     * treats x = 240 as outside. The event is always passed on to super afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0], top = l[1], right = left + v.getWidth(), bottom = top + v.getHeight();
                if (!(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom)) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void hideKeyboard(View v) {
        // The service is looked up from the owning activity and only used when it is not null.
        InputMethodManager im = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
