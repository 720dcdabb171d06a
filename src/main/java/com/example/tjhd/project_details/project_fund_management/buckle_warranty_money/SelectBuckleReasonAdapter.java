/*
 * Shows deduction reasons as single-choice rows, each with a name, a description and up to four
 * penalty lines. The selection is held as an id string: a tap sets it and redraws every row, and
 * binding the row with that id both checks its icon and passes its object to the listener. The
 * listener is therefore told of the choice during binding, not directly by the tap, and it must be
 * set before any matching row binds.
 */
package com.example.tjhd.project_details.project_fund_management.buckle_warranty_money;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectBuckleReasonAdapter extends RecyclerView.Adapter<SelectBuckleReasonAdapter.ViewHolder> {
    private OnItemClickListener mListener;

    private ArrayList<JSONObject> items;
    /**
     * Compared with each row's "id" string; it is replaced on every upDataList call and on every
     * tap.
     */
    private String selectedId = "";

    /**
     * Keeps the caller's list reference itself and turns null into an empty list, then redraws all
     * rows.
     */
    public void upDataList(ArrayList<JSONObject> items, String selectedId) {
        this.items = items != null ? items : new ArrayList<>();
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_select_buckle_reason_item, parent, false);
        ViewHolder holder = new ViewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = items.get(position);
        String id = Utils_Json.getStrVal(item, "id");
        String name = Utils_Json.getStrVal(item, "name");//名称
        String description = Utils_Json.getStrVal(item, "description");//描述
        String points_penalty = Utils_Json.getStrVal(item, "points_penalty");//扣减积分
        String deposit_deduction = Utils_Json.getStrVal(item, "deposit_deduction");//扣保证金
        String freeze_days = Utils_Json.getStrVal(item, "freeze_days");//冻结投标天数
        String is_blacklisted = Utils_Json.getStrVal(item, "is_blacklisted");//是否进入黑名单

        holder.mTvName.setText(name);

        // Each bind of the matching row calls the listener again, including rebinds after
        // scrolling or a redraw, so the same item may be reported more than once.
        if (selectedId.equals(id)) {
            mListener.onItemClick(item);
            holder.mImageIcon.setImageResource(R.drawable.adapter_add_inspection_results_title_xz);
        } else {
            holder.mImageIcon.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
        }

        holder.mTvContent.setText(description);

        // Each penalty line shows only when Util.convertDouble of its value is above zero; for
        // example, a points value of 5 shows "扣减积分：-5分", and a value of 0 hides the line.
        if (Util.convertDouble(points_penalty) > 0) {
            holder.mTvText1.setVisibility(View.VISIBLE);
            holder.mTvText1.setText("扣减积分：-" + points_penalty + "分");
        } else {
            holder.mTvText1.setVisibility(View.GONE);
        }

        if (Util.convertDouble(deposit_deduction) > 0) {
            holder.mTvText2.setVisibility(View.VISIBLE);
            // The deposit amount is passed through Util.keepDecimal, while the points and days are
            // shown as received.
            holder.mTvText2.setText("扣保证金：-" + Util.keepDecimal(deposit_deduction) + "元");
        } else {
            holder.mTvText2.setVisibility(View.GONE);
        }

        if (Util.convertDouble(freeze_days) > 0) {
            holder.mTvText3.setVisibility(View.VISIBLE);
            holder.mTvText3.setText("冻结投标：" + freeze_days + "天");
        } else {
            holder.mTvText3.setVisibility(View.GONE);
        }

        // Exact match on "1"; any other value, including an empty string, hides the blacklist
        // line.
        if (is_blacklisted.equals("1")) {
            holder.mTvText4.setVisibility(View.VISIBLE);
            holder.mTvText4.setText("合作状态：黑名单");
        } else {
            holder.mTvText4.setVisibility(View.GONE);
        }

        // A tap only moves the selection and redraws, and the listener is reached through the
        // rebind of the newly matched row.
        holder.itemView.setOnClickListener(view -> {
            SelectBuckleReasonAdapter.this.selectedId = id;
            notifyDataSetChanged();
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // items must be set through upDataList before the first layout; the activity does this in
        // initView.
        return items.size();
    }

    /**
     * Receives the full JSON object of the row that is bound as selected.
     */
    public interface OnItemClickListener {
        void onItemClick(JSONObject jsonObject);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageIcon;
        TextView mTvName;
        TextView mTvContent;
        TextView mTvText1;
        TextView mTvText2;
        TextView mTvText3;
        TextView mTvText4;

        public ViewHolder(View itemView) {
            super(itemView);

            mImageIcon = itemView.findViewById(R.id.adapter_select_buckle_reason_item_image);
            mTvName = itemView.findViewById(R.id.adapter_select_buckle_reason_item_name);
            mTvContent = itemView.findViewById(R.id.adapter_select_buckle_reason_item_content);
            mTvText1 = itemView.findViewById(R.id.adapter_select_buckle_reason_item_text1);
            mTvText2 = itemView.findViewById(R.id.adapter_select_buckle_reason_item_text2);
            mTvText3 = itemView.findViewById(R.id.adapter_select_buckle_reason_item_text3);
            mTvText4 = itemView.findViewById(R.id.adapter_select_buckle_reason_item_text4);
        }
    }
}
