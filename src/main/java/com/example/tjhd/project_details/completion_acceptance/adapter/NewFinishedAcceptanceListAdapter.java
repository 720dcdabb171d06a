/*
 * Shows acceptance records, each supplied as a Data wrapper that pairs a JSON object with a name
 * and a group value. upDataList stores the list, and onBindViewHolder reads the JSON fields for
 * title, people and status, colors the status and styles an optional reminder banner. The Activity
 * given to the constructor supplies the banner text colors. A tap reports the row's main_id
 * together with the wrapper's group value to the listener set through setOnItemClickListener.
 */
package com.example.tjhd.project_details.completion_acceptance.adapter;

import android.app.Activity;
import android.graphics.Color;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFinishedAcceptanceListAdapter extends RecyclerView.Adapter<NewFinishedAcceptanceListAdapter.mViewHolder> {

    private ArrayList<Data> mData;
    private OnItemClickListener mListener;
    /**
     * Used only to resolve color resources while binding.
     */
    private Activity act;

    public NewFinishedAcceptanceListAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<Data> data) {
        // Null becomes an empty list; every row is rebound.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_finished_acceptance_list_item, parent, false);
        return new mViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull mViewHolder holder, int position) {
        JSONObject jsonObject = mData.get(position).getJsonObject();
        String type = mData.get(position).getName();
        String tag = mData.get(position).getMall_group();
        String name = Utils_Json.getStrVal(jsonObject, "name");
        String status_name = Utils_Json.getStrVal(jsonObject, "status_name");
        String status = Utils_Json.getStrVal(jsonObject, "status");
        String main_id = Utils_Json.getStrVal(jsonObject, "main_id");
        String remind_info = Utils_Json.getStrVal(jsonObject, "remind_info");
        JSONArray array = Utils_Json.getJSONArrayVal(jsonObject, "apply_user_name");
        JSONArray array_tow = Utils_Json.getJSONArrayVal(jsonObject, "list_check_user_name");
        // The tag chip shows at most the first two characters of the wrapper's name: a
        // four-character name shows its first two, and a one-character or empty name is shown
        // whole.
        String substring = type.length() >= 2 ? type.substring(0, 2) : type;
        holder.mTagTv.setText(substring);
        holder.mTvName.setText(name);
        holder.mTvType.setText(status_name);
        holder.mTvApplicant.setText("申请人：" + getUserName(array));
        holder.mTvAcceptor.setText("验收人：" + getUserName(array_tow));

        // Status colors: 4 is green, 5 is grey, and any other value keeps the default orange.
        int color = Color.parseColor("#FFA200");
        if (status.equals("4")) {
            color = Color.parseColor("#4DE9C9");
        } else if (status.equals("5")) {
            color = Color.parseColor("#999999");
        }
        holder.mTvType.setTextColor(color);

        // The banner appears only when remind_info has text. Status 3 gives the yellow style with
        // its icon, and every other status gets the green style.
        if (remind_info.isEmpty()) {
            holder.mLinearHint.setVisibility(View.GONE);
        } else {
            holder.mLinearHint.setVisibility(View.VISIBLE);
            holder.mLinearHintTv.setText(remind_info);
            if (status.equals("3")) {
                holder.mLinearHint.setBackgroundResource(R.drawable.bg_yellow);
                holder.mLinearHintImage.setImageResource(R.drawable.activity_visible_set_image);
                holder.mLinearHintTv.setTextColor(act.getResources().getColor(R.color.cFF9600));
            } else {
                holder.mLinearHint.setBackgroundResource(R.drawable.bg_green);
                holder.mLinearHintImage.setImageResource(R.drawable.activity_registered_ywc);
                holder.mLinearHintTv.setTextColor(act.getResources().getColor(R.color.c4DE8C8));
            }
        }


        // Sends main_id and the group value, not the name; the listener must already be set.
        holder.itemView.setOnClickListener(view -> mListener.onItemClick(position, main_id, tag));
    }

    /**
     * Joins the array's strings with a full-width comma, e.g. ["A","B"] gives "A，B". An element
     * whose read throws is skipped and the loop goes on, and an empty array gives an empty string.
     */
    private String getUserName(JSONArray array) {
        String userName = "";
        for (int i = 0; i < array.length(); i++) {
            try {
                if (userName.isEmpty()) {
                    userName = array.getString(i);
                } else {
                    userName += "，" + array.getString(i);
                }
            } catch (JSONException e) {
            }
        }
        return userName;
    }


    @Override
    public int getItemCount() {
        // Zero until upDataList has been called.
        return mData == null ? 0 : mData.size();
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvType, mTvApplicant, mTvAcceptor, mLinearHintTv, mTagTv;
        LinearLayout mLinearHint;
        ImageView mLinearHintImage;

        public mViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_name);
            mTvType = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_type);
            mTvApplicant = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_applicant);
            mTvAcceptor = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_acceptor);
            mLinearHint = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_hint);
            mLinearHintImage = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_hint_image);
            mLinearHintTv = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_hint_tv);
            mTagTv = itemView.findViewById(R.id.adapter_new_finished_acceptance_list_item_tag);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * data receives the record's main_id and type receives the wrapper's group value.
         */
        void onItemClick(int pos, String data, String type);
    }

    /**
     * Input for one row: the record JSON, a name whose first two characters become the tag, and a
     * group value handed back on click.
     */
    public static class Data {
        JSONObject jsonObject;
        String name;
        String mall_group;

        public Data(JSONObject jsonObject, String name, String mall_group) {
            this.jsonObject = jsonObject;
            this.name = name;
            this.mall_group = mall_group;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public String getName() {
            return name;
        }

        public String getMall_group() {
            return mall_group;
        }
    }
}
