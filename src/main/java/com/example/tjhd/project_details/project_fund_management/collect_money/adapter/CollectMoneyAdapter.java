/*
 * Renders a list of JSON records in one of four modes, chosen by the tag string given at
 * construction: 收款管理, 发票管理, 保证金 or 扣质保金. For each row, onBindViewHolder turns the numeric status
 * code into a label and picks text colours from that label. It then fills in the fields for the
 * current mode and shows the divider only on the last row. A click passes the row position, record
 * id, status label and contract id to the listener. getItemCount reads items without a null check,
 * so upDataList must be called before the list is laid out.
 */
package com.example.tjhd.project_details.project_fund_management.collect_money.adapter;

import android.app.Activity;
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

public class CollectMoneyAdapter extends RecyclerView.Adapter<CollectMoneyAdapter.ViewHolder> {

    private ArrayList<JSONObject> items;
    private Activity act;
    /**
     * Tag that selects the display mode, matched by exact string equality. A tag that matches none
     * of the four modes leaves the mode-specific text unset.
     */
    private String mTag;

    public CollectMoneyAdapter(Activity act, String tag) {
        this.act = act;
        mTag = tag;
    }

    /**
     * A null list is replaced by an empty one, so later size() calls in getItemCount and
     * onBindViewHolder work on an empty list.
     */
    public void upDataList(ArrayList<JSONObject> mData) {
        items = mData==null?new ArrayList<>():mData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collect_money_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The divider view is visible only on the final row. For example, with 3 items only
        // position 2 shows it. Both branches set visibility because rows are recycled.
        if (position == items.size() - 1) {
            holder.mView.setVisibility(View.VISIBLE);
        } else {
            holder.mView.setVisibility(View.GONE);
        }

        JSONObject item = items.get(position);

        String id = Utils_Json.getStrVal(item, "id");
        String con_id = Utils_Json.getStrVal(item, "contract_id");
        String contract_name = Utils_Json.getStrVal(item, "contract_name");
        String state = Utils_Json.getStrVal(item, "status");
        String type= Utils_Json.getStrVal(item, "type");


        // Maps status codes to labels: 0 is pending, 1 is approved, 2 is rejected, and both 3 and
        // -1 mean withdrawn. Any other value is shown as it is and reaches the default colour
        // branch below.
        if (state.equals("0")) {
            state = "待审批";
        } else if (state.equals("1")) {
            state = "审批通过";
        } else if (state.equals("2")) {
            state = "审批拒绝";
        } else if (state.equals("3") || state.equals("-1")) {
            state = "已撤回";
        }

        int state_color;
        int person_color;
        int name_color;
        int description_color;
        int context_color;

        String person_now = Utils_Json.getStrVal(item, "cashier");

        // Colour table keyed on the label. A withdrawn row greys out every text. The other labels
        // change only the state colour, for example orange for pending, green for approved or
        // received, and red for rejected. 待提交, 待收款 and 已收款 match only when the status field
        // already holds that text.
        if (state.equals("待提交")) {
            state_color = R.color.c999999;
            person_color = R.color.c999999;
            name_color = R.color.c333333;
            description_color = R.color.c222222;
            context_color = R.color.c666666;
        } else if (state.equals("已撤回")) {
            state_color = R.color.cCCCCCC;
            person_color = R.color.cCCCCCC;
            name_color = R.color.cCCCCCC;
            description_color = R.color.cCCCCCC;
            context_color = R.color.cCCCCCC;
        } else if (state.equals("待审批")||state.equals("待收款")) {
            state_color = R.color.cFFA800;
            person_color = R.color.c999999;
            name_color = R.color.c333333;
            description_color = R.color.c222222;
            context_color = R.color.c666666;
        } else if (state.equals("已收款")||state.equals("审批通过")) {
            state_color = R.color.c00C49D;
            person_color = R.color.c999999;
            name_color = R.color.c333333;
            description_color = R.color.c222222;
            context_color = R.color.c666666;
        } else if (state.equals("审批拒绝")) {
            state_color = R.color.cE42121;
            person_color = R.color.c999999;
            name_color = R.color.c333333;
            description_color = R.color.c222222;
            context_color = R.color.c666666;
        } else {
            state_color = R.color.c333333;
            person_color = R.color.c999999;
            name_color = R.color.c333333;
            description_color = R.color.c222222;
            context_color = R.color.c666666;
        }
        holder.mTvState.setText(state);
        holder.mTvState.setTextColor(act.getResources().getColor(state_color));

        holder.mTvName.setTextColor(act.getResources().getColor(name_color));
        holder.mTvPrice.setTextColor(act.getResources().getColor(context_color));
        holder.mTvDate.setTextColor(act.getResources().getColor(context_color));
        holder.mTvCode.setTextColor(act.getResources().getColor(context_color));
        holder.mTvTypeName.setTextColor(act.getResources().getColor(context_color));

        // An empty cashier hides the responsible-person line. Otherwise the line is shown with a
        // prefix and the person colour.
        if (person_now.equals("")) {
          holder.mTvPerson.setVisibility(View.GONE);
        } else {
            holder.mTvPerson.setVisibility(View.VISIBLE);
           holder.mTvPerson.setText("当前责任人：" + person_now);
           holder.mTvPerson.setTextColor(act.getResources().getColor(person_color));
        }

        // Copy made for the click lambda. The listener gets the display label, not the raw code,
        // so code 1 arrives as 审批通过.
        final String status = state;

        // Position and ids are captured at bind time.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(
                position, id, status, con_id));

        // Each mode fills name, content and price differently. In collections, invoices and
        // deductions, an amount that is empty or the literal text "null" hides the price with
        // INVISIBLE, which keeps its space in the layout. The deposit mode always shows a price,
        // formatted through Util.keepDecimal.
        if (mTag.equals("收款管理")) {

            String payment_name = Utils_Json.getStrVal(item, "payment_name");
            String plan_amount = Utils_Json.getStrVal(item, "plan_amount");
            holder.mTvName.setText(payment_name);
            holder.mTvContent.setText(contract_name);
            holder.mTvContent.setTextColor(act.getResources().getColor(description_color));
            if (plan_amount.equals("null") || plan_amount.equals("")) {
               holder.mTvPrice.setVisibility(View.INVISIBLE);
             } else {
                holder.mTvPrice.setVisibility(View.VISIBLE);
                holder.mTvPrice.setText("应收含税金额：" + plan_amount + "元");
            }
        } else if (mTag.equals("发票管理")) {
            String amount = Utils_Json.getStrVal(item, "amount");
           String contract_code = Utils_Json.getStrVal(item, "contract_code");
           String type_name = Utils_Json.getStrVal(item, "type_name");
            holder.mTvName.setText(contract_name);
            holder.mTvContent.setVisibility(View.GONE);

            if (amount.equals("null") || amount.equals("")) {
               holder.mTvPrice.setVisibility(View.INVISIBLE);
            } else {
                holder.mTvPrice.setVisibility(View.VISIBLE);
               holder.mTvPrice.setText("本次发票金额：" + amount + "元");
            }
            holder.mTvCode.setVisibility(View.VISIBLE);
            holder.mTvTypeName.setVisibility(View.VISIBLE);
            holder.mTvCode.setText("合同编码："+contract_code);
            holder.mTvTypeName.setText("合同类型："+type_name);

        } else if (mTag.equals("保证金")) {
            String price = Utils_Json.getStrVal(item, "amount");
            holder.mTvName.setText("合作保证金");
            holder.mTvContent.setVisibility(View.GONE);
            holder.mTvPrice.setText("本次缴纳保证金：" + Util.keepDecimal(price) + "元");
        } else if (mTag.equals("扣质保金")) {
            holder.mTvName.setText(contract_name);
           holder.mTvContent.setVisibility(View.GONE);
            String amount = Utils_Json.getStrVal(item, "amount");
            if (amount.equals("null") || amount.equals("")) {
            holder.mTvPrice.setVisibility(View.INVISIBLE);
            } else {
                holder.mTvPrice.setVisibility(View.VISIBLE);
            holder.mTvPrice.setText("扣款金额：" + amount + "元");
            }
        }

        // Only the deposit mode shows the payment date, converted by
        // DateUtils.changeYearsMoonDayT, and the group-name tag. All other modes hide both.
        if (mTag.equals("保证金")) {
            String group_name = Utils_Json.getStrVal(item, "mall_group_name");
            String date = Utils_Json.getStrVal(item, "date");
            holder.mTvDate.setVisibility(View.VISIBLE);
            holder.mTagTv.setVisibility(View.VISIBLE);
            holder.mTvDate.setText("缴纳日期：" + DateUtils.changeYearsMoonDayT(date));
            holder.mTagTv.setText(group_name);
        } else {
           holder.mTvDate.setVisibility(View.GONE);
            holder.mTagTv.setVisibility(View.GONE);
        }
        // Only the deduction mode shows the deduction type. A type of "0" means subcontract
        // deduction, and any other value, including empty, is shown as business deduction.
        if (mTag.equals("扣质保金")) {
            holder.mTvType.setVisibility(View.VISIBLE);
            holder.mTvType.setTextColor(act.getResources().getColor(context_color));
            // 扣款类型(0,分包扣款,1,商务扣款)
            if (type.equals("0")){
                holder.mTvType.setText("扣款类型：分包扣款");
            }else {
                holder.mTvType.setText("扣款类型：商务扣款");
            }
        }else {
            holder.mTvType.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Caches each row's views, looked up by id once when the row is inflated, so binding does no
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //名称
        TextView mTvName;
        //状态
        TextView mTvState;
        TextView mTvCode;
        TextView mTvTypeName;
        TextView mTvType;
        //内容
        TextView mTvContent;
        //价格
        TextView mTvPrice;
        //时间
        TextView mTvDate;
        //责任人
        TextView mTvPerson;
        //线
        View mView;
        //标签
        TextView mTagTv;

        public ViewHolder(View itemView) {

            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_collect_money_item_name);
            mTvState = itemView.findViewById(R.id.adapter_collect_money_item_state);

            mTvCode = itemView.findViewById(R.id.adapter_collect_money_item_code);
            mTvTypeName=itemView.findViewById(R.id.adapter_collect_money_item_typename);

            mTvType = itemView.findViewById(R.id.adapter_collect_money_item_type);
            mTvContent = itemView.findViewById(R.id.adapter_collect_money_item_content);
            mTvPrice = itemView.findViewById(R.id.adapter_collect_money_item_price);
            mTvDate = itemView.findViewById(R.id.adapter_collect_money_item_date);
            mTvPerson = itemView.findViewById(R.id.adapter_collect_money_item_person);
            mView = itemView.findViewById(R.id.adapter_collect_money_item_view);
            mTagTv = itemView.findViewById(R.id.adapter_collect_money_item_name_tag);
        }
    }

    // 点击
    public interface OnItemClickListener {
        /**
         * Called with the adapter position, record id, status label and contract id of the clicked
         * row.
         */
        void onItemClick(int position, String id, String status, String con_id);
    }
    private OnItemClickListener mListener;
}
