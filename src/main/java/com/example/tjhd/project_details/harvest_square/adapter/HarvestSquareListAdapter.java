/*
 * Renders one card per JSON record. Each card shows a short tag cut from "profession_type", the
 * "type_name", the contract and company names, and a two-state status decided by whether
 * "scene_id" is empty; only the non-empty state reveals the scene type and time lines. A click
 * passes the record's id, its raw scene_id, the whole JSONObject and its "button" value to the
 * listener registered through setOnItemClickListener. The bottom spacer view appears on the last
 * card only.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class HarvestSquareListAdapter extends RecyclerView.Adapter<HarvestSquareListAdapter.ViewHolder> {

    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;

    public HarvestSquareListAdapter() {
    }

    @SuppressLint("NotifyDataSetChanged")
    public void upDataList(ArrayList<JSONObject> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(String id, String status, JSONObject data, String button);
    }

    // 设置监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_harvest_square_list_item, parent, false);
        return new ViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HarvestSquareListAdapter.ViewHolder holder, int position) {
        // Only the final card shows mView; the GONE branch clears it from recycled holders that
        // were last before.
        if (position == items.size() - 1) {
            holder.mView.setVisibility(View.VISIBLE);
        } else {
            holder.mView.setVisibility(View.GONE);
        }
        JSONObject data = items.get(position);
        String profession_type = Utils_Json.getStrVal(data, "profession_type");
        String name = Utils_Json.getStrVal(data, "type_name");
        // scene_id serves only as a flag and as click payload: any non-empty value, even "0",
        // selects the second status label and colour.
        String status = Utils_Json.getStrVal(data, "scene_id");
        String contract_name = Utils_Json.getStrVal(data, "contract_name");
        String vendor = Utils_Json.getStrVal(data, "company_name");
        String id = Utils_Json.getStrVal(data, "id");
        String button = Utils_Json.getStrVal(data, "button");
        String tag = "";
        // The tag keeps at most two characters: "ABCD" gives "AB", "A" stays "A", and an empty
        // type leaves the tag empty; the length check keeps substring from throwing on short
        // strings.
        if (profession_type.length() >= 2) {
            tag = profession_type.substring(0, 2);
        } else {
            tag = profession_type;
        }
        holder.mTvTag.setText(tag);

        holder.mTvName.setText(name);
        if (status.isEmpty()) {
            holder.mTvStatus.setText("未收方");
            holder.mTvStatus.setTextColor(Color.parseColor("#FFCCCCCC"));

            // The type and time lines depend on scene data, so they are hidden here and made
            // visible again in the else branch for reused holders.
            holder.mTvType.setVisibility(View.GONE);
            holder.mTvTime.setVisibility(View.GONE);
        } else {
            holder.mTvStatus.setText("已收方");
            holder.mTvStatus.setTextColor(Color.parseColor("#FF1CCD9D"));


            holder.mTvType.setVisibility(View.VISIBLE);
            holder.mTvTime.setVisibility(View.VISIBLE);


            // Only "1" and "2" are mapped to labels; any other value, including an empty one, is
            // shown as read after the prefix.
            String scene_type = Utils_Json.getStrVal(data, "scene_type");
            if (scene_type.equals("1")) {
                scene_type = "纸质收方";
            } else if (scene_type.equals("2")) {
                scene_type = "线上收方";
            }
            String scene_time = Utils_Json.getStrVal(data, "scene_time");
            holder.mTvType.setText("收方类型：" + scene_type);
            holder.mTvTime.setText("收方时间：" + DateUtils.DeleteSeconds(scene_time));
        }
        holder.mTvContractName.setText(contract_name);
        holder.mTvVendor.setText(vendor);


        // The lambda captures id, status, data and button as read for this position, and each bind
        // replaces the previous click listener. mListener is called without a check, so a listener
        // must be set before a card can be clicked.
        holder.itemView.setOnClickListener(view -> {
            mListener.onItemClick(id, status, data,button);
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the views found once when a card is inflated, so binding only has to set text and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTag;
        TextView mTvName;
        TextView mTvStatus;
        TextView mTvContractName;
        TextView mTvVendor;
        TextView mTvType;
        TextView mTvTime;

        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTag = itemView.findViewById(R.id.adapter_harvest_square_list_item_tag);
            mTvName = itemView.findViewById(R.id.adapter_harvest_square_list_item_name);
            mTvStatus = itemView.findViewById(R.id.adapter_harvest_square_list_item_status);
            mTvContractName = itemView.findViewById(R.id.adapter_harvest_square_list_item_contract_name);
            mTvVendor = itemView.findViewById(R.id.adapter_harvest_square_list_item_vendor);
            mTvType = itemView.findViewById(R.id.adapter_harvest_square_list_item_type);
            mTvTime = itemView.findViewById(R.id.adapter_harvest_square_list_item_time);

            mView = itemView.findViewById(R.id.adapter_harvest_square_list_item_view);
        }
    }
}
