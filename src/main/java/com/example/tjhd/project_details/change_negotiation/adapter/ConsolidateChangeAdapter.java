/*
 * Shows a list of selectable change records as RecyclerView rows, where each record wraps a raw
 * JSONObject. upDataList sets the backing list and the selectName value, then refreshes every row.
 * Each bind reads reason, content, two tax-inclusive prices, days and code from the JSON by key.
 * It turns days into a coloured schedule-impact label and draws a selected or unselected icon.
 * Tapping a row flips the selection flag on the shared Data object, so a caller holding the same
 * list can read selections back from it.
 */
package com.example.tjhd.project_details.change_negotiation.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConsolidateChangeAdapter extends RecyclerView.Adapter<ConsolidateChangeAdapter.ViewHolder> {
    /**
     * Used only to resolve the colour resource id chosen for the impact label into an actual
     * colour.
     */
    private Activity activity;

    /**
     * Holds the caller's list by reference rather than a copy, so selection changes made here show
     * up in the caller's Data objects.
     */
    private ArrayList<Data> items;
    /**
     * Compared with a fixed role label on every bind; rows bound while it matches hide the labour
     * price line.
     */
    private String selectName;

    public ConsolidateChangeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list becomes an empty list so getItemCount can return zero; notifyDataSetChanged
     * rebinds all rows, since no diff is computed.
     */
    public void upDataList(ArrayList<Data> list, String selectName) {
        if (list == null) {
            items = new ArrayList<>();
        } else {
            this.items = list;
        }
        this.selectName = selectName;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_consolidate_change_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Data data = items.get(position);
        if (data.isSelected()) {
            holder.mImageView.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_ing);
        } else {
            holder.mImageView.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_not_yet);
        }
        JSONObject jsonObject = data.getJsonObject();
        String reason = Utils_Json.getStrVal(jsonObject, "reason");
        String content = Utils_Json.getStrVal(jsonObject, "content");
        String price2_tax = Utils_Json.getStrVal(jsonObject, "price2_tax");
        String price_tax = Utils_Json.getStrVal(jsonObject, "price_tax");
        String days = Utils_Json.getStrVal(jsonObject, "days");
        String code = Utils_Json.getStrVal(jsonObject, "code");
        int impactColor = 0;
        String impactContent = "";
        // Negative days mean a delay, zero is on schedule, positive days are ahead of schedule
        int dayCount = Util.convertInt(days);
        // Example: days "-3" gives dayCount -3, shown as the delay label with 3 in the cFFA800
        // colour; "5" gives the ahead-of-schedule label with 5 in c00C49D.
        if (dayCount < 0) {
            impactContent = "延期" + Math.abs(dayCount) + "天";
            impactColor = R.color.cFFA800;
        } else if (dayCount == 0) {
            impactContent = "正常" + dayCount + "天";
            impactColor = R.color.c409dfe;
        } else if (dayCount > 0) {
            impactContent = "提前" + dayCount + "天";
            impactColor = R.color.c00C49D;
        } else {
            impactColor = R.color.cCCCCCC;
        }
        holder.mTvName.setText(reason);
        holder.mTvContent.setText(content);
        // The check is made per row at bind time, so changing selectName only takes effect after
        // another upDataList call.
        if (selectName.equals("项目经理")) {
            holder.mTvLabourPrice.setVisibility(View.GONE);
        } else {
            holder.mTvLabourPrice.setVisibility(View.VISIBLE);
            holder.mTvLabourPrice.setText("劳务金额(含税)：" + Util.keepDecimal(price2_tax) + "元");
        }
        holder.mTvBrandPrice.setText("品牌方金额(含税)：" + Util.keepDecimal(price_tax) + "元");
        // impactColor is a resource id, not a colour value, so it must be resolved through the
        // resources before use.
        holder.mTvImpactContent.setTextColor(activity.getResources().getColor(impactColor));
        holder.mTvImpactContent.setText(impactContent);
        holder.mTvCode.setText("单据编号：" + code);
        // The listener updates the model and redraws only the icon in place, leaving the other
        // bound fields untouched and not notifying the adapter.
        holder.itemView.setOnClickListener(v -> {
            // Reads through items.get(position) while negating data's flag; both refer to the same
            // Data object that was bound at this position.
            items.get(position).setSelected(!data.isSelected());
            if (items.get(position).isSelected()) {
                holder.mImageView.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_ing);
            } else {
                holder.mImageView.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_not_yet);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding does not repeat findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTvName;
        TextView mTvContent;
        TextView mTvLabourPrice;
        TextView mTvBrandPrice;
        TextView mTvImpactContent;
        TextView mTvCode;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.adapter_consolidate_change_item_image);
            mTvName = itemView.findViewById(R.id.adapter_consolidate_change_item_name);
            mTvContent = itemView.findViewById(R.id.adapter_consolidate_change_item_content);
            mTvLabourPrice = itemView.findViewById(R.id.adapter_consolidate_change_item_labour_price);
            mTvBrandPrice = itemView.findViewById(R.id.adapter_consolidate_change_item_brand_price);
            mTvImpactContent = itemView.findViewById(R.id.adapter_consolidate_change_item_impact_content);
            mTvCode = itemView.findViewById(R.id.adapter_consolidate_change_item_code);
        }
    }

    /**
     * Pairs a mutable selection flag with the raw JSON record; fields are read by key on every
     * bind rather than parsed once into typed fields.
     */
    public static class Data {
        boolean isSelected;
        JSONObject jsonObject;

        public Data(boolean isSelected, JSONObject jsonObject) {
            this.isSelected = isSelected;
            this.jsonObject = jsonObject;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }
    }
}
