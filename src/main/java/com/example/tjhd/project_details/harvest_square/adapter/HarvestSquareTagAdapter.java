/*
 * Shows a row of selectable labels, each from a SquareTagData holding a name, an optional count
 * and a selected flag. Binding styles the selected entry with an accent colour, bold text and a
 * visible indicator, and the rest plainly. A click clears every flag in the list, sets the clicked
 * one, redraws all rows and then reports the name and position to the listener, so the caller's
 * SquareTagData objects carry the selection. The isCenter choice made at construction picks the
 * item layout and stretches each item to half the screen width.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class HarvestSquareTagAdapter extends RecyclerView.Adapter<HarvestSquareTagAdapter.ViewHolder> {

    private ArrayList<SquareTagData> items;
    private OnItemClickListener mListener;

    /**
     * Set only in the constructor; it selects both the item layout and the half-width sizing.
     */
    boolean isCenter;

    public HarvestSquareTagAdapter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    public void upDataList(ArrayList<SquareTagData> items) {
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    public static class SquareTagData {
        String id;
        String name;
        String number;
        String number_primitive;
        boolean selected;

        /**
         * Leaves id and number_primitive null, so their getters return null for tags built this
         * way.
         */
        public SquareTagData(String name, String number, boolean selected) {
            this.name = name;
            this.number = number;
            this.selected = selected;
        }

        public SquareTagData(String id, String name, String number, boolean selected, String number_primitive) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.selected = selected;
            this.number_primitive = number_primitive;
        }


        public String getNumber_primitive() {
            return number_primitive;
        }

        public void setNumber_primitive(String number_primitive) {
            this.number_primitive = number_primitive;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {

            return number;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * Called after the selection flags have been updated, with the clicked tag's name and the
     * position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(String name, int index);
    }

    // 设置监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (isCenter) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_harvest_square_tag_item_center, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_harvest_square_tag_item, parent, false);
            return new ViewHolder(view);
        }

    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull HarvestSquareTagAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (isCenter) {
            // Width comes from the system display metrics, meaning the whole screen rather than
            // the list's own width; integer division turns 1080 px into 540 px per item, so two
            // items span the screen.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            int screenWidthPx = displayMetrics.widthPixels;

            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = screenWidthPx / 2;

            holder.itemView.setLayoutParams(layoutParams);
        }


        SquareTagData data = items.get(position);
        // The count is compared with the text "null": a tag named "A" with number "3" reads "A
        // (3)", while number "null" shows just "A". getNumber() must not return a real null,
        // because equals is called on it.
        if(data.getNumber().equals("null")){
            holder.mTvName.setText(data.getName());
        }else{
            holder.mTvName.setText(data.getName() + " (" + data.getNumber() + ")");
        }
        // All three properties are set in both branches so a recycled holder sheds the previous
        // styling; INVISIBLE keeps the indicator's space in the layout, unlike GONE.
        if (data.isSelected()) {
            holder.mTvName.setTextColor(Color.parseColor("#409DFE"));
            holder.mView.setVisibility(View.VISIBLE);
            holder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        } else {
            holder.mTvName.setTextColor(Color.parseColor("#1C1C1E"));
            holder.mView.setVisibility(View.INVISIBLE);
            holder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


        // Selection is single: every flag is cleared before the clicked one is set, and
        // notifyDataSetChanged rebinds all rows so the old highlight disappears. The listener runs
        // afterwards, so it already sees the new flags.
        holder.itemView.setOnClickListener(view -> {
            for (SquareTagData item : items) {
                item.setSelected(false);
            }
            data.setSelected(true);
            notifyDataSetChanged();

            mListener.onItemClick(data.getName(), position);
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_harvest_square_tag_item_name);

            mView = itemView.findViewById(R.id.adapter_harvest_square_tag_item_view);
        }
    }
}
