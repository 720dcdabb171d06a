/*
 * Lists JSONObjects one per row and shows each object's "name". It serves as the inner list of the
 * nested requirement block and is fed through upDataList.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout.adapter;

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

public class ArchivesRequirementsItemDetailsAdapter extends RecyclerView.Adapter<ArchivesRequirementsItemDetailsAdapter.ViewHolder> {

    /**
     * Must be set through upDataList before the RecyclerView asks for a count, because
     * getItemCount has no null check.
     */
    private ArrayList<JSONObject> items;

    public void upDataList(ArrayList<JSONObject> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<JSONObject>();
        }
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_archives_requirements_item_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The divider is hidden on the first row, so it appears only between rows; with three
        // items, rows 1 and 2 show it and row 0 does not.
        holder.mView.setVisibility(position != 0 ? View.VISIBLE : View.GONE);

        JSONObject jsonObject = items.get(position);
        String name = Utils_Json.getStrVal(jsonObject, "name");
        holder.mTvName.setText(name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_archives_requirements_item_details_name);
            mView = itemView.findViewById(R.id.adapter_archives_requirements_item_details_view);
        }
    }
}
