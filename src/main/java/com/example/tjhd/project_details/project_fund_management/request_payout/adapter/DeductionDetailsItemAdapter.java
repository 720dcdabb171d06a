/*
 * Draws one list of JSON records in one of three formats, chosen by the tag string given at
 * construction. "处罚事项" rows show reason, date and fine. "扣款明细" rows show reason, date and a
 * formatted amount. "缴纳记录" rows show a signed amount, colours based on record type and status, a
 * status label, and forward taps to OnItemClickListener. Every mode shows the divider on the last
 * row only. Any other tag sets nothing but the divider.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeductionDetailsItemAdapter extends RecyclerView.Adapter<DeductionDetailsItemAdapter.ViewHolder> {

    private ArrayList<JSONObject> items;
    private String mTag;
    /**
     * Used only in "缴纳记录" mode, and read when a row is tapped, not when it is bound.
     */
    private OnItemClickListener mListener;
    /**
     * Used only to resolve colour resources in "缴纳记录" mode.
     */
    private Activity act;

    public interface OnItemClickListener {
        /**
         * typeId is the record's "type" and applyRecordId is its "id", both passed as strings.
         */
        void onItemClick(String typeId, String applyRecordId);
    }

    /**
     * The tag is compared with equals against three exact strings, so it must be non-null. Other
     * values leave rows showing only the divider.
     */
    public DeductionDetailsItemAdapter(String tag, Activity act) {
        mTag = tag;
        this.act = act;
    }

    public void upDataList(ArrayList<JSONObject> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<JSONObject>();
        }
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_deduction_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With five items, only position 4 shows mView.
        holder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);//最后一项显示线

        JSONObject jsonObject = items.get(position);
        if (mTag.equals("处罚事项")) {
            String reason = Utils_Json.getStrVal(jsonObject, "reason");
            String date = Utils_Json.getStrVal(jsonObject, "date");
            String monetary_fine = Utils_Json.getStrVal(jsonObject, "monetary_fine");

            holder.mTvName.setText(reason);
            holder.mTvTime.setText(DateUtils.changeYearsMoonDayT(date));
            // An empty fine or the literal text "null" is replaced by fixed wording. Any other
            // value is shown raw, without keepDecimal or a unit, unlike the amount in "扣款明细" rows.
            if (monetary_fine.isEmpty() || monetary_fine.equals("null")) {
                holder.mTvPrice.setText("按照合同扣除违约金");
            } else {
                holder.mTvPrice.setText(monetary_fine);
            }
            holder.mTvPrice.setTextColor(Color.parseColor("#FF5050"));
        } else if (mTag.equals("扣款明细")) {
            String reason = Utils_Json.getStrVal(jsonObject, "reason");
            String date = Utils_Json.getStrVal(jsonObject, "date");
            String amount = Utils_Json.getStrVal(jsonObject, "amount");

            holder.mTvName.setText(reason);
            holder.mTvTime.setText(DateUtils.changeYearsMoonDayT(date));
            // Example: amount "12.5" becomes keepDecimal("12.5") followed by "元".
            holder.mTvPrice.setText(Util.keepDecimal(amount) + "元");
        } else if (mTag.equals("缴纳记录")) {
            String pay_level_string = Utils_Json.getStrVal(jsonObject, "remark_name");
            String ctime = Utils_Json.getStrVal(jsonObject, "ctime");
            String status = Utils_Json.getStrVal(jsonObject, "status");
            String typeStr = Utils_Json.getStrVal(jsonObject, "type");//记录类型
            String applyRecordId = Utils_Json.getStrVal(jsonObject, "id");

            holder.mTvName.setText(pay_level_string);
            holder.mTvTime.setText(DateUtils.changeYearsMoonDayT(ctime));
            // A type "2" record that has not yet been refunded shows its requested refund amount.
            // Example: status "0" with apply_refund_amount "100" gives "-" plus
            // keepDecimal("100"). Once status is "3", the row falls through to the plain amount
            // below.
            if (typeStr.equals("2") && !status.equals("3")) {
                //未退款时显示申请退款金额
                String amount = Utils_Json.getStrVal(jsonObject, "apply_refund_amount");
                holder.mTvPrice.setText("-" + Util.keepDecimal(amount));
            } else {
                //type 为1或4时金额前加“+”，其余加“-”
                String amount = Utils_Json.getStrVal(jsonObject, "amount");
                // Example: type "4" with amount "50" gives "+" plus keepDecimal("50"), while type
                // "3" gives "-" plus keepDecimal("50").
                String textAmount = (typeStr.equals("1") || typeStr.equals("4")) ? ("+" + Util.keepDecimal(amount)) : ("-" + Util.keepDecimal(amount));
                holder.mTvPrice.setText(textAmount);
            }

            //状态名称，仅 type 为2或4时显示；未知状态直接显示原值
            String statusName = status;
            int statusTextColor = R.color.cCCCCCC;
            // Both branches set all three text colours on every bind, so a recycled holder that
            // was greyed out does not pass its grey to a normal row.
            if (typeStr.equals("2") && status.equals("-1")) {
                //已撤回，整行灰色
                holder.mTvName.setTextColor(act.getResources().getColor(R.color.cCCCCCC));
                holder.mTvTime.setTextColor(act.getResources().getColor(R.color.cCCCCCC));
                holder.mTvPrice.setTextColor(act.getResources().getColor(R.color.cCCCCCC));
            } else {
                holder.mTvName.setTextColor(act.getResources().getColor(R.color.c1C1C1E));
                holder.mTvTime.setTextColor(act.getResources().getColor(R.color.c666666));
                holder.mTvPrice.setTextColor(act.getResources().getColor(R.color.c1C1C1E));
            }

            // Types "2" and "4" share codes "0", "2" and "-1". Code "1" means pending refund for
            // type "2" but approved for type "4", and only type "2" has code "3". In either
            // default case, statusName stays the raw status.
            if (typeStr.equals("2")) {
                holder.mStatusTv.setVisibility(View.VISIBLE);
                switch (status) {
                    case "0":
                        statusTextColor = R.color.cFFA200;//黄色
                        statusName = "待审批";
                        break;
                    case "1":
                        statusTextColor = R.color.cFFA200;//黄色
                        statusName = "待退款";
                        break;
                    case "2":
                        statusTextColor = R.color.cFF5050;//红色
                        statusName = "审批拒绝";
                        break;
                    case "3":
                        statusTextColor = R.color.c1CCD9D;
                        statusName = "已退款";
                        break;
                    case "-1":
                        statusTextColor = R.color.cCCCCCC;//已撤回，灰色
                        statusName = "已撤回";
                        break;
                    default:
                        statusTextColor = R.color.cFFA800;
                        break;
                }
                holder.mStatusTv.setText(statusName);
                holder.mStatusTv.setTextColor(act.getResources().getColor(statusTextColor));
            } else if (typeStr.equals("4")) {
                //0待审批、1审批通过、2审批拒绝、-1已撤回
                holder.mStatusTv.setVisibility(View.VISIBLE);
                switch (status) {
                    case "0":
                        statusTextColor = R.color.cFFA200;//黄色
                        statusName = "待审批";
                        break;
                    case "1":
                        statusTextColor = R.color.c1CCD9D;//绿色
                        statusName = "审批通过";
                        break;
                    case "2":
                        statusTextColor = R.color.cFF5050;//红色
                        statusName = "审批拒绝";
                        break;
                    case "-1":
                        statusTextColor = R.color.cCCCCCC;//灰色
                        statusName = "已撤回";
                        break;
                    default:
                        statusTextColor = R.color.cFFA800;//黄色
                        break;
                }
                holder.mStatusTv.setText(statusName);
                holder.mStatusTv.setTextColor(act.getResources().getColor(statusTextColor));
            } else {
                // Hiding the label explicitly also clears one left visible by a type "2" or "4"
                // row that this holder showed earlier.
                holder.mStatusTv.setVisibility(View.GONE);
            }
            //点击事件
            holder.itemView.setOnClickListener(view -> {
                mListener.onItemClick(typeStr, applyRecordId);
            });
        }
    }

    /**
     * Replaces any earlier listener; since clicks read mListener when they happen, rows bound
     * earlier also reach the new listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Has no null check, so upDataList must be called before the list is attached.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvTime;
        TextView mTvPrice;
        View mView;
        TextView mStatusTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_deduction_details_item_name);
            mTvTime = itemView.findViewById(R.id.adapter_deduction_details_item_time);
            mTvPrice = itemView.findViewById(R.id.adapter_deduction_details_item_price);
            mView = itemView.findViewById(R.id.adapter_deduction_details_item_view);
            mStatusTv = itemView.findViewById(R.id.adapter_deduction_details_item_status);
        }
    }
}
