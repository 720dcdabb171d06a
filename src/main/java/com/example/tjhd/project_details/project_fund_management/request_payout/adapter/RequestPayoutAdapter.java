/*
 * Feeds a RecyclerView that shows a payment request screen as a flat list of CollectMoney rows,
 * each picking its layout through its own type code. The owning screen calls an upDataList
 * overload to set the rows, a mode string and, if needed, bank account texts. onBindViewHolder
 * then uses the mode and each row's content label to choose which JSON fields become label/value
 * rows in nested TextFileAdapter lists. Clicks on link rows either open a MoneyDetailsDialog,
 * built locally or after postGetStartInfo fetches contract figures, or start
 * DeductionDetailsItemActivity. Other row kinds draw approval steps, expandable payment records
 * and a bank account picker.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout.adapter;

import static com.example.utils.Utils_Json.getJSONArrayVal;
import static com.example.utils.Utils_Json.getStrVal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.image.NoScrollGridView;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.project_fund_management.collect_money.data.CollectMoney;
import com.example.tjhd.project_details.project_fund_management.request_payout.DeductionDetailsItemActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.RequestPayoutActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.dialog.MoneyDetailsDialog;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class RequestPayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes matched against CollectMoney.getType() in onCreateViewHolder. The code 100
     * handled there has no constant here and inflates a layout that gets no data.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_RECYCLER = 1;
    private static final int TYPE_SPXX = 2;
    private static final int TYPE_LS_TITLE = 3;
    private static final int TYPE_LS = 4;
    private static final int TYPE_YH = 5;

    /**
     * Used as a Context everywhere and, for the bank row's click, cast to RequestPayoutActivity,
     * so it must be that activity whenever a 请款提交 "银行信息" row is bound.
     */
    private Activity act;
    private ArrayList<CollectMoney> items;
    /**
     * Mode string compared by exact text: "请款提交", "请款详情" or "维修请款详情" select the field sets, and
     * any other value leaves the section lists empty. It must be set by upDataList before any
     * bind, since bind calls type.equals on it.
     */
    private String type;
    /**
     * Account texts shown only by the bank row; only the five-argument upDataList writes them.
     */
    private String account_info_name,account_info_bank,account_info_card;

    public RequestPayoutAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Replaces rows and mode and redraws everything. A null list becomes an empty one so the
     * indexing in getItemViewType and onBindViewHolder stays in range. The three account fields
     * keep whatever the other overload last stored.
     */
    public void upDataList(ArrayList<CollectMoney> items, String type) {
        this.items = items == null ? new ArrayList<>() : items;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Same as the two-argument form, but also stores the three account texts that the bank row
     * displays.
     */
    public void upDataList(ArrayList<CollectMoney> items, String type, String account_info_name, String account_info_bank, String account_info_card) {
        this.items = items == null ? new ArrayList<>() : items;
        this.type = type;
        this.account_info_name = account_info_name;
        this.account_info_bank = account_info_bank;
        this.account_info_card = account_info_card;
        notifyDataSetChanged();
    }

    /**
     * The row's own type is returned unchanged, so every CollectMoney must carry one of the codes
     * onCreateViewHolder handles.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_details_adapter_title, parent, false);
            return new mVH_TITLE(view);
        } else if (viewType == TYPE_RECYCLER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collect_money_details_recycler, parent, false);
            return new mVH_RECYCLER(view);
        } else if (viewType == TYPE_SPXX) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_change_negotiation_flow, parent, false);
            return new FlowViewHolder(view);
        } else if (viewType == TYPE_LS_TITLE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_look_change_detail_bgzj, parent, false);
            return new mVH_LS_TITLE(view);
        } else if (viewType == TYPE_LS) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_payout_details_ls, parent, false);
            return new mVH_LS(view);
        } else if (viewType == TYPE_YH) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_payout_details_yh, parent, false);
            return new mVH_YH(view);
        } else if (viewType == 100) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui, parent, false);
            return new mVH_MR(view);
        } else {
            return null;
        }
    }

    /**
     * Binds by holder class, not by view type. List-style rows rebuild fresh TextFileData lists on
     * every bind, so the nested adapters always show data from the row at this position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CollectMoney item = items.get(position);
        if (holder instanceof mVH_TITLE) {
            mVH_TITLE mHolder = (mVH_TITLE) holder;
            mHolder.mTv_name.setText(item.getContent());
        } else if (holder instanceof mVH_RECYCLER) {
            // mData2 is what this card shows inline. mData collects contract figures only in 请款提交
            // "基本信息" and is handed to MoneyDetailsDialog when the contract link is clicked; in all
            // other cases it stays empty.
            ArrayList<TextFileData> mData = new ArrayList<>();
            ArrayList<TextFileData> mData2 = new ArrayList<>();

            JSONObject mObject = item.getJsonObject();
            // id is captured by the click listener below and sent as the dialog id, as main_id,
            // and to postGetStartInfo. detail_id is the id inside the nested price object and goes
            // to the deduction screen in 请款详情 mode.
            String id = getStrVal(mObject, "id");
            String status_name = getStrVal(mObject, "status_name");
            JSONObject price = null;
            // A missing or non-object price leaves price null, and the reads from price below go
            // on with that null.
            try {
                price = mObject.getJSONObject("price");
            } catch (JSONException e) {
            }
            String detail_id = getStrVal(price, "id");
            // Top-level split on the mode. Inside each mode the row's content label picks the
            // section; a label that matches no branch leaves mData2 empty and the card shows no
            // rows.
            if (type.equals("请款提交")) { //提交详情
                //基本信息, 请款信息
                if (item.getContent().equals("基本信息")) {
                    String project_name = getStrVal(mObject, "project_name");
                    String company_name = getStrVal(mObject, "company_name");
                    String contract_name = getStrVal(mObject, "contract_name");
                    String contract_amount = getStrVal(mObject, "contract_amount");
                    String supply_deduction_amount = getStrVal(mObject, "supply_deduction_amount");//补充减项
                    String help_amount_total = getStrVal(mObject, "help_amount_total");//帮扶减项
                    String zbj_deduct = getStrVal(mObject, "zbj_deduct");
                    String accumulated_paid_amount = getStrVal(price, "accumulated_paid_amount");
                    String remain_paid_amount = getStrVal(price, "remain_paid_amount");
                    String remain_receipt_amount = getStrVal(price, "remain_receipt_amount");
                    // Kind 1 rows are plain label/value pairs. Kind 3 rows also carry a link text
                    // such as "明细", and a click on it reaches the listener set below, which tells
                    // rows apart by their label.
                    mData2.add(new TextFileData(1, "项目名称：", project_name));
                    mData2.add(new TextFileData(1, "承包方：    ", company_name));
                    mData2.add(new TextFileData(3, "合同名称：", contract_name, "明细"));
                    // These figures go to mData, not mData2, so they are not shown inline. They
                    // appear only in the dialog opened from the 合同名称 link.
                    mData.add(new TextFileData(1, "合同含税金额：", contract_amount + "元"));
                    // Deduction totals show only when strictly negative. For example "-1200.00"
                    // parses to -1200.0 and adds the row. "0", an empty string or non-numeric text
                    // leaves product at 0, because the parse error is swallowed, and the row is
                    // left out.
                    double product = 0;
                    try {
                        product = Double.parseDouble(supply_deduction_amount);
                    } catch (NumberFormatException nfe) {
                    }
                    if (product < 0) {
                        mData.add(new TextFileData(1, "补充协议减项含税金额：", supply_deduction_amount + "元"));
                    }
                    double product2 = 0;
                    try {
                        product2 = Double.parseDouble(help_amount_total);
                    } catch (NumberFormatException nfe) {
                    }
                    if (product2 < 0) {
                        mData.add(new TextFileData(1, "帮扶协议减项含税金额：", help_amount_total + "元"));
                    }
                    mData.add(new TextFileData(1, "累计已付含税金额：", accumulated_paid_amount + "元"));
                    mData.add(new TextFileData(1, "剩余未付含税金额：", remain_paid_amount + "元"));
                    mData.add(new TextFileData(1, "可用发票剩余金额：", remain_receipt_amount + "元"));
                    // The retention total uses the opposite sign test: "500" shows the row, while
                    // "0", negatives and unparseable text hide it.
                    double product3 = 0;
                    try {
                        product3 = Double.parseDouble(zbj_deduct);
                    } catch (NumberFormatException nfe) {
                    }
                    if (product3 > 0) {
                        mData.add(new TextFileData(1, "累计扣质保金：", zbj_deduct + "元"));
                    }
                } else if (item.getContent().equals("请款信息")) {
                    String name = getStrVal(mObject, "name");//款项名称:
                    String proportion = getStrVal(mObject, "proportion");//付款比例:
                    String payable_amount = getStrVal(mObject, "payable_amount");//应付含税金额
                    String has_apply = getStrVal(mObject, "has_apply");
                    String detuction_amount = getStrVal(price, "detuction_amount");//违规扣款:
                    String request_amount = getStrVal(price, "request_amount");//请款含税金额:
                    mData2.add(new TextFileData(1, "款项名称：", name));
                    // Every payment name except exactly "结算款" gets a proportion row; "结算款" gets
                    // none.
                    if (!name.equals("结算款"))
                        mData2.add(new TextFileData(1, "付款比例(%)：", Util.keepDecimal(proportion)));//结算款——无
                    mData2.add(new TextFileData(1, "应付含税金额：", Util.keepDecimal(payable_amount) + "元"));
                    // has_apply "0" suppresses the remaining-unpaid row. Any other value lets it
                    // through when the amount is present, and both the text "null" and the empty
                    // string count as absent.
                    if (!has_apply.equals("0")) {
                        String the_remain_paid_amount = getStrVal(price, "the_remain_paid_amount");
                        if (!the_remain_paid_amount.equals("null") && !the_remain_paid_amount.isEmpty()) {
                            mData2.add(new TextFileData(1, "剩余未付金额：", the_remain_paid_amount + "元"));
                        }
                    }
                    // The violation deduction row appears for any nonzero parse: "-50" and "50"
                    // show it, while "0.00" or unparseable text hides it. As a kind 3 row, its
                    // "扣款明细" link reaches the listener.
                    double proportionvalue1 = 0;
                    try {
                        proportionvalue1 = Double.parseDouble(detuction_amount);
                    } catch (NumberFormatException nfe) {
                    }
                    if (proportionvalue1 != 0) {
                        mData2.add(new TextFileData(3, "违规扣款：", Util.keepDecimal(detuction_amount) + "元", "扣款明细"));
                    }
                    mData2.add(new TextFileData(1, "请款含税金额：", request_amount + "元"));
                }
            } else if (type.equals("请款详情") || type.equals("维修请款详情")) {
                //单据信息:单据编号, 单据状态, 项目名称, 承包方, 合同名称
                //请款信息:款项名称, 付款比例, 应付含税金额, 剩余未付金额, 违规扣款, 请款含税金额, 账户信息
                if (item.getContent().equals("单据信息")) {
                    String code = getStrVal(mObject, "code");//单据编号
                    String project_name = getStrVal(mObject, "project_name");//项目名称
                    String company_name = getStrVal(mObject, "company_name");//承包方
                    String contract_name = getStrVal(mObject, "contract_name");//合同名称

                    mData2.add(new TextFileData(1, "单据编号：", code));
                    // The status colour defaults to cFFA800. Only the exact status "已付款" switches
                    // it to c00C49D.
                    int status = R.color.cFFA800;
                    if (status_name.equals("已付款"))
                        status = R.color.c00C49D;
                    mData2.add(new TextFileData(1, "单据状态：", status_name, status));
                    mData2.add(new TextFileData(1, "项目名称：", project_name));
                    // Maintenance mode replaces the contractor and contract-link rows with
                    // enterprise and maintenance fields taken from two nested objects. Either
                    // object is null if it is missing, and the reads go on with it.
                    if (type.equals("维修请款详情")) {
                        JSONObject ent_info = null;
                        try{
                            ent_info = mObject.getJSONObject("ent_info");
                        }catch(org.json.JSONException e){
                        }

                        JSONObject maintenance_info = null;
                        try{
                            maintenance_info = mObject.getJSONObject("maintenance_info");
                        }catch(org.json.JSONException e){
                        }
                        String enterprise_name = getStrVal(ent_info, "enterprise_name");
                        String content = getStrVal(maintenance_info, "content");
                        String code1 = getStrVal(maintenance_info, "code");
                        String created_at = getStrVal(maintenance_info, "created_at");
                        String yingji_type = getStrVal(maintenance_info, "type");
                        // A maintenance type of "0" picks the 维修 labels; any other value,
                        // including empty, picks the 应急 labels. The same test is applied again for
                        // the code label.
                        mData2.add(new TextFileData(1, yingji_type.equals("0") ? "维修方：" : "应急方：", enterprise_name));
                        mData2.add(new TextFileData(1, "维修事项：", content));
                        mData2.add(new TextFileData(1, yingji_type.equals("0") ? "维修编号：" : "应急编号：", code1));
                        mData2.add(new TextFileData(1, "报修时间：", DateUtils.DeleteSeconds(created_at)));
                    } else {
                        mData2.add(new TextFileData(1, "承包方：    ", company_name));
                        mData2.add(new TextFileData(3, "合同名称：", contract_name, "明细"));
                    }
                } else if (item.getContent().equals("请款信息")) {
                    String name = getStrVal(mObject, "name");//款项名称:
                    String proportion = getStrVal(mObject, "proportion");//付款比例:
                    String payable_amount = getStrVal(mObject, "payable_amount");//应付含税金额
                    // history is only tested for length. A nonempty array is what allows the
                    // remaining-unpaid row in both modes below.
                    JSONArray history = getJSONArrayVal(mObject, "history");//含历史
                    mData2.add(new TextFileData(1, "款项名称：", name));
                    if (!name.equals("结算款"))
                        mData2.add(new TextFileData(1, "付款比例(%)：", Util.keepDecimal(proportion)));//结算款——无
                    mData2.add(new TextFileData(1, "应付含税金额：", payable_amount + "元"));
                    // Maintenance request info reads from last_apply_pay_info instead of price and
                    // has no violation deduction row.
                    if (type.equals("维修请款详情")) {
                        JSONObject last_apply_pay_info = null;
                        try {
                            last_apply_pay_info = mObject.getJSONObject("last_apply_pay_info");
                        } catch (org.json.JSONException e) {
                        }

                        String the_remain_paid_amount = "";//剩余未付金额
                        String request_amount = getStrVal(last_apply_pay_info, "request_amount");//请款含税金额
                        String apply_account_info = getStrVal(last_apply_pay_info, "apply_account_info");
                        String name2 = "";//账户
                        String bank = "";//开户银行
                        String card = "";//银行账号
                        if (history.length() != 0) {//含历史付款记录
                            the_remain_paid_amount = getStrVal(last_apply_pay_info, "remain_paid_amount");
                            if (!the_remain_paid_amount.equals("null") && !the_remain_paid_amount.isEmpty()) {
                                mData2.add(new TextFileData(1, "剩余未付金额：", the_remain_paid_amount + "元"));
                            }
                        }
                        mData2.add(new TextFileData(1, "请款含税金额：", request_amount + "元"));
                        // apply_account_info is JSON text stored inside a field. If it does not
                        // parse, object1 stays null and the three account rows are still added
                        // with whatever getStrVal returns for a null object.
                        JSONObject object1 = null;
                        try {
                            object1 = new JSONObject(apply_account_info);
                        } catch (JSONException e) {
                        }
                        name2 = getStrVal(object1, "name");
                        bank = getStrVal(object1, "bank");
                        card = getStrVal(object1, "card");
                        mData2.add(new TextFileData(1, "账户：        ", name2));
                        mData2.add(new TextFileData(1, "开户银行：", bank));
                        mData2.add(new TextFileData(1, "银行账号：", card));
                    } else {
                        String detuction_amount = "";//违规扣款
                        String request_amount = "";//请款含税金额
                        detuction_amount = getStrVal(price, "detuction_amount");
                        request_amount = getStrVal(price, "request_amount");
                        if (history.length() != 0) {//含历史付款记录
                            String the_remain_paid_amount = "";//剩余未付金额
                            the_remain_paid_amount = getStrVal(price, "the_remain_paid_amount");
                            if (!the_remain_paid_amount.equals("null") && !the_remain_paid_amount.isEmpty()) {
                                mData2.add(new TextFileData(1, "剩余未付金额：", the_remain_paid_amount + "元"));
                            }
                        }
                        double proportionvalue1 = 0;
                        try {
                            proportionvalue1 = Double.parseDouble(detuction_amount);
                        } catch (NumberFormatException nfe) {
                        }
                        if (proportionvalue1 != 0) {
                            mData2.add(new TextFileData(3, "违规扣款：", Util.keepDecimal(detuction_amount) + "元", "扣款明细"));
                        }
                        mData2.add(new TextFileData(1, "请款含税金额：", request_amount + "元"));

                        //请款信息————账户信息:账户 开户银行 银行账号
                        String apply_account_info = getStrVal(price, "apply_account_info");//先判断有没有
                        // Here the account rows are added only when apply_account_info parses as a
                        // JSON object. Otherwise the whole block is skipped, unlike the
                        // maintenance path above.
                        try {
                            JSONObject object1 = new JSONObject(apply_account_info);
                            String name1 = getStrVal(object1, "name");
                            String bank = getStrVal(object1, "bank");
                            String card = getStrVal(object1, "card");
                            mData2.add(new TextFileData(1, "账户：        ", name1));
                            mData2.add(new TextFileData(1, "开户银行：", bank));
                            mData2.add(new TextFileData(1, "银行账号：", card));
                        } catch (JSONException e) {

                        }
                    }
                } else if (item.getContent().equals("付款信息")) {
                    // Maintenance payment info reads last_apply_pay_info and its pay_time field;
                    // the other path reads price and its date field. Apart from that, both build
                    // the same rows under the same absent-value rules.
                    if (type.equals("维修请款详情")) {
                        JSONObject last_apply_pay_info = null;
                        try {
                            last_apply_pay_info = mObject.getJSONObject("last_apply_pay_info");
                        } catch (org.json.JSONException e) {
                        }
                        String account_name = getStrVal(last_apply_pay_info, "account_name");
                        String actual_amount = getStrVal(last_apply_pay_info, "actual_amount");
                        String remain_paid_amount_after_pay = getStrVal(last_apply_pay_info, "remain_paid_amount_after_pay");
                        String pay_time = getStrVal(last_apply_pay_info, "pay_time");
                        String attachment = getStrVal(last_apply_pay_info, "attachment");
                        String remark = getStrVal(last_apply_pay_info, "remark");
                        mData2.add(new TextFileData(1, "账户：        ", account_name));
                        if (!actual_amount.equals("null") && !actual_amount.isEmpty()) {
                            mData2.add(new TextFileData(1, "付款含税金额：", actual_amount + "元"));
                        }
                        if (!remain_paid_amount_after_pay.equals("null") && !remain_paid_amount_after_pay.isEmpty()) {
                            mData2.add(new TextFileData(1, "剩余未付金额：", remain_paid_amount_after_pay + "元"));
                        }
                        mData2.add(new TextFileData(1, "付款日期：", DateUtils.changeYearsMoonDayT(pay_time)));

                        // attachment is JSON array text of objects with url and name. The two
                        // lists are filled together, and a JSON error stops the loop while keeping
                        // the entries already read. An empty result drops the voucher row.
                        ArrayList<String> mImages = new ArrayList<>();
                        ArrayList<String> mImagesName = new ArrayList<>();
                        try {
                            if (!attachment.isEmpty() && !attachment.equals("null")) {
                                JSONArray jsonArray = new JSONArray(attachment);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    mImages.add(object.getString("url"));
                                    mImagesName.add(object.getString("name"));
                                }
                            }
                        } catch (JSONException e) {

                        }
                        if (!mImages.isEmpty()) {
                            mData2.add(new TextFileData(2, "凭证图片：", mImages, mImagesName));
                        }
                        if (!remark.isEmpty() && !remark.equals("null")) {
                            mData2.add(new TextFileData(1, "备注：        ", remark));
                        }

                    } else {
                        //付款信息:账户, 付款含税金额, 剩余未付金额, 付款日期, 凭证图片, 备注
                        String account_name = getStrVal(price, "account_name");
                        String actual_amount = getStrVal(price, "actual_amount");
                        String remain_paid_amount_after_pay = getStrVal(price, "remain_paid_amount_after_pay");
                        String date = getStrVal(price, "date");
                        String attachment = getStrVal(price, "attachment");
                        String remark = getStrVal(price, "remark");

                        mData2.add(new TextFileData(1, "账户：        ", account_name));
                        if (!actual_amount.equals("null") && !actual_amount.isEmpty()) {
                            mData2.add(new TextFileData(1, "付款含税金额：", actual_amount + "元"));
                        }
                        if (!remain_paid_amount_after_pay.equals("null") && !remain_paid_amount_after_pay.isEmpty()) {
                            mData2.add(new TextFileData(1, "剩余未付金额：", remain_paid_amount_after_pay + "元"));
                        }
                        mData2.add(new TextFileData(1, "付款日期：", DateUtils.changeYearsMoonDayT(date)));
                        ArrayList<String> mImages = new ArrayList<>();
                        ArrayList<String> mImagesName = new ArrayList<>();
                        try {
                            if (!attachment.equals("") && !attachment.equals("null")) {
                                JSONArray jsonArray = new JSONArray(attachment);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    mImages.add(object.getString("url"));
                                    mImagesName.add(object.getString("name"));
                                }
                            }
                        } catch (JSONException e) {

                        }
                        if (mImages.size() != 0) {//凭证图片
                            mData2.add(new TextFileData(2, "凭证图片：", mImages, mImagesName));
                        }
                        if (!remark.equals("") && !remark.equals("null")) {//备注
                            mData2.add(new TextFileData(1, "备注：        ", remark));
                        }
                    }
                }
            }

            // The nested list is refilled on every bind. The listener is replaced each time, so it
            // captures the current row's id, detail_id and mData.
            mVH_RECYCLER mHolder = (mVH_RECYCLER) holder;
            mHolder.mAdapter.upDataList(mData2);
            //textFileAdapter的点击事件
            mHolder.mAdapter.setOnItemClickListener(key -> {
                //合同名称：
                if (key.equals("合同名称：")) {
                    // The key is compared with the row labels "合同名称：" and "违规扣款：", so those
                    // strings must stay identical to the ones used when building rows. Any other
                    // key also opens the deduction screen, carrying only the tag extra.
                    StatisticsBase.insertData("明细");
                    // 请款提交 shows the dialog at once from the mData gathered above. 请款详情 fetches
                    // the figures first through postGetStartInfo. No branch handles the contract
                    // link in 维修请款详情.
                    if (type.equals("请款提交")) {
                        MoneyDetailsDialog moneyDetailsDialog = new MoneyDetailsDialog(act, mData, type, id, "1");
                        //不消失
                        moneyDetailsDialog.setCancelable(false);
                        moneyDetailsDialog.setCanceledOnTouchOutside(false);
                        moneyDetailsDialog.show();
                        Util.setDialogWindow(act, moneyDetailsDialog, 0.85);
                    } else if (type.equals("请款详情")) {
                        postGetStartInfo(id);
                    }
                } else {
                    Intent intent = new Intent(act, DeductionDetailsItemActivity.class);
                    intent.putExtra("tag", "请款管理");
                    // Extras for a violation deduction depend on the mode. 请款提交 sends the document
                    // id as main_id with need_new_detuct "0", 请款详情 sends detail_id from price, and
                    // any other mode sends neither.
                    if (key.equals("违规扣款：")) {
                        if (type.equals("请款提交")) {
                            intent.putExtra("main_id", id);//单据id
                            intent.putExtra("need_new_detuct", "0");
                        } else if (type.equals("请款详情")) {
                            intent.putExtra("detail_id", detail_id);
                        }
                    }
                    act.startActivity(intent);
                }
            });


        } else if (holder instanceof mVH_YH) {
            // The bank row is filled only in 请款提交 mode with content "银行信息". Its click casts act to
            // RequestPayoutActivity to open that activity's single-choice dialog.
            if (type.equals("请款提交") && item.getContent().equals("银行信息")) {
                mVH_YH mHolder = (mVH_YH) holder;
                mHolder.mChooseTv.setText(account_info_name);
                mHolder.edi_yh_name.setText(account_info_bank);
                mHolder.edi_yhzh_name.setText(account_info_card);
                mHolder.mChooseTv.setOnClickListener(v->{
                    ((RequestPayoutActivity)act).showSingleChoiceDialog();
                });

            }

        } else if (holder instanceof FlowViewHolder) {
            JSONObject mObject = item.getJsonObject();
            String title = item.getContent();
            Integer index = item.getIndex();
            //顶部线仅TOP显示；底部线仅BOTTOM显示
            FlowViewHolder viewHolder = (FlowViewHolder) holder;
            // The step's position comes from the content text. "TOP" shows the top connector.
            // "BOTTOM" shows the bottom connector and hides the line and placeholder. Any other
            // value shows the line and placeholder with neither connector.
            if (title.equals("TOP")) {
                viewHolder.mViewTop.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mViewTop.setVisibility(View.GONE);
            }
            if (title.equals("BOTTOM")) {
                viewHolder.mViewBottom.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mViewBottom.setVisibility(View.GONE);
            }
            viewHolder.mViewLine.setVisibility(title.equals("BOTTOM") ? View.GONE : View.VISIBLE);
            viewHolder.mViewPlaceholder.setVisibility(title.equals("BOTTOM") ? View.GONE : View.VISIBLE);

            String person = getStrVal(mObject, "name");
            String date = getStrVal(mObject, "time");
            String ad_name = getStrVal(mObject, "ad_name");
            String color = getStrVal(mObject, "color");
            String remark = getStrVal(mObject, "remark");
            String file = getStrVal(mObject, "file");
            String key = getStrVal(mObject, "key");
            int resource = 0;
            // The colour text maps to an icon: "green", "blue" and "red" each have their own icon,
            // and anything else, including empty, falls back to yes_gray.
            if (color.equals("green")) {
                resource = R.drawable.yes_green;
            } else if (color.equals("blue")) {
                resource = R.drawable.round_blue;
            } else if (color.equals("red")) {
                resource = R.drawable.g_delete;
            } else {
                resource = R.drawable.yes_gray;
            }
            viewHolder.mImage.setImageResource(resource);

            viewHolder.mTvPersonHead.setText(key + " ：");
            viewHolder.mTvPerson.setText(person);//人
            // A nonempty role is wrapped in parentheses, so "Manager" becomes "(Manager)". An
            // empty role stays empty, so no bare brackets appear.
            if (!ad_name.equals("")) {
                ad_name = "(" + ad_name + ")";
            }
            viewHolder.mTvType.setText(ad_name);
            // The time is cleared when it is empty or the text "null"; otherwise DeleteSeconds
            // reformats it before display.
            if (date.equals("null") || date.equals("")) {
                date = "";
            } else {
                date = DateUtils.DeleteSeconds(date);
            }
            viewHolder.mTvTime.setText(date);//时间

            // The remark block is hidden when the remark is empty or "null", and its text is set
            // only when the block is visible.
            if (remark.equals("") || remark.equals("null")) {
                viewHolder.mLinearIdea.setVisibility(View.GONE);
            } else {
                viewHolder.mLinearIdea.setVisibility(View.VISIBLE);
                viewHolder.mTvIdea.setText(remark);
            }
            //凭证
            ArrayList<String> mImages = new ArrayList<>();
            ArrayList<String> mImagesName = new ArrayList<>();
            // file holds JSON array text of url/name objects. A parse error keeps whatever was
            // read so far, and an empty result hides the whole grid.
            if (!file.equals("") && !file.equals("null")) {
                try {
                    JSONArray jsonArray = new JSONArray(file);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        mImages.add(getStrVal(object, "url"));
                        mImagesName.add(getStrVal(object, "name"));
                    }
                } catch (JSONException e) {

                }
            }
            if (mImages.size() == 0) {
                viewHolder.mLinearGrid.setVisibility(View.GONE);
            } else {
                viewHolder.mLinearGrid.setVisibility(View.VISIBLE);
                viewHolder.noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击后的背景为透明

                // A new grid adapter is built on every bind, with act passed both as the first and
                // as the fourth argument.
                Image_File_GridAdapter mAdapter = new Image_File_GridAdapter(act, mImages, mImagesName, act);
                viewHolder.noScrollGridView.setAdapter(mAdapter);
            }
        } else if (holder instanceof mVH_LS) {
            String title = item.getContent();
            Integer index = item.getIndex();
            // Index 0 hides mView and shows mLinear; every other index does the reverse.
            if (index == 0) {
                ((mVH_LS) holder).mView.setVisibility(View.GONE);
                ((mVH_LS) holder).mLinear.setVisibility(View.VISIBLE);
            } else {
                ((mVH_LS) holder).mView.setVisibility(View.VISIBLE);
                ((mVH_LS) holder).mLinear.setVisibility(View.GONE);
            }

            // Two JSON objects feed this row. getJsonObjectData supplies the shared payment item
            // fields (name, proportion, payable_amount), and getJsonObject supplies this record's
            // amounts, account and attachments.
            JSONObject mObject1 = item.getJsonObjectData();//基本信息
            JSONObject mObject = item.getJsonObject();//请款记录

            String actual_amount = getStrVal(mObject, "actual_amount");//付款含税金额
            String pay_time = getStrVal(mObject, "pay_time");//付款含税金额、付款时间、展开收起详情
            ((mVH_LS) holder).mTvTitle.setText(title);
            ((mVH_LS) holder).mTvPrice.setText("含税金额 ：" + actual_amount + "元");
            ((mVH_LS) holder).mTvTime.setText(DateUtils.DeleteSeconds(pay_time));
            ((mVH_LS) holder).mLinearShow.setOnClickListener(v->{
                // Toggles the details panel based on its current visibility. The arrow turns to
                // 180 degrees when expanded and back to 0 when collapsed, and the text switches to
                // match.
                if (((mVH_LS) holder).mRelative.getVisibility() == View.VISIBLE) {
                    ((mVH_LS) holder).mRelative.setVisibility(View.GONE);
                    ((mVH_LS) holder).mLinearShowTv.setText("展开详情");
                    ((mVH_LS) holder).mLinearShowTvImage.setRotation(0);
                } else {
                    ((mVH_LS) holder).mRelative.setVisibility(View.VISIBLE);
                    ((mVH_LS) holder).mLinearShowTv.setText("收起详情");
                    ((mVH_LS) holder).mLinearShowTvImage.setRotation(180);
                }
            });
            String detail_id = getStrVal(mObject, "id");
            String the_remain_paid_amount = getStrVal(mObject, "the_remain_paid_amount");//剩余未付金额
            String detuction_amount = getStrVal(mObject, "detuction_amount");//违规扣款
            String request_amount = getStrVal(mObject, "request_amount");//请款含税金额
            //基本信息
            ArrayList<TextFileData> mData1 = new ArrayList<>();//存储基本信息
            String name = getStrVal(mObject1, "name");
            String proportion = getStrVal(mObject1, "proportion");
            String payable_amount = getStrVal(mObject1, "payable_amount");
            mData1.add(new TextFileData(1, "款项名称：", name));
            if (!name.equals("结算款"))
                mData1.add(new TextFileData(1, "付款比例(%)：", Util.keepDecimal(proportion)));//结算款——无
            mData1.add(new TextFileData(1, "应付含税金额：", payable_amount + "元"));
            // The remaining-unpaid row is skipped for the record titled exactly "第1次付款", and also
            // whenever the value is empty or "null".
            if (!title.equals("第1次付款")) {//非第一个
                if (the_remain_paid_amount.equals("null") || the_remain_paid_amount.isEmpty()) {

                } else {
                    mData1.add(new TextFileData(1, "剩余未付金额：", the_remain_paid_amount + "元"));
                }
            }
            // Same nonzero test as the detail card: the deduction link row appears only when
            // detuction_amount parses to a value other than 0.
            double proportionvalue1 = 0;
            try {
                proportionvalue1 = Double.parseDouble(detuction_amount);
            } catch (NumberFormatException nfe) {
            }
            if (proportionvalue1 != 0) {
                mData1.add(new TextFileData(3, "违规扣款：", Util.keepDecimal(detuction_amount) + "元", "扣款明细"));
            }
            mData1.add(new TextFileData(1, "请款含税金额：", request_amount + "元"));

            //请款信息————账户信息:账户 开户银行 银行账号
            String apply_account_info = getStrVal(mObject, "apply_account_info");//先判断有没有
            // Account rows are added only when apply_account_info parses as a JSON object.
            try {
                JSONObject object1 = new JSONObject(apply_account_info);
                String name1 = getStrVal(object1, "name");
                String bank = getStrVal(object1, "bank");
                String card = getStrVal(object1, "card");
                mData1.add(new TextFileData(1, "账户：        ", name1));
                mData1.add(new TextFileData(1, "开户银行：", bank));
                mData1.add(new TextFileData(1, "银行账号：", card));
            } catch (JSONException e) {

            }

            ((mVH_LS) holder).mAdapter1.upDataList(mData1);
            ((mVH_LS) holder).mAdapter1.setOnItemClickListener(key -> {
                // Any click in this record's first list opens the deduction screen with this
                // record's id, whichever row was clicked, because the key is ignored.
                Intent intent = new Intent(act, DeductionDetailsItemActivity.class);
                intent.putExtra("tag", "请款管理");
                intent.putExtra("detail_id", detail_id);
                act.startActivity(intent);
            });


            //付款信息:账户, 付款含税金额, 剩余未付金额, 付款日期(date), 凭证图片(attachment), 备注
            ArrayList<TextFileData> mData2 = new ArrayList<>();//存储付款信息
            // Payment rows come from the same record object. Remaining-after-pay is left out when
            // it is empty or "null", and the voucher and remark rows follow the same absent-value
            // rules as the detail card.
            String account_name = getStrVal(mObject, "account_name");
            String remain_paid_amount_after_pay = getStrVal(mObject, "remain_paid_amount_after_pay");
            String attachment = getStrVal(mObject, "attachment");
            String remark = getStrVal(mObject, "remark");
            String date = getStrVal(mObject, "date");
            mData2.add(new TextFileData(1, "账户：        ", account_name));
            mData2.add(new TextFileData(1, "付款含税金额：", actual_amount + "元"));
            if (remain_paid_amount_after_pay.equals("null") || remain_paid_amount_after_pay.isEmpty()) {

            } else {
                mData2.add(new TextFileData(1, "剩余未付金额：", remain_paid_amount_after_pay + "元"));
            }
            mData2.add(new TextFileData(1, "付款日期：", DateUtils.changeYearsMoonDayT(date)));

            ArrayList<String> mImages = new ArrayList<>();
            ArrayList<String> mImagesName = new ArrayList<>();
            try {
                if (!attachment.equals("") && !attachment.equals("null")) {
                    JSONArray jsonArray = new JSONArray(attachment);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        mImages.add(object.getString("url"));
                        mImagesName.add(object.getString("name"));
                    }
                }
            } catch (JSONException e) {

            }
            if (!mImages.isEmpty()) {
                mData2.add(new TextFileData(2, "凭证图片：", mImages, mImagesName));
            }
            if (!remark.isEmpty() && !remark.equals("null")) {//备注
                mData2.add(new TextFileData(1, "备注：        ", remark));
            }

            ((mVH_LS) holder).mAdapter2.upDataList(mData2);

        }

    }

    /**
     * Asks the server for contract start figures for contract_id and shows them in a
     * MoneyDetailsDialog. A progress dialog is shown first and dismissed at the start of both the
     * response and the failure callback. Retrofit runs these callbacks on the Android main thread,
     * so the dialog can be built there directly.
     */
    private void postGetStartInfo(String contract_id) {
        Util.showdialog(act, "");
        // The method name string and the fixed "0" and "1" arguments are sent as given. The call
        // is asynchronous, so this method returns before any result arrives.
        ApiManager.getInstance().create(ApiService.class).postV3En_ContractPayment_GetStartInfo("V3En.ContractPayment.GetStartInfo", contract_id, "0", "1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                String code_result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(code_result);
                Util.dialog_dismiss();
                // Code "200" builds the same contract figure rows as the local 基本信息 branch, with
                // the same sign tests. "10101" ends the session. Any other code shows the server
                // message as a toast.
                if (code.equals("200")) {
                    JSONObject object = null;
                    JSONObject price = null;
                    try {
                        // If data or price is missing, the exception is swallowed and the reads
                        // below go on with null objects.
                        object = new JSONObject(code_result).getJSONObject("data");
                        price = object.getJSONObject("price");
                    } catch (JSONException jsonException) {
                    }


                    // This contract_id is read from the response and shadows the parameter; it is
                    // the value the dialog receives.
                    String contract_id = getStrVal(object, "contract_id");//基本信息
                    String contract_amount = getStrVal(object, "contract_amount");
                    String supply_deduction_amount = getStrVal(object, "supply_deduction_amount");
                    String help_amount_total = getStrVal(object, "help_amount_total");
                    String zbj_deduct = getStrVal(object, "zbj_deduct");
                    String accumulated_paid_amount = getStrVal(price, "accumulated_paid_amount");
                    String remain_paid_amount = getStrVal(price, "remain_paid_amount");
                    String remain_receipt_amount = getStrVal(price, "remain_receipt_amount");
                    ArrayList<TextFileData> mData = new ArrayList<>();
                    mData.add(new TextFileData(1, "合同含税金额：", contract_amount + "元"));
                    double gai_amount = 0;
                    try {
                        gai_amount = Double.parseDouble(supply_deduction_amount);
                    } catch (NumberFormatException nfe) {
                    }
                    if (gai_amount < 0) {
                        mData.add(new TextFileData(1, "补充协议减项含税金额：", supply_deduction_amount + "元"));
                    }
                    double bang_amount = 0;
                    try {
                        bang_amount = Double.parseDouble(help_amount_total);
                    } catch (NumberFormatException nfe) {
                    }
                    if (bang_amount < 0) {
                        mData.add(new TextFileData(1, "帮扶协议减项含税金额：", help_amount_total + "元"));
                    }
                    mData.add(new TextFileData(1, "累计已付含税金额：", accumulated_paid_amount + "元"));
                    mData.add(new TextFileData(1, "剩余未付含税金额：", remain_paid_amount + "元"));
                    mData.add(new TextFileData(1, "可用发票剩余金额：", remain_receipt_amount + "元"));
                    double zhijin_amount = 0;
                    try {
                        zhijin_amount = Double.parseDouble(zbj_deduct);
                    } catch (NumberFormatException nfe) {
                    }
                    if (zhijin_amount > 0) {
                        mData.add(new TextFileData(1, "累计扣质保金：", zbj_deduct + "元"));
                    }

                    // Uses the four-argument constructor, unlike the 请款提交 path, which also passes
                    // the document id and "1".
                    MoneyDetailsDialog moneyDetailsDialog = new MoneyDetailsDialog(act, mData, type, contract_id);

                    moneyDetailsDialog.setCancelable(false);
                    moneyDetailsDialog.setCanceledOnTouchOutside(false);
                    moneyDetailsDialog.show();
                    Util.setDialogWindow(act, moneyDetailsDialog, 0.85);
                } else if (code.equals("10101")) {
                    // On session end, values stored through Utils_Sp are wiped and every tracked
                    // activity is finished before the login screen starts.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    act.startActivity(intent);
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(code_result));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only removes the progress dialog; no message is shown.
                Util.dialog_dismiss();
            }
        });
    }


    @Override
    public int getItemCount() {
        // Returns zero before the first upDataList call, while items is still null.
        return items == null ? 0 : items.size();
    }

    /**
     * Holder for the code 100 layout; nothing is bound to it.
     */
    public class mVH_MR extends RecyclerView.ViewHolder {
        public mVH_MR(View itemView) {
            super(itemView);
        }
    }

    public class mVH_TITLE extends RecyclerView.ViewHolder {
        TextView mTv_name;

        public mVH_TITLE(View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.change_details_adapter_title_name);
        }
    }

    /**
     * Holder for TYPE_LS_TITLE. It finds no views and onBindViewHolder has no branch for it, so
     * the inflated layout shows as it is.
     */
    public class mVH_LS_TITLE extends RecyclerView.ViewHolder {
        public mVH_LS_TITLE(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one payment record: header texts, a toggle, and a collapsible panel with two nested
     * lists, the first for request info and the second for payment info.
     */
    public class mVH_LS extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        View mView;//线
        TextView mTvTitle, mTvPrice, mTvTime;//标题item
        LinearLayout mLinearShow;
        TextView mLinearShowTv;//展开详情
        ImageView mLinearShowTvImage;//展开详情
        RelativeLayout mRelative;
        RecyclerView mRecycler1, mRecycler2;
        TextFileAdapter mAdapter1, mAdapter2;

        public mVH_LS(View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_request_payout_details_ls_linear);
            mView = itemView.findViewById(R.id.adapter_request_payout_details_ls_view);
            mTvTitle = itemView.findViewById(R.id.adapter_request_payout_details_ls_title);
            mTvPrice = itemView.findViewById(R.id.adapter_request_payout_details_ls_price);
            mTvTime = itemView.findViewById(R.id.adapter_request_payout_details_ls_time);
            mLinearShow = itemView.findViewById(R.id.adapter_request_payout_details_ls_linear_show);
            mLinearShowTv = itemView.findViewById(R.id.adapter_request_payout_details_ls_linear_show_tv);
            mLinearShowTvImage = itemView.findViewById(R.id.adapter_request_payout_details_ls_linear_show_iv);
            mRelative = itemView.findViewById(R.id.adapter_request_payout_details_ls_relative);
            mRecycler1 = itemView.findViewById(R.id.adapter_request_payout_details_ls_relative_recycler1);
            mRecycler2 = itemView.findViewById(R.id.adapter_request_payout_details_ls_relative_recycler2);

            // The nested lists refuse vertical scrolling, so the outer RecyclerView handles all
            // scrolling.
            mRecycler1.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter1 = new TextFileAdapter(act);
            mAdapter1.upDataList(null);
            mRecycler1.setAdapter(mAdapter1);
            mRecycler2.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter2 = new TextFileAdapter(act);
            mAdapter2.upDataList(null);
            mRecycler2.setAdapter(mAdapter2);
        }
    }

    /**
     * Holds one section card whose nested list is refilled on each bind. The adapter is created
     * once per holder and reused.
     */
    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        TextFileAdapter mAdapter;//基本信息

        public mVH_RECYCLER(View itemView) {
            super(itemView);
            RecyclerView mRecyclerView = itemView.findViewById(R.id.adapter_collect_money_details_recycler_rv);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Bank row views. The two account texts and the choose text are filled from the adapter's
     * stored account fields.
     */
    public class mVH_YH extends RecyclerView.ViewHolder {
        TextView edi_yh_name, edi_yhzh_name; // 开户银行 银行账号
        TextView mChooseTv;
        public mVH_YH(@NonNull View itemView) {
            super(itemView);
            edi_yh_name = itemView.findViewById(R.id.edi_yh_name);
            edi_yhzh_name = itemView.findViewById(R.id.edi_yhzh_name);
            mChooseTv = itemView.findViewById(R.id.adapter_request_payout_details_yh_choose_tv);
        }
    }

    /**
     * Views for one approval step. The grid selector is set transparent here and again on bind.
     */
    public class FlowViewHolder extends RecyclerView.ViewHolder {
        View mViewTop;//流程顶部线
        ImageView mImage;//图标
        View mViewLine;//线
        TextView mTvPersonHead, mTvPerson, mTvType, mTvTime;//人、时间
        LinearLayout mLinearIdea;
        TextView mTvIdea;//意见
        LinearLayout mLinearGrid;
        NoScrollGridView noScrollGridView;//凭证
        View mViewPlaceholder;//占位，或者线
        View mViewBottom;//流程底部线

        public FlowViewHolder(View itemView) {
            super(itemView);
            mViewTop = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_top);
            mImage = itemView.findViewById(R.id.adapter_change_negotiation_flow_image);
            mViewLine = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_line);
            mTvPersonHead = itemView.findViewById(R.id.adapter_change_negotiation_flow_person_head);
            mTvPerson = itemView.findViewById(R.id.adapter_change_negotiation_flow_person);
            mTvType = itemView.findViewById(R.id.adapter_change_negotiation_flow_type);
            mTvTime = itemView.findViewById(R.id.adapter_change_negotiation_flow_time);
            mLinearIdea = itemView.findViewById(R.id.adapter_change_negotiation_flow_idea_linear);
            mTvIdea = itemView.findViewById(R.id.adapter_change_negotiation_flow_idea);
            mLinearGrid = itemView.findViewById(R.id.adapter_change_negotiation_flow_grid_linear);
            noScrollGridView = itemView.findViewById(R.id.adapter_change_negotiation_flow_grid);
            mViewPlaceholder = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_placeholder);
            mViewBottom = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_bottom);
            noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击后的背景为透明

        }
    }


}
