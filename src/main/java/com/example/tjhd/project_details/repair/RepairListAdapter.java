/*
 * Binds a list of record JSONObjects to rows that show each record's content and its creation time
 * without seconds. Taps are reported by record id through OnItemClickListener. upDataList keeps
 * the caller's list by reference and redraws every row. The extra view in each row is shown only
 * on the last row.
 */
package com.example.tjhd.project_details.repair;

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

public class RepairListAdapter extends RecyclerView.Adapter<RepairListAdapter.ViewHolder> {

    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;

    /**
     * A null list becomes an empty one, so getItemCount and onBindViewHolder never work on null.
     */
    public void upDataList(ArrayList<JSONObject> datas) {
        items = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_repair_list_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The view is visible only on the last position. With three items, for example, only
        // position 2 shows it, and recycled holders are reset to GONE.
        holder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        JSONObject item = this.items.get(position);
        String content = Utils_Json.getStrVal(item, "content");
        String created_at = Utils_Json.getStrVal(item, "created_at");
        // The id is read at bind time and captured by the click lambda, so a tap reports the
        // record that is currently bound.
        String id = Utils_Json.getStrVal(item, "id");

        holder.mTvName.setText(content);
        holder.mTvTime.setText(DateUtils.DeleteSeconds(created_at));
        // Taps go to mListener, so setOnItemClickListener has to be called before a row is tapped.
        // RepairListActivity does this in initViewOper.
        holder.itemView.setOnClickListener((v)->{
            mListener.onItemClick(id);
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        View mView;
        TextView mTvTime;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_repair_list_item_name);
            mTvTime = itemView.findViewById(R.id.adapter_repair_list_item_time);
            mView = itemView.findViewById(R.id.adapter_repair_list_item_view);
        }
    }

    public interface OnItemClickListener{
        /**
         * Receives the tapped record's "id" value as returned by Utils_Json.getStrVal.
         */
        void onItemClick(String id);
    }
}
