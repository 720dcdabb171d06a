/*
 * Shows a multi-select checklist of repair matters built from newMaintenance items, and keeps a
 * caller-owned list of selected ids in step with taps. updataList stores both the items and the id
 * list; each tap flips the item's selected flag, adds or removes its id in that list, and swaps
 * the check icon in place without a rebind. Because the id list is the caller's own object, the
 * caller reads the current selection straight from it. The view mView is shown only on the first
 * row.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.maintenance.data.newMaintenance;

import java.util.ArrayList;

public class selectRepairMatterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<newMaintenance> items;
    /**
     * Caller's list of selected ids, mutated directly by row taps; no copy is taken.
     */
    private ArrayList<String> itemId;
    private Context mContext;

    private static final int TYPE_TITLE = 0;

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(String id, boolean selected);
    }

    public selectRepairMatterAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * items is null-guarded here, but itemId is stored exactly as passed.
     */
    public void updataList(ArrayList<newMaintenance> items, ArrayList<String> itemId) {
        this.items = items == null ? new ArrayList<>() : items;
        this.itemId = itemId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_TITLE, so every row inflates the item layout and
        // gets an ItemViewHolder.
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_repair_matter_item, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Visibility is set in both branches because holders are recycled between positions.
            if (position == 0) {
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).mView.setVisibility(View.GONE);
            }

            ((ItemViewHolder) holder).mTv_name.setText(items.get(position).getContent());

            // The icon is redrawn from the item's selected flag on each bind, so recycled holders
            // show the correct check state.
            if (items.get(position).isSelected()) {
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.activity_create_enterprise_xz);
            } else {
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            }

            // Toggle example: an unselected item with id "7" becomes selected and "7" is appended
            // to itemId; a second tap clears the flag and removes the first matching "7" via
            // List.remove(Object).
            holder.itemView.setOnClickListener(v -> {
                if (items.get(position).isSelected()) {
                    items.get(position).setSelected(false);
                    itemId.remove(items.get(position).getId());
                    ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
                } else {
                    items.get(position).setSelected(true);
                    itemId.add(items.get(position).getId());
                    ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.activity_create_enterprise_xz);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Null-safe so the list can be attached before the first updataList call.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_TITLE;

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView mImageView;
        TextView mTv_name;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_select_repair_matter_item_view);
            mTv_name = itemView.findViewById(R.id.adapter_select_repair_matter_item_name);
            mImageView = itemView.findViewById(R.id.adapter_select_repair_matter_item_xz);
        }
    }
}
