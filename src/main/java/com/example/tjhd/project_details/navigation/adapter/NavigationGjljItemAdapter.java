/*
 * Binds the tasks of one critical-route day to a RecyclerView: each row shows a task's name and,
 * when it has one, its planned period. A null entry becomes the single "今日停工" row. The list is
 * replaced as a whole through upDataList, which redraws every row.
 */
package com.example.tjhd.project_details.navigation.adapter;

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

/**
 * The tasks of one day of the critical route: each task's name and planned period. A null entry
 * stands for a shut-down day, which has no tasks.
 */
public class NavigationGjljItemAdapter extends RecyclerView.Adapter<NavigationGjljItemAdapter.ItemViewHolder> {
    /**
     * Starts empty, so the count is 0 until upDataList is called.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();

    public void upDataList(ArrayList<JSONObject> list) {
        // The given list is kept as is, not copied, and a null list becomes an empty one.
        this.items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_gjlj_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        JSONObject task = items.get(position);
        if (task == null) {
            holder.mName.setText("今日停工");
            // Returning early leaves the time line hidden for the shut-down row.
            holder.mTime.setVisibility(View.GONE);
            return;
        }
        holder.mName.setText(Utils_Json.getStrVal(task, "name"));
        String start = Utils_Json.getStrVal(task, "planed_start");
        String end = Utils_Json.getStrVal(task, "planed_end");
        // A task with no planned start hides the period even if it has an end.
        if (start.isEmpty()) {
            holder.mTime.setVisibility(View.GONE);
        } else {
            // Setting it visible again is needed because a recycled holder may have hidden it for
            // a shut-down row or a task without a start.
            holder.mTime.setVisibility(View.VISIBLE);
            holder.mTime.setText("计划工期：" + start + " 至 " + end);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mTime;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.adapter_navigation_gjlj_item_name);
            mTime = itemView.findViewById(R.id.adapter_navigation_gjlj_item_time);
        }
    }
}
