/*
 * Adapter for the left-hand list of group titles. A selected row shows its indicator view, bold
 * text and a tinted background, and an unselected row hides the indicator. Tapping a row makes it
 * the only selected one, redraws every row and passes its name to OnItemClickListener, which the
 * dialog uses to scroll the right list.
 */
package com.example.tjhd.enterprise.dialog.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class SelectProductsDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type, returned for every position.
     */
    private static final int TYPE_ITEM = 0;
    private ArrayList<Data> items;

    private OnItemClickListener mListener;

    public void upDataList(ArrayList<Data> items) {
        // A non-null list is kept as the same object, so the dialog's scroll listener changes
        // these entries directly.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_products_dialog_left, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final Data item = items.get(position);

            ((ItemViewHolder) holder).mNameTv.setText(item.getName());

            // The indicator view appears only on the selected row.
            if (item.isSelected) {
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).mView.setVisibility(View.GONE);
            }

            if (item.isSelected) {
                ((ItemViewHolder) holder).mNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                ((ItemViewHolder) holder).mLinear.setBackgroundColor(Color.parseColor("#FFEBF5FF"));
            } else {
                ((ItemViewHolder) holder).mNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                ((ItemViewHolder) holder).mLinear.setBackgroundColor(Color.parseColor("#FFFAFAFB"));
            }

            ((ItemViewHolder) holder).mLinear.setOnClickListener((v) -> {

                // Every entry is cleared before the tapped one is set. notifyDataSetChanged then
                // rebinds all rows, so the old highlight disappears too.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }

                items.get(position).setSelected(true);
                notifyDataSetChanged();

                // Passes the tapped title; the dialog matches it against the title field of the
                // option rows.
                mListener.onItemClick(item.getName());
            });
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    public interface OnItemClickListener {
        void onItemClick(String title);
    }


    /**
     * One group title. isSelected is the highlight state, and both this adapter's click and the
     * dialog's scroll listener change it.
     */
    public static class Data {

        String name;
        boolean isSelected;

        public Data(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }


    /**
     * Views for a title row: name text, selection indicator and the clickable background
     * container.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTv;
        View mView;
        LinearLayout mLinear;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mNameTv = itemView.findViewById(R.id.adapter_select_products_dialog_left_name);
            mView = itemView.findViewById(R.id.adapter_select_products_dialog_left_view);
            mLinear = itemView.findViewById(R.id.adapter_select_products_dialog_left_linear);
        }
    }

}
