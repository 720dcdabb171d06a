/*
 * Binds penalty records, each a JSONObject, into rows of R.layout.adapter_penalize_list_item. The
 * caller supplies data through upDataList, which must run before the list is laid out, since items
 * stays null until then and getItemCount reads its size. onBindViewHolder turns each record's
 * fields into label texts and shows or hides each line by its value. It also wires two clicks: the
 * whole row reports the record id to the listener given to setOnItemClickListener, and the level
 * icon opens penalizeDialog with a code derived from sourceType.
 */
package com.example.tjhd.project_details.project_fund_management.penalize.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeDialog;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class penalizeListAdapter extends RecyclerView.Adapter
        <penalizeListAdapter.ViewHolder> {

    /**
     * Passed to penalizeDialog.show as its host when a level icon is tapped.
     */
    private Activity act;
    /**
     * Compared with "项目处罚" on every bind to pick the freeze label and the dialog code, so it must
     * be non-null.
     */
    private String sourceType;
    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;

    public penalizeListAdapter(Activity act, String sourceType){
        this.act = act;
        this.sourceType = sourceType;
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row; null becomes an
     * empty list, so getItemCount reports zero.
     */
    public void upDataList(ArrayList<JSONObject> items){
        this.items = items != null ? items:new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_penalize_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the last row shows mView: with 3 items, position 2 gets VISIBLE and positions 0 and
        // 1 get GONE. Both cases are set because holders are recycled across positions.
        holder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE:View.GONE);

        JSONObject jsonObject = items.get(position);
        String id = Utils_Json.getStrVal(jsonObject, "id");
        String punish_name = Utils_Json.getStrVal(jsonObject, "punish_name");                   //处罚标准名称
        String level = Utils_Json.getStrVal(jsonObject, "level");                               //惩处级别(1-破土;2-红线;3-核心)
        String points_penalty = Utils_Json.getStrVal(jsonObject, "points_penalty");             //处罚积分
        String monetary_fine = Utils_Json.getStrVal(jsonObject, "monetary_fine");               //罚款金额
        String deposit_deduction = Utils_Json.getStrVal(jsonObject, "deposit_deduction");       //扣保证金
        String freeze_days = Utils_Json.getStrVal(jsonObject, "freeze_days");                   //冻结天数
        String is_blacklisted = Utils_Json.getStrVal(jsonObject, "is_blacklisted");             //是否黑名单（1-是；0-否（默认））
        String date = Utils_Json.getStrVal(jsonObject, "date");                                 //日期

        holder.mTvName.setText(punish_name);
        // Maps levels "1", "2" and "3" to one drawable each.
        switch (level){
            case "1":
                holder.mImageIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_pt);
                break;
            case "2":
                holder.mImageIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_hx);
                break;
            case "3":
                holder.mImageIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_h);
                break;
        }

        // Each detail line below is made VISIBLE or GONE on every bind, so a recycled row never
        // keeps a line from an earlier record. Points carry a minus sign: "10" gives "处罚积分：-10分".
        if(Util.convertDouble(points_penalty) > 0) {
            holder.mTvDivide.setVisibility(View.VISIBLE);
            holder.mTvDivide.setText("处罚积分：-" + points_penalty + "分");
        }else {
            holder.mTvDivide.setVisibility(View.GONE);
        }

        // A numeric fine gets a minus sign and passes through Util.keepDecimal before "元". A fine
        // that Util.isChinese accepts is shown as written, with no sign or unit. Any other value
        // hides the line.
        if(Util.isNumericDigit(monetary_fine)){
            holder.mTvPrice.setVisibility(View.VISIBLE);
            holder.mTvPrice.setText("处罚金额：-" + Util.keepDecimal(monetary_fine)+ "元");
        }else if(Util.isChinese(monetary_fine)) {
            holder.mTvPrice.setVisibility(View.VISIBLE);
            holder.mTvPrice.setText("处罚金额：" + monetary_fine);
        }else {
            holder.mTvPrice.setVisibility(View.GONE);
        }

        if(Util.convertDouble(deposit_deduction) > 0) {
            holder.mTvDepositDeduction.setVisibility(View.VISIBLE);
            holder.mTvDepositDeduction.setText("扣保证金：-" + Util.keepDecimal(deposit_deduction) + "元");
        }else {
            holder.mTvDepositDeduction.setVisibility(View.GONE);
        }

        // The freeze label follows sourceType: "项目处罚" gives "冻结投标", and any other source gives
        // "冻结接单".
        if(Util.convertDouble(freeze_days) > 0) {
            holder.mTvFreezeDays.setVisibility(View.VISIBLE);
            if(sourceType.equals("项目处罚")) {
                holder.mTvFreezeDays.setText("冻结投标：" + freeze_days + "天");
            }else {
                holder.mTvFreezeDays.setText("冻结接单：" + freeze_days + "天");
            }
        }else {
            holder.mTvFreezeDays.setVisibility(View.GONE);
        }

        // Only the exact string "1" shows the blacklist line; "0" or any other value hides it.
        if(is_blacklisted.equals("1")){
            holder.mTvCooperate.setVisibility(View.VISIBLE);
            holder.mTvCooperate.setText("合作状态：黑名单");
        }else {
            holder.mTvCooperate.setVisibility(View.GONE);
        }
        holder.mTvDate.setText("违规日期：" + date);

        //事件
        holder.itemView.setOnClickListener(v ->{
            // The listener is set again on every bind, so a recycled holder reports the id of the
            // record now at its position. mListener must be set through setOnItemClickListener
            // before a row is tapped.
            mListener.onItemClick(id);
        });

        holder.mImageIcon.setOnClickListener(v ->{
            // Converts sourceType into the punish_type code that penalizeStandardAdapter reads
            // from JSON: "1" for "项目处罚", "2" for any other source.
            penalizeDialog.show(act,sourceType.equals("项目处罚")?"1":"2");
        });
    }

    /**
     * Receives the record's "id" field as read by Utils_Json.getStrVal.
     */
    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTvName,mTvDivide,mTvPrice,mTvDepositDeduction,mTvFreezeDays,mTvCooperate,mTvDate;
        ImageView mImageIcon;
        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_penalize_list_item_name);
            mImageIcon = itemView.findViewById(R.id.adapter_penalize_list_item_image);
            mTvDivide = itemView.findViewById(R.id.adapter_penalize_list_item_divide);
            mTvPrice = itemView.findViewById(R.id.adapter_penalize_list_item_price);
            mTvDepositDeduction = itemView.findViewById(R.id.adapter_penalize_list_item_deposit_deduction);
            mTvFreezeDays = itemView.findViewById(R.id.adapter_penalize_list_item_freeze_days);
            mTvCooperate = itemView.findViewById(R.id.adapter_penalize_list_item_cooperate);
            mTvDate = itemView.findViewById(R.id.adapter_penalize_list_item_date);
            mView = itemView.findViewById(R.id.adapter_penalize_list_item_view);
        }
    }
}
