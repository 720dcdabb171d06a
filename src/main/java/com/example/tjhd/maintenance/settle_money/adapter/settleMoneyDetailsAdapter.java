/*
 * Builds a settlement detail screen as a RecyclerView of section rows, choosing each row's layout
 * from the item's getType. upDataList(data, height) replaces the list, stores the total height and
 * rebinds every row. upDataList(int) only stores the height of the first recycler, so the new
 * value is used at the next bind. Card rows turn the item's JSON into label/value and file rows
 * for a nested TextFileAdapter, picking fields by the section title from getContent. Fee rows read
 * apply_info or verify_info and fill labour, material, deduction and total blocks, hiding some
 * blocks when their amount is zero or their list is empty, and wire clicks that open detail
 * screens or rule dialogs.
 */
package com.example.tjhd.maintenance.settle_money.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.maintenance.data.maintenanceDetailsData;
import com.example.tjhd.maintenance.settle_money.laborDetailsActivity;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.completion_settlement.deductListSubcontractActivity;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class settleMoneyDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity act;
    private ArrayList<maintenanceDetailsData> mDatas;
    /**
     * Total height given by upDataList(data, height). Together with top_recycler_height it sets
     * the last card row's height, e.g. 1800 and 600 give that row 1200.
     */
    private int recycler_height=0;
    private int top_recycler_height=0;//第一个recycler高度

    /**
     * act supplies colour resources, the nested adapters' context and the context for starting
     * activities and showing dialogs. mDatas stays null until upDataList runs, and getItemCount
     * reports 0 until then.
     */
    public settleMoneyDetailsAdapter(Activity act) {
        this.act = act;
    }
    @SuppressLint("NotifyDataSetChanged")
    public  void upDataList(ArrayList<maintenanceDetailsData>data,int height){
        mDatas=(data==null?new ArrayList<>():data);
        recycler_height=height;
        notifyDataSetChanged();
    }
    /**
     * Stores the first recycler's height without notifying, so rows already on screen keep their
     * old height until they are bound again.
     */
    public  void upDataList(int height){
        top_recycler_height=height;
    }
    @Override
    public int getItemViewType(int position) {
        // The item's own type is returned unchanged, so data must carry one of TYPE_RECYCLER,
        // TYPE_SQ or TYPE_MR to get a matching holder.
        return mDatas.get(position).getType();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type is tied to one layout and holder: 1 is the card with a nested list, 2 is
        // the application/verification fee block, and 100 is the fixed default layout.
        if (viewType == TYPE_RECYCLER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_details_recycler, parent, false);
            return new mVH_RECYCLER(view);
        } else if (viewType == TYPE_SQ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_settle_money_details_sq, parent, false);
            return new mVH_SQ(view);
        }else if (viewType == TYPE_MR) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui, parent, false);
            return new mVH_MR(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        maintenanceDetailsData data = mDatas.get(position);
        if (holder instanceof mVH_RECYCLER) {
            // New layout params are built on every bind because holders are recycled. Only the
            // last position gets recycler_height minus top_recycler_height; every other card's
            // mView is set to 1 px. With five items, position 4 gets the computed height and
            // positions 0 to 3 get 1.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position == mDatas.size() - 1) {
                lp.height = recycler_height - top_recycler_height;
            } else {
                lp.height = 1;
            }
            mVH_RECYCLER mH = (mVH_RECYCLER) holder;
            mH.mView.setLayoutParams(lp);
            ArrayList<TextFileData> mData = new ArrayList<>();
            // The section title chooses which JSON fields are read and is also shown as the card's
            // heading. A title matching none of the branches yields an empty nested list.
            JSONObject detail = data.getJsonObject();
            String type=data.getContent();
            mH.mTvName.setText(type);
            // Only the "单据信息" section shows the status label. "已结算" uses cFF1ACD9D, "审批拒绝" uses
            // cFF5050, and any other status, including empty, keeps cFFA200. The else branch hides
            // the label again on recycled holders.
            if (type.equals("单据信息")) {
                mH.mTvStatus.setVisibility(View.VISIBLE);
                String status=Utils_Json.getStrVal(detail,"status");
                int a=R.color.cFFA200;
                if(status.equals("已结算")){
                    a=R.color.cFF1ACD9D;
                }else if(status.equals("审批拒绝")){
                    a=R.color.cFF5050;
                }
                mH.mTvStatus.setText(status);
                mH.mTvStatus.setTextColor(act.getResources().getColor(a));
            } else {
                mH.mTvStatus.setVisibility(View.GONE);
            }

            // Five text rows in fixed order. Throughout this adapter type 9 rows carry a label and
            // text, and type 10 rows carry parallel url and name lists.
            if (type.equals("单据信息")) {
                String project_name = Utils_Json.getStrVal(detail,"project_name");
                String maintenance_created_at = Utils_Json.getStrVal(detail,"maintenance_created_at");
                String code = Utils_Json.getStrVal(detail,"code");
                String maintenance_content = Utils_Json.getStrVal(detail,"maintenance_content");
                String maintenance_code = Utils_Json.getStrVal(detail,"maintenance_code");
                String codeType = Utils_Json.getStrVal(detail,"type");
                mData.add(new TextFileData(9, "项目名称：", project_name));
                mData.add(new TextFileData(9, "维修事项：", maintenance_content));
                // A codeType of "YJJS" switches the label of the same maintenance_code value. Any
                // other type uses the repair-number label.
                mData.add(new TextFileData(9, codeType.equals("YJJS")?"应急编号：":"维修编号：", maintenance_code));
                mData.add(new TextFileData(9, "报修时间：", DateUtils.DeleteSeconds(maintenance_created_at)));
                mData.add(new TextFileData(9, "单据编号：", code));
            } else if (type.equals("审批信息")) {
                String is_pass = Utils_Json.getStrVal(detail,"is_pass");
                String remark = Utils_Json.getStrVal(detail,"remark");
                String files = Utils_Json.getStrVal(detail,"files");
                String updated_at = Utils_Json.getStrVal(detail,"updated_at");
                String updated_name = Utils_Json.getStrVal(detail,"updated_name");
                ArrayList<String> imgUrl = new ArrayList<>();
                ArrayList<String> imgName = new ArrayList<>();
                int a=R.color.cFF5050;
                if(is_pass.equals("1")){
                    a=R.color.cFF1ACD9D;
                }
                mData.add(new TextFileData(9, "审批结果：", is_pass.equals("1")?"通过":"退回",a));
                // Here and below, the code treats both an empty string and the literal text "null"
                // from Utils_Json as an absent value and skips the row.
                if (!remark.isEmpty() && !remark.equals("null")) {
                    mData.add(new TextFileData(9, "意见：", remark));
                }
                // files is JSON text for an array of objects with url and name, split into two
                // lists where index i of imgUrl matches index i of imgName. A parse failure is
                // swallowed, ending the loop, and entries added before it stay.
                try {
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray jsonArray = new JSONArray(files);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            imgUrl.add(jsonObject.getString("url"));
                            imgName.add(jsonObject.getString("name"));
                        }
                    }
                } catch (JSONException ignored) {
                }
                // The file row is added only when at least one url was parsed, so an absent or
                // empty array shows no attachment line.
                if (!imgUrl.isEmpty()) {
                    mData.add(new TextFileData(10, "图频文件：", imgUrl,imgName));
                }
                mData.add(new TextFileData(9, "审批时间：", DateUtils.DeleteSeconds(updated_at)));
                mData.add(new TextFileData(9, "审批人：", updated_name));
            }else if (type.equals("确认信息")) {
                String confirm_amount = Utils_Json.getStrVal(detail,"settlement_confirm_amount");
                String payment_confirm_files = Utils_Json.getStrVal(detail,"payment_confirm_files");
                String deposit_files = Utils_Json.getStrVal(detail,"deposit_files");
                String confirm_at = Utils_Json.getStrVal(detail,"confirm_at");
                String confirm_name = Utils_Json.getStrVal(detail,"confirm_name");
                String confirm_content = Utils_Json.getStrVal(detail,"confirm_content");
                mData.add(new TextFileData(9, "确认金额：", confirm_amount+"元"));

                ArrayList<String> imgUrl = new ArrayList<>();
                ArrayList<String> imgName = new ArrayList<>();
                // Same parse as the approval files, kept in its own pair of lists so the payment
                // confirmation and deposit files end up in separate rows.
                try {
                    if (!payment_confirm_files.isEmpty() && !payment_confirm_files.equals("null")) {
                        JSONArray jsonArray = new JSONArray(payment_confirm_files);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            imgUrl.add(jsonObject.getString("url"));
                            imgName.add(jsonObject.getString("name"));
                        }
                    }
                } catch (JSONException ignored) {
                }
                ArrayList<String> imgUrl2 = new ArrayList<>();
                ArrayList<String> imgName2 = new ArrayList<>();
                try {
                    if (!deposit_files.isEmpty() && !deposit_files.equals("null")) {
                        JSONArray jsonArray = new JSONArray(deposit_files);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            imgUrl2.add(jsonObject.getString("url"));
                            imgName2.add(jsonObject.getString("name"));
                        }
                    }
                } catch (JSONException ignored) {
                }
                mData.add(new TextFileData(10, "支付确认单：        ", imgUrl,imgName));
                mData.add(new TextFileData(10, "保证金扣留文件：", imgUrl2,imgName2));
                if (!confirm_content.isEmpty() && !confirm_content.equals("null")) {
                    mData.add(new TextFileData(9, "说明：", confirm_content));
                }
                mData.add(new TextFileData(9, "确认时间：", DateUtils.DeleteSeconds(confirm_at)));
                mData.add(new TextFileData(9, "确认人：", confirm_name));
            }
            // A fresh list is built on every bind and handed to the nested adapter, so a recycled
            // holder never keeps rows from another section.
            mH.mAdapter.upDataList(mData);
            mH.mAdapter.setOnItemClickListener(type3 -> {

            });
        } else if (holder instanceof mVH_SQ) {
            // The title selects the sub-object: "申请信息" reads apply_info and "核实信息" reads
            // verify_info. Any other title, or a missing key, leaves jsonObject null for every
            // read below.
            String title = data.getContent();
            JSONObject allData=data.getJsonObject();
            mVH_SQ mH = (mVH_SQ) holder;
            mH.mTitleTv.setText(title);//标题
            JSONObject jsonObject = null;
            if (title.equals("申请信息")) {
                try {
                    jsonObject = allData.getJSONObject("apply_info");
                } catch (JSONException ignored) {}
            } else if (title.equals("核实信息")) {
                try {
                    jsonObject = allData.getJSONObject("verify_info");
                } catch (JSONException ignored) {}
            }
            String night_shift_time_range = Utils_Json.getStrVal(jsonObject, "night_shift_time_range");
            String labor_cost = Utils_Json.getStrVal(jsonObject, "labor_cost");
            // The literal "null" is first mapped to "0", and text that does not parse also leaves
            // 0. For example "1250.5" shows the labour block, while "", "null" or "abc" hide it.
            double labor_val = 0;
            try {
                if(labor_cost.equals("null")){
                    labor_cost="0";
                }
                labor_val = Double.parseDouble(labor_cost);
            } catch (NumberFormatException ignored) {
            }
            if (labor_val == 0) {
                mH.mRgLinear.setVisibility(View.GONE);
            } else {
                mH.mRgLinear.setVisibility(View.VISIBLE);
                mH.mRgMoneyTv.setText(Util.keepDecimal(labor_cost) + "元");//人工总量
                JSONArray labor_cost_list = Utils_Json.getJSONArrayVal(jsonObject, "labor_cost_list");
                // The six day and night cells are cleared first because holders are recycled.
                // Otherwise a list without a "夜班" entry would keep the night values bound to an
                // earlier row.
                mH.mRgDj1Tv.setText("");
                mH.mRgGr1Tv.setText("");
                mH.mRgHj1Tv.setText("");
                mH.mRgDj2Tv.setText("");
                mH.mRgGr2Tv.setText("");
                mH.mRgHj2Tv.setText("");

                // Entries are matched only by type "白班" or "夜班", and other types are ignored. If
                // two entries share a type, the later one overwrites the cells. An unreadable
                // element leaves object null but still goes through the lookups.
                for (int i = 0; i < labor_cost_list.length(); i++) {
                    JSONObject object = null;
                    try {
                        object = labor_cost_list.getJSONObject(i);
                    } catch (JSONException ignored) {
                    }
                    String type = Utils_Json.getStrVal(object, "type");
                    String labor_price = Utils_Json.getStrVal(object, "labor_price");//工日单价
                    String man_days = Utils_Json.getStrVal(object, "man_days");//工日
                    String labor_sum_price = Utils_Json.getStrVal(object, "labor_sum_price");//工日合计
                    if (type.equals("白班")) {
                        mH.mRgDj1Tv.setText(labor_price + "元/工日");//人工单价
                        mH.mRgGr1Tv.setText(man_days);//人工工日
                        mH.mRgHj1Tv.setText(Util.keepDecimal(labor_sum_price) + "元");//人工合计
                    } else if (type.equals("夜班")) {
                        mH.mRgDj2Tv.setText(labor_price + "元/工日");//人工单价
                        mH.mRgGr2Tv.setText(man_days);//人工工日
                        mH.mRgHj2Tv.setText(Util.keepDecimal(labor_sum_price) + "元");//人工合计
                    }
                }
                // Man-days from labor_items are accumulated with Util.add: "白班" entries go to d1
                // and everything else goes to d2, including entries with an empty or unknown type.
                JSONArray labor_items = Utils_Json.getJSONArrayVal(jsonObject, "labor_items");
                double d1 = 0;//白班
                double d2 = 0;//夜班
                for (int i = 0; i < labor_items.length(); i++) {
                    JSONObject object = null;
                    try {
                        object = labor_items.getJSONObject(i);
                    } catch (JSONException ignored) {
                    }
                    String type = Utils_Json.getStrVal(object, "type");
                    String man_days = Utils_Json.getStrVal(object, "man_days");
                    if ("白班".equals(type)) {
                        d1 = Util.add(d1, man_days);
                    } else {
                        d2 = Util.add(d2, man_days);
                    }
                }
                // d1 and d2 are reassigned in the loop, so Java lets the lambda capture only these
                // effectively final copies.
                double finalD = d1;
                double finalD1 = d2;
                // On click, the two shift totals and the raw labor_items array are wrapped in one
                // JSON object and sent as the "data" extra, along with the night shift time range.
                // All values are fixed at bind time.
                mH.mRgMoneyDetailLinear.setOnClickListener(v1 -> {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("day_shift_count_man_days", finalD);
                        json.put("night_shift_count_man_days", finalD1);
                        json.put("items", labor_items);
                    } catch (JSONException ignoredE) {
                    }
                    Intent intent = new Intent(act, laborDetailsActivity.class);
                    intent.putExtra("data", json.toString());
                    intent.putExtra("night_shift_time_range", night_shift_time_range);
                    act.startActivity(intent);
                });
            }

            //材料费用
            JSONArray material_items = Utils_Json.getJSONArrayVal(jsonObject, "material_items");
            // Visibility depends only on whether material_items has entries, not on material_cost.
            // For example, a cost of "0" with one item still shows the block.
            if (material_items.length() == 0) {
                mH.mClLinear.setVisibility(View.GONE);
            } else {
                mH.mClLinear.setVisibility(View.VISIBLE);
                String material_cost = Utils_Json.getStrVal(jsonObject, "material_cost");
                mH.mClMoneyTv.setText(Util.keepDecimal(material_cost) + "元");//材料费用总量
                ArrayList<JSONObject> stringData = new ArrayList<>();
                // Each element is caught separately, so one malformed entry is skipped while the
                // rest are still listed. The file parsing below instead stops at the first
                // failure.
                for (int i = 0; i < material_items.length(); i++) {
                    try {
                        stringData.add(material_items.getJSONObject(i));
                    } catch (JSONException ignored) {
                    }
                }
                // The material entries go to the first nested list as raw JSON objects, and
                // settleMoneyDetailsClItemAdapter lays them out.
                mH.mAdapter1.upDataList(stringData);
                //图片
                String purchase_files = Utils_Json.getStrVal(jsonObject, "purchase_files");//采购凭证
                String site_files = Utils_Json.getStrVal(jsonObject, "site_files");//现场使用图频
                ArrayList<TextFileData> stringData1 = new ArrayList<>();

                ArrayList<String> imgUrl = new ArrayList<>();
                ArrayList<String> imgName = new ArrayList<>();
                try {
                    if (!purchase_files.isEmpty() && !purchase_files.equals("null")) {
                        JSONArray jsonArray = new JSONArray(purchase_files);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_ = jsonArray.getJSONObject(i);
                            imgUrl.add(jsonObject_.getString("url"));
                            imgName.add(jsonObject_.getString("name"));
                        }
                    }
                } catch (JSONException ignored) {
                }
                ArrayList<String> imgUrl2 = new ArrayList<>();
                ArrayList<String> imgName2 = new ArrayList<>();
                try {
                    if (!site_files.isEmpty() && !site_files.equals("null")) {
                        JSONArray jsonArray = new JSONArray(site_files);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_ = jsonArray.getJSONObject(i);
                            imgUrl2.add(jsonObject_.getString("url"));
                            imgName2.add(jsonObject_.getString("name"));
                        }
                    }
                } catch (JSONException ignored) {
                }
                stringData1.add(new TextFileData(10, "采购凭证：        ", imgUrl,imgName));
                stringData1.add(new TextFileData(10, "现场使用图频：", imgUrl2,imgName2));
                mH.mAdapter2.upDataList(stringData1);
                mH.mAdapter2.setOnItemClickListener(type -> {

                });
            }
            //扣款金额
            String detuction_amount = Utils_Json.getStrVal(jsonObject, "detuction_amount");
            // No "null" mapping is needed here: "null" or "" throws NumberFormatException and
            // leaves 0, which hides the deduction block. A non-zero amount is shown as the
            // original text, not the parsed number.
            double detuction_amount_val = 0;
            try {
                detuction_amount_val = Double.parseDouble(detuction_amount);
            } catch (NumberFormatException ignored) {
            }
            if (detuction_amount_val == 0) {
                mH.mKkLinear.setVisibility(View.GONE);
            } else {
                mH.mKkLinear.setVisibility(View.VISIBLE);
                mH.mKkMoneyTv.setText(detuction_amount + "元");
                // The deduction list is sent to the detail screen as JSON text under "json", with
                // a fixed type label that tells that screen which list it shows.
                JSONArray detuction_list = Utils_Json.getJSONArrayVal(jsonObject, "detuction_list");
                mH.mKkDetailsLinear.setOnClickListener(v1 -> {
                    Intent intent = new Intent(act, deductListSubcontractActivity.class);
                    intent.putExtra("json", detuction_list.toString());
                    intent.putExtra("type", "维修扣款明细");
                    act.startActivity(intent);
                });
            }
            //	总费用信息
            String total_cost = Utils_Json.getStrVal(jsonObject, "total_cost");//费用合计
            String management_fee = Utils_Json.getStrVal(jsonObject, "management_fee");//管理费
            String management_fee_tax_rate = Utils_Json.getStrVal(jsonObject, "management_fee_tax_rate");//管理费％
            String profit = Utils_Json.getStrVal(jsonObject, "profit");//利润
            String profit_tax_rate = Utils_Json.getStrVal(jsonObject, "profit_tax_rate");//利润％
            String settlement_notax_amount = Utils_Json.getStrVal(jsonObject, "settlement_notax_amount");//除税金额
            String tax_rate = Utils_Json.getStrVal(jsonObject, "tax_rate");//税率
            String settlement_amount = Utils_Json.getStrVal(jsonObject, "settlement_amount");//含税金额
            String updated_at = Utils_Json.getStrVal(jsonObject, "updated_at");//时间
            String updated_name = Utils_Json.getStrVal(jsonObject, "updated_name");//姓名

            mH.mFyHjTv.setText(total_cost + "元");//费用合计
            mH.mFyGlfHeadTv.setText("管理费(" + Util.trimZero(management_fee_tax_rate) + "%)：");//管理费
            mH.mFyGlfTv.setText(management_fee + "元");
            mH.mFyLrHeadTv.setText("利润(" + Util.trimZero(profit_tax_rate) + "%)：");//利润
            mH.mFyLrTv.setText(profit + "元");
            mH.mFyCsTv.setText(settlement_notax_amount + "元");//除税
            mH.mFySlTv.setText(Util.trimZero(tax_rate) + "%");//税率
            mH.mFyHsTv.setText(settlement_amount + "元");//含税
            // The title picks the time and person labels and whether the verification-only row is
            // shown. Both branches set visibility because holders are recycled, while any other
            // title keeps whatever the holder showed before.
            if (title.equals("申请信息")) {
                mH.mFyHeSLinear.setVisibility(View.GONE);
                mH.mFySjHeadTv.setText("申请时间：");
                mH.mFyNameHeadTv.setText("申请人：");
            } else if (title.equals("核实信息")) {
                mH.mFyHeSLinear.setVisibility(View.VISIBLE);
                mH.mFySjHeadTv.setText("核实时间：");
                mH.mFyNameHeadTv.setText("核实人：");
                // These three amounts are read only for verification, because their row is hidden
                // for applications.
                String confirm_amount = Utils_Json.getStrVal(jsonObject, "settlement_confirm_amount");//结算确认金额
                String deposit_amount = Utils_Json.getStrVal(jsonObject, "deposit_amount");//保证金
                String current_payment_amount = Utils_Json.getStrVal(jsonObject, "current_payment_amount");//本次微信支付
                mH.mFyHeSQrTv.setText(confirm_amount + "元");//结算确认金额
                mH.mFyHeSBzjTv.setText(deposit_amount + "元");//扣留质保金
                mH.mFyHeSWxTv.setText(current_payment_amount + "元");//本次微信支付
            }
            // Shown for both titles: for an application they are the applicant's time and name,
            // for a verification the verifier's.
            mH.mFySjTv.setText(DateUtils.DeleteSeconds(updated_at));
            mH.mFyNameTv.setText(updated_name);
            // The rule dialog's text is fixed and does not use this row's amounts. The "知道了"
            // button handler does nothing, so the dialog only explains the rules.
            mH.mFyHsLinear.setOnClickListener(v1 -> {
                HintDialogBase.showDialog(act, "1、费用合计 = 人工费用 + 材料费用 +违规扣款\n\n2、结算除税金额 = 费用合计 + 管理费 + 利润\n\n3、结算含税金额 = 结算除税金额 * （1+税率）\n\n\n", "知道了", "", "计算规则");
                HintDialogBase.setOnClickListener(type -> {
                    if (type.equals("知道了")) {

                    }
                });
            });
            // The deposit rate is read at bind time and built into the dialog text with
            // Util.trimZero, so each row's dialog shows its own rate.
            String deposit_tax_rate = Utils_Json.getStrVal(jsonObject, "deposit_tax_rate");
            mH.mFyHeSBzjLinear.setOnClickListener(v1 -> {
                HintDialogBase.showDialog(act, "计算公式：本次缴纳保证金=结算确认金额*" + Util.trimZero(deposit_tax_rate) + "%\n" +
                        "\n1、剩余未缴纳保证金 ≥ 本次缴纳保证金\n" +
                        "\n则：扣留质量保证金= 本次缴纳保证金 \n\n" +
                        "2、0≤剩余未缴纳保证金＜本次缴纳保证金\n" +
                        "\n则：扣留质量保证金 = 剩余未缴纳保证金\n" +
                        "\n", "知道了", "", "缴纳规则");
                HintDialogBase.setOnClickListener(type -> {
                    if (type.equals("知道了")) {

                    }
                });
            });
        }
    }

    /**
     * These values must match what the data's getType returns, because getItemViewType passes that
     * value straight through.
     */
    private static final int TYPE_RECYCLER = 1;
    private static final int TYPE_SQ = 2;//申请、核实
    private static final int TYPE_MR = 100;//吴状态

    @Override
    public int getItemCount() {
        // Reports 0 before the first upDataList call, when mDatas is still null.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(settleMoneyDetailsAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    private settleMoneyDetailsAdapter.OnItemClickListener mListener;

    /**
     * Callback that receives a string, stored by setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(String content);
    }

    /**
     * The card holder's nested list uses a LinearLayoutManager that refuses vertical scrolling, so
     * the outer list does the scrolling. The nested adapter is created once per holder and gets
     * new rows on each bind.
     */
    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvName;
        TextView mTvStatus;

        TextFileAdapter mAdapter;

        public mVH_RECYCLER(@NonNull View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_maintenance_matters_details_recycler_view);
            mTvName = view.findViewById(R.id.adapter_maintenance_matters_details_recycler_name);
            mTvStatus = view.findViewById(R.id.adapter_maintenance_matters_details_recycler_status);
            RecyclerView mRv = view.findViewById(R.id.adapter_maintenance_matters_details_recycler_rv);
            mRv.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            mRv.setAdapter(mAdapter);
        }
    }

    /**
     * Every view of the fee block is looked up once per holder, so onBindViewHolder only sets
     * text, visibility and listeners. Two nested lists hold the material entries and the material
     * file rows.
     */
    public class mVH_SQ extends RecyclerView.ViewHolder {
        TextView mTitleTv;

        LinearLayout mRgLinear;
        TextView mRgMoneyTv;
        LinearLayout mRgMoneyDetailLinear;//人工费用-点击查看详情
        TextView mRgDj1Tv, mRgGr1Tv, mRgHj1Tv;//白班 单价，工日，合计
        TextView mRgDj2Tv, mRgGr2Tv, mRgHj2Tv;//夜班 单价，工日，合计

        LinearLayout mClLinear;
        TextView mClMoneyTv;
        RecyclerView mClRecycler1;
        settleMoneyDetailsClItemAdapter mAdapter1;
        RecyclerView mClRecycler2;
        TextFileAdapter mAdapter2;

        LinearLayout mKkLinear;
        TextView mKkMoneyTv;
        LinearLayout mKkDetailsLinear;//扣款-点击查看详情

        TextView mFyHjTv;//费用合计
        TextView mFyGlfHeadTv, mFyGlfTv;//管理费
        TextView mFyLrHeadTv, mFyLrTv;//利润
        TextView mFyCsTv;//除税
        TextView mFySlTv;//税率
        TextView mFyHsTv;//含税
        LinearLayout mFyHsLinear;//含税--计算公式
        LinearLayout mFyHeSLinear;//申请、核实不一样----核实有
        TextView mFyHeSQrTv;//结算确认金额
        TextView mFyHeSBzjTv;//保证金
        LinearLayout mFyHeSBzjLinear;//保证金--计算公式
        TextView mFyHeSWxTv;//本次微信支付
        TextView mFySjHeadTv, mFySjTv;//申请、核实时间
        TextView mFyNameHeadTv, mFyNameTv;//申请、核实人

        public mVH_SQ(@NonNull View view) {
            super(view);
            mTitleTv = view.findViewById(R.id.adapter_settle_money_details_sq_title);

            mRgLinear = view.findViewById(R.id.adapter_settle_money_details_sq_rg_linear);
            mRgMoneyTv = view.findViewById(R.id.adapter_settle_money_details_sq_rg_money);
            mRgMoneyDetailLinear = view.findViewById(R.id.adapter_settle_money_details_sq_rg_money_detail_linear);
            mRgDj1Tv = view.findViewById(R.id.adapter_settle_money_details_sq_rg_dj1);
            mRgGr1Tv = view.findViewById(R.id.adapter_settle_money_details_sq_rg_gr1);
            mRgHj1Tv = view.findViewById(R.id.adapter_settle_money_details_sq_rg_hj1);
            mRgDj2Tv = view.findViewById(R.id.adapter_settle_money_details_sq_rg_dj2);
            mRgGr2Tv = view.findViewById(R.id.adapter_settle_money_details_sq_rg_gr2);
            mRgHj2Tv = view.findViewById(R.id.adapter_settle_money_details_sq_rg_hj2);

            mClLinear = view.findViewById(R.id.adapter_settle_money_details_sq_cl_linear);
            mClMoneyTv = view.findViewById(R.id.adapter_settle_money_details_sq_cl_money);
            mClRecycler1 = view.findViewById(R.id.adapter_settle_money_details_sq_cl_money_recycler1);
            // Both nested lists in the material block use the same non-scrolling manager as the
            // card holder. Each starts with upDataList(null) and gets real rows only when the
            // holder is bound.
            mClRecycler1.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter1 = new settleMoneyDetailsClItemAdapter();
            mAdapter1.upDataList(null);
            mClRecycler1.setAdapter(mAdapter1);
            mClRecycler2 = view.findViewById(R.id.adapter_settle_money_details_sq_cl_money_recycler2);
            mClRecycler2.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter2 = new TextFileAdapter(act);
            mAdapter2.upDataList(null);
            mClRecycler2.setAdapter(mAdapter2);

            mKkLinear = view.findViewById(R.id.adapter_settle_money_details_sq_kk_linear);
            mKkMoneyTv = view.findViewById(R.id.adapter_settle_money_details_sq_kk_money);
            mKkDetailsLinear = view.findViewById(R.id.adapter_settle_money_details_sq_kk_details_linear);

            mFyHjTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hj);
            mFyGlfHeadTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_glf_head);
            mFyGlfTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_glf);
            mFyLrHeadTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_lr_head);
            mFyLrTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_lr);
            mFyCsTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_cs);
            mFySlTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_sl);
            mFyHsTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hs);
            mFyHsLinear = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hs_linear);
            mFyHeSLinear = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hes_linear);
            mFyHeSQrTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hes_qr);
            mFyHeSBzjTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hes_bzj);
            mFyHeSBzjLinear = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hes_bzj_linear);
            mFyHeSWxTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_hes_wx);
            mFySjHeadTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_sj_head);
            mFySjTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_sj);
            mFyNameHeadTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_name_head);
            mFyNameTv = view.findViewById(R.id.adapter_settle_money_details_sq_fy_name);
        }
    }

    /**
     * The default holder has no fields, and onBindViewHolder has no branch for it, so its layout
     * shows exactly as inflated.
     */
    public class mVH_MR extends RecyclerView.ViewHolder {

        public mVH_MR(@NonNull View view) {
            super(view);

        }
    }
}
