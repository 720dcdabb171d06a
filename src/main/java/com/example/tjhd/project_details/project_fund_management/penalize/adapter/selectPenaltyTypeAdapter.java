/*
 * Lists penalty standards as a single-choice picker: each JSONObject row shows the level icon and
 * name, and a mark image appears on the row whose id equals mSelectId. upDataList sets both the
 * rows and the selected id, then redraws. Tapping a row hands the whole JSONObject to the
 * listener. The adapter never moves the mark itself, so the caller changes the selection by
 * calling upDataList again. Tapping the level icon opens penalizeDialog with the row's
 * punish_type.
 */
package com.example.tjhd.project_details.project_fund_management.penalize.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeDialog;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class selectPenaltyTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns this for every position, so onCreateViewHolder always takes the
     * ItemViewHolder branch and never reaches its null return.
     */
    private static final int TYPE_ITEM = 0;

    private Activity act;
    /**
     * Compared with each row's "id" string, and a row is marked only on an exact match. A null or
     * unmatched value leaves every mark hidden.
     */
    public String mSelectId;
    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;

    public selectPenaltyTypeAdapter(Activity act){
        this.act = act;
    }

    /**
     * Stores the list reference as given and the id to mark; null becomes an empty list.
     */
    public void upDataList(ArrayList<JSONObject> items,String mSelectId){
        this.items = items != null ? items:new ArrayList<>();
        this.mSelectId = mSelectId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_penalty_type_item, null, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Always true, given getItemViewType, but it guards the casts below.
        if (holder instanceof ItemViewHolder) {
            JSONObject jsonObject = items.get(position);
            String id = Utils_Json.getStrVal(jsonObject, "id");
            String name = Utils_Json.getStrVal(jsonObject, "name");                             //处罚标准名称
            String level = Utils_Json.getStrVal(jsonObject, "level");                           //惩处级别(1-破土;2-红线;3-核心)
            String punish_type = Utils_Json.getStrVal(jsonObject, "punish_type");               //处罚类型（1:项目处罚 2:接单处罚）

            switch (level){
                case "1":
                    ((ItemViewHolder) holder).mImageIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_pt);
                    break;
                case "2":
                    ((ItemViewHolder) holder).mImageIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_hx);
                    break;
                case "3":
                    ((ItemViewHolder) holder).mImageIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_h);
                    break;
            }

            ((ItemViewHolder) holder).mImage.setVisibility(id.equals(mSelectId) ? View.VISIBLE:View.GONE);
            ((ItemViewHolder) holder).mTvName.setText(name);

            //事件
            holder.itemView.setOnClickListener(v ->{
                // The whole record is passed rather than just its id, as penalizeListAdapter does;
                // mListener must be set before the first tap.
                mListener.onItemClick(jsonObject);
            });

            ((ItemViewHolder) holder).mImageIcon.setOnClickListener(v ->{
                penalizeDialog.show(act,punish_type);
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject jsonObject);
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until upDataList has supplied a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTvName;
        ImageView mImageIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.select_penalty_type_item_image);
            mTvName = itemView.findViewById(R.id.select_penalty_type_item_name);
            mImageIcon = itemView.findViewById(R.id.select_penalty_type_item_icon);
        }
    }
}
