/*
 * Takes its rows from updataList and uses each row's type both as the view type and to choose what
 * onBindViewHolder fills in. Type 2 inflates the file layout and gives its grid a new file adapter
 * on each bind; every other type inflates the text layout.
 */
package com.example.tjhd.project_details.material_control.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.image.NoScrollGridView;
import com.example.tjhd.R;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.material_control.data.control_details_item;

import java.util.ArrayList;

/**
 * The rows of a details list: a label with its text (type 1) or a label with a grid of files (type 2).
 */
public class material_control_details_content_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity act;
    /**
     * Never null: updataList turns a null list into an empty one, so getItemCount and
     * getItemViewType can rely on it.
     */
    private ArrayList<control_details_item> items = new ArrayList<>();

    public material_control_details_content_adapter(Activity act) {
        this.act = act;
    }

    public void updataList(ArrayList<control_details_item> list) {
        items = list == null ? new ArrayList<>() : list;
        // The whole list is redrawn on every update.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 2 gets the text layout, so unknown types are shown as text rows.
        int layout = viewType == 2 ? R.layout.adapter_material_control_details_content_files
                : R.layout.adapter_material_control_details_content_item;
        // The holder keeps no view references, so views are looked up again on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        control_details_item item = items.get(position);
        View v = holder.itemView;
        if (item.getType() == 2) {
            ((TextView) v.findViewById(R.id.adapter_material_control_details_content_files_title)).setText(item.getTitle());
            NoScrollGridView grid = v.findViewById(R.id.adapter_material_control_details_content_files_grid);
            // A transparent selector stops the grid from highlighting a tapped cell.
            grid.setSelector(new ColorDrawable(0));
            // Each bind builds a new grid adapter from the row's urls and names.
            grid.setAdapter(new Image_File_GridAdapter(act, item.getUrls(), item.getNames(), act));
        } else {
            ((TextView) v.findViewById(R.id.adapter_material_control_details_content_item_title)).setText(item.getTitle());
            ((TextView) v.findViewById(R.id.adapter_material_control_details_content_item_content)).setText(item.getContent());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
