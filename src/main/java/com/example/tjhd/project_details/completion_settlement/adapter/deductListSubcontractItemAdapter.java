/*
 * Renders the child rows of an expanded "二级列表" entry: the deduction reason, the date converted
 * with DateUtils.changeYearsMoonDayT, and a price. The parent's name, carried in each Data,
 * decides the price source. "待处罚金额" shows "monetary_fine" unformatted, in colour #FF5050. Every
 * other name shows "amount" through Util.keepDecimal, in #333333. The parent adapter creates this
 * adapter once per holder and refills it on each bind.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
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

public class deductListSubcontractItemAdapter extends RecyclerView.Adapter<deductListSubcontractItemAdapter.ViewHolder> {
    private ArrayList<Data> items;

    //刷新
    @SuppressLint("NotifyDataSetChanged")
    public void upDataList(ArrayList<Data> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        items = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_deduct_list_subcontract_item, parent, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull deductListSubcontractItemAdapter.ViewHolder holder, int position) {
        Data data = items.get(position);
        JSONObject jsonObject = data.getJsonObject();
        // This is the parent row's displayed name, not a field of this row's JSON.
        String name = data.getName();

        //扣款原因
        String reason =Utils_Json.getStrVal(jsonObject,"reason");
        //时间
        String date = Utils_Json.getStrVal(jsonObject,"date");


        //赋值
        holder.mTvName.setText(reason);
        // The raw "date" string is converted by DateUtils.changeYearsMoonDayT before it is shown.
        holder.mTvDate.setText(DateUtils.changeYearsMoonDayT(date));

        //待处罚金额使用不同的字段与文字颜色
        if (name.equals("待处罚金额")){
            //价格
            String jin = Utils_Json.getStrVal(jsonObject,"monetary_fine");
            // This value is shown as stored, unlike the "amount" branch, which formats through
            // keepDecimal.
            holder.mTvPrice.setText(jin);
            holder.mTvPrice.setTextColor(Color.parseColor("#FF5050"));
        }else {
            //其余的都是amount
            //价格
            String jin = Utils_Json.getStrVal(jsonObject,"amount");
            holder.mTvPrice.setText(Util.keepDecimal(jin));
            // Resetting the colour here is required because holders are recycled. Otherwise a row
            // last bound as "待处罚金额" would keep #FF5050.
            holder.mTvPrice.setTextColor(Color.parseColor("#333333"));
        }


    }


    @Override
    public int getItemCount() {
        // The parent calls upDataList(null) on creation, which swaps in an empty list, so items is
        // non-null before any layout.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvPrice, mTvDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_deduct_list_subcontract_item_name);
            mTvDate = itemView.findViewById(R.id.adapter_deduct_list_subcontract_item_date);
            mTvPrice = itemView.findViewById(R.id.adapter_deduct_list_subcontract_item_price);
        }
    }

    //数据类
    public static class Data {
        JSONObject jsonObject;
        /**
         * Parent name: it decides which JSON field supplies the price.
         */
        String name;

        public Data(String name, JSONObject jsonObject) {
            this.name = name;
            this.jsonObject = jsonObject;
        }

        public String getName() {
            return name;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

    }
}
