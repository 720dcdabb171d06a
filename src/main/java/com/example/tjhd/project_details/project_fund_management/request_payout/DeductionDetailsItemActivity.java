/*
 * Lists deduction or penalty rows and picks where the rows come from by the "tag" extra. For
 * "请款管理" it builds a request map from whichever optional extras are present and non-empty, then
 * loads the "items" array under the response's "data" object. For "分包结算" and "处罚事项" it parses a
 * JSON array passed directly in the "data" extra, with no network call. Each branch creates a
 * DeductionDetailsItemAdapter with a mode string that also sets the title, and mItems is cleared
 * and refilled in place before being handed to the adapter.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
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
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.DeductionDetailsItemAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeductionDetailsItemActivity extends BaseActivity implements
        BaseInterface{

    private TextView mTvTitle;
    private RecyclerView mRecycler;
    private DeductionDetailsItemAdapter mAdapter;
    /**
     * One shared list: every load clears and refills this same instance, and it is the object
     * passed to the adapter.
     */
    private ArrayList<JSONObject> mItems=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deduction_details_item);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mImgFinish = (ImageView) findViewById(R.id.activity_deduction_details_item_finish);
        finishAct(mImgFinish);

        mRecycler = (RecyclerView) findViewById(R.id.activity_deduction_details_item_recycler);
        mTvTitle = (TextView) findViewById(R.id.activity_deduction_details_item_title);

        // No adapter is attached here, because its mode string depends on the tag that initData
        // reads later.
        mRecycler.setLayoutManager(new LinearLayoutManager(act));


    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        String tag=intent.getStringExtra("tag");
        // Any other tag leaves the title unchanged and the recycler without an adapter.
        if (tag.equals("请款管理")){
            mTvTitle.setText("扣款明细");
            mAdapter=new DeductionDetailsItemAdapter("扣款明细",act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);

            String contract_id=intent.getStringExtra("contract_id");
            String main_id=intent.getStringExtra("main_id");
            String detail_id=intent.getStringExtra("detail_id");
            String include=intent.getStringExtra("include_this");
            String need=intent.getStringExtra("need_new_detuct");
            // Only non-empty extras become request fields. For example, contract_id "12", main_id
            // "" and the rest absent give {contract_id=12}.
            Map<String, String> data = new HashMap<>();
            if (contract_id != null && !contract_id.isEmpty()) {
                data.put("contract_id", contract_id);
            }
            if (main_id != null && !main_id.isEmpty()) {
                data.put("main_id",main_id );
            }
            if (detail_id != null && !detail_id.isEmpty()) {
                data.put("detail_id", detail_id);
            }
            if (include != null && !include.isEmpty()) {
                data.put("include_this", include);
            }
            if (need != null && !need.isEmpty()) {
                data.put("need_new_detuct",need);
            }
            postGetDeductDetail(data);

        }else if (tag.equals("分包结算")){
            mTvTitle.setText("扣款明细");
            // Uses the same "扣款明细" mode and title as the request branch; only the source of the
            // rows differs.
            mAdapter=new DeductionDetailsItemAdapter("扣款明细",act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
            // Expects the extra to hold a JSON array string of row objects. A parse error stops
            // the loop but keeps the rows added before it.
            String data=intent.getStringExtra("data");
            mItems.clear();
            try {
                JSONArray array = new JSONArray(data);
                for (int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    mItems.add(object);
                }
            } catch (JSONException e) {
            }
            mAdapter.upDataList(mItems);

        }else if(tag.equals("处罚事项")){
            mTvTitle.setText("处罚事项");
            // Passes the "处罚事项" mode to the adapter, and the same label is used as the title.
            mAdapter=new DeductionDetailsItemAdapter("处罚事项",act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
            String data=intent.getStringExtra("data");
            mItems.clear();
            try {
                JSONArray array = new JSONArray(data);
                for (int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    mItems.add(object);
                }
            } catch (JSONException e) {
            }
            mAdapter.upDataList(mItems);

        }

    }

    @Override
    public void initViewOper() {

    }

    /**
     * 查询扣款明细
     * V3En.ContractPayment.GetDeductDetail
     */
    private void postGetDeductDetail(Map<String, String> data) {
        // This screen has no refresh layout, so the callbacks only dismiss the dialog.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ContractPayment_GetDeductDetail("V3En.ContractPayment.GetDeductDetail", data)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code = responseCode.getBodyString(response);
                        String requestCode = Utils_Json.getCode_result(code);
                        Util.dialog_dismiss();
                        if (requestCode.equals("200")) {
                            // The list is cleared only on success, so an error code or a network
                            // failure leaves the rows already shown.
                            mItems.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(code);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                // Reads "items" from the "data" object. If "data" is not an
                                // object, getJSONObject throws, the loop is skipped, and the
                                // adapter still receives the now empty list.
                                JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject1,"items");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject object=jsonArray.getJSONObject(i);
                                    mItems.add(object);
                                }

                            } catch (JSONException e) {
                            }
                            mAdapter.upDataList(mItems);

                        } else if (requestCode.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            String msg = Utils_Json.getCode_msg(code);
                            ToastUtils.show(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failure only closes the dialog and leaves the list as it was.
                        Util.dialog_dismiss();
                    }
                });
    }

}
