/*
 * Binds the ordered list of settlement rows to a RecyclerView, turning each row into one of four
 * views: a section title, a non-scrolling nested list of label/value lines, a flow node, or an
 * empty placeholder. The caller pushes data through upDataList, which sets the row list, a type
 * string and the top-level JSON object together. Nested-list sections are built in
 * onBindViewHolder by reading fields from each row's JSON object into TextFileData lines, then
 * handing them to a TextFileAdapter. Taps on those lines come back through a lambda that starts an
 * Activity, shows a hint dialog, or forwards the tap to the OnItemClickListener set by the host.
 */
package com.example.tjhd.settlement.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.completion_settlement.data.StringNumberUtil;
import com.example.tjhd.project_details.settlementManagement.SettlementChangeDetailActivity;
import com.example.tjhd.settlement.AgreementDetailsActivity;
import com.example.tjhd.settlement.data.settlement;
import com.example.utils.Utils_Json;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view type of each position comes straight from the row model, so the row list alone decides
 * both the layout and the order of sections on screen.
 */
public class settIementDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must match what settlement.getType() returns; the placeholder type 100 is
     * compared as a bare literal in onCreateViewHolder rather than through a constant.
     */
    private static final int TYPE_TITLE = 0;// Item 视图为 mVH_TITLE
    private static final int TYPE_RECYCLER = 1;// Item 视图为 RecyclerView
    private static final int TYPE_SPXX  = 2;// 流程节点

    /**
     * Stays null until the first upDataList call, and getItemCount reports 0 in that state, so no
     * view is bound before data arrives.
     */
    private ArrayList<settlement> items;
    /**
     * Used to build the nested lists' layout managers and adapters, to start detail Activities and
     * to anchor the hint dialogs.
     */
    private Activity act;
    /**
     * Receives only the taps that this adapter does not handle itself; see the click lambda in
     * onBindViewHolder.
     */
    private OnItemClickListener mListener;
    /**
     * Binding calls type.equals(...) directly, so this must be non-null before any 合同费用 or 结算信息
     * section is bound. The value "FBJS" switches those sections to their alternate set of lines
     * and formula hints.
     */
    private String type;
    /**
     * The top-level response object, separate from each row's own JSON. The 其他费用 section and the
     * change-detail tap read quota_items, punish and change_count from it.
     */
    private JSONObject jsonObjectData;

    public settIementDetailsAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Replaces all three inputs at once and redraws the whole list. A null list is stored as an
     * empty list, so later calls to items.get and items.size never see null.
     */
    public void upDataList(ArrayList<settlement> list, String type, JSONObject jsonObjectData) {
        this.items = list == null ? new ArrayList<>() : list;
        this.type = type;
        this.jsonObjectData = jsonObjectData;
        notifyDataSetChanged();
    }

    /**
     * 根据 item 不同类型返回 item 视图
     */
    @Override
    public int getItemViewType(int position) {
        // Returns the row's own type code; onCreateViewHolder maps 0, 1, 2 and 100 to holders.
        return items.get(position).getType();
    }

    /**
     * 根据 item 视图的种类，决定返回基于 item 视图的自定义的 View Holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates a different layout with attachToRoot false, because RecyclerView
        // attaches the item view itself.
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_details_adapter_title, parent, false);
            return new mVH_TITLE(view);
        } else if (viewType == TYPE_RECYCLER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collect_money_details_recycler, parent, false);
            return new mVH_RECYCLER(view);
        } else if (viewType == TYPE_SPXX) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_settlement_details_flow, parent, false);
            return new FlowViewHolder(view);
        } else if (viewType == 100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui,parent,false);
            return new mVH_MR(view);
        }
        // This point is reached only for a view type other than 0, 1, 2 or 100.
        return null;
    }

    /**
     * 对 RecyclerView 子项数据进行赋值，会在每个子项被滚动到屏幕内的时候执行
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the row's type code, picks the binding branch below. These agree
        // because onCreateViewHolder built the holder from that same code.
        settlement settlement = items.get(position);
        if (holder instanceof mVH_TITLE) {// 标题
            ((mVH_TITLE) holder).mTv_name.setText(settlement.getContent());
        } else if (holder instanceof mVH_RECYCLER) {
            // Collects the lines of one section. A section whose content matches none of the
            // titles below passes an empty list, so its nested list shows nothing.
            ArrayList<TextFileData> list = new ArrayList<>();
            JSONObject jsonObject = settlement.getJsonObject();
            // The row's content string is the section title, and the equality checks below pick
            // which JSON fields become lines.
            if (settlement.getContent().equals("基本信息")) {
                String project_name = Utils_Json.getStrVal(jsonObject, "project_name");// 项目名称
                String area = Utils_Json.getStrVal(jsonObject, "area");// 装修面积
                String status_ = Utils_Json.getStrVal(jsonObject, "status");// 单据状态
                String code = Utils_Json.getStrVal(jsonObject, "code");// 单据编号
                list.add(new TextFileData(1, "项目名称：", project_name));
                list.add(new TextFileData(1, "装修面积：", area + "㎡"));
                // Holds a colour resource id for the status value: 已生效 gets R.color.c00C49D, and
                // every other status, including an empty one, gets R.color.cFFA800.
                int n;
                if (status_.equals("已生效")) {
                    n = R.color.c00C49D;
                } else {
                    n = R.color.cFFA800;
                }
                list.add(new TextFileData(1, "单据状态：", status_, n));
                list.add(new TextFileData(1, "单据编号：", code));
            } else if (settlement.getContent().equals("合同费用")) {
                String contract_name = Utils_Json.getStrVal(jsonObject, "contract_name");// 合同名称
                String contract_amount = Utils_Json.getStrVal(jsonObject, "contract_amount");// 合同金额
                String contract_replenish_amount = Utils_Json.getStrVal(jsonObject, "contract_replenish_amount");// 补充协议金额
                String contract_sum = Utils_Json.getStrVal(jsonObject, "contract_sum");// 合同总金额
                JSONArray contract_replenish = Utils_Json.getJSONArrayVal(jsonObject, "contract_replenish");
                // For "FBJS" the first lines are 专业类型 and 供应商, with mall_group run through
                // Util.get_mall_group_name_full. For any other type a single 合同类型 line takes their
                // place.
                if (type.equals("FBJS")){
                    String mall_group = Utils_Json.getStrVal(jsonObject, "mall_group");// 专业类型
                    String company_name = Utils_Json.getStrVal(jsonObject, "company_name");// 供应商
                    list.add(new TextFileData(1, "专业类型：", Util.get_mall_group_name_full(mall_group)));
                    list.add(new TextFileData(1, "供应商：    ", company_name));
                }else {
                    String type_name = Utils_Json.getStrVal(jsonObject, "type_name");// 合同类型
                    list.add(new TextFileData(1, "合同类型：", type_name));
                }
                list.add(new TextFileData(1, "合同名称：", contract_name));
                list.add(new TextFileData(1, "合同金额：", contract_amount + "元"));
                // The 补充协议金额 line, with its 协议明细 link, appears only when contract_replenish holds
                // at least one entry. Tapping that link later reads the same array again to start
                // AgreementDetailsActivity.
                if (contract_replenish.length() != 0) {
                    list.add(new TextFileData(6, "补充协议金额：", contract_replenish_amount + "元", "协议明细"));
                }
                list.add(new TextFileData(1, "合同总金额：", contract_sum + "元"));
            } else if (settlement.getContent().equals("其他费用")) {
                String other_sum = Utils_Json.getStrVal(jsonObject, "other_sum");// 总金额
                // This local items shadows the adapter's items field within this branch only.
                JSONArray items = Utils_Json.getJSONArrayVal(jsonObject, "items");
                JSONObject quota_items = null;
                try {
                    // A missing key leaves quota_items or punish null instead of failing the bind.
                    // The count lookups further down then read from that null object.
                    quota_items = jsonObjectData.getJSONObject("quota_items");
                } catch (JSONException e) {
                }
                JSONObject punish = null;
                try {
                    punish = jsonObjectData.getJSONObject("punish");
                } catch (JSONException e) {
                }
                // Each fee entry becomes at most one line. A failed getJSONObject leaves itemsROJ
                // null for that entry instead of ending the loop.
                for (int j = 0; j < items.length(); j++) {
                    JSONObject itemsROJ = null;// object数据
                    try {
                        itemsROJ = items.getJSONObject(j);
                    } catch (JSONException e) {
                    }
                    String id = Utils_Json.getStrVal(itemsROJ, "id");// ID
                    String name = Utils_Json.getStrVal(itemsROJ, "name");// 其他费用项目
                    String amount = Utils_Json.getStrVal(itemsROJ, "amount");// 涉及金额
                    // Lines are kept only for non-zero amounts. For example, an amount of "0" is
                    // dropped, while "-120" and "35.5" become lines "-120元" and "35.5元".
                    if (StringNumberUtil.isGreaterThanZero(amount) || StringNumberUtil.isLessThanZero(amount)) {
                        // Four named items get a type-8 line with a count caption. The 清单内 counts
                        // come from quota_items, the 变更 count from the top-level change_count, and
                        // the 处罚 count from punish. For example, inc_count "3" gives the caption
                        // 清单明细（3）.
                        if (name.equals("清单内增加")) {
                            String inc_count = Utils_Json.getStrVal(quota_items, "inc_count");
                            list.add(new TextFileData(8, name + "：", amount + "元", "清单明细（" + inc_count + "）"));
                        } else if (name.equals("清单内扣减")) {
                            String dec_count = Utils_Json.getStrVal(quota_items, "dec_count");
                            list.add(new TextFileData(8, name + "：", amount + "元", "清单明细（" + dec_count + "）"));
                        } else if (name.equals("变更（洽商）")) {
                            String change_count = Utils_Json.getStrVal(jsonObjectData, "change_count");
                            list.add(new TextFileData(8, name + "：", amount + "元", "变更明细（" + change_count + "）"));
                        } else if (name.equals("待处罚金额")) {
                            String count = Utils_Json.getStrVal(punish, "count");
                            list.add(new TextFileData(8, name + "：", amount + "元", "处罚事项（" + count + "）"));
                        } else {
                            list.add(new TextFileData(1, name + "：", amount + "元"));
                        }
                    }
                }
                // The section total is added even when every fee line above was dropped.
                list.add(new TextFileData(1, "总金额：", other_sum + "元"));
            } else if (settlement.getContent().equals("结算信息")) {
                String settlement_amount = Utils_Json.getStrVal(jsonObject, "settlement_amount");// 结算申报金额
                String settlement_confirm_amount = Utils_Json.getStrVal(jsonObject, "settlement_confirm_amount");// 结算确认金额
                String retention_rate = Utils_Json.getStrVal(jsonObject, "retention_rate");// 质保金比例
                String retention_money = Utils_Json.getStrVal(jsonObject, "retention_money");// 质保金
                String retention_time = Utils_Json.getStrVal(jsonObject, "retention_time");// 质保期

                String nopayment_amount = Utils_Json.getStrVal(jsonObject, "nopayment_amount");// 待付款金额

                String content = Utils_Json.getStrVal(jsonObject, "content");// 说明
                String chargeBasis = Utils_Json.getStrVal(jsonObject, "charge_basis");// 质保金基数

                // Type-7 lines carry a formula string as their extra argument. The formula text
                // depends on "FBJS", and so do the 付款 or 收款 lines that follow.
                list.add(new TextFileData(7, "结算申报金额：", settlement_amount + "元",
                        type.equals("FBJS") ? "结算申报金额 = 合同费用 + 奖励费用 + 违规扣款 + 其他费用" : "结算申报金额 = 合同费用 + 其他费用"));
                list.add(new TextFileData(1, "结算确认金额：", settlement_confirm_amount + "元"));
                if (type.equals("FBJS")){
                    String payment_amount = Utils_Json.getStrVal(jsonObject, "payment_amount");// 已付款金额
                    String payment_rate = Utils_Json.getStrVal(jsonObject, "payment_rate");// 付款比例

                    list.add(new TextFileData(1, "已支付金额：", payment_amount + "元"));
                    list.add(new TextFileData(7, "付款比例：", payment_rate + "%", "付款比例 =（已支付金额/合同费用）* 100%"));
                }else {
                    String received_amount = Utils_Json.getStrVal(jsonObject, "received_amount");// 已收款金额
                    String received_rate = Utils_Json.getStrVal(jsonObject, "received_rate");// 收款比例

                    // In the non-FBJS branch the received amount and rate are skipped when they
                    // are the text "null". They are not checked for emptiness here, unlike the
                    // retention fields below.
                    if (!received_amount.equals("null")) {
                        list.add(new TextFileData(1, "已收款金额：", received_amount + "元"));
                    }
                    if (!received_rate.equals("null")) {
                        list.add(new TextFileData(7, "收款比例：", received_rate + "%", "收款比例 =（已收款金额/合同费用）* 100%"));
                    }
                }
                // Each optional line is skipped when its value is empty or the text "null". The
                // 质保金比例 line joins two fields: a chargeBasis of "X" and a retention_rate of "5"
                // give "X * 5%".
                if (!chargeBasis.isEmpty()) {
                    if (!chargeBasis.equals("null")) {
                        list.add(new TextFileData(1, "质保金比例：", chargeBasis + " * " + retention_rate + "%"));
                    }
                }
                if (!retention_money.isEmpty()) {
                    if (!retention_money.equals("null")) {
                        list.add(new TextFileData(1, "质保金：    ", retention_money + "元"));
                    }
                }
                if (!retention_time.isEmpty()) {
                    if (!retention_time.equals("null")) {
                        list.add(new TextFileData(1, "质保期：    ", retention_time + "个月"));
                    }
                }
                // The remaining-payment line is always added, and its formula text again depends
                // on "FBJS".
                list.add(new TextFileData(7, "待支付金额：", nopayment_amount + "元",
                        type.equals("FBJS") ? "待支付金额 = 结算确认金额 - 已支付金额 - 质保金" : "待支付金额 = 结算确认金额 - 已收款金额 - 质保金"));
                if (!content.isEmpty()) {
                    if (!content.equals("null")) {
                        list.add(new TextFileData(1, "说明：", content));
                    }
                }
            } else if (settlement.getContent().equals("结算确认")) {
                String settlement_confirm_amount = Utils_Json.getStrVal(jsonObject, "settlement_confirm_amount");// 确认金额
                // confirm_files is read as a string and parsed as a JSON array of objects that
                // each hold url and name.
                String confirm_files = Utils_Json.getStrVal(jsonObject, "confirm_files");
                String confirm_content = Utils_Json.getStrVal(jsonObject, "confirm_content");// 说明

                list.add(new TextFileData(1, "确认金额：", settlement_confirm_amount + "元"));

                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                // A parse error stops the loop, but URLs and names added before the error are
                // kept, so the two lists stay the same length and pair up by index.
                try {
                    if (!confirm_files.isEmpty()) {
                        if (!confirm_files.equals("null")) {
                            JSONArray jsonArray = new JSONArray(confirm_files);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                urls.add(jsonObject1.getString("url"));
                                names.add(jsonObject1.getString("name"));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // The 附件 line is added even when no files were found, with both lists empty.
                list.add(new TextFileData(2, "附件：        ", urls, names));

                if (!confirm_content.isEmpty()) {
                    if (!confirm_content.equals("null")) {
                        list.add(new TextFileData(1, "说明：        ", confirm_content));
                    }
                }
            } else if (settlement.getContent().equals("奖励费用")) {
                String reward_sum = Utils_Json.getStrVal(jsonObject, "reward_sum");// 总金额
                // The 奖励 and 扣款 totals pass through Util.keepDecimal before the 元 suffix is added.
                // Their type-8 captions are the section names themselves.
                list.add(new TextFileData(8, "奖励总金额：", Util.keepDecimal(reward_sum) + "元","奖励费用"));
            } else if (settlement.getContent().equals("违规扣款")) {
                String detuction_amount = Utils_Json.getStrVal(jsonObject, "detuction_amount");// 总金额
                list.add(new TextFileData(8, "扣款总金额：", Util.keepDecimal(detuction_amount) + "元","违规扣款"));
            }
            // Every bind replaces the nested adapter's lines, so a recycled holder never shows an
            // earlier section's lines.
            mVH_RECYCLER holder_ = (mVH_RECYCLER) holder;
            holder_.mAdapter.upDataList(list);
            // A fresh listener is set on each bind, and it captures this row's jsonObject and
            // settlement. Taps therefore act on the section currently shown in the holder, not on
            // the one first bound to it.
            settlement finalSettlement = settlement;
            // Every tap is first recorded through StatisticsBase.insertData with the string the
            // nested adapter passes back, and only then handled by the branches below.
            holder_.mAdapter.setOnItemClickListener(name -> {
                StatisticsBase.insertData(name);
                // 协议明细 is matched without a colon, while the other names below include the
                // trailing full-width colon, so they must keep matching the labels built above.
                if (name.equals("协议明细")) {
                    Intent intent = new Intent(act, AgreementDetailsActivity.class);
                    JSONArray contract_replenish = Utils_Json.getJSONArrayVal(jsonObject, "contract_replenish");
                    intent.putExtra("contract_replenish", contract_replenish.toString());
                    act.startActivity(intent);
                } else if (name.equals("变更（洽商）：")) {// 变更（洽商）

                    // A missing or "0" change_count shows the same 暂无变更数据 toast. Only a non-empty,
                    // non-zero count opens SettlementChangeDetailActivity, passing the project id
                    // and change ids from the row's base object along with the adapter's type.
                    String change_count = Utils_Json.getStrVal(jsonObjectData, "change_count");
                    if (!change_count.isEmpty()) {
                        if (!change_count.equals("0")) {
                            JSONObject base = finalSettlement.getBase();// 基础数据
                            String global_project_id = Utils_Json.getStrVal(base, "global_project_id");// 项目id
                            String change_ids = Utils_Json.getStrVal(base, "change_ids");// 变更id

                            Intent intent = new Intent(act, SettlementChangeDetailActivity.class);
                            intent.putExtra("global_project_id", global_project_id);
                            intent.putExtra("change_ids", change_ids);
                            intent.putExtra("type", type);
                            act.startActivity(intent);
                        }else {
                            ToastUtils.show("暂无变更数据");
                        }
                    }else {
                        ToastUtils.show("暂无变更数据");
                    }
                } else if (name.equals("清单内增加：") || name.equals("清单内扣减：") || name.equals("奖励总金额：") || name.equals("扣款总金额：")
                           || name.equals("待处罚金额：")) {
                    mListener.onItemClick(name);
                } else {
                    // Any other tapped string is shown as the text of a hint dialog with the 知道了
                    // button.
                    HintDialogBase.showDialog(act, name, "知道了");
                }
            });
        } else if (holder instanceof FlowViewHolder) {
            JSONObject jsonObject = settlement.getJsonObject();// 数据
            // For flow rows the content string marks the node's position ("TOP", "BOTTOM" or
            // anything else), and this local type shadows the adapter's type field.
            String type = settlement.getContent();
            int index = settlement.getIndex();
            FlowViewHolder fholder = (FlowViewHolder) holder;
            // TOP shows only the top cap. BOTTOM shows the bottom cap and hides the connecting
            // line and the placeholder. Any other value shows the line and placeholder without
            // either cap.
            fholder.mViewTop.setVisibility(type.equals("TOP") ? View.VISIBLE : View.GONE);
            fholder.mViewBottom.setVisibility(type.equals("BOTTOM") ? View.VISIBLE : View.GONE);
            fholder.mViewLine.setVisibility(type.equals("BOTTOM") ? View.GONE : View.VISIBLE);
            fholder.mViewPlaceholder.setVisibility(type.equals("BOTTOM") ? View.GONE : View.VISIBLE);
            String status = Utils_Json.getStrVal(jsonObject, "status");// 流程状态

            String name = "";
            String time = "";
            String typeStr = "";
            String typeTitle = "";
            int n = 0;
            // Index 0 is the start node and index 1 the confirm node. Any other index leaves all
            // texts empty and the icon resource 0.
            if (index == 0) {// 发起
                n = R.drawable.yes_green;
                name = Utils_Json.getStrVal(jsonObject, "created_name");// 发起人名字
                time = Utils_Json.getStrVal(jsonObject, "created_at");// 时间
                typeStr = "（已发起）";
                typeTitle = "结算发起：";
            } else if (index == 1) {// 确认
                typeTitle = "结算确认：";
                name = Utils_Json.getStrVal(jsonObject, "confirm_name");// 确认人名字
                // While status is 待确认 the confirm node keeps the confirmer's name but clears the
                // time and shows a blue round icon. Otherwise it shows confirm_at, 已确认 and the
                // green tick.
                if (status.equals("待确认")) {
                    typeStr = "";
                    time = "";
                    n = R.drawable.round_blue;
                } else {
                    time = Utils_Json.getStrVal(jsonObject, "confirm_at");// 时间
                    typeStr = "（已确认）";
                    n = R.drawable.yes_green;
                }
            }
            fholder.mImage.setImageResource(n);
            // Blue #409DFE is used only when the status is 待确认 and this is the confirm node. Every
            // other case uses #1C1C1E.
            fholder.mTvPersonHead.setTextColor(Color.parseColor(status.equals("待确认") && index == 1 ? "#409DFE" : "#1C1C1E"));
            fholder.mTvPerson.setTextColor(Color.parseColor(status.equals("待确认") && index == 1 ? "#409DFE" : "#1C1C1E"));
            fholder.mTvPersonHead.setText(typeTitle);
            fholder.mTvPerson.setText(name);
            fholder.mTvType.setText(typeStr);
            // DateUtils.DeleteSeconds is also called with the empty time used for pending or
            // unknown nodes.
            fholder.mTvTime.setText(DateUtils.DeleteSeconds(time));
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
     * Holds the views of one flow node: the top, line, bottom and placeholder views that connect
     * nodes, the status icon, and the four text fields.
     */
    public class FlowViewHolder extends RecyclerView.ViewHolder {
        TextView mTvPersonHead, mTvPerson, mTvType, mTvTime;
        View mViewTop, mViewLine, mViewBottom, mViewPlaceholder;
        ImageView mImage;

        public FlowViewHolder(View itemView) {
            super(itemView);
            mViewTop = itemView.findViewById(R.id.adapter_settlement_details_flow_view_top);
            mImage = itemView.findViewById(R.id.adapter_settlement_details_flow_image);
            mViewLine = itemView.findViewById(R.id.adapter_settlement_details_flow_view_line);
            mTvPersonHead = itemView.findViewById(R.id.adapter_settlement_details_flow_person_head);
            mTvPerson = itemView.findViewById(R.id.adapter_settlement_details_flow_person);
            mTvType = itemView.findViewById(R.id.adapter_settlement_details_flow_type);
            mTvTime = itemView.findViewById(R.id.adapter_settlement_details_flow_time);
            mViewPlaceholder = itemView.findViewById(R.id.adapter_settlement_details_flow_view_placeholder);
            mViewBottom = itemView.findViewById(R.id.adapter_settlement_details_flow_view_bottom);
        }
    }

    /**
     * Placeholder holder for view type 100. It binds nothing, so only the layout act_moren_hui is
     * shown.
     */
    public class mVH_MR extends RecyclerView.ViewHolder {
        public mVH_MR(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each holder owns one TextFileAdapter for its whole life, and onBindViewHolder refills that
     * adapter on every bind.
     */
    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        TextFileAdapter mAdapter;

        public mVH_RECYCLER(View itemView) {
            super(itemView);
            RecyclerView rv = itemView.findViewById(R.id.adapter_collect_money_details_recycler_rv);
            // Vertical scrolling is turned off on the nested list, so drags are left to the outer
            // list instead of being taken by this one.
            rv.setLayoutManager(new LinearLayoutManager(act){
                @Override
                public boolean canScrollVertically() {
                    return false; // 禁用垂直滚动
                }
            });
            // The nested adapter is created before the holder's first bind and is attached with an
            // initial upDataList(null) call.
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            rv.setAdapter(mAdapter);
        }
    }

    /**
     * 决定元素的数量
     */
    @Override
    public int getItemCount() {
        // Reports 0 until upDataList has been called, so RecyclerView never asks for a view type
        // or a bind while items is null.
        return items == null ? 0 : items.size();
    }

    /**
     * Receives the tapped label, with its full-width colon, for the 清单内增加, 清单内扣减, 奖励总金额, 扣款总金额 and
     * 待处罚金额 lines.
     */
    public interface OnItemClickListener {
        void onItemClick(String name);
    }

    /**
     * A listener set here replaces any earlier one. It is read at tap time, so setting it after
     * upDataList still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
