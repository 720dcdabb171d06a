/*
 * Builds the scrollable detail page of a completion settlement from a flat list of Data rows. Each
 * row's type picks one of several card layouts, and its title picks which JSON fields are read and
 * which label rows are built. A caller first hands over the rows, and optionally the pending
 * change id and three amounts, through upDataList; onBindViewHolder reads those shared fields when
 * it totals the settlement amount and fills the change card. Most cards feed TextFileData rows
 * into a nested, non-scrolling TextFileAdapter, and taps open other screens, show a hint dialog or
 * call back into OnItemClickListener. Whether an ActivityResultLauncher was supplied switches
 * several branches between server totals and locally recomputed ones.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.completion_settlement.NewCompletionSettlementChangeActivity;
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;
import com.example.tjhd.project_details.completion_settlement.data.StringNumberUtil;
import com.example.tjhd.project_details.harvest_square.OnlineHarvestSquareDetailsActivity;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareDetailsItemListAdapter;
import com.example.tjhd.project_details.project_fund_management.request_payout.DeductionDetailsItemActivity;
import com.example.tjhd.settlement.AgreementDetailsActivity;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCompletionSettlementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes returned by Data.getType; onCreateViewHolder maps each to a layout and
     * holder. TYPE_NODATA is 6 while TYPE_Recipient and TYPE_CF are 4 and 5, so the constants are
     * not declared in numeric order.
     */
    private final static int TYPE_RECYCLER = 1;//通用列表
    private final static int TYPE_Change = 2;//变更
    private final static int TYPE_Matters = 3;//清单差异事项
    private final static int TYPE_NODATA = 6;//无数据
    private final static int TYPE_Recipient = 4;//待处理事项
    private final static int TYPE_CF = 5;//处罚事项

    /**
     * The rows currently shown; stays null until the first upDataList call, which is why
     * getItemCount guards against null.
     */
    private ArrayList<Data> items;
    private Activity act;
    /**
     * Receives detail and jump taps. It is set only through setOnItemClickListener and is called
     * without a null check, so it must be set before the matter card's detail link or a reward or
     * deduction row is tapped.
     */
    private OnItemClickListener mListener;
    /**
     * May be null. Null selects the read-only path throughout binding: server settlement amounts
     * are shown, zero supplement amounts are hidden, and change screens are started plainly
     * instead of launched for a result.
     */
    private ActivityResultLauncher<Intent> registerResultChange;

    /**
     * The four change values default to empty strings until the five-argument upDataList replaces
     * them; the one-argument overload leaves them as they are.
     */
    private String wsx_change_id = "";//未生效 changeID
    private String wsx_change_price = "";//未生效 金额
    private String contract_sum = "";//合同金额
    private String ysx_change_price = "";//已生效 金额

    /**
     * The launcher is stored as given; passing null is allowed and switches the adapter to the
     * read-only behaviour described at the field.
     */
    public NewCompletionSettlementAdapter(Activity act, ActivityResultLauncher<Intent> registerResultChange) {
        this.act = act;
        this.registerResultChange = registerResultChange;
    }


    /**
     * Replaces the rows and the four change values together, then redraws everything. A null list
     * becomes an empty one, so getItemViewType and binding never index into null. The change
     * values are stored as passed, so a null here would reach the string checks in binding.
     */
    public void upDataList(ArrayList<Data> list, String wsx_change_id, String wsx_change_price, String contract_sum, String ysx_change_price) {
        if (list == null) {
            items = new ArrayList<>();
        } else {
            items = list;
        }
        this.wsx_change_id = wsx_change_id;
        this.wsx_change_price = wsx_change_price;
        this.contract_sum = contract_sum;
        this.ysx_change_price = ysx_change_price;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the rows and keeps the change values from the last five-argument call, or the
     * empty defaults if there was none.
     */
    public void upDataList(ArrayList<Data> list) {
        if (list == null) {
            items = new ArrayList<>();
        } else {
            items = list;
        }
        notifyDataSetChanged();
    }

    /**
     * The row's own type code is the view type, so each Data must carry one of the codes handled
     * in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();

    }

    /**
     * onItemClick receives the settlement id from the matter card's detail link; onItemClickJump
     * receives '奖励费用' or '违规扣款' when a row carrying that tag is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(String id);

        void onItemClickJump(String tag);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Inflates the layout matching the type code. Code 100 gets a holder with no views, which
     * binding never touches; a code not listed here returns null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == TYPE_RECYCLER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_paper_harvest_square_details_recycler, viewGroup, false);
            return new mVH_RECYCLER(view);
        } else if (type == TYPE_Change) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_completion_settlement_item_change, viewGroup, false);
            return new TYPE_Change(view);
        } else if (type == TYPE_Matters) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_paper_harvest_square_details_recycler_matter, viewGroup, false);
            return new TYPE_Matters(view);
        } else if (type == 100) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.act_moren_hui, viewGroup, false);
            return new mVH_MR(view);
        } else if (type == TYPE_Recipient) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_paper_harvest_square_details_recycler_recipient, viewGroup, false);
            return new mVH_Recipient(view);
        } else if (type == TYPE_CF) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_paper_harvest_square_details_recycler_cf, viewGroup, false);
            return new mVH_CF(view);
        } else if (type == TYPE_NODATA) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_paper_harvest_square_details_no_data, viewGroup, false);
            return new mVH_NO_DATA(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder kind is matched by instanceof and re-reads its Data by position. The general
        // card then branches on the row title, so a title not handled below gets an empty inner
        // list with only the title shown.
        if (holder instanceof mVH_RECYCLER) {
            Data data = items.get(position);

            String title = data.getTitle();
            JSONObject object = data.getJsonObject();

            // Some internal titles are shown under a shorter display name; the original title is
            // still what the branches below test, so '分包_结算信息' and '结算信息' remain separate cases.
            if (title.equals("分包合同费用")) {
                ((mVH_RECYCLER) holder).mTvTitle.setText("合同费用");
            } else if (title.equals("待处理事项_纸质收方")) {
                ((mVH_RECYCLER) holder).mTvTitle.setText("待处理事项");
            } else if (title.equals("分包_结算信息")) {
                ((mVH_RECYCLER) holder).mTvTitle.setText("结算信息");
            } else {
                ((mVH_RECYCLER) holder).mTvTitle.setText(title);
            }

            // Visibility is reset on every bind because a recycled holder may have been hidden
            // earlier by the '违规扣款' branch for a zero deduction.
            mVH_RECYCLER viewHolder = (mVH_RECYCLER) holder;
            viewHolder.mTvTitle.setVisibility(View.VISIBLE);
            viewHolder.mRecycler.setVisibility(View.VISIBLE);

            ArrayList<TextFileData> mList = new ArrayList<>();
            // Lists each named item whose amount is non-zero, then always adds a total row from
            // other_sum, so an object whose items are all zero still shows the total.
            if (title.equals("其他费用")) {
                JSONArray mArray = Utils_Json.getJSONArrayVal(object, "items");
                for (int i = 0; i < mArray.length(); i++) {
                    try {
                        JSONObject object1 = mArray.getJSONObject(i);
                        String name = Utils_Json.getStrVal(object1, "name");    //名称
                        String amount = Utils_Json.getStrVal(object1, "amount");//金额

                        // Zero amounts are skipped while positive and negative ones are kept; for
                        // items of 500 and 0 the card gets one item row plus the total row.
                        if (StringNumberUtil.isGreaterThanZero(amount) || StringNumberUtil.isLessThanZero(amount)) {
                            mList.add(new TextFileData(1, name + "：", Util.keepDecimal(amount) + "元"));
                        }

                    } catch (JSONException e) {
                    }
                }

                String other_sum = Utils_Json.getStrVal(object, "other_sum");


                mList.add(new TextFileData(1, "总金额：", Util.keepDecimal(other_sum) + "元"));

            } else if (title.equals("合同费用") || title.equals("分包合同费用")) {
                String type_name = Utils_Json.getStrVal(object, "type_name");//类型名称
                String contract_name = Utils_Json.getStrVal(object, "contract_name");//合同名称
                String amount_b = Utils_Json.getStrVal(object, "contract_amount");//合同金额
                String replenish_amount = Utils_Json.getStrVal(object, "contract_replenish_amount");//补充金额
                String sum_b = Utils_Json.getStrVal(object, "contract_sum");//总计

                if (title.equals("分包合同费用")) {
                    String profession_type = Utils_Json.getStrVal(object, "profession_type");// 专业类型
                    String company_name = Utils_Json.getStrVal(object, "company_name");// 供应商
                    mList.add(new TextFileData(1, "专业类型：", profession_type));
                    mList.add(new TextFileData(1, "供应商：    ", company_name));
                } else if (title.equals("合同费用")) {
                    mList.add(new TextFileData(1, "合同类型：", type_name));
                }

                mList.add(new TextFileData(1, "合同名称：", contract_name));
                mList.add(new TextFileData(1, "合同金额：", amount_b + "元"));

                // Without a launcher the supplement row appears only for a non-zero amount; with
                // one it is always added, even at zero. Its tag '协议明细' opens the agreement screen
                // through the listener below.
                if (registerResultChange == null) {
                    if (StringNumberUtil.isGreaterThanZero(replenish_amount) || StringNumberUtil.isLessThanZero(replenish_amount)) {
                        mList.add(new TextFileData(6, "补充协议金额：", Util.keepDecimal(replenish_amount) + "元", "协议明细"));
                    }
                } else {
                    mList.add(new TextFileData(6, "补充协议金额：", Util.keepDecimal(replenish_amount) + "元", "协议明细"));
                }

                mList.add(new TextFileData(1, "合同总金额：", Util.keepDecimal(sum_b) + "元"));
            } else if (title.equals("结算信息")) {

                // Read-only mode shows the server's settlement_amount. Otherwise the amount is
                // rebuilt from the values passed to upDataList, matching the formula text:
                // effective 100 plus pending 50 plus contract 1000 gives 1150.
                if (registerResultChange == null) {
                    String amount = Utils_Json.getStrVal(object, "settlement_amount");//金额
                    mList.add(new TextFileData(7, "结算初审金额：", Util.keepDecimal(amount) + "元", "结算初审金额 = 合同费用 + 变更（洽商）"));
                } else {
                    // addStrings takes its operands as strings; its result is turned back into a
                    // string so it can be chained into the next call.
                    String addSum_All = SettlementUtil.addStrings(ysx_change_price, wsx_change_price).toString();
                    String addSum = SettlementUtil.addStrings(addSum_All, contract_sum).toString();

                    mList.add(new TextFileData(7, "结算初审金额：", Util.keepDecimal(addSum) + "元", "结算初审金额 = 合同费用 + 变更（洽商）"));
                }
            } else if (title.equals("分包_结算信息")) {

                // In read-only mode the hint formula follows fbjscs_create_method: '0' gives the
                // full formula with rewards and deductions, and any other value gives the
                // contract-only formula.
                if (registerResultChange == null) {
                    String amount = Utils_Json.getStrVal(object, "settlement_amount");//金额
                    String fbjscs_create_method = Utils_Json.getStrVal(object, "fbjscs_create_method");//创建方式
                    mList.add(new TextFileData(7, "结算初审金额：", Util.keepDecimal(amount) + "元", fbjscs_create_method.equals("0") ? "结算初审金额 = 合同费用 + 变更（洽商）+ 奖励费用 + 违规扣款" : "结算初审金额 = 合同费用"));
                } else {

                    String addSum_All = SettlementUtil.addStrings(ysx_change_price, wsx_change_price).toString();
                    String addSum = SettlementUtil.addStrings(addSum_All, contract_sum).toString();

                    // Scans every row of the page, not just this one, adding the amount of each
                    // '奖励费用' and '违规扣款' row. Continuing the example above, 1150 with a reward row
                    // of 20 and a deduction row of 30 gives 1200.
                    for (int i = 0; i < items.size(); i++) {
                        String title1 = items.get(i).getTitle();
                        if (title1.equals("奖励费用")) {
                            addSum = SettlementUtil.addStrings(addSum, items.get(i).getAmount()).toString();
                        }
                        if (title1.equals("违规扣款")) {
                            addSum = SettlementUtil.addStrings(addSum, items.get(i).getAmount()).toString();
                        }
                    }

                    mList.add(new TextFileData(7, "结算初审金额：", Util.keepDecimal(addSum) + "元", "结算初审金额 = 合同费用 + 变更（洽商）+ 奖励费用 + 违规扣款"));
                }
            } else if (title.equals("单据信息")) {
                // The area value gets the ㎡ suffix, and created_at passes through
                // DateUtils.DeleteSeconds before display.
                String name = Utils_Json.getStrVal(object, "project_name");
                String a = Utils_Json.getStrVal(object, "area");
                String code = Utils_Json.getStrVal(object, "code");
                String user = Utils_Json.getStrVal(object, "created_name");
                String time = Utils_Json.getStrVal(object, "created_at");

                mList.add(new TextFileData(1, "项目名称：", name));
                mList.add(new TextFileData(1, "装修面积：", a + "㎡"));
                mList.add(new TextFileData(1, "单据编号：", code));
                mList.add(new TextFileData(1, "创建时间：", DateUtils.DeleteSeconds(time)));
                mList.add(new TextFileData(1, "创建人：    ", user));

            } else if (title.equals("奖励费用")) {//奖惩情况

                // Reward and deduction rows take their amount from Data.amount rather than the
                // JSON object; this is the same value the subcontract settlement total adds up.
                String mAmount = data.getAmount();//奖励金额

                mList.add(new TextFileData(6, "奖励总金额：", Util.keepDecimal(mAmount) + "元", "奖励费用"));

            } else if (title.equals("违规扣款")) {

                String mAmount = data.getAmount();//扣款金额

                // A deduction of empty, '0' or '0.00' hides the whole card. Other zero spellings,
                // such as '0.0', fail these string checks and are still shown.
                if (mAmount.isEmpty() || mAmount.equals("0") || mAmount.equals("0.00")) {
                    viewHolder.mTvTitle.setVisibility(View.GONE);
                    viewHolder.mRecycler.setVisibility(View.GONE);
                } else {
                    mList.add(new TextFileData(6, "扣款总金额：", Util.keepDecimal(mAmount) + "元", "违规扣款"));
                }

            } else if (title.equals("待处理事项_纸质收方")) {

                // Files arrive as a JSON array string; each entry's url and name go into two
                // parallel lists for one attachment row. An empty or 'null' string leaves both
                // lists empty, and a parse error stops filling them, keeping the entries read so
                // far; the attachment row is added either way.
                String remark = Utils_Json.getStrVal(object, "remark");
                String files = Utils_Json.getStrVal(object, "files");
                ArrayList<String> arr1 = new ArrayList<>();
                ArrayList<String> arr2 = new ArrayList<>();
                try {
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray array1 = new JSONArray(files);
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object1 = array1.getJSONObject(j);
                            arr1.add(object1.getString("url"));
                            arr2.add(object1.getString("name"));
                        }
                    }
                } catch (JSONException e) {
                }

                mList.add(new TextFileData(2, "收方单：    ", arr1, arr2));

                // The literal string 'null' from the JSON is shown as an empty remark.
                if (remark.equals("null")) {
                    remark = "";
                }
                mList.add(new TextFileData(1, "说明：        ", remark));
            }

            // The listener is set again on every bind so that it captures this row's object; a
            // recycled holder would otherwise keep the previous row's contract_replenish data.
            viewHolder.mAdapter.upDataList(mList);
            viewHolder.mAdapter.setOnItemClickListener(data1 -> {

                // Branches on the string handed back by the tapped inner row. '协议明细' opens the
                // agreement screen with the contract_replenish array, a reward or deduction tag
                // goes to onItemClickJump, and any other string becomes the message of a hint
                // dialog.
                if (data1.equals("协议明细")) {
                    Intent intent = new Intent(act, AgreementDetailsActivity.class);
                    JSONArray array = Utils_Json.getJSONArrayVal(object, "contract_replenish");
                    intent.putExtra("contract_replenish", array.toString());
                    act.startActivity(intent);
                } else if (data1.equals("奖励费用") || data1.equals("违规扣款")) {
                    mListener.onItemClickJump(data1);
                } else {
                    HintDialogBase.showDialog(act, data1, "知道了");
                }
            });

        } else if (holder instanceof TYPE_Change) {
            // The card title decides which price field is read: '分包变更(洽商)' reads price2_tax, and
            // any other title reads price_tax.
            Data data = items.get(position);
            String title = data.getTitle();//洽商类型

            JSONObject changeObject = data.getJsonObject();//返回值
            JSONArray mArray = Utils_Json.getJSONArrayVal(changeObject, "change");

            String amount1 = "0";//已生效金额
            String amount2 = "0";//未生效金额
            JSONArray list1 = new JSONArray();
            JSONArray list2 = new JSONArray();

            // Each change entry is sorted by its status string, and entries with any other status
            // are ignored. If several entries share a status, the last one wins, because its
            // amount and list overwrite the earlier ones instead of being summed.
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject object = null;
                try {
                    object = mArray.getJSONObject(i);
                } catch (JSONException e) {
                }

                String tag = Utils_Json.getStrVal(object, "status");//变更状态
                if (tag.equals("已生效")) {
                    amount1 = Utils_Json.getStrVal(object, title.equals("分包变更(洽商)") ? "price2_tax" : "price_tax");//金额
                    list1 = Utils_Json.getJSONArrayVal(object, "list");//列表
                } else if (tag.equals("未生效")) {
                    amount2 = Utils_Json.getStrVal(object, title.equals("分包变更(洽商)") ? "price2_tax" : "price_tax");//金额
                    list2 = Utils_Json.getJSONArrayVal(object, "list");//列表
                }
            }

            // A status section is shown only when its list has entries; its amount falls back to
            // '0' when the field was empty.
            if (list1.length() == 0) {
                ((TYPE_Change) holder).mTvAmount1Linear.setVisibility(View.GONE);
            } else {
                ((TYPE_Change) holder).mTvAmount1Linear.setVisibility(View.VISIBLE);
                amount1 = !amount1.isEmpty() ? amount1 : "0";
                ((TYPE_Change) holder).mTvAmount1.setText("已生效金额：" + Util.keepDecimal(amount1) + "元");
            }

            if (list2.length() == 0) {
                ((TYPE_Change) holder).mTvAmount2Linear.setVisibility(View.GONE);
            } else {
                ((TYPE_Change) holder).mTvAmount2Linear.setVisibility(View.VISIBLE);
                // When upDataList supplied a pending price, it replaces the amount read from the
                // JSON for the pending line.
                amount2 = !wsx_change_price.isEmpty() ? wsx_change_price : amount2;
                amount2 = !amount2.isEmpty() ? amount2 : "0";
                ((TYPE_Change) holder).mTvAmount2.setText("未生效金额：" + Util.keepDecimal(amount2) + "元");
            }

            // The total uses the amounts as read, including one from a hidden section, and is not
            // passed through keepDecimal like the two lines above. Effective 100 and pending 50
            // give '金额合计：150元'.
            String addSum = SettlementUtil.addStrings(amount1, amount2).toString();
            ((TYPE_Change) holder).mTvAmountSum.setText("金额合计：" + addSum + "元");

            // The lists are copied into final locals so the click lambdas can capture them. The
            // effective screen gets an empty change_id, and the pending screen gets wsx_change_id.
            JSONArray finalList1 = list1;
            ((TYPE_Change) holder).mLinear1.setOnClickListener(v -> {
                //已生效
                Intent intent = new Intent(act, NewCompletionSettlementChangeActivity.class);
                intent.putExtra("list", finalList1.toString());
                intent.putExtra("change_id", "");
                // The type extra is 'FBJS' for the subcontract change title and 'JGJS' otherwise,
                // using the same title test as the price field.
                intent.putExtra("type", title.equals("分包变更(洽商)") ? "FBJS" : "JGJS");
                intent.putExtra("tag", "已生效");

                // With a launcher, the result returns to the caller's registered callback; without
                // one, the screen is started plainly.
                if (registerResultChange == null) {
                    act.startActivity(intent);
                } else {
                    registerResultChange.launch(intent);
                }
            });
            JSONArray finalList2 = list2;
            ((TYPE_Change) holder).mLinear2.setOnClickListener(v -> {
                //未生效
                Intent intent = new Intent(act, NewCompletionSettlementChangeActivity.class);
                intent.putExtra("list", finalList2.toString());
                intent.putExtra("change_id", wsx_change_id);
                intent.putExtra("type", title.equals("分包变更(洽商)") ? "FBJS" : "JGJS");


                // Only in launcher mode is the pending list opened under the '未生效' tag; in
                // read-only mode it is opened under '已生效', like the effective list.
                if (registerResultChange == null) {
                    intent.putExtra("tag", "已生效");
                    act.startActivity(intent);
                } else {
                    intent.putExtra("tag", "未生效");
                    registerResultChange.launch(intent);
                }
            });

        } else if (holder instanceof TYPE_Matters) {

            Data data = items.get(position);//返回值
            JSONObject object = data.getJsonObject();

            // Both sub-objects are read inside one try, so a missing settlement also leaves
            // quota_items null, because the second read never runs.
            JSONObject settlement = null;
            JSONObject quota_items = null;
            try {
                settlement = object.getJSONObject("settlement");
                quota_items = object.getJSONObject("quota_items");
            } catch (JSONException e) {
            }

            // The settlement id is captured for the detail link, which passes it to onItemClick.
            String id = Utils_Json.getStrVal(settlement, "id");

            //清单是否有差异
            String has_quotas = Utils_Json.getStrVal(settlement, "has_quotas");//是否有差异项
            String inc_and_dec_count = Utils_Json.getStrVal(quota_items, "inc_and_dec_count");//差异项的数量

            // Only has_quotas equal to '1' shows the difference section with its count; any other
            // value, including an empty one, shows '无' and hides the section.
            if (has_quotas.equals("1")) {
                ((TYPE_Matters) holder).mTvSubtract.setText("清单内增减项：有");
                ((TYPE_Matters) holder).mLinearSubtract.setVisibility(View.VISIBLE);
                ((TYPE_Matters) holder).mLinearSubtractTv.setText("已确认(差异项" + inc_and_dec_count + "）");
            } else {
                ((TYPE_Matters) holder).mTvSubtract.setText("清单内增减项：无");
                ((TYPE_Matters) holder).mLinearSubtract.setVisibility(View.GONE);
            }

            JSONArray mArray = Utils_Json.getJSONArrayVal(object, "todo_list");
            ArrayList<TextFileData> mList = new ArrayList<>();
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject object1 = null;
                try {
                    object1 = mArray.getJSONObject(i);
                } catch (JSONException e) {
                }

                String name = Utils_Json.getStrVal(object1, "name");
                String files = Utils_Json.getStrVal(object1, "files");

                mList.add(new TextFileData(4, "", ""));
                int num = i + 1;
                mList.add(new TextFileData(1, "事项" + num + "：", name));
                ArrayList<String> arr1 = new ArrayList<>();
                ArrayList<String> arr2 = new ArrayList<>();
                try {
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray array1 = new JSONArray(files);
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object2 = array1.getJSONObject(j);
                            arr1.add(object2.getString("url"));
                            arr2.add(object2.getString("name"));
                        }
                    }
                } catch (JSONException e) {
                }

                mList.add(new TextFileData(2, "附件：    ", arr1, arr2));
            }

            ((TYPE_Matters) holder).mAdapter.upDataList(mList);
            ((TYPE_Matters) holder).mLinearDetail.setOnClickListener(v -> {
                mListener.onItemClick(id);
            });

        } else if (holder instanceof mVH_Recipient) {
            Data data = items.get(position);//返回值
            JSONObject object = data.getJsonObject();

            // quota_items stays null when it is absent or not an object; the tap handler then
            // sends an empty string instead of its JSON.
            JSONObject quota_items = null;
            try {
                quota_items = object.getJSONObject("quota_items");
            } catch (JSONException e) {
            }
            JSONArray mArray = Utils_Json.getJSONArrayVal(quota_items, "remark_list");//处理事项
            String id = Utils_Json.getStrVal(object, "id");

            // Only entries whose remark is non-empty are passed to the nested list.
            ArrayList<JSONObject> items1 = new ArrayList<>();
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject object1 = null;
                try {
                    object1 = mArray.getJSONObject(i);
                } catch (JSONException e) {
                }
                String remark = Utils_Json.getStrVal(object1, "remark");
                if (!remark.isEmpty()) {
                    items1.add(object1);
                }
            }

            ((mVH_Recipient) holder).mAdapter.upDataList(items1);

            // Copied to a final local so the click lambda can capture it.
            JSONObject finalQuotaItems = quota_items;
            ((mVH_Recipient) holder).mLinear.setOnClickListener(v -> {
                Intent intent = new Intent(act, OnlineHarvestSquareDetailsActivity.class);
                intent.putExtra("id", id);

                // An empty object is sent the same way as a missing one, as an empty string.
                if (finalQuotaItems == null || finalQuotaItems.length() == 0) {
                    intent.putExtra("quota_items", "");
                } else {
                    intent.putExtra("quota_items", finalQuotaItems.toString());
                }

                act.startActivity(intent);
            });
        } else if (holder instanceof mVH_CF) {
            Data data = items.get(position);//返回值
            JSONObject object = data.getJsonObject();

            JSONObject mObject = null;
            try {
                mObject = object.getJSONObject("punish");
            } catch (JSONException e) {
            }

            // count is compared as a string: only an exact '0' hides the penalty summary, so an
            // empty count still shows it, with empty parentheses.
            String count = Utils_Json.getStrVal(mObject, "count");//处罚事项的数量
            JSONArray mArray = Utils_Json.getJSONArrayVal(mObject, "list");//处罚事项

            if (count.equals("0")) {
                ((mVH_CF) holder).mLinear.setVisibility(View.GONE);
            } else {
                ((mVH_CF) holder).mLinear.setVisibility(View.VISIBLE);
                ((mVH_CF) holder).mTvName.setText("待处罚事项：处罚事项（" + count + "）");
                ((mVH_CF) holder).mLinearDetail.setOnClickListener(v -> {
                    Intent intent = new Intent(act, DeductionDetailsItemActivity.class);
                    intent.putExtra("tag", "处罚事项");
                    intent.putExtra("data", mArray.toString());
                    act.startActivity(intent);
                });
            }


            JSONArray mArray1 = Utils_Json.getJSONArrayVal(object, "todo_list");
            ArrayList<TextFileData> mList = new ArrayList<>();
            for (int i = 0; i < mArray1.length(); i++) {
                JSONObject object1 = null;
                try {
                    object1 = mArray1.getJSONObject(i);
                } catch (JSONException e) {
                }

                String name = Utils_Json.getStrVal(object1, "name");
                String files = Utils_Json.getStrVal(object1, "files");

                mList.add(new TextFileData(4, "", ""));
                int num = i + 1;
                mList.add(new TextFileData(1, "事项" + num + "：", name));
                ArrayList<String> arr1 = new ArrayList<>();
                ArrayList<String> arr2 = new ArrayList<>();
                try {
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray array1 = new JSONArray(files);
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object2 = array1.getJSONObject(j);
                            arr1.add(object2.getString("url"));
                            arr2.add(object2.getString("name"));
                        }
                    }
                } catch (JSONException e) {
                }

                mList.add(new TextFileData(2, "附件：    ", arr1, arr2));
            }

            ((mVH_CF) holder).mAdapter.upDataList(mList);
            ((mVH_CF) holder).mView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);

        } else if (holder instanceof mVH_NO_DATA) {
            // A no-data row titled '标题' hides its content; any other title shows it.
            Data data = items.get(position);
            String title = data.getTitle();
            if (title.equals("标题")) {
                ((mVH_NO_DATA) holder).mLinear.setVisibility(View.GONE);
            } else {
                ((mVH_NO_DATA) holder).mLinear.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * One row of the page: type picks the layout, title picks the binding branch, jsonObject
     * carries the server data, and amount is read only for reward and deduction rows. The
     * one-argument constructor leaves title null, so such a row must not have a type whose binding
     * reads the title.
     */
    public static class Data {
        private int type;
        private String title;
        private String amount;//金额
        private JSONObject jsonObject;

        public Data(int type, String title, JSONObject jsonObject) {
            this.type = type;
            this.title = title;
            this.jsonObject = jsonObject;
        }

        /**
         * amount is stored as given; the reward and deduction branches and the subcontract
         * settlement total read it.
         */
        public Data(int type, String title, JSONObject jsonObject, String amount) {
            this.type = type;
            this.title = title;
            this.jsonObject = jsonObject;
            this.amount = amount;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Data(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    //------------------------------------------ViewHolder------------------------------------------

    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        /**
         * Title view and nested list of the general card; the list gets its rows on every bind.
         */
        TextView mTvTitle;//标题

        RecyclerView mRecycler;//通用列表
        TextFileAdapter mAdapter;//通用子适配器

        public mVH_RECYCLER(@NonNull View itemView) {
            super(itemView);

            mTvTitle = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_title);//标题
            mRecycler = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_rv);//通用列表

            // Vertical scrolling of the nested list is switched off, so drags scroll the outer
            // page instead.
            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false; //禁止滚动
                }
            });

            mAdapter = new TextFileAdapter(act);
            // Starts empty; onBindViewHolder fills it.
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    public class mVH_NO_DATA extends RecyclerView.ViewHolder {
        /**
         * Outer container whose visibility is set from the row title.
         */
        LinearLayout mLinear;//外圈

        public mVH_NO_DATA(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_paper_harvest_square_details_no_data);//外圈

        }
    }


    /**
     * Holder for the change card: two tappable sections for effective and pending changes, each
     * with its own amount line, plus a total line.
     */
    public class TYPE_Change extends RecyclerView.ViewHolder {

        LinearLayout mLinear1;//生效
        LinearLayout mLinear2;//未生效

        TextView mTvAmount1;
        LinearLayout mTvAmount1Linear;
        TextView mTvAmount2;
        LinearLayout mTvAmount2Linear;

        TextView mTvAmountSum;


        public TYPE_Change(@NonNull View itemView) {
            super(itemView);
            mLinear1 = itemView.findViewById(R.id.adapter_completion_settlement_item_change_linear1);
            mLinear2 = itemView.findViewById(R.id.adapter_completion_settlement_item_change_linear2);

            mTvAmount1 = itemView.findViewById(R.id.adapter_completion_settlement_item_change_amount1);
            mTvAmount1Linear = itemView.findViewById(R.id.adapter_completion_settlement_item_change_amount1_linear);
            mTvAmount2 = itemView.findViewById(R.id.adapter_completion_settlement_item_change_amount2);
            mTvAmount2Linear = itemView.findViewById(R.id.adapter_completion_settlement_item_change_amount2_linear);
            mTvAmountSum = itemView.findViewById(R.id.adapter_completion_settlement_item_change_amount_sum);

        }
    }

    public class TYPE_Matters extends RecyclerView.ViewHolder {

        TextView mTvSubtract;   //清单内增减项的内容
        LinearLayout mLinearSubtract;   //清单内增减项的内容的外圈
        TextView mLinearSubtractTv;     //清单内增减项的内容的外圈的内容
        LinearLayout mLinearDetail;//明细
        TextFileAdapter mAdapter;   //各项事项

        public TYPE_Matters(@NonNull View itemView) {
            super(itemView);
            mTvSubtract = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_matter_subtract);
            mLinearSubtract = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_matter_subtract_linear);
            mLinearSubtractTv = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_matter_subtract_linear_tv);
            mLinearDetail = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_matter_subtract_detail);
            RecyclerView recyclerView = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_matter_rv);

            recyclerView.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false; // 禁止垂直滚动
                }
            });

            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Holder whose heading is fixed to '待处理事项' when it is created; the nested
     * HarvestSquareDetailsItemListAdapter takes the filtered remark objects.
     */
    public class mVH_Recipient extends RecyclerView.ViewHolder {

        LinearLayout mLinear;//外圈，点击进入收方列表
        HarvestSquareDetailsItemListAdapter mAdapter;

        public mVH_Recipient(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_recipient_linear);
            ((TextView) itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_recipient_tv)).setText("待处理事项");
            RecyclerView mRecycler = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_recipient_rv);

            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false; //禁止滚动
                }
            });

            mAdapter = new HarvestSquareDetailsItemListAdapter();
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }


    public class mVH_CF extends RecyclerView.ViewHolder {

        LinearLayout mLinear;//外圈
        LinearLayout mLinearDetail;//查看明细
        TextView mTvName;//内容

        View mView;
        TextFileAdapter mAdapter;

        public mVH_CF(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_cf_linear);
            mLinearDetail = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_cf_linear_detail);
            mTvName = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_cf_tv);
            mView = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_cf_rv_view);//列表为空时显示

            RecyclerView recyclerView = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_cf_rv);

            recyclerView.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false; // 禁止垂直滚动
                }
            });

            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Holder for type code 100; it has no views of its own and binding never fills it.
     */
    public class mVH_MR extends RecyclerView.ViewHolder {

        public mVH_MR(@NonNull View itemView) {
            super(itemView);
        }
    }
}
