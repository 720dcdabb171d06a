/*
 * Binds a month's GridItem cells to weekday, day-number and status views, and keeps the tapped-day
 * highlight as adapter state in selectedDate. The caller sets that state through updataList; a tap
 * overwrites it with the tapped cell's date, rebinds every cell so the old highlight clears, then
 * reports to the listener.
 */
package com.example.tjhd.project_details.attendance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.progress_fill.model.GridItem;

import java.util.ArrayList;

/**
 * The day cells of a month's attendance: weekday, day of the month and the day's status (正常
 * green, 缺卡 orange, 缺勤 red). Today's day number is blue; the tapped day is highlighted. A tap
 * reports the day's date as the title when the day has a status ("" when not) with its record.
 */
public class AttendanceStatisticsAdapter extends RecyclerView.Adapter<AttendanceStatisticsAdapter.ItemViewHolder> {
    private final Activity act;
    private ArrayList<GridItem> items = new ArrayList<>();
    /**
     * Compared with each item's date during binding; a tap replaces it, and the next updataList
     * call replaces it again with the caller's value.
     */
    private String selectedDate = "";
    private OnItemClickListener mListener;

    public AttendanceStatisticsAdapter(Activity act) {
        this.act = act;
    }

    /** The month's cells and the highlighted day ("" none). */
    public void updataList(ArrayList<GridItem> list, String selectedDate) {
        // A null list becomes empty so getItemCount returns 0; a given list is kept as the same
        // object, not copied.
        this.items = list == null ? new ArrayList<>() : list;
        this.selectedDate = selectedDate == null ? "" : selectedDate;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_attendance_statistics_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        GridItem item = items.get(position);
        holder.mWeek.setText(item.getWeek());
        holder.mDay.setText(item.getDay());
        // Blue comes from item.isSelected(), not from selectedDate, so the day number and the
        // background can mark different cells.
        holder.mDay.setTextColor(act.getResources().getColor(item.isSelected() ? R.color.c409dfe : R.color.c333333));
        holder.mTitle.setText(item.getTitle());
        int color;
        switch (item.getTitle()) {
            case "正常":
                color = R.color.c00C49D;
                break;
            case "缺卡":
                color = R.color.cFFA200;
                break;
            // Every other title, the empty one included, lands here in red.
            default:
                color = R.color.cFF5050;
                break;
        }
        holder.mTitle.setTextColor(act.getResources().getColor(color));
        // The isEmpty check keeps cells whose date is "" from matching an empty selection.
        holder.itemView.setBackgroundColor(act.getResources().getColor(
                !selectedDate.isEmpty() && selectedDate.equals(item.getDate()) ? R.color.cE6EEFD : R.color.white));
        // position and item are captured at bind time; the full rebind below refreshes them for
        // every cell.
        holder.itemView.setOnClickListener(v -> {
            selectedDate = item.getDate();
            notifyDataSetChanged();
            if (mListener != null) {
                // For example a cell with an empty title still becomes the highlighted date but
                // reports "" as its title.
                mListener.onItemClick(position, item.getTitle().isEmpty() ? "" : item.getDate(), item.getRecords());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mWeek, mDay, mTitle;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mWeek = itemView.findViewById(R.id.adapter_attendance_statistics_item_week);
            mDay = itemView.findViewById(R.id.adapter_attendance_statistics_item_day);
            mTitle = itemView.findViewById(R.id.adapter_attendance_statistics_item_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String title, String records);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
