/*
 * Shows penalty standards in rows of R.layout.adapter_penalize_standard_item, each one a
 * PenaltyStandardItem that pairs an optional section title with the standard's JSONObject. The
 * caller must supply the list through upDataList before layout, because items is null until then
 * and getItemCount reads its size. onBindViewHolder shows the title only when it is non-empty,
 * then renders the same penalty fields as the penalize list. Here the freeze label and the icon's
 * dialog are both driven by the record's own punish_type, not by a value given to the adapter.
 * Rows have no click callback; only the level icon responds.
 */
package com.example.tjhd.project_details.project_fund_management.penalize.adapter;

import android.annotation.SuppressLint;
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

public class penalizeStandardAdapter extends RecyclerView.Adapter
        <penalizeStandardAdapter.ViewHolder> {

    /**
     * Host passed to penalizeDialog when a level icon is tapped.
     */
    private Activity act;
    private ArrayList<PenaltyStandardItem> items;

    public penalizeStandardAdapter(Activity act){
        this.act = act;
    }

    /**
     * Keeps the caller's list reference and redraws all rows; null becomes an empty list.
     */
    public void upDataList(ArrayList<PenaltyStandardItem> items){
        this.items = items != null ? items:new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_penalize_standard_item, parent, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PenaltyStandardItem item = items.get(position);

        // The title line appears only for items built with a non-empty title, so the caller
        // decides which rows carry a heading. getTitle must not return null here, so rows without
        // a heading need "".
        if(item.getTitle().isEmpty()){
            holder.mTvTitle.setVisibility(View.GONE);
        }else {
            holder.mTvTitle.setVisibility(View.VISIBLE);
            holder.mTvTitle.setText(item.getTitle());
        }

        JSONObject jsonObject = item.getJsonObject();
        String name = Utils_Json.getStrVal(jsonObject, "name");                                 //处罚标准名称
        String level = Utils_Json.getStrVal(jsonObject, "level");                               //惩处级别(1-破土;2-红线;3-核心)
        String description = Utils_Json.getStrVal(jsonObject, "description");                   //描述
        String points_penalty = Utils_Json.getStrVal(jsonObject, "points_penalty");             //处罚积分
        String monetary_fine = Utils_Json.getStrVal(jsonObject, "monetary_fine");               //罚款金额
        String deposit_deduction = Utils_Json.getStrVal(jsonObject, "deposit_deduction");       //扣保证金
        String freeze_days = Utils_Json.getStrVal(jsonObject, "freeze_days");                   //冻结天数
        String is_blacklisted = Utils_Json.getStrVal(jsonObject, "is_blacklisted");             //是否黑名单（1-是；0-否（默认））
        String punish_type = Utils_Json.getStrVal(jsonObject, "punish_type");                   //处罚类型（1:项目处罚 2:接单处罚）

        holder.mTvName.setText(name);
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

        // Unlike the lines below, the description has no visibility rule and is set on every row.
        holder.mTvContent.setText(description);

        // Each of the five detail lines is set VISIBLE or GONE on every bind, so a recycled row
        // drops lines left by the previous standard. Points carry a minus sign: "5" becomes
        // "处罚积分：-5分".
        if(Util.convertDouble(points_penalty) > 0) {
            holder.mTvText1.setVisibility(View.VISIBLE);
            holder.mTvText1.setText("处罚积分：-" + points_penalty + "分");
        }else {
            holder.mTvText1.setVisibility(View.GONE);
        }

        // Numeric fines are signed and passed through Util.keepDecimal with "元". Text that
        // Util.isChinese accepts is shown unchanged, and any other value hides the line.
        if(Util.isNumericDigit(monetary_fine)){
            holder.mTvText2.setVisibility(View.VISIBLE);
            holder.mTvText2.setText("处罚金额：-" + Util.keepDecimal(monetary_fine)+ "元");
        }else if(Util.isChinese(monetary_fine)) {
            holder.mTvText2.setVisibility(View.VISIBLE);
            holder.mTvText2.setText("处罚金额：" + monetary_fine);
        }else {
            holder.mTvText2.setVisibility(View.GONE);
        }

        if(Util.convertDouble(deposit_deduction) > 0) {
            holder.mTvText3.setVisibility(View.VISIBLE);
            holder.mTvText3.setText("扣保证金：-" + Util.keepDecimal(deposit_deduction) + "元");
        }else {
            holder.mTvText3.setVisibility(View.GONE);
        }

        if(Util.convertDouble(freeze_days) > 0) {
            holder.mTvText4.setVisibility(View.VISIBLE);
            // punish_type "1" gives the "冻结投标" label; "2" or any other value gives "冻结接单".
            if(punish_type.equals("1")) {
                holder.mTvText4.setText("冻结投标：" + freeze_days + "天");
            }else {
                holder.mTvText4.setText("冻结接单：" + freeze_days + "天");
            }
        }else {
            holder.mTvText4.setVisibility(View.GONE);
        }

        // Only the exact string "1" shows the blacklist line.
        if(is_blacklisted.equals("1")){
            holder.mTvText5.setVisibility(View.VISIBLE);
            holder.mTvText5.setText("合作状态：黑名单");
        }else {
            holder.mTvText5.setVisibility(View.GONE);
        }

        holder.mImageIcon.setOnClickListener(v ->{
            // The record's punish_type goes to the dialog directly; penalizeListAdapter derives
            // the same code from its sourceType.
            penalizeDialog.show(act, punish_type);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's data, and its fields are set only by the constructor. The title may be empty
     * for rows that need no heading.
     */
    public static class PenaltyStandardItem{
        String title;
        JSONObject jsonObject;

        public PenaltyStandardItem(String title, JSONObject jsonObject) {
            this.title = title;
            this.jsonObject = jsonObject;
        }

        public String getTitle() {
            return title;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    /**
     * Caches the nine views of one row. text1 to text5 hold, in order, points, fine, deposit,
     * freeze and blacklist.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTvTitle,mTvName,mTvContent,mTvText1,mTvText2,mTvText3,mTvText4,mTvText5;
        ImageView mImageIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_penalize_standard_item_title);
            mTvName = itemView.findViewById(R.id.adapter_penalize_standard_item_name);
            mImageIcon = itemView.findViewById(R.id.adapter_penalize_standard_item_image);
            mTvContent = itemView.findViewById(R.id.adapter_penalize_standard_item_content);
            mTvText1 = itemView.findViewById(R.id.adapter_penalize_standard_item_text1);
            mTvText2 = itemView.findViewById(R.id.adapter_penalize_standard_item_text2);
            mTvText3 = itemView.findViewById(R.id.adapter_penalize_standard_item_text3);
            mTvText4 = itemView.findViewById(R.id.adapter_penalize_standard_item_text4);
            mTvText5 = itemView.findViewById(R.id.adapter_penalize_standard_item_text5);
        }
    }
}
