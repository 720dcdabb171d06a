/*
 * Binds a list of JSON-encoded strings to RecyclerView rows that show a survey record's name,
 * trimmed time, colored status label and an optional assisting-person line. Data arrives through
 * updataList, and each string is parsed again on every bind. A row click passes the parsed status,
 * type, id and type_name to the listener registered with setOnItemClickListener.
 */
package com.example.tjhd.project_details.project_reconnaissance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurVeyManageAdapter extends RecyclerView.Adapter<SurVeyManageAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> mDatas;
    private OnItemClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_name;
        TextView mTv_time;
        TextView mTv_type;
        View mView;
        TextView mPersonTv;

        public ViewHolder(View view) {
            super(view);
            mTv_name = view.findViewById(R.id.reconnaissance_report_list_adapter_name);
            mTv_time = view.findViewById(R.id.reconnaissance_report_list_adapter_time);
            mTv_type = view.findViewById(R.id.reconnaissance_report_list_adapter_type);
            mView = view.findViewById(R.id.reconnaissance_report_list_adapter_view);
            mPersonTv = view.findViewById(R.id.reconnaissance_report_list_adapter_person);

        }
    }

    public SurVeyManageAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is replaced by an empty one so the item count reads zero; the whole list is then
     * redrawn rather than only the changed items.
     */
    public void updataList(ArrayList<String> list) {
        mDatas = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reconnaissance_report_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the first row shows the extra mView, and every other row hides it, so recycled
        // holders never carry it into later positions.
        if (position==0){
            holder.mView.setVisibility(View.VISIBLE);
        }else {
            holder.mView.setVisibility(View.GONE);
        }
        String name = "";
        String mtime = "";
        String status = "";
        String fid = "";
        String type = "";
        String type_name = "";
        // If the string is not valid JSON, json stays null and is still passed to Utils_Json
        // below.
        JSONObject json = null;
        // Fields are read in order; once one is missing, the rest stay empty
        try {
            json = new JSONObject(mDatas.get(position));
            name = json.getString("name");
            mtime = json.getString("mtime");
            status = json.getString("status");
            fid = json.getString("id");
            type = json.getString("type");
            type_name = json.getString("type_name");
        } catch (JSONException e) {
        }
        String help_user_name=Utils_Json.getStrVal(json,"help_user_name");
        String help_user_phone=Utils_Json.getStrVal(json,"help_user_phone");
        // The literal text "null" counts as absent, like an empty value. For example, name "A"
        // with phone "null" shows "协助踏勘人员：A-".
        if (help_user_name.equals("null")||help_user_name.isEmpty()){
            holder.mPersonTv.setVisibility(View.GONE);
        }else{
            if (help_user_phone.equals("null")){
                help_user_phone="";
            }
            holder.mPersonTv.setVisibility(View.VISIBLE);
            holder.mPersonTv.setText("协助踏勘人员："+help_user_name+"-"+help_user_phone);
        }
        holder.mTv_name.setText(name);
        // Drop the seconds part of the time; too short a value shows nothing
        String time = "";
        try {
            // Cutting the last three characters turns "12:30:45" into "12:30". A value shorter
            // than three characters throws, which is caught here.
            time = mtime.substring(0, mtime.length() - 3);
        } catch (Exception r) {

        }
        holder.mTv_time.setText(time);
        // Only these three statuses get a label and a color. Any other status clears the text but
        // keeps whatever color this recycled view had before.
        if (status.equals("已失效")) {
            holder.mTv_type.setText("已失效");
            holder.mTv_type.setTextColor(Color.parseColor("#999999"));
        } else if (status.equals("未提交")) {
            holder.mTv_type.setText("未提交");
            holder.mTv_type.setTextColor(Color.parseColor("#FCB625"));
        } else if (status.equals("已生效")) {
            holder.mTv_type.setText("已生效");
            holder.mTv_type.setTextColor(Color.parseColor("#4DE8C8"));
        } else {
            holder.mTv_type.setText("");
        }
        // The anonymous listener can only capture effectively final locals, so the parsed values
        // are copied here.
        String finalStatus = status;
        String finalType = type;
        String finalFid = fid;
        String finalType_name = type_name;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the position from bind time and the parsed values. Fields
                // that were missing from the JSON arrive as empty strings.
                mListener.onItemClick(position, finalStatus, finalType, finalFid, finalType_name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The callback hands the parsed row fields to the caller, so the caller does not have to parse
     * the JSON again.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String status, String type, String fid,String type_name);
    }
}
