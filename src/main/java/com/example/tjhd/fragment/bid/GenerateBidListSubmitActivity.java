/*
 * Shows a summary of a bid before it is submitted, then submits it. Bid parameters arrive as
 * Intent extras in initData, which also starts the sum-list request. That request fills the fields
 * quote and bid_price_tax and all price views. postStartBid later reads those same fields when the
 * button is tapped. onCreate binds views before loading data because the network callback writes
 * straight into them. The caller learns the outcome from the result code: -1 after a successful
 * submit, -2 after a confirmed discard, and -3 when the bid-list link is tapped.
 */
package com.example.tjhd.fragment.bid;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.example.tjhd.dialog.HintDialogBase;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenerateBidListSubmitActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private LinearLayout mLinearTip;
    private TextView mPrice1Tv, mPrice2Tv, mBidListTv, mTaxTv, mTaxPriceTv, mRemarkTv;
    private Button mButton;
    /**
     * rate is a percentage string: it is displayed with "%", fed into the tax-inclusive
     * calculation and sent through BidCompute.divideBy100. remark is displayed as is and submitted
     * only when non-empty.
     */
    private String rate, remark;
    /**
     * Stays "0" when the sum list has no "税前造价" entry or the request fails; with no entry, that is
     * the value displayed and submitted.
     */
    private String quote = "0";
    /**
     * Filled by BidCompute.calculateTaxInclusivePrice from quote and rate once the sum list
     * arrives; empty until then.
     */
    private String bid_price_tax = "";
    /**
     * Sent as partner_eid when the bid is started.
     */
    private String con_eid = "";
    /**
     * Identifies the bid in the StartBid request, while id and eid below are the arguments of the
     * GetSumList request.
     */
    private String bid_id;
    private String eid = "";
    private String id = "";
    /**
     * Shown as the first price and used as the base that the quote's float ratio is measured
     * against.
     */
    private String guide_price_for_bid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_bid_list_submit);
        // initView must run before initData, because initData's request callback sets text on
        // these views.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_generate_bid_list_submit_finish);
        mLinearTip = findViewById(R.id.activity_generate_bid_list_submit_tip);
        mPrice1Tv = findViewById(R.id.activity_generate_bid_list_submit_price1);
        mPrice2Tv = findViewById(R.id.activity_generate_bid_list_submit_price2);
        mBidListTv = findViewById(R.id.activity_generate_bid_list_submit_list);
        mTaxTv = findViewById(R.id.activity_generate_bid_list_submit_tax);
        mTaxPriceTv = findViewById(R.id.activity_generate_bid_list_submit_tax_price);
        mRemarkTv = findViewById(R.id.activity_generate_bid_list_submit_remark);
        mButton = findViewById(R.id.activity_generate_bid_list_submit_button);

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        con_eid = intent.getStringExtra("con_eid");
        bid_id = intent.getStringExtra("bid_id");
        eid = intent.getStringExtra("eid");
        id = intent.getStringExtra("id");
        guide_price_for_bid = intent.getStringExtra("guide_price_for_bid");
        rate = intent.getStringExtra("rate");
        remark = intent.getStringExtra("remark");
        postGetSumList();
    }

    private void postGetSumList() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_GetSumList("V3En.BidPriceSchedule.GetSumList", id, "1", eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String s = responseCode.getBodyString(response);
                // The loading dialog is dismissed before branching, so the success, logout and
                // error paths all close it.
                String result = Utils_Json.getCode_result(s);
                Util.dialog_dismiss();
                if (result.equals("200")) {
                    JSONObject data_json_object = null;
                    try {
                        data_json_object = new JSONObject(s);
                    } catch (JSONException e) {
                    }
                    JSONArray data_array = Utils_Json.getJSONArrayVal(data_json_object, "data");
                    // Takes the quote from the first entry whose name is "税前造价" and stops there;
                    // later entries with the same name are ignored.
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject array_object = null;
                        try {
                            array_object = data_array.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        String name = Utils_Json.getStrVal(array_object, "name");
                        if (name.equals("税前造价")) {
                            quote = Utils_Json.getStrVal(array_object, "quote");
                            break;
                        }
                    }
                    mPrice1Tv.setText(Util.keepDecimal(guide_price_for_bid)+"元");

                        // The ratio is computed once here and shared by the deferred layout code
                        // below and by the tip check further down.
                        SpannableStringBuilder floatRatio = BidCompute.getFloatRatio(quote, guide_price_for_bid, true);
                        // Posting defers the work until the view has been laid out, so getWidth
                        // returns its real width. If price plus ratio fit on one line they are
                        // joined; otherwise a newline splits them. For example, text measuring
                        // 320px in a 280px view gets the break.
                        mPrice2Tv.post(() -> {
                            String price = Util.keepDecimal(quote)+"元";
                            String text = price + floatRatio.toString();
                            float textWidth = mPrice2Tv.getPaint().measureText(text);
                            int tvWidth = mPrice2Tv.getWidth();
                            SpannableStringBuilder mm= new SpannableStringBuilder();
                            if (textWidth<=tvWidth){
                                mm.append(price);
                                mm.append(floatRatio);
                            }else{
                                mm.append(price);
                                mm.append("\n");
                                mm.append(floatRatio);
                            }
                            mPrice2Tv.setText(mm);
                        });

                    mTaxTv.setText(rate + "%");
                    // Stored in a field as well as displayed, because postStartBid submits this
                    // value.
                    bid_price_tax = BidCompute.calculateTaxInclusivePrice(quote, rate);
                    mTaxPriceTv.setText(Util.keepDecimal(bid_price_tax)+"元");
                    mRemarkTv.setText(remark);

                    // The warning strip appears only when BidCompute judges the float ratio above
                    // ten percent; otherwise it is hidden explicitly.
                    boolean ratioGreaterThanTenPercent = BidCompute.isRatioGreaterThanTenPercent(floatRatio);
                    if (ratioGreaterThanTenPercent){
                        mLinearTip.setVisibility(View.VISIBLE);
                    }else{
                        mLinearTip.setVisibility(View.GONE);
                    }
                } else if (result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(s));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure closes the loading dialog, shows an error and disables submitting, since
                // quote and bid_price_tax keep their defaults.
                Util.dialog_dismiss();
                Util.showToast(act, "网络异常，请稍后重试");
                mButton.setEnabled(false);
            }
        });
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(view -> {
            postStartBid();
        });

        mBidListTv.setOnClickListener(view -> {
            // -3 tells the caller to return to the bid list rather than treating the screen as
            // cancelled or submitted.
            setResult(-3);
            finish();
        });

        mFinish.setOnClickListener(view -> {
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            // A fresh listener is registered on each back tap; only the "确认返回" choice sets result
            // -2 and closes the screen, and any other choice leaves it open.
            HintDialogBase.setOnClickListener(value -> {
                if (value.equals("确认返回")) {
                    setResult(-2);
                    finish();
                }
            });
        });
    }

    private void postStartBid() {
        Util.showdialog(act, "");
        HashMap<String, String> map = new HashMap<>();
        // An empty remark is left out of the request rather than sent as an empty field.
        if (!remark.isEmpty()) {
            map.put("remark", remark);
        }
        // Both amounts are formatted with keepDecimal, as on screen, so the submitted values match
        // what the user saw.
        map.put("bid_price", Util.keepDecimal(quote));
        map.put("bid_tax", BidCompute.divideBy100(rate));
        map.put("bid_price_tax", Util.keepDecimal(bid_price_tax));
        map.put("partner_eid", con_eid);

        ApiManager.getInstance().create(ApiService.class).postV3En_Bid_StartBid("V3En.Bid.StartBid", bid_id, "1", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String s = responseCode.getBodyString(response);
                String result = Utils_Json.getCode_result(s);
                Util.dialog_dismiss();
                // On success the screen closes with result -1 so the caller can refresh.
                if (result.equals("200")) {
                    ToastUtils.show("操作成功");
                    setResult(-1);
                    finish();
                } else if (result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(s));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed submit only closes the dialog; the button stays enabled, so the user
                // can tap again.
                Util.dialog_dismiss();
            }
        });
    }
}
