/*
 * Shows a strip of text tabs, each one fifth of the strip's width. The selected tab is drawn bold,
 * larger and darker, and its indicator view is shown. Selection state lives in the TabData objects
 * passed to upDataList, and the adapter changes those objects in place. A tap on an unselected tab
 * clears every flag, marks that tab, redraws the strip and reports the position and text to the
 * listener.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class maintenanceMattersDetailTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TabData> items;
    private Context mContext;
    /**
     * The only view type, so onCreateViewHolder builds an ItemViewHolder for every row.
     */
    private static final int TYPE_ITEM = 0;

    public maintenanceMattersDetailTabAdapter(Context context) {
        this.mContext = context;
    }

    public void upDataList(ArrayList<TabData> data) {
        items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_maintenance_matters_detail_tab_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // The width is read once, at creation. Example: a 1000 px parent gives tabs 200 px
            // wide.
            int width = parent.getWidth();
            holder.itemView.getLayoutParams().width = width / 5;
            return holder;
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {
            TabData data = items.get(position);
            // Both branches set color, indicator, size and typeface, so a recycled holder never
            // keeps the look of its previous tab.
            if (data.isSelect()) {
                ((ItemViewHolder) holder).mTvContent.setTextColor(Color.parseColor("#FF424242"));
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ((ItemViewHolder) holder).mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                ((ItemViewHolder) holder).mTvContent.setTextColor(Color.parseColor("#FF999999"));
                ((ItemViewHolder) holder).mView.setVisibility(View.INVISIBLE);
                ((ItemViewHolder) holder).mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ((ItemViewHolder) holder).mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            ((ItemViewHolder) holder).mTvContent.setText(data.getContent());
            holder.itemView.setOnClickListener(v -> {
                // Tapping the tab that is already selected changes nothing and does not call the
                // listener.
                if (data.isSelect()) {
                    return;
                }
                // Every flag is cleared before the tapped one is set, so afterwards only that tab
                // is selected. Example: tapping tab 2 while tab 0 is selected leaves only tab 2
                // marked.
                for (TabData item : items) {
                    item.setSelect(false);
                }
                data.setSelect(true);
                notifyDataSetChanged();
                // The position is the one captured when the row was bound. mListener must be set
                // before the first tap.
                mListener.onItemClick(position,data.getContent());
            });
        }
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(maintenanceMattersDetailTabAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position,String content);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        View mView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.adapter_maintenance_matters_detail_tab_item_name);
            mView = itemView.findViewById(R.id.adapter_maintenance_matters_detail_tab_item_view);
        }
    }

    /**
     * One tab: its label and whether it is selected. The adapter holds the caller's objects and
     * flips select on them directly.
     */
    public static class TabData {
        boolean select;
        String content;

        public TabData(boolean select, String content) {
            this.select = select;
            this.content = content;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
