/*
 * Binds point history rows, each a JSON object with description, created_at, type and point, to
 * item views. The list is supplied through upDataList, which keeps the caller's list and redraws
 * everything. Each row shows the description and time, a signed, coloured point value, and an icon
 * chosen by the record type.
 */
package com.example.tjhd.fragment.mine.school.adapter;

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

public class MyIntegralRecordAdapter extends RecyclerView.Adapter<MyIntegralRecordAdapter.ViewHolder> {

    /**
     * Unset until upDataList runs, so upDataList must be called before the RecyclerView asks for
     * the item count.
     */
    private ArrayList<JSONObject> items;

    public void upDataList(ArrayList<JSONObject> data) {
        // null is turned into an empty list; any other list is kept by reference, so later changes
        // to it show after the next notify.
        items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_integral_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject item = items.get(position);
        String description = Utils_Json.getStrVal(item, "description");
        String created_at = Utils_Json.getStrVal(item, "created_at");
        String type = Utils_Json.getStrVal(item, "type");
        String point = Utils_Json.getStrVal(item, "point");
        // Used only for the sign test. An unparsable or empty point stays 0, which counts as
        // non-negative.
        double v = 0;
        try {
            v = Double.parseDouble(point);
        } catch (NumberFormatException e) {
        }
        holder.mTvName.setText(description);
        holder.mTvTime.setText(created_at);

        String str = "";
        String color = "";
        // Negative values keep their own minus sign and turn red; the rest get a "+" prefix in
        // dark text. For example, "-5" shows red "-5", "20" shows "+20", and an unparsable value
        // such as "" shows "+".
        if (v < 0) {
            str += point;
            color = "#FF5050";
        } else {
            str += "+" + point;
            color = "#111111";
        }
        holder.mTvNumber.setText(str);
        holder.mTvNumber.setTextColor(Color.parseColor(color));

        // Only the four listed type names set an icon; any other type leaves the image view as it
        // already is.
        switch (type) {
            case "入驻积分":
                holder.mImage.setImageResource(R.drawable.adapter_my_integral_record_item_rz);
                break;
            case "定级积分":
                holder.mImage.setImageResource(R.drawable.adapter_my_integral_record_item_dj);
                break;
            case "工队积分":
                holder.mImage.setImageResource(R.drawable.adapter_my_integral_record_item_gd);
                break;
            case "砼龄积分":
                holder.mImage.setImageResource(R.drawable.adapter_my_integral_record_item_tl);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        TextView mTvNumber;
        TextView mTvTime;
        ImageView mImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_my_integral_record_item_name);
            mTvNumber = itemView.findViewById(R.id.adapter_my_integral_record_item_number);
            mTvTime = itemView.findViewById(R.id.adapter_my_integral_record_item_time);
            mImage = itemView.findViewById(R.id.adapter_my_integral_record_item_image);
        }
    }
}
