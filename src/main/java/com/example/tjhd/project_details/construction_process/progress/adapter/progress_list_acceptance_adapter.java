/*
 * Binds each acceptance record to a row with its name, an optional hint and a picture grid backed
 * by the record's own file list. Each bind builds a new task_GridAdapter over that list, and the
 * grid's cell after the last file is the add tile. The listener is told only about taps on that
 * cell, and taps on existing pictures do nothing here.
 */
package com.example.tjhd.project_details.construction_process.progress.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.image.NoScrollGridView;
import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.progress.constructor.progress_item_acceptance;

import java.util.ArrayList;

/**
 * The acceptance records of a task at 100%: what is checked, the hint and the pictures taken for
 * it. Tapping a record's add tile tells the listener (the record's position, TYPE_ADD_PICTURE).
 */
public class progress_list_acceptance_adapter extends RecyclerView.Adapter<progress_list_acceptance_adapter.ViewHolder> {
    /** The listener's type for a tap on a record's add tile. */
    public static final int TYPE_ADD_PICTURE = 1;

    public interface OnItemClickListener {
        void onItemClick(int position, int type);
    }

    private final Activity act;
    /**
     * Replaced, not copied, by upDataList; null becomes an empty list.
     */
    private ArrayList<progress_item_acceptance> items = new ArrayList<>();
    private OnItemClickListener listener;

    public progress_list_acceptance_adapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<progress_item_acceptance> data) {
        items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_progress_list_acceptance_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        progress_item_acceptance item = items.get(position);
        holder.name.setText(item.getName());
        // An empty hint is hidden; any other hint is shown with the 提示： prefix.
        holder.hint.setText(item.getHint().isEmpty() ? "" : "提示：" + item.getHint());
        holder.hint.setVisibility(item.getHint().isEmpty() ? View.GONE : View.VISIBLE);
        // A new grid adapter on each bind means a recycled row never shows another record's files.
        // Passing null gives the grid no local picker paths.
        task_GridAdapter grid = new task_GridAdapter(item.getFile(), act, act, null);
        holder.grid.setAdapter(grid);
        holder.grid.setOnItemClickListener((parent, view, cell, id) -> {
            // The add tile sits at index files.size(), so with 3 pictures cell 3 reports
            // TYPE_ADD_PICTURE and cells 0 to 2 are ignored. The size is read when the tap
            // happens, so it follows files added since the bind.
            if (cell == item.getFile().size() && listener != null) {
                // getAdapterPosition gives the record's current position rather than the one
                // captured at bind time.
                listener.onItemClick(holder.getAdapterPosition(), TYPE_ADD_PICTURE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView hint;
        final NoScrollGridView grid;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_progress_list_acceptance_item_name);
            hint = itemView.findViewById(R.id.adapter_progress_list_acceptance_item_hint);
            grid = itemView.findViewById(R.id.adapter_progress_list_acceptance_item_grid);
        }
    }
}
