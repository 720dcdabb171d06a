/*
 * Lists settlement change records as selectable rows, each showing name, status, content,
 * tax-inclusive amount, document code and a schedule difference in days. The caller passes the
 * rows together with a list of selected ids. Tapping a row adds or removes its id in that same
 * list and then notifies the listener with the id. The tag "已生效" turns selection off, and the type
 * "FBJS" or "JGJS" picks which price field is shown.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewCompletionSettlementChangeAdapter extends RecyclerView.Adapter<NewCompletionSettlementChangeAdapter.ViewHolder> {
    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;
    /**
     * Holds the caller's own list reference, so the adds and removes made on tap are visible to
     * the caller directly.
     */
    private ArrayList<String> items_id;
    private String tag;
    private String type;
    private Activity act;

    public NewCompletionSettlementChangeAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Bind compares tag and type and searches items_id, so these need to be non-null before the
     * list is drawn. Only a null items list is replaced, by an empty one; items_id is stored as
     * given.
     */
    public void upDataList(ArrayList<JSONObject> items, ArrayList<String> items_id, String tag, String type) {
        // 数据为空时，创建新的空 ArrayList 避免空指针异常
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        this.items_id = items_id;
        this.tag = tag;
        this.type = type;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    // 创建子项ViewHolder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_completion_settlement_change_item, parent, false);
        return new ViewHolder(view);
    }

    // 绑定数据到子项View
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint({"RecyclerView", "RecycleView"}) int position) {
        JSONObject jsonObject = items.get(position);

        String name = Utils_Json.getStrVal(jsonObject, "name");
        String content = Utils_Json.getStrVal(jsonObject, "content");
        String price = Utils_Json.getStrVal(jsonObject, "price_tax");
        String price2 = Utils_Json.getStrVal(jsonObject, "price2_tax");
        String days = Utils_Json.getStrVal(jsonObject, "days");
        String code = Utils_Json.getStrVal(jsonObject, "code");
        String status = Utils_Json.getStrVal(jsonObject, "status");

        String id = Utils_Json.getStrVal(jsonObject, "id");

        holder.mTvName.setText(name);
        // Only "变更生效" gets the second color; any other status uses the first.
        if (status.equals("变更生效")) {
            holder.mTvStatus.setTextColor(Color.parseColor("#FF1CCD9D"));
        } else {
            holder.mTvStatus.setTextColor(Color.parseColor("#FFFFA200"));
        }
        holder.mTvStatus.setText(status);
        holder.mTvContent.setText(content);
        // "FBJS" shows price2_tax and "JGJS" shows price_tax, each passed through
        // Util.keepDecimal; any other type leaves the amount text unchanged.
        if (type.equals("FBJS")) {
            holder.mTvAmount.setText("含税金额：" + Util.keepDecimal(price2) + "元");
        } else if (type.equals("JGJS")) {
            holder.mTvAmount.setText("含税金额：" + Util.keepDecimal(price) + "元");
        }

        holder.mTvCode.setText("单据编号：" + code);

        String text = "";
        int color;
        // days is converted with Util.convertInt, so an empty value counts as 0. "-3" becomes
        // "延期3天", "0" becomes "正常0天" and "5" becomes "提前5天". Every
        // int falls into one of these three branches, so the last color is not reached.
        int dayCount = Util.convertInt(days);
        if (dayCount < 0) {
            text = "延期" + Math.abs(dayCount) + "天";
            color = R.color.cFFA200;
        } else if (dayCount == 0) {
            text = "正常" + dayCount + "天";
            color = R.color.c409dfe;
        } else if (dayCount > 0) {
            text = "提前" + dayCount + "天";
            color = R.color.c00C49D;
        } else {
            color = R.color.cCCCCCC;
        }
        holder.mTvDuration.setText(text);
        holder.mTvDuration.setTextColor(MyApplication.getContext().getResources().getColor(color));
        // Rows in the "已生效" list cannot be selected. The toggle icon is hidden and any click
        // listener from an earlier bind is cleared.
        if (tag.equals("已生效")) {
            holder.mImageView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.mImageView.setVisibility(View.VISIBLE);
            // The selection icon is read from items_id on every bind, so a recycled holder shows
            // the correct state for its own id.
            if (items_id.contains(id)) {
                //选中
                holder.mImageView.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
            } else {
                //未选中
                holder.mImageView.setImageResource(R.drawable.adapter_navigation_item_gjlj_wks);
            }
            // Toggles membership and the icon in place without notifying the adapter, then reports
            // the id. With items_id empty, one tap adds the id and a second tap removes it again.
            holder.itemView.setOnClickListener(v -> {
                if (items_id.contains(id)) {
                    items_id.remove(id);
                    //未选中
                    holder.mImageView.setImageResource(R.drawable.adapter_navigation_item_gjlj_wks);
                } else {
                    items_id.add(id);
                    //选中
                    holder.mImageView.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
                }
                // mListener has to be set before any tap, because it is called directly here.
                mListener.onItemClick(id);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvStatus, mTvContent, mTvAmount, mTvDuration, mTvCode;
        ImageView mImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.adapter_new_completion_settlement_change_item_image);
            mTvName = itemView.findViewById(R.id.adapter_new_completion_settlement_change_item_name);
            mTvStatus = itemView.findViewById(R.id.adapter_new_completion_settlement_change_item_status);
            mTvContent = itemView.findViewById(R.id.adapter_new_completion_settlement_change_item_content);
            mTvAmount = itemView.findViewById(R.id.adapter_new_completion_settlement_change_item_amount);
            mTvDuration = itemView.findViewById(R.id.adapter_new_completion_settlement_change_item_duration);
            mTvCode = itemView.findViewById(R.id.adapter_new_completion_settlement_change_item_code);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String uid);
    }
}
