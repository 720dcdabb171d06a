package com.example.tjhd.bid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TendersParticiActivity extends BaseActivity {


    private String bid_id;
    private String partner_eid;
    private ImageView ima_partici_finish;
    private EditText edi_partici;
    private Button but_partici_submit;
    private String is_pre;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenderpartici);
        initView();
        initData();
        initViewOper();
    }

    private void initView() {
        ima_partici_finish = (ImageView) findViewById(R.id.ima_partici_finish);
        edi_partici = (EditText) findViewById(R.id.edi_partici);
        but_partici_submit = (Button) findViewById(R.id.but_partici_submit);
    }

    private void initData() {
        Intent mIntent = getIntent();
        bid_id = mIntent.getStringExtra("bid_id");
        partner_eid = mIntent.getStringExtra("partner_eid");
        is_pre = mIntent.getStringExtra("is_pre");
    }

    private void initViewOper() {
        ima_partici_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        but_partici_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  //提交
                StatisticsBase.insertData("提交");
                String partici = edi_partici.getText().toString().trim();
                if (partici.equals("")) {
                    Util.showToast(act, "请输入不参与原因");
                } else {
                    onSubmit(partici);
                }
            }
        });
    }


    private void onSubmit(String remark) {

        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("remark", remark);
        mMap.put("status", "2");
        mMap.put("partner_eid", partner_eid);
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        api.postStartBid(is_pre.equals("0") ? "V3En.Bid.StartBid" : "V3En.Bid.JoinPreBid", bid_id, mMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                if (code.equals("200")) {
                    ToastUi.getToastEmail().ToastShow_textview(act, null, "提交成功");
                    if (MyApplication.isEnterpriseBacklog == 1) {
                        new BacklogJump(act).startOperationSuccess();
                    } else {
                        if (MyApplication.isEnterpriseBacklog == 2) {
                            BacklogJump.setOperationSuccess();
                        }
                        setResult(165487);
                        finish();
                    }
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                    setResult(165487);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.showToast(act, "网络异常，提交失败，请稍后重试");
            }
        });
    }

}
