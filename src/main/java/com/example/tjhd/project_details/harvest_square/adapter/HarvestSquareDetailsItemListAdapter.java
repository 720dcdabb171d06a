/*
 * Displays a numbered list of JSON records, one row each, showing the record's "quota_name" after
 * its 1-based position and its "remark" beneath it. upDataList swaps in a new list and redraws
 * every row, and onBindViewHolder reads straight from that list, hiding the row divider on the
 * last entry only.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class HarvestSquareDetailsItemListAdapter extends RecyclerView.Adapter<HarvestSquareDetailsItemListAdapter.ViewHolder> {

    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;

    public HarvestSquareDetailsItemListAdapter() {
    }

    /**
     * A null argument becomes an empty list, so the adapter shows zero rows; otherwise the
     * caller's list object itself is held, not a copy of it.
     */
    public void upDataList(ArrayList<JSONObject> items) {
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(String string);
    }

    // 设置监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_harvest_square_details_item_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull HarvestSquareDetailsItemListAdapter.ViewHolder holder, int position) {
        JSONObject data = items.get(position);
        String name = Utils_Json.getStrVal(data, "quota_name");
        String content = Utils_Json.getStrVal(data, "remark");


        // The expression is evaluated left to right, so position + 1 is added as numbers before
        // any concatenation: position 0 with name "X" gives "1.  X".
        holder.mTvName.setText(position + 1 + ".  " + name);
        holder.mTvContent.setText(content);

        // The divider is set in both branches because holders are recycled; a holder that was last
        // and is reused in the middle of the list must show it again.
        if (items.size() - 1 == position) {
            holder.mView.setVisibility(View.GONE);
        } else {
            holder.mView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvContent;

        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_harvest_square_details_item_list_item_name);
            mTvContent = itemView.findViewById(R.id.adapter_harvest_square_details_item_list_item_content);

            mView = itemView.findViewById(R.id.adapter_harvest_square_details_item_list_item_view);
        }
    }
}
