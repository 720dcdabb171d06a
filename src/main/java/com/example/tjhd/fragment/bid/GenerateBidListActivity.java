/*
 * Shows a bid price list as a screen with a quoted-price header, a horizontal tag strip (a summary
 * pseudo-tag plus one tag per profession) and either a summary table or grouped quota rows, and in
 * edit mode sends unit-price, tax-rate, remark, coefficient and reset changes to the server. The
 * intent extras id, eid and type drive everything: type selects editable versus read-only views
 * and which endpoint variants are called. Loading starts in postDetail(true), which fills the
 * header and tags and then chains postGetSumList; tag clicks, the difference toggle and each edit
 * call then reload the header or the visible list. The fields select_position, difference,
 * profession_id and mDatasTag are shared by all these callbacks and must stay in step. Generating
 * the list opens GenerateBidListSubmitActivity with values gathered from the loaded data, and its
 * result code decides whether this screen closes.
 */
package com.example.tjhd.fragment.bid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.bid.adapter.GenerateBidListAdapter;
import com.example.tjhd.fragment.bid.adapter.GenerateBidListItemFyhzAdapter;
import com.example.tjhd.fragment.bid.adapter.GenerateBidListNameFyhzAdapter;
import com.example.tjhd.fragment.bid.dialog.OverallCoefficientSettingDialog;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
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

public class GenerateBidListActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish, mLinearYesImage;
    private LinearLayout mLinearYes, mLinearNoData, mLinear;
    private TextView mBidPriceTv, mTvTitle;
    private Button mCoefficientAllBut, mPriceResetBut, mButton;
    private RecyclerView mRecyclerTop, mRecycler, mRecyclerNameFyhz, mRecyclerFyhz;
    private HarvestSquareTagAdapter mAdapterTag;
    private GenerateBidListAdapter mAdapter;
    private GenerateBidListNameFyhzAdapter mFyhzNameAdapter;
    private GenerateBidListItemFyhzAdapter mFyhzAdapter;
    private EditText mEditRemark;
    private RelativeLayout mFyhzRelative;
    /**
     * Copied from the intent extras in initView; type is compared against "编辑" and "查看中标清单"
     * throughout, so the "type" extra must be present or the first type.equals call throws a
     * NullPointerException.
     */
    private String id, eid, type;
    /**
     * True while only rows whose bid price differs from the original price are shown; in that mode
     * the summary pseudo-tag is removed from mDatasTag.
     */
    private boolean difference = false;
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();
    /**
     * Index into mDatasTag of the selected tag; index 0 means the summary tag only while
     * difference is false, because handleTagData removes that tag in difference mode.
     */
    private int select_position = 0;
    private ArrayList<GenerateBidListAdapter.Data> itemsData = new ArrayList<>();
    /**
     * Passed to both summary adapters so the name column and the value column share one map of row
     * heights and their rows can line up.
     */
    private Map<Integer, Integer> rowHeights = new HashMap<>();

    /**
     * Filled from the detail and summary responses and from tag clicks; generateBidList forwards
     * bid_id, con_eid, guide_price_for_bid and rate, and postGetQuotaList sends profession_id,
     * which stays empty until a profession tag is chosen.
     */
    private String profession_id = "", guide_price_for_bid = "", rate = "", bid_id = "", con_eid = "";

    /**
     * Set when the submit screen returns result code -3; from then on the back arrow reopens the
     * submit screen instead of closing this one.
     */
    private boolean isJump = false;
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_bid_list);
        // initView must run before initData, since initData reads type and changes the views that
        // initView looks up.
        initView();
        initData();
        initViewOper();
        // The launcher is registered inside onCreate because registerForActivityResult has to be
        // called before the activity reaches the started state.
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // -1 equals Activity.RESULT_OK and is passed on to the caller before closing; -2
            // closes without setting a result; -3 keeps the screen open and sets isJump; any other
            // code is ignored.
            if (result.getResultCode() == -1) {
                setResult(-1);
                finish();
            } else if (result.getResultCode() == -2) {
                finish();
            } else if (result.getResultCode() == -3) {
                isJump = true;
            }
        });
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        eid = intent.getStringExtra("eid");
        type = intent.getStringExtra("type");
        mFinish = findViewById(R.id.activity_generate_bid_list_finish);
        // 是否有差异
        mLinearYesImage = findViewById(R.id.activity_generate_bid_list_yes);
        mLinearYes = findViewById(R.id.activity_generate_bid_list_yes_linear);
        // 投标报价
        mBidPriceTv = findViewById(R.id.activity_generate_bid_list_price);
        // 综合系数设定
        mCoefficientAllBut = findViewById(R.id.activity_generate_bid_list_coefficient_all);
        // 价格重置
        mPriceResetBut = findViewById(R.id.activity_generate_bid_list_price_reset);
        // 顶部 Tag Recycler
        mRecyclerTop = findViewById(R.id.activity_generate_bid_list_recycler_top);
        // 内容 Recycler
        mRecycler = findViewById(R.id.activity_generate_bid_list_recycler);
        // 无数据页面
        mLinearNoData = findViewById(R.id.activity_generate_bid_list_noData_linear);
        mButton = findViewById(R.id.activity_generate_bid_list_button);
        // 备注编辑框
        mEditRemark = findViewById(R.id.activity_generate_bid_list_remark);
        mLinear = findViewById(R.id.activity_generate_bid_list_linear);
        // 标题
        mTvTitle = findViewById(R.id.activity_generate_bid_list_title);

        // 顶部 Tag Adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        // Profession tags scroll sideways; the adapter starts from upDataList(null) and is
        // refilled once postDetail returns.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTop.setLayoutManager(layoutManager);
        mAdapterTag = new HarvestSquareTagAdapter(false);
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);

        // 费用汇总页面布局
        mFyhzRelative = findViewById(R.id.activity_generate_bid_list_fyhz_relative);
        mRecyclerNameFyhz = findViewById(R.id.activity_generate_bid_list_fyhz_recycler_name);
        mRecyclerFyhz = findViewById(R.id.activity_generate_bid_list_fyhz_item_recycler);
        // Neither summary list scrolls vertically by itself; the name adapter also receives
        // mRecyclerFyhz and the shared rowHeights so it can match the value column.
        mRecyclerNameFyhz.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mFyhzNameAdapter = new GenerateBidListNameFyhzAdapter(act, rowHeights, mRecyclerFyhz);
        mFyhzNameAdapter.upDataList(null);
        mRecyclerNameFyhz.setAdapter(mFyhzNameAdapter);
        // 费用汇总条目 Adapter
        mRecyclerFyhz.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The boolean argument is true only for type "编辑", which is the only mode with editable
        // values.
        mFyhzAdapter = new GenerateBidListItemFyhzAdapter(act, rowHeights, type.equals("编辑"), type);
        mFyhzAdapter.upDataList(null);
        mRecyclerFyhz.setAdapter(mFyhzAdapter);

        // 定额清单条目 Adapter
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new GenerateBidListAdapter(act, type.equals("编辑"), type);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Only "编辑" shows the coefficient, reset and generate buttons and enables the remark box;
        // every other type gets a disabled remark box with a white background.
        if (type.equals("编辑")) {
            mCoefficientAllBut.setVisibility(View.VISIBLE);
            mPriceResetBut.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);

            mEditRemark.setBackgroundResource(R.drawable.a_grey_round6);
            mEditRemark.setHint("请输入说明");
            mEditRemark.setEnabled(true);
        } else {
            mCoefficientAllBut.setVisibility(View.GONE);
            mPriceResetBut.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);

            mEditRemark.setBackgroundResource(R.drawable.a_white_round);
            mEditRemark.setEnabled(false);
        }

        // "查看中标清单" hides the bid price header; every other type shows it.
        if (type.equals("查看中标清单")) {
            mTvTitle.setText("中标清单");
            mBidPriceTv.setVisibility(View.GONE);
        } else {
            mTvTitle.setText("投标清单");
            mBidPriceTv.setVisibility(View.VISIBLE);
        }

        // 请求明细数据
        postDetail(true);
    }

    /**
     * With isGetSumList true (only the first load) this shows the loading dialog, rebuilds the tag
     * strip and chains postGetSumList, whose response dismisses the dialog. With false it only
     * refreshes the price header and the ids that generateBidList forwards.
     */
    private void postDetail(boolean isGetSumList) {
        if (isGetSumList) {
            Util.showdialog(act, "加载中...");
        }
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_Detail("V3En.BidPriceSchedule.Detail", id, eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 200 , 10101
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                if (code_result.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(bodyString).getJSONObject("data");
                    } catch (JSONException ignored) {
                    }
                    bid_id = Utils_Json.getStrVal(data, "bid_id");
                    con_eid = Utils_Json.getStrVal(data, "con_eid");
                    String price = Utils_Json.getStrVal(data, "price");
                    guide_price_for_bid = Utils_Json.getStrVal(data, "guide_price_for_bid");
                    // Posting the update defers the width check, so getWidth is read from a view
                    // that has been laid out rather than 0 before the first layout.
                    mBidPriceTv.post(() -> {

                        String tail = "元";
                        String string = "投标报价：" + price + tail;
                        SpannableStringBuilder floatRatio = BidCompute.getFloatRatio(price, guide_price_for_bid, true);
                        String s = string + floatRatio.toString();

                        // 获取当前Paint对象
                        Paint paint = mBidPriceTv.getPaint();
                        // 计算文本宽度
                        float textWidth = paint.measureText(s);
                        // 获取TextView的宽度
                        int viewWidth = mBidPriceTv.getWidth();

                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        // The combined text is measured against the view width: if the price line
                        // plus the ratio measures 640px in a 600px view, the ratio moves to a
                        // second line; at 580px both stay on one line.
                        if (textWidth <= viewWidth) {
                            ssb.append(string);
                            ssb.append(floatRatio);
                        } else {
                            ssb.append(string);
                            ssb.append("\n");
                            ssb.append(floatRatio);
                        }
                        mBidPriceTv.setText(ssb);
                    });

                    // The summary pseudo-tag goes first with id "费用汇总", which is the id the tag
                    // click listener checks; each profession follows with its count passed twice,
                    // and getNumber_primitive later returns that second copy when difference mode
                    // ends.
                    if (isGetSumList) {
                        JSONArray array = Utils_Json.getJSONArrayVal(data, "profession");
                        mDatasTag.clear();
                        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("费用汇总", "费用汇总", "null", false, "null"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = null;
                            try {
                                object = array.getJSONObject(i);
                            } catch (JSONException ignored) {
                            }
                            String name = Utils_Json.getStrVal(object, "name");
                            String number = Utils_Json.getStrVal(object, "number");
                            String profession_id = Utils_Json.getStrVal(object, "profession_id");
                            mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData(profession_id, name, number, false, number));
                        }
                        // On the first load select_position is still 0, so the summary tag starts
                        // selected.
                        mDatasTag.get(select_position).setSelected(true);
                        mAdapterTag.upDataList(mDatasTag);

                        postGetSumList();
                    }
                } else if (code_result.equals("10101")) {
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.dialog_dismiss();
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the loading dialog and leaves the screen as it
                // was, with no message.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Loads the summary rows into both summary adapters; it is called after the first detail load,
     * after tag and coefficient changes, after a price reset and after a rate update or rate
     * network failure.
     */
    private void postGetSumList() {
        // The "ForConfirm" variant is used only when viewing the winning bid list, and the third
        // argument is "1" in edit mode and "0" otherwise.
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_GetSumList(type.equals("查看中标清单") ? "V3En.BidPriceSchedule.GetSumListForConfirm" : "V3En.BidPriceSchedule.GetSumList", id, type.equals("编辑") ? "1" : "0", eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 200
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                // Dismissing here closes the dialog opened by postDetail(true) or postResetPrice,
                // whatever the result code.
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(bodyString);
                    } catch (JSONException ignored) {
                    }
                    JSONArray array = Utils_Json.getJSONArrayVal(object, "data");
                    ArrayList<GenerateBidListAdapter.itemData> datas = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dataObject = null;
                        try {
                            dataObject = array.getJSONObject(i);
                        } catch (JSONException ignored) {
                        }

                        String serial_number = Utils_Json.getStrVal(dataObject, "serial_number");
                        String name = Utils_Json.getStrVal(dataObject, "name");
                        // The tax rate row also refreshes the rate field forwarded to the submit
                        // screen, and its values go through convertToIntString instead of
                        // keepDecimal.
                        if (name.equals("税率")) {
                            rate = Utils_Json.getStrVal(dataObject, "rate");
                            String ori_rate = Utils_Json.getStrVal(dataObject, "ori_rate");
                            if (type.equals("查看中标清单")) {
                                String confirm_rate = Utils_Json.getStrVal(dataObject, "confirm_rate");
                                datas.add(new GenerateBidListAdapter.itemData(serial_number, name, Util.convertToIntString(rate), Util.convertToIntString(ori_rate), Util.convertToIntString(confirm_rate)));
                            } else {
                                datas.add(new GenerateBidListAdapter.itemData(serial_number, name, Util.convertToIntString(rate), Util.convertToIntString(ori_rate)));
                            }
                        } else if (name.equals("说明")) {
                            if (type.equals("查看中标清单")) {
                                String confirm_remark = Utils_Json.getStrVal(dataObject, "confirm_remark");
                                if (confirm_remark.equals("null")) {
                                    confirm_remark = "";
                                }
                                mEditRemark.setText(confirm_remark);
                            } else {
                                String remark = Utils_Json.getStrVal(dataObject, "remark");
                                if (remark.equals("null")) {
                                    remark = "";
                                }
                                mEditRemark.setText(remark);
                            }
                        } else {
                            // Every other row carries a quote and an original quote, plus a
                            // confirmed quote when viewing the winning list, each formatted with
                            // keepDecimal.
                            String quote = Utils_Json.getStrVal(dataObject, "quote");
                            String ori_quote = Utils_Json.getStrVal(dataObject, "ori_quote");
                            if (type.equals("查看中标清单")) {
                                String confirm_quote = Utils_Json.getStrVal(dataObject, "confirm_quote");
                                datas.add(new GenerateBidListAdapter.itemData(serial_number, name, Util.keepDecimal(quote), Util.keepDecimal(ori_quote), Util.keepDecimal(confirm_quote)));
                            } else {
                                datas.add(new GenerateBidListAdapter.itemData(serial_number, name, Util.keepDecimal(quote), Util.keepDecimal(ori_quote)));
                            }
                        }
                    }
                    // Both adapters receive the same list so the name column and the value column
                    // show the same rows in the same order.
                    mFyhzNameAdapter.upDataList(datas);
                    mFyhzAdapter.upDataList(datas);

                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Loads the quota groups of the profession in profession_id, opening its own loading dialog,
     * and passes the data array to analysisItemsTwo.
     */
    private void postGetQuotaList() {
        Util.showdialog(act, "加载中...");
        // Endpoint and edit flag follow the same rules as postGetSumList; profession_id has to be
        // set by a tag click or the difference toggle before this call.
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_GetQuotaList(type.equals("查看中标清单") ? "V3En.BidPriceSchedule.GetQuotaListForConfirm" : "V3En.BidPriceSchedule.GetQuotaList", id, profession_id, type.equals("编辑") ? "1" : "0", eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 200
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(bodyString);
                    } catch (JSONException ignored) {
                    }
                    JSONArray array = Utils_Json.getJSONArrayVal(object, "data");
                    analysisItemsTwo(array);
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }
    // 定额清单条目
    private void analysisItemsTwo(JSONArray array) {
        // Rebuilds itemsData from scratch on every response, so rows from the previously shown
        // profession never remain.
        itemsData.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item_array = null;
            try {
                item_array = array.getJSONObject(i);
            } catch (JSONException ignored) {
            }
            String name = Utils_Json.getStrVal(item_array, "name");
            JSONArray children = Utils_Json.getJSONArrayVal(item_array, "children");
            ArrayList<GenerateBidListAdapter.itemData> items = new ArrayList<>();
            for (int j = 0; j < children.length(); j++) {
                JSONObject item_children_array = null;
                try {
                    item_children_array = children.getJSONObject(j);
                } catch (JSONException ignored) {
                }
                String storage_id = Utils_Json.getStrVal(item_children_array, "storage_id");
                String childName = Utils_Json.getStrVal(item_children_array, "name");

                String bid_price_tax = Utils_Json.getStrVal(item_children_array, "bid_price_tax");
                String ori_price_tax = Utils_Json.getStrVal(item_children_array, "ori_price_tax");
                String unit = Utils_Json.getStrVal(item_children_array, "unit");
                String quota_character = Utils_Json.getStrVal(item_children_array, "quota_character");
                String quantity = Utils_Json.getStrVal(item_children_array, "quantity");
                String bid_price_sum = Utils_Json.getStrVal(item_children_array, "bid_price_sum");
                String has_res = Utils_Json.getStrVal(item_children_array, "has_res");
                String quota_id = Utils_Json.getStrVal(item_children_array, "quota_id");

                // In difference mode a row is kept only when its bid price text differs from its
                // original price text; prices are then formatted with keepDecimal.
                if (difference) {
                    if (type.equals("查看中标清单")) {
                        String confirm_price_tax = Utils_Json.getStrVal(item_children_array, "confirm_price_tax");
                        String confirm_price_sum = Utils_Json.getStrVal(item_children_array, "confirm_price_sum");

                        // When viewing the winning list a row also counts as different if the
                        // confirmed price differs: bid 100, original 100, confirmed 95 keeps the
                        // row, while all three at 100 drops it.
                        if (!bid_price_tax.equals(ori_price_tax) || !confirm_price_tax.equals(ori_price_tax)) {
                            items.add(new GenerateBidListAdapter.itemData(storage_id, childName, Util.keepDecimal(bid_price_tax), Util.keepDecimal(ori_price_tax), unit, quota_character, quantity, confirm_price_sum, has_res, quota_id, confirm_price_tax));
                        }
                    } else {
                        if (!bid_price_tax.equals(ori_price_tax)) {
                            items.add(new GenerateBidListAdapter.itemData(storage_id, childName, Util.keepDecimal(bid_price_tax), Util.keepDecimal(ori_price_tax), unit, quota_character, quantity, bid_price_sum, has_res, quota_id));
                        }
                    }
                } else {
                    // Outside difference mode every child row is kept and its prices are passed on
                    // without keepDecimal.
                    if (type.equals("查看中标清单")) {
                        String confirm_price_tax = Utils_Json.getStrVal(item_children_array, "confirm_price_tax");
                        String confirm_price_sum = Utils_Json.getStrVal(item_children_array, "confirm_price_sum");
                        items.add(new GenerateBidListAdapter.itemData(storage_id, childName, bid_price_tax, ori_price_tax, unit, quota_character, quantity, confirm_price_sum, has_res, quota_id, confirm_price_tax));
                    } else {
                        items.add(new GenerateBidListAdapter.itemData(storage_id, childName, bid_price_tax, ori_price_tax, unit, quota_character, quantity, bid_price_sum, has_res, quota_id));
                    }
                }
            }
            // Groups left with no rows are dropped, so when the difference filter removes every
            // row the list is empty and the no-data view is shown.
            if (!items.isEmpty()) {
                itemsData.add(new GenerateBidListAdapter.Data(name, items));
            }
        }

        mAdapter.upDataList(itemsData);
        mLinearNoData.setVisibility(itemsData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
        // 生成投标清单
        mButton.setOnClickListener(v -> {
            // The toast is shown before the submit screen opens, and nothing is sent to the server
            // at this point.
            ToastUtils.show("操作成功");
            generateBidList();
        });

        // 价格重置
        mPriceResetBut.setOnClickListener(v -> {
            // The lambda argument below is the label of the pressed button, not the type field;
            // only the "确定重置" button starts the reset.
            HintDialogBase.showDialog(act, "确定重置后，整个项目价格将重置为招标指导价，请谨慎操作", "确定重置", "考虑一下");
            HintDialogBase.setOnClickListener(type -> {
                if (type.equals("确定重置")) {
                    postResetPrice();
                }
            });
        });
        // 综合系数设定-弹窗
        mCoefficientAllBut.setOnClickListener(v -> {
            // The dialog cannot be cancelled by back press or an outside touch, so it closes only
            // through its own controls.
            OverallCoefficientSettingDialog dialog = new OverallCoefficientSettingDialog(act, id, eid);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Util.setDialogWindow(act, dialog, 0.85);

            // After the coefficient dialog reports a change, the header and the visible tab are
            // reloaded, with index 0 taken as the summary tab outside difference mode.
            dialog.setOnCallback(() -> {
                postDetail(false);
                if (select_position == 0 && !difference) {
                    postGetSumList();
                } else {
                    postGetQuotaList();
                }
            });
        });
        // Tag 标签点击
        mAdapterTag.setOnItemClickListener((id, position) -> {
            // The position is stored first because later reloads, such as after a coefficient
            // change or reset, use select_position to choose between the summary and quota lists.
            select_position = position;
            // The summary pseudo-tag is recognised by its id; any other tag shows the quota list
            // for that tag's profession id.
            if (id.equals("费用汇总")) {
                mFyhzRelative.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                postGetSumList();
            } else {
                mFyhzRelative.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                profession_id = mDatasTag.get(position).getId();
                postGetQuotaList();
            }
        });

        // 价格编辑输入框
        mAdapter.setOnItemClickListener((serial_number, val, quota_id) -> {
            // The first callback value is sent as the storage id of the row whose unit price was
            // edited.
            postSetTmpPrice(serial_number, val);
        });

        // 是否有差异
        mLinearYes.setOnClickListener(v -> {
            // Turning difference mode on needs at least one profession tag besides the summary
            // tag; turning it off is always allowed.
            if (!difference && mDatasTag.size() < 2) return;
            if (difference) {
                difference = false;
                mLinearYesImage.setImageResource(R.drawable.activity_settlement_change_detail_no);

                mLinear.setVisibility(View.VISIBLE);
                mButton.setVisibility(type.equals("编辑") ? View.VISIBLE : View.GONE);

                // handleTagData(false) re-inserts the summary tag and shifts select_position, then
                // every tag count is put back from getNumber_primitive, undoing the diff counts
                // written by postGetDiffList.
                handleTagData(false);
                for (int i = 0; i < mDatasTag.size(); i++) {
                    mDatasTag.get(i).setNumber(mDatasTag.get(i).getNumber_primitive());
                }
                mAdapterTag.upDataList(mDatasTag);
            } else {
                difference = true;
                mLinearYesImage.setImageResource(R.drawable.activity_settlement_change_detail_yes);

                mLinear.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);

                // handleTagData(true) removes the summary tag first, so select_position already
                // points into the profession-only list when profession_id is read below.
                handleTagData(true);

                mFyhzRelative.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                profession_id = mDatasTag.get(select_position).getId();
                // The diff counts and the quota list (below) are requested one after the other
                // without waiting, so their responses can arrive in either order.
                postGetDiffList();
            }
            // This reload runs in both directions, so the quota list always matches the new
            // difference filter; after turning the mode off the same profession stays selected.
            postGetQuotaList();
        });
        // 退出
        mFinish.setOnClickListener(v -> {
            // After the submit screen returned -3, the back arrow goes back to the submit screen
            // instead of closing.
            if (isJump) {
                generateBidList();
            } else {
                if (type.equals("编辑")) {
                    HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
                    // In edit mode leaving needs confirmation; the lambda argument is the pressed
                    // button's label, and only "确认返回" closes the screen.
                    HintDialogBase.setOnClickListener(type -> {
                        if (type.equals("确认返回")) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }
        });

        // 编辑税率
        mFyhzAdapter.setOnItemClickListener(rate -> {
            // The entered value is kept as it is in rate for the submit screen, while the server
            // receives it after BidCompute.divideBy100.
            this.rate = rate;
            postUpdateRate(BidCompute.divideBy100(rate));
        });

        // 编辑说明
        mEditRemark.setOnFocusChangeListener((v, hasFocus) -> {
            // 失去焦点
            if (!hasFocus) {
                String text = ((EditText) v).getText().toString().trim();
                postUpdateRemark(text);
            }
        });
    }

    /**
     * Starts the submit screen through registerResult so that initResult handles its result code;
     * the remark is read from the box at launch time, not from the last upload.
     */
    private void generateBidList() {
        Intent intent = new Intent(act, GenerateBidListSubmitActivity.class);
        intent.putExtra("con_eid", con_eid);
        intent.putExtra("bid_id", bid_id);
        intent.putExtra("eid", eid);
        intent.putExtra("id", id);
        intent.putExtra("guide_price_for_bid", guide_price_for_bid);
        intent.putExtra("rate", rate);
        intent.putExtra("remark", getTvText(mEditRemark));
        registerResult.launch(intent);
    }

    /**
     * Removes or re-inserts the summary pseudo-tag at index 0 and moves select_position so the
     * same profession stays selected. Example on: [summary, A, B] with B at 2 becomes [A, B] with
     * B at 1; if the summary was selected, A becomes selected at 0. Example off: [A, B] with B at
     * 1 becomes [summary, A, B] with B at 2.
     */
    public void handleTagData(boolean isDifferenceQuotaState) {
        if (mDatasTag == null || mDatasTag.isEmpty()) return;

        if (isDifferenceQuotaState) {
            // 差异定额：移除“费用汇总”（第一条）
            boolean wasFirstSelected = mDatasTag.get(0).isSelected(); // 第一条是否被选中
            // This assumes index 0 holds the summary tag, which is true only when the previous
            // call used the other direction or the list was just built by postDetail.
            mDatasTag.remove(0); // 移除

            // 调整 position：如果之前不是第一个，position-1；否则变为0
            if (select_position > 0) {
                select_position--;
            } else {
                select_position = 0;
            }

            // 如果之前第一个是选中的，现在需要将新的第一个选中
            if (wasFirstSelected && !mDatasTag.isEmpty()) {
                // 先取消所有选中状态
                for (HarvestSquareTagAdapter.SquareTagData item : mDatasTag) {
                    item.setSelected(false);
                }
                // 选中新的第一条
                mDatasTag.get(0).setSelected(true);
                select_position = 0;
            }

        } else {
            // 非差异定额：在第一条插入“费用汇总”
            HarvestSquareTagAdapter.SquareTagData feiyong = new HarvestSquareTagAdapter.SquareTagData("费用汇总", "费用汇总", "null", false, "null");
            mDatasTag.add(0, feiyong); // 插入到0的位置

            // 插入后，原有的位置都会顺移一位，所以 select_position + 1
            select_position += 1;

            // 再次遍历，确保只有 select_position 这个位置是选中的
            for (int i = 0; i < mDatasTag.size(); i++) {
                // Every selection flag is rewritten, so exactly one tag ends up selected even if
                // earlier flags were stale.
                mDatasTag.get(i).setSelected(i == select_position);
            }
        }

        // 最后更新 Adapter
        mAdapterTag.upDataList(mDatasTag);
    }

    // 价格重置
    private void postResetPrice() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_ResetPrice("V3En.BidPriceSchedule.ResetPrice", id, eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                if (code_result.equals("200")) {
                    postDetail(false);
                    // Index 0 is the summary tag only outside difference mode, so this picks the
                    // list the user is currently looking at.
                    if (select_position == 0 && !difference) {
                        postGetSumList();
                    } else {
                        postGetQuotaList();
                    }
                } else if (code_result.equals("10101")) {
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.dialog_dismiss();
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    // 编辑报价-税率
    private void postUpdateRate(String rate) {
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_UpdateRate("V3En.BidPriceSchedule.UpdateRate", id, rate, eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 200 , 10101
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                if (code_result.equals("200")) {
                    postGetSumList();
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.showToast(act, "网络异常，请重试");
                postGetSumList();
            }
        });
    }

    // 编辑报价-说明
    private void postUpdateRemark(String remark) {
        // The response is read but neither success nor failure changes the screen or shows a
        // message.
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_UpdateRemark("V3En.BidPriceSchedule.UpdateRemark", id, remark, eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                if (code_result.equals("200")) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // 编辑报价-修改单价
    private void postSetTmpPrice(String storage_id, String price) {
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_SetTmpPrice("V3En.BidPriceSchedule.SetTmpPrice", id, storage_id, price, eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 200
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                if (code_result.equals("200")) {
                    postDetail(false);
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                    postGetQuotaList();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.showToast(act, "网络异常，请重试");
                postGetQuotaList();
            }
        });
    }

    // 编辑报价-获取有差异的专业合计
    private void postGetDiffList() {
        ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_GetDiffList("V3En.BidPriceSchedule.GetDiffList", id, type.equals("编辑") ? "1" : "0", eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 200
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                if (code_result.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(bodyString).getJSONObject("data");
                    } catch (JSONException ignored) {
                    }
                    JSONArray array = Utils_Json.getJSONArrayVal(data, "profession");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = null;
                        try {
                            object = array.getJSONObject(i);
                        } catch (JSONException ignored) {
                        }
                        String profession_id = Utils_Json.getStrVal(object, "profession_id");
                        String diff_number = Utils_Json.getStrVal(object, "diff_number");
                        for (int j = 0; j < mDatasTag.size(); j++) {
                            if (profession_id.equals(mDatasTag.get(j).getId())) {
                                // setNumber overwrites the displayed count, while the original
                                // count stays available through getNumber_primitive for leaving
                                // difference mode.
                                mDatasTag.get(j).setNumber(diff_number);
                            }
                        }
                    }
                    mAdapterTag.upDataList(mDatasTag);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 点击输入框以外的区域时，收起键盘并清除焦点
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down events are checked, so a drag that starts inside the focused box does
        // not clear its focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取焦点对应的view
            View focusView = getCurrentFocus();
            //只处理 EditText
            if (focusView instanceof EditText) {
                int[] loc = new int[2];
                focusView.getLocationInWindow(loc); //找出控件的坐标
                //控件范围 x  结束位置 + view的宽高
                int viewLeft = loc[0];
                int viewTop = loc[1];
                int viewRight = loc[0] + focusView.getWidth();
                int viewBottom = loc[1] + focusView.getHeight();
                //判断点击区域是否在 editText上
                boolean isInRect = ev.getX() > viewLeft && ev.getX() < viewRight && ev.getY() > viewTop && ev.getY() < viewBottom;

                //点击范围不在 里面， 收起键盘并失去焦点
                if (!isInRect) {
                    // Clearing focus fires the remark box's focus listener when it is the focused
                    // view, which uploads the remark.
                    focusView.clearFocus();
                    hideKeyboard(focusView);
                }
            }
        }
        // The touch is always passed on, so the touched view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View v) {
        // The system may return no input manager, so hiding the keyboard is skipped in that case.
        InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputManager != null) {
            mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
