/*
 * Shows one row per payout request JSON: name, tax-inclusive and actual amounts, requirement
 * progress ok_num/total_num, and a status label coloured by the status_name text. It also shows or
 * hides a time line, a hint block and a notice block based on that status and on flag strings.
 * Taps pass the row's position, "detail" array, raw status, id and name to OnItemClickListener,
 * except when all_help or the stop-pay flag blocks them. Data comes only through upDataList, and
 * getItemCount has no null check, so upDataList must be called first.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestPayoutListAdapter extends RecyclerView.Adapter<RequestPayoutListAdapter.ViewHolder> {

    private ArrayList<JSONObject> items;
    /**
     * Read only when a row is tapped; it must be set before the user taps a clickable row.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        /**
         * @param position   当前点击项在列表中的位置信息
         * @param detail     请款要求内容
         * @param status     状态
         * @param request_id 记录 id
         * @param name       记录名称
         */
        void onItemClick(int position, JSONArray detail, String status, String request_id, String name);
    }

    public void upDataList(ArrayList<JSONObject> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<JSONObject>();
        }
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_payout_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the last row shows mView.
        holder.mView.setVisibility(position != items.size() - 1 ? View.GONE : View.VISIBLE);

        JSONObject jsonObject = items.get(position);
        String id = Utils_Json.getStrVal(jsonObject, "id");
        String name = Utils_Json.getStrVal(jsonObject, "name");
        String status = Utils_Json.getStrVal(jsonObject, "status");
        String amount = Utils_Json.getStrVal(jsonObject, "amount");
        String time = Utils_Json.getStrVal(jsonObject, "time");
        String time_name = Utils_Json.getStrVal(jsonObject, "time_name");
        String status_name = Utils_Json.getStrVal(jsonObject, "status_name");
        String total_num = Utils_Json.getStrVal(jsonObject, "total_num");
        String ok_num = Utils_Json.getStrVal(jsonObject, "ok_num");
        String actual_amount = Utils_Json.getStrVal(jsonObject, "actual_amount");
        String has_clear = Utils_Json.getStrVal(jsonObject, "has_clear");//扣除缴纳记录
        String has_stop_pay_stage = Utils_Json.getStrVal(jsonObject, "has_stop_pay_stage");//停止付款阶段
        String all_help = Utils_Json.getStrVal(jsonObject, "all_help");
        JSONArray detail = Utils_Json.getJSONArrayVal(jsonObject, "detail");

        holder.mLinearLayoutHint.setVisibility(all_help.equals("1") ? View.VISIBLE : View.GONE);//协助结款说明
        holder.mTvName.setText(name);
        // Amounts are shown exactly as received, followed by "元", with no decimal formatting.
        holder.mTvMoney.setText("含税金额：" + amount + "元");
        holder.mTvActualMoney.setText("实际到账金额：" + actual_amount + "元");

        // The time line is hidden first, so only "已付款" and "待付款" turn it back on; this also resets
        // recycled holders.
        holder.mTvTime.setVisibility(View.GONE);
        //颜色
        int statusTextColor = 1;
        if (status_name.equals("已付款")) {
            statusTextColor = R.color.c00C49D;//绿色
            //显示时间
            holder.mTvTime.setVisibility(View.VISIBLE);
            holder.mTvTime.setText(time_name + "：" + DateUtils.changeYearsMoonDayT(time));
        } else if (status_name.equals("待请款")) {
            statusTextColor = R.color.cFFA800;//黄色
        } else if (status_name.equals("待付款")) {
            statusTextColor = R.color.cFFA800;
            //显示时间
            holder.mTvTime.setVisibility(View.VISIBLE);
            holder.mTvTime.setText(time_name + "：" + DateUtils.changeYearsMoonDayT(time));
        } else {
            // Any other status_name, including "未达到请款要求", is shown in grey.
            statusTextColor = R.color.cCCCCCC;//灰色
        }

        //已付款时隐藏；否则有扣除缴纳记录或停止付款阶段时显示
        if ("已付款".equals(status_name)) {
            holder.mLinearLayout.setVisibility(View.GONE);
        } else {
            // The flags are compared with the string "true". For example, "待付款" with has_clear
            // "true" shows the block, while a value such as "1" hides it.
            if ("true".equals(has_clear) || "true".equals(has_stop_pay_stage)) {
                holder.mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mLinearLayout.setVisibility(View.GONE);
            }
        }

        holder.mTvStatus.setText(status_name);
        // Resolves the colour through the application context rather than an Activity.
        holder.mTvStatus.setTextColor(MyApplication.getContext().getResources().getColor(statusTextColor));
        String demand_str = "<font color='#409DFE'>" + ok_num + "</font>";
        // Example: ok_num "2" and total_num "5" render as 请款要求(2/5), with only the 2 in the font
        // colour.
        holder.mTvDemand.setText(Html.fromHtml("请款要求(" + demand_str + "/" + total_num + ")"));

        //点击事件
        holder.itemView.setOnClickListener(view -> {
            // The position, detail and other values are captured at bind time. all_help "1" blocks
            // every tap, and "未达到请款要求" together with has_stop_pay_stage "true" blocks the tap;
            // every other case calls the listener.
            if (all_help.equals("1")) {
                //协助结款状态下，所有记录都不可点击
            } else if (status_name.equals("未达到请款要求")) {
                //未达到请款要求且处于停止付款阶段时不可点击
                if ("true".equals(has_stop_pay_stage)) {
                    return;
                } else {
                    mListener.onItemClick(position, detail, status, id, name);
                }
            } else {
                mListener.onItemClick(position, detail, status, id, name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvDemand;
        TextView mTvStatus;
        TextView mTvMoney;
        TextView mTvTime;
        View mView;
        TextView mTvActualMoney;
        LinearLayout mLinearLayout;
        LinearLayout mLinearLayoutHint;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_request_payout_list_item_name);
            mTvDemand = itemView.findViewById(R.id.adapter_request_payout_list_item_demand);
            mTvStatus = itemView.findViewById(R.id.adapter_request_payout_list_item_status);
            mTvMoney = itemView.findViewById(R.id.adapter_request_money);
            mTvTime = itemView.findViewById(R.id.adapter_request_payout_time);
            mView = itemView.findViewById(R.id.adapter_request_payout_list_item_view);
            mTvActualMoney = itemView.findViewById(R.id.adapter_request_payout_list_item_actual_money);
            mLinearLayout = itemView.findViewById(R.id.adapter_request_payout_list_item_linear);
            mLinearLayoutHint = itemView.findViewById(R.id.adapter_request_payout_list_item_hint);
        }
    }
}
