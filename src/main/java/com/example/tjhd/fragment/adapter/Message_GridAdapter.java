/*
 * Shows category names as cells that are drawn selected or not from a list of flags at the same
 * positions. A tap is passed to one listener by position, and the adapter never changes the flags
 * itself. A cell's look changes only when updataList supplies new lists and redraws them.
 */
package com.example.tjhd.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

/**
 * The message categories of the filter dialog: one cell per name, drawn as selected where the
 * flag at the same position is true. Taps are reported by position.
 */
public class Message_GridAdapter extends RecyclerView.Adapter<Message_GridAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<String> names = new ArrayList<>();
    /**
     * This list may be shorter than names, and a cell with no flag is drawn unselected.
     */
    private ArrayList<Boolean> selected = new ArrayList<>();
    private OnItemClickListener mListener;

    public Message_GridAdapter(Context context) {
        this.context = context;
    }

    /** Null lists show no cells; both lists are index-aligned. */
    public void updataList(ArrayList<String> names, ArrayList<Boolean> selected) {
        this.names = names == null ? new ArrayList<>() : names;
        // Both lists are kept as the caller's own objects, not copies.
        this.selected = selected == null ? new ArrayList<>() : selected;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_message_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The bounds check keeps a short flag list from throwing. For example, with 5 names and 3
        // flags, cells 3 and 4 draw unselected.
        boolean on = position < selected.size() && selected.get(position);
        holder.name.setText(names.get(position));
        // The selected state, background and text colour are all set on every bind, because a
        // recycled holder keeps the look of the last cell it showed.
        holder.name.setSelected(on);
        holder.name.setBackgroundResource(on ? R.drawable.adapter_message_grid_item_yes : R.drawable.adapter_message_grid_item_no);
        holder.name.setTextColor(ContextCompat.getColor(context, on ? R.color.c3171F1 : R.color.c333333));
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from names alone, so flags beyond its size are ignored.
        return names.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_message_grid_item_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int postion);
    }
}
