/*
 * Collects a reason and submits it to close, reject or return a maintenance order. The sourceType
 * passed in with the order code chooses which of the three requests is sent. initData uses
 * sourceType for the input hint and the title. The submit button trims the text, shows a toast if
 * it is empty, and otherwise calls the matching request method. Each request shows a loading
 * dialog, posts the reason as remark, and on result 200 notifies the onCallback listener and
 * closes. Other results either send the user to login or toast the server message. The close icon
 * asks for confirmation before dismissing.
 */
package com.example.tjhd.maintenance.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class maintenanceShutDownDialog extends AlertDialog implements BaseInterface {

    /**
     * Host activity, used for the loading dialog, toasts, clearing preferences and building the
     * login intent.
     */
    private Activity act;
    private ImageView mFinish;
    private EditText mEditText;
    private Button mButton;
    private onCallback mListener;
    /**
     * Order code, passed to every request as its own argument next to the remark map.
     */
    private String code;
    /**
     * Expected to be 关闭, 拒绝 or 退回. Any other value leaves the hint unset and makes the submit
     * button do nothing, though the title still shows it.
     */
    private String sourceType;
    private TextView mTvTitle;

    public maintenanceShutDownDialog(Activity act, String sourceType, String code) {
        super(act);
        this.act = act;
        this.sourceType = sourceType;
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance_shut_down_dialog);
        initView();
        initData();
        initViewOper();

    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.maintenance_shut_down_dialog_finish);
        mButton = findViewById(R.id.maintenance_shut_down_dialog_button);
        mEditText = findViewById(R.id.maintenance_shut_down_dialog_edit);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // Clears the not-focusable and alt-focusable-IM window flags so the window can take focus
        // and work with the input method, letting the keyboard requested on the next line appear
        // over the focused EditText.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//设置焦点在输入框 显示键盘

        mTvTitle = findViewById(R.id.maintenance_shut_down_dialog_title);

    }

    @Override
    public void initData() {
        if (sourceType.equals("关闭")) {
            mEditText.setHint("请输入工单关闭原因");
        } else if (sourceType.equals("拒绝")) {
            mEditText.setHint("请输入拒单原因");
        } else if (sourceType.equals("退回")) {
            mEditText.setHint("请输入工单退回原因");
        }
        // The title shows sourceType as it is, so one string drives the title, the hint and the
        // choice of request.
        mTvTitle.setText(sourceType);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // The text is trimmed, so a reason made only of spaces counts as empty and is never
            // sent.
            String remark = mEditText.getText().toString().trim();
            if (sourceType.equals("关闭")) {
                if (remark.isEmpty()) {
                    ToastUtils.show("请输入工单关闭原因");
                } else {
                    postCloseOrder(remark);
                }
            } else if (sourceType.equals("拒绝")) {
                if (remark.isEmpty()) {
                    ToastUtils.show("请输入拒单原因");
                } else {
                    postRejectOrder(remark);
                }
            } else if (sourceType.equals("退回")) {
                if (remark.isEmpty()) {
                    ToastUtils.show("请输入工单退回原因");
                } else {
                    postReturnOrder(remark);
                }
            }
        });

        mFinish.setOnClickListener(v -> {
            // The confirmation callback is registered right after the dialog is shown. Only a
            // reported type equal to 确定返回, the text passed as the confirm button, closes this
            // dialog.
            Util.show_button_Dialog(act, "确定返回将不会保存当前操作，是否继续？", "确定返回", "取消", "");
            Util.setOnButtonClickListener(type -> {
                if (type.equals("确定返回")) {
                    mDismiss();
                }
            });
        });
    }

    private void mDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    // V3Tj.MaintenanceEmergency.RejectOrder 拒单
    private void postRejectOrder(String name) {
        // Shows a loading dialog that both callbacks dismiss before they handle the result.
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        map.put("remark", name);
        Call<ResponseBody> m = ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceEmergency_RejectOrder("V3Tj.MaintenanceEmergency.RejectOrder", code, map);
        m.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is read as a string and its result code extracted. The loading dialog
                // is dismissed before branching, so it closes on every outcome.
                String json = responseCode.getBodyString(response);
                String codes = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (codes.equals("200")) {
                    // onSuccess runs before dismiss so the caller can react while the dialog still
                    // exists. setOnCallback must have been called before any submit, because the
                    // listener is used without a check.
                    mListener.onSuccess();
                    mDismiss();
                } else if (codes.equals("10101")) {
                    // On result 10101, stored preferences are cleared, all tracked activities are
                    // finished and the login screen is started. This dialog is not dismissed on
                    // this path.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the loading dialog. The reason stays in the box,
                // so the user can submit again.
                Util.dialog_dismiss();
            }
        });
    }

    // V3Tj.MaintenanceEmergency.CloseOrder 关闭
    private void postCloseOrder(String name) {
        // Same flow as the reject request. Only the service method and the method-name string sent
        // with the code differ.
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        map.put("remark", name);
        Call<ResponseBody> m = ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceEmergency_CloseOrder("V3Tj.MaintenanceEmergency.CloseOrder", code, map);
        m.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String codes = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (codes.equals("200")) {
                    mListener.onSuccess();
                    mDismiss();
                } else if (codes.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    // V3Tj.MaintenanceEmergency.ReturnOrder 退回
    private void postReturnOrder(String name) {
        // Same flow as the reject request, using the return endpoint and its method-name string.
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        map.put("remark", name);
        Call<ResponseBody> m = ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceEmergency_ReturnOrder("V3Tj.MaintenanceEmergency.ReturnOrder", code, map);
        m.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String codes = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (codes.equals("200")) {
                    mListener.onSuccess();
                    mDismiss();
                } else if (codes.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Implemented by the host to react when any of the three requests returns result 200.
     */
    public interface onCallback {
        void onSuccess();
    }

    public void setOnCallback(onCallback mListener) {
        this.mListener = mListener;
    }
}
