/*
 * Shows a list of option labels, one row each, and reports a tapped label to a registered
 * listener. upDataList replaces the list and redraws every row. onBindViewHolder styles each row
 * and sends its click to mListener.
 */
package com.example.tjhd.project_details.change_negotiation.dialog.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class OperateSingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;

    private ArrayList<String> items;

    /**
     * A null argument becomes an empty list, so later binding never meets null. A non-null list is
     * kept by reference, not copied.
     */
    public void upDataList(ArrayList<String> str) {
        if (str == null) {
            items = new ArrayList<>();
        } else {
            items = str;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_ITEM, so this branch is always taken.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_operate_single_select_item, null, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            String name = items.get(position);
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.mTvName.setText(name);
            // Labels equal to 删除 or 关闭 are drawn in #E42121, and every other label in #222222.
            vh.mTvName.setTextColor(Color.parseColor((name.equals("删除") || name.equals("关闭")) ? "#E42121" : "#222222"));
            // The extra view shows only on the last row. With three items, only position 2 shows
            // it.
            vh.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is called without a null check, so setOnItemClickListener must run
                    // before any row is tapped.
                    mListener.onItemClick(items.get(position));
                }
            });
        }
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Before the first upDataList call, items is null, so the list reports zero rows.
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvName;

        public ItemViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_operate_single_select_item_view);
            mTvName = view.findViewById(R.id.adapter_operate_single_select_item_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
