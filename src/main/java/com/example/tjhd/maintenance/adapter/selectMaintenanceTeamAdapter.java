/*
 * Shows a sectioned list for picking a maintenance team, where each selectTeamData's type makes
 * its row a title header, a team entry or a placeholder. The caller fills the list with updataList
 * and registers a callback with setOnItemClickListener; tapping a team entry reports its eid and a
 * display label. For team entries, the row's title, "原工队" or "新工队", chooses the icon, duty tag
 * text and colour, and whether the city is shown, while the attached JSON object supplies the
 * name, phone, city and enterprise text. Header and placeholder rows read no JSON.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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

public class selectMaintenanceTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until updataList runs; getItemCount treats null as zero rows.
     */
    private ArrayList<selectMaintenanceTeamAdapter.selectTeamData> items;
    private Context mContext;

    /**
     * The type stored in each selectTeamData must be one of these three values, because
     * getItemViewType passes it through unchanged and onCreateViewHolder inflates a layout only
     * for these.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_NO = 2;

    private OnItemClickListener mListener;

    /**
     * id receives the entry's eid; phoneAndName receives the same "（work type）contact" text shown
     * on the row, followed by "-" and the phone number.
     */
    public interface OnItemClickListener {
        void onItemClick(String id, String phoneAndName);
    }

    /**
     * title serves two roles: the visible text for a header row, and the group name matched in
     * onBindViewHolder for a team entry.
     */
    public static class selectTeamData {
        int type;
        String title;
        JSONObject jsonObject;

        /**
         * Leaves jsonObject null; onBindViewHolder reads the JSON only for ItemViewHolder rows.
         */
        public selectTeamData(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public selectTeamData(int type, String title, JSONObject jsonObject) {
            this.type = type;
            this.title = title;
            this.jsonObject = jsonObject;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    public selectMaintenanceTeamAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void updataList(ArrayList<selectTeamData> items) {
        // A null list becomes an empty one; a non-null list is kept by reference, so later changes
        // to it show only after another notify.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_maintenance_team_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_maintenance_team_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_NO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_maintenance_team_no, parent, false);
            return new NoViewHolder(view);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The title is fetched for every row type, but a NoViewHolder row binds nothing.
        selectTeamData data = items.get(position);
        String title = data.getTitle();
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTvName.setText(title);
        } else if (holder instanceof ItemViewHolder) {
            JSONObject jsonObject = data.getJsonObject();
            // "原工队" gives the blue 生产经理 tag with the city icon and text hidden, and "新工队" gives
            // the green 维修工队 tag with them shown; each branch sets visibility explicitly so a
            // recycled holder does not keep the other group's state.
            if (title.equals("原工队")) {
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_select_maintenance_team_item_t);
                ((ItemViewHolder) holder).mTvDuty.setText("生产经理");
                ((ItemViewHolder) holder).mTvDuty.setTextColor(Color.parseColor("#0867FF"));
                ((ItemViewHolder) holder).mTvDuty.setBackgroundResource(R.drawable.a_blue_round9);
                ((ItemViewHolder) holder).mImageCity.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mTvCity.setVisibility(View.GONE);
            } else if (title.equals("新工队")) {
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_select_maintenance_team_item_tt);
                ((ItemViewHolder) holder).mTvDuty.setText("维修工队");
                ((ItemViewHolder) holder).mTvDuty.setTextColor(Color.parseColor("#10B649"));
                ((ItemViewHolder) holder).mTvDuty.setBackgroundResource(R.drawable.a_green_round7);
                ((ItemViewHolder) holder).mImageCity.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTvCity.setVisibility(View.VISIBLE);
            }
            // Field keys are read off the entry's JSON object; eid is read only to pass to the
            // click callback, not displayed.
            String work_type = Utils_Json.getStrVal(jsonObject, "work_type");
            String contact = Utils_Json.getStrVal(jsonObject, "contact");
            String contact_number = Utils_Json.getStrVal(jsonObject, "contact_number");
            String enterprise_name = Utils_Json.getStrVal(jsonObject, "enterprise_name");
            String city = Utils_Json.getStrVal(jsonObject, "city");
            String eid = Utils_Json.getStrVal(jsonObject, "eid");

            ((ItemViewHolder) holder).mTvName.setText("（" + work_type + "）" + contact);
            ((ItemViewHolder) holder).mTvCity.setText(city);
            ((ItemViewHolder) holder).mTvPhone.setText(contact_number);
            ((ItemViewHolder) holder).mTvAddress.setText(enterprise_name);

            // The lambda reads mListener when the row is tapped, not when it is bound, so a
            // listener set after binding still receives the tap; with contact_number "C" the label
            // becomes "（A）B-C".
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(eid, "（" + work_type + "）" + contact + "-" + contact_number));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Looks up the row's stored type; this must agree with the holder classes built in
        // onCreateViewHolder, since onBindViewHolder branches on the holder class.
        selectTeamData data = items.get(position);
        return data.getType();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_select_maintenance_team_title_tv);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView, mImageCity;
        TextView mTvName, mTvDuty, mTvCity, mTvPhone, mTvAddress;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.adapter_select_maintenance_team_item_image);
            mTvName = itemView.findViewById(R.id.adapter_select_maintenance_team_item_name);
            mTvDuty = itemView.findViewById(R.id.adapter_select_maintenance_team_item_duty);
            mImageCity = itemView.findViewById(R.id.adapter_select_maintenance_team_item_city_head);
            mTvCity = itemView.findViewById(R.id.adapter_select_maintenance_team_item_city);
            mTvPhone = itemView.findViewById(R.id.adapter_select_maintenance_team_item_phone);
            mTvAddress = itemView.findViewById(R.id.adapter_select_maintenance_team_item_address);
        }
    }

    /**
     * Placeholder row with no bound views; its layout content is fixed.
     */
    public class NoViewHolder extends RecyclerView.ViewHolder {

        public NoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
