/*
 * Shows a number-and-name column, with each row displaying the item's id and name, and mLinear
 * visible only on the first row. After layout, each row's height is written by position into a
 * shared map. When the height is new or changed, the adapter of the other RecyclerView is asked to
 * rebind that position, which lets the paired column copy the height. upDataList must run before
 * the first layout, because getItemCount reads items directly.
 */
package com.example.tjhd.fragment.bid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.bid.adapter.GenerateBidListAdapter.itemData;

import java.util.ArrayList;
import java.util.Map;

public class GenerateBidListNameFyhzAdapter extends RecyclerView.Adapter<GenerateBidListNameFyhzAdapter.ViewHolder> {

    private Activity act;
    private ArrayList<itemData> items;
    private RecyclerView otherRecyclerView; // 另一个 RecyclerView
    /**
     * Heights in pixels keyed by adapter position, written here and read by the paired adapter
     * when it rebinds.
     */
    private Map<Integer, Integer> rowHeights;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(String position);
    }

    public GenerateBidListNameFyhzAdapter(Activity act, Map<Integer, Integer> sharedHeights, RecyclerView otherRecyclerView) {
        this.act = act;
        this.rowHeights = sharedHeights;
        this.otherRecyclerView = otherRecyclerView;
    }

    /**
     * Keeps the list by reference; a null argument is replaced by an empty list so getItemCount
     * returns 0.
     */
    public void upDataList(ArrayList<itemData> data) {
        items = data==null?new ArrayList<>():data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
    @NonNull
    @Override
    public GenerateBidListNameFyhzAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_generate_bid_list_name_fyhz, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenerateBidListNameFyhzAdapter.ViewHolder holder, final int position) {
        // Holders are recycled, so the GONE branch is needed to hide mLinear again on views that
        // were once at position 0.
        if (position == 0){
            holder.mLinear.setVisibility(View.VISIBLE);
        }else{
            holder.mLinear.setVisibility(View.GONE);
        }
        itemData itemData = items.get(position);
        String id = itemData.getId();
        String name = itemData.getName();
        holder.mTvNumber.setText(id);
        holder.mTvName.setText(name);
        // The height is read in a post so it is the laid-out value, and storedHeight is
        // null-checked before the comparison unboxes it. The bind-time position is the key, so
        // both lists must show items in the same order for the heights to line up.
        holder.itemView.post(() -> {
            int currentHeight = holder.itemView.getHeight();
            Integer storedHeight = rowHeights.get(position);

            if (storedHeight == null || storedHeight != currentHeight) {
                rowHeights.put(position, currentHeight);
                // 通知另一个 RecyclerView 刷新对应项
                RecyclerView.Adapter otherAdapter = otherRecyclerView.getAdapter();
                if (otherAdapter != null) {
                    otherAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mLinear;
        TextView mTvNumber,mTvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_generate_bid_list_name_fyhz_name);
            mTvNumber = itemView.findViewById(R.id.adapter_generate_bid_list_name_fyhz_number);
            mLinear = itemView.findViewById(R.id.adapter_generate_bid_list_name_fyhz_linear);
        }
    }
}
