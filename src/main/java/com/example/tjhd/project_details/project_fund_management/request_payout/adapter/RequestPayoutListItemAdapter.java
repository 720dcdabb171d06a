/*
 * Binds a list of JSON rows into RecyclerView items, each showing a name, a description, a pass or
 * fail pair of icons and an optional look-detail area. Which upDataList overload the caller uses
 * sets the mode string. The mode decides which JSON key holds the result and which visibility rule
 * applies. Tapping a row passes its name to the registered OnItemClickListener only while the
 * detail area is visible, so that visibility is the one gate for clicks.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestPayoutListItemAdapter extends RecyclerView.Adapter<RequestPayoutListItemAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, replaced on each upDataList call; a null argument becomes an
     * empty list.
     */
    private ArrayList<JSONObject> items;
    private String is_repair_manager = "";
    /**
     * Mode tag: "项目请款" from the duty-list overload, "维修请款" from the repair-manager overload;
     * binding compares only against the first literal.
     */
    private String type = "";
    /**
     * Set only by the project overload and read only in the project branch of onBindViewHolder.
     */
    private ArrayList<String> arrDuty;

    /**
     * Project mode: the duty names kept here later hide the detail area for certain roles; all
     * rows are redrawn.
     */
    public void upDataList(ArrayList<JSONObject> items,ArrayList<String> arrDuty) {
        this.items = items == null ? new ArrayList<>() : items;
        this.arrDuty = arrDuty;
        this.type = "项目请款";
        notifyDataSetChanged();
    }

    /**
     * Repair mode: is_repair_manager must equal the exact string "true" for a detail area to show.
     */
    public void upDataList(ArrayList<JSONObject> items,String is_repair_manager) {
        this.items = items == null ? new ArrayList<>() : items;
        this.is_repair_manager = is_repair_manager;
        this.type = "维修请款";
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_payout_list_item_view, parent, false);
        ViewHolder mViewHolder = new ViewHolder(v);
        return mViewHolder;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "RecyclerView"})
    @Override
    public void onBindViewHolder(@NonNull RequestPayoutListItemAdapter.ViewHolder holder, int position) {
        JSONObject item = items.get(position);
        String name = Utils_Json.getStrVal(item,"name");
        String desc = Utils_Json.getStrVal(item,"desc");
        String result;

        // Project rows read "result" and repair rows read "status". Only the exact string "false"
        // counts as failed, so any other value, empty included, shows the pass icons.
        if (type.equals("项目请款")) {
            result = Utils_Json.getStrVal(item,"result");
        } else {
            result = Utils_Json.getStrVal(item,"status");
        }

        holder.mTvName.setText(name);
        holder.mTvContent.setText(desc);
        holder.mImage.setImageResource(result.equals("false") ? R.drawable.adapter_request_payout_list_item_view_n : R.drawable.adapter_request_payout_list_item_view_y);
        holder.mImage2.setImageResource(result.equals("false") ? R.drawable.adapter_request_payout_list_item_view_nn : R.drawable.adapter_request_payout_list_item_view_yy);

        if (type.equals("项目请款")) {// 项目请款
            // Order matters: a failed "材料要求" row is checked before the duty test, so it shows
            // detail even for the listed roles. A failed "档案要求" row is checked after it, so for a
            // duty list containing "工人" that row stays GONE.
            if (name.equals("材料要求") && result.equals("false")) {
                holder.mLinear.setVisibility(View.VISIBLE); // 显示查看详情
            } else if (arrDuty.contains("工人") || arrDuty.contains("项目访客") || arrDuty.contains("生产经理") || arrDuty.contains("品牌方负责人")) {
                holder.mLinear.setVisibility(View.GONE); // 当权限是 工人/项目访客/生产经理/品牌方负责人，不显示查看详情
            } else if (name.equals("档案要求") && result.equals("false")) {
                holder.mLinear.setVisibility(View.VISIBLE); // 显示查看详情
            } else {
                holder.mLinear.setVisibility(View.GONE);
            }
        } else { // 维修请款
            // All three conditions must hold; every other repair row hides the detail area.
            if (name.equals("档案要求")
            && result.equals("false")
            && is_repair_manager.equals("true")) {
                holder.mLinear.setVisibility(View.VISIBLE);
            } else {
                holder.mLinear.setVisibility(View.GONE);            }
        }

        // A fresh listener is set on each bind, capturing this row's name. Visibility is read at
        // tap time, so a recycled view acts on its current row.
        holder.itemView.setOnClickListener(v -> {
            if (holder.mLinear.getVisibility() == View.VISIBLE) { // 是否显示查看详情
                mListener.onItemClick(name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImage,mImage2;
        TextView mTvName;
        TextView mTvContent;
        LinearLayout mLinear;

        public ViewHolder(View v) {
            super(v);
            mTvName = v.findViewById(R.id.adapter_request_payout_list_item_view_name);
            mTvContent = v.findViewById(R.id.adapter_request_payout_list_item_view_content);
            mImage = v.findViewById(R.id.adapter_request_payout_list_item_view_image);
            mImage2 = v.findViewById(R.id.adapter_request_payout_list_item_view_image2);
            mLinear = v.findViewById(R.id.adapter_request_payout_list_item_view_look_detail);
        }
    }


    // 点击事件
    public interface OnItemClickListener {
        void onItemClick(String name);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

}
