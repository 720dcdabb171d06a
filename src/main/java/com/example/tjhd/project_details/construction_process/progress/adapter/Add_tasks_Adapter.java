/*
 * Shows task rows parsed from JSON strings and toggles each tapped task in the selected list
 * handed in by updataList. That list is the caller's own, so picks land in it directly. Tasks are
 * matched by id, so a pick still shows as checked when the same id appears in a new list. Only the
 * first count rows are shown.
 */
package com.example.tjhd.project_details.construction_process.progress.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.progress.constructor.Add_tasks_item;
import com.example.utils.Utils_Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The tasks that may be picked as preceding ones (each row a task's JSON: id, name, planed_start,
 * planed_end). A tap picks or drops the task in the caller's list of picked tasks, which keeps
 * the order of picking and survives new lists (searches).
 */
public class Add_tasks_Adapter extends RecyclerView.Adapter<Add_tasks_Adapter.ViewHolder> {
    private final Context context;
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Held by reference. Removal uses the index found and adding appends, so the list stays in the
     * order of picking.
     */
    private ArrayList<Add_tasks_item> selected = new ArrayList<>();
    private int count;

    public Add_tasks_Adapter(Context context, Activity act) {
        this.context = context;
    }

    /** data: the rows (null for none); selected: the caller's picked tasks; count: how many rows show. */
    public void updataList(ArrayList<String> data, ArrayList<Add_tasks_item> selected, int count) {
        items = data == null ? new ArrayList<>() : data;
        this.selected = selected == null ? new ArrayList<>() : selected;
        // Capped at the row count so binding never reads past items. Count 20 with 5 rows shows 5,
        // and count 3 with 5 rows shows the first 3.
        this.count = Math.min(count, items.size());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_add_tasks_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String json = items.get(position);
        JSONObject task = null;
        try {
            // A row that is not valid JSON leaves task null, and binding goes on with that.
            task = new JSONObject(json);
        } catch (JSONException ignored) {
        }
        String id = Utils_Json.getStrVal(task, "id");
        holder.name.setText(Utils_Json.getStrVal(task, "name"));
        holder.time.setText("计划工期 ：" + Utils_Json.getStrVal(task, "planed_start") + " 至 " + Utils_Json.getStrVal(task, "planed_end"));
        // The checked state is looked up by id on every bind, so recycled views show the current
        // picks.
        holder.check.setImageResource(indexOf(id) >= 0 ? R.drawable.adapter_add_tasks_item_yes : R.drawable.adapter_add_tasks_item_no);
        holder.itemView.setOnClickListener(v -> {
            int at = indexOf(id);
            if (at >= 0) {
                selected.remove(at);
            } else {
                // The row's whole JSON is stored with the id, so the caller keeps the task after a
                // search replaces items.
                selected.add(new Add_tasks_item(id, json));
            }
            // Only the tapped row is redrawn. The adapter position is used because the position
            // bound earlier may be stale.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    /**
     * A linear search by id that returns -1 when the task is not picked.
     */
    private int indexOf(String id) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView check;
        final TextView name;
        final TextView time;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.adapter_add_tasks_item_image);
            name = itemView.findViewById(R.id.adapter_add_tasks_item_name);
            time = itemView.findViewById(R.id.adapter_add_tasks_item_time);
        }
    }
}
