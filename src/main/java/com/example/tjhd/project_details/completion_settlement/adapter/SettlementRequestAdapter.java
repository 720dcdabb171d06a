/*
 * Shows settlement conditions as rows made of a name and an icon marking whether each is met. Data
 * is replaced as a whole through upDataList, which turns null into an empty list.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettlementRequestAdapter extends RecyclerView.Adapter<SettlementRequestAdapter.ViewHolder> {
    private ArrayList<JSONObject> items;

    public void upDataList(ArrayList<JSONObject> items) {
        // 如果传入的列表是null，则创建一个新的空列表
        if (items == null) {
            items = new ArrayList<JSONObject>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_settlement_request_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint({"RecyclerView", "RecycleView"}) int position) {
        JSONObject jsonObject = items.get(position);
        String name = Utils_Json.getStrVal(jsonObject, "name");
        String status = Utils_Json.getStrVal(jsonObject, "status");
        holder.mTvName.setText(name);
        // Status is compared as a string, so only the exact text "true" counts as done and any
        // other value shows the not-done icon.
        if (status.equals("true")) {
            //已完成
            holder.mImageView.setImageResource(R.drawable.adapter_request_payout_list_item_view_y);
        } else {
            //未完成
            holder.mImageView.setImageResource(R.drawable.adapter_request_payout_list_item_view_n);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_settlement_request_item_name);
            mImageView = itemView.findViewById(R.id.adapter_settlement_request_item_image);
        }
    }
}
