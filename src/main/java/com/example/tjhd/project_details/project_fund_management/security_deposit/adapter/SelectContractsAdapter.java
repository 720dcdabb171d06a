/*
 * Lists selectable contracts from raw JSON objects and marks one of them, by contract id, as
 * chosen. upDataList replaces the rows and the selected id together. A row tap moves the mark,
 * redraws only the old and new rows, and reports the id to the listener. The selection survives a
 * refresh only if the caller passes the same id back.
 */
package com.example.tjhd.project_details.project_fund_management.security_deposit.adapter;

import android.content.Context;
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

public class SelectContractsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;
    private Context mContext;

    /**
     * Compared against each row's "id" field; an id that matches no row leaves every row unmarked.
     */
    public String mSelectId;

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public SelectContractsAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public void upDataList(ArrayList<JSONObject> items, String selectId) {
        this.items = (items != null) ? items : new ArrayList();
        this.mSelectId = selectId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's context.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_contracts_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject item = items.get(position);

        String contract_name = Utils_Json.getStrVal(item, "contract_name");
        String contract_code = Utils_Json.getStrVal(item, "contract_code");
        String contract_type_name = Utils_Json.getStrVal(item, "type_name");
        String contract_id = Utils_Json.getStrVal(item, "id");

        ItemViewHolder v = (ItemViewHolder) holder;

        v.mTvName.setText(contract_name);
        v.mTvCode.setText("合同编码：" + contract_code);
        v.mTvType.setText("合同类型：" + contract_type_name);

        // Every bind recomputes the marker from mSelectId, so a recycled holder never keeps an old
        // mark.
        boolean b = contract_id.equals(mSelectId);
        v.mImageView.setBackgroundResource(b ? R.drawable.adapter_add_inspection_results_title_xz : R.drawable.adapter_add_inspection_results_title_noxz);

        holder.itemView.setOnClickListener(v1 -> {
            // Tapping the row that is already selected skips the redraw but still calls the
            // listener.
            if (!contract_id.equals(mSelectId)) {
                // The old position is looked up before mSelectId changes; afterwards the scan
                // would find the new row instead of the old one.
                int selectedPosition = getSelectedPosition();
                mSelectId = contract_id;
                // -1 means the previous choice is not in the current list, for example because a
                // search filtered it out. For example, with row 2 selected, a tap on row 5 rebinds
                // rows 2 and 5, and only row 5 shows the selected drawable.
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
                // Uses the holder's current position rather than the one captured at bind time,
                // which can be out of date after the list changes.
                notifyItemChanged(holder.getAdapterPosition());
            }
            // mListener must be set before any tap, because it is called without a null check.
            mListener.onItemClick(contract_id);
        });

    }

    /**
     * Scans the rows in order by id and returns the first matching index, or -1 if none matches.
     */
    private int getSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            String res_contract_id = Utils_Json.getStrVal(items.get(i), "id");
            if (res_contract_id.equals(mSelectId)) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // 返回数据项的数量
        return items == null ? 0 : items.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTvName, mTvCode, mTvType;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // 在这里初始化ViewHolder中的视图
            mImageView = itemView.findViewById(R.id.adapter_select_contracts_item_image);
            mTvName = itemView.findViewById(R.id.adapter_select_contracts_item_name);
            mTvCode = itemView.findViewById(R.id.adapter_select_contracts_item_code);
            mTvType = itemView.findViewById(R.id.adapter_select_contracts_item_type);
        }
    }
}
