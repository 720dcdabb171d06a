/*
 * Shows a member list built from raw JSON objects, one row per person with name, phone and worker
 * type. Each row offers a delete icon and, for non-admins, a set-manager button. Both buttons
 * report to the registered listener with an action label, the member id and the nickname, and
 * leave the actual change to the caller. The listener has to be set before any of these buttons is
 * tapped.
 */
package com.example.tjhd.maintenance.adapter;

import android.app.Activity;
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

public class maintenancePersonManagementAdapter extends RecyclerView.Adapter<maintenancePersonManagementAdapter.ViewHolder> {

    private Activity act;
    private ArrayList<JSONObject> items;


    public maintenancePersonManagementAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Stores the list by reference; a null list becomes empty, so no rows are shown.
     */
    public void upDataList(ArrayList<JSONObject> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * indexStr carries the action label passed by the buttons below, so a caller can tell
         * delete from set-manager by comparing it.
         */
        void onItemClick(String indexStr,String id,String Str);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_person_management, parent, false);
        ViewHolder mViewHolder = new ViewHolder(mView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The divider view is visible only under the last row.
        holder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);

        JSONObject obj= items.get(position);
        // Every field, including is_admin and id, is read as a string through Utils_Json.
        String nickname= Utils_Json.getStrVal(obj,"nickname");
        String phone=Utils_Json.getStrVal(obj,"phone");
        String worker_type=Utils_Json.getStrVal(obj,"worker_type");
        String is_admin=Utils_Json.getStrVal(obj,"is_admin");
        String id=Utils_Json.getStrVal(obj,"id");

        holder.mTvName.setText(nickname);
        holder.mTvPhone.setText(phone);
        holder.mTvType.setText(worker_type);

        // Exactly "0" marks a non-admin, who gets the set-manager button and no duty label. Any
        // other value, for example "1", shows the duty label and hides the button.
        if (is_admin.equals("0")) {
            holder.mTvSetManager.setVisibility(View.VISIBLE);
            holder.mTvDuty.setVisibility(View.GONE);
        } else {
            holder.mTvSetManager.setVisibility(View.GONE);
            holder.mTvDuty.setVisibility(View.VISIBLE);
        }

        // id and nickname are captured at bind time, so the callback receives the values from when
        // the row was last bound.
        holder.mImageDelete.setOnClickListener(view -> {
            mListener.onItemClick("删除",id,nickname);
        });
        holder.mTvSetManager.setOnClickListener(view -> {
            mListener.onItemClick("设为管理人员",id,nickname);
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvPhone, mTvType, mTvDuty, mTvSetManager;
        ImageView mImageDelete;
        View mView;

        public ViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.adapter_maintenance_person_management_name);
            mTvPhone = view.findViewById(R.id.adapter_maintenance_person_management_phone);
            mTvType = view.findViewById(R.id.adapter_maintenance_person_management_type);
            mTvDuty = view.findViewById(R.id.adapter_maintenance_person_management_duty);
            mTvSetManager = view.findViewById(R.id.adapter_maintenance_person_management_set_manager);
            mImageDelete = view.findViewById(R.id.adapter_maintenance_person_management_delete);
            mView = view.findViewById(R.id.adapter_maintenance_person_management_view);
        }
    }
}
