/*
 * Bottom level of the attendance-record lists: each row shows one clock-in time, one clock-out
 * time and an attendance-hours string. The two times pass through DateUtils.DeleteSeconds before
 * display. The hours string is shown exactly as stored in Data, with no calculation here.
 */
package com.example.tjhd.maintenance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;

import java.util.ArrayList;

//考勤记录 第三级适配器
public class checkInRecordsThreeAdapter extends RecyclerView.Adapter<checkInRecordsThreeAdapter.ViewHolder> {
    private Activity act;
    private ArrayList<Data> items;

    public checkInRecordsThreeAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Null becomes an empty list, which checkInManagementAdapter relies on to clear a recycled
     * row; a non-null list is kept as is.
     */
    public void upDataList(ArrayList<Data> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_check_in_records_three, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull checkInRecordsThreeAdapter.ViewHolder holder, int position) {
        Data data = items.get(position);

        holder.mTvTime1.setText(DateUtils.DeleteSeconds(data.getClockInTime()));
        holder.mTvTime2.setText(DateUtils.DeleteSeconds(data.getClockInTimeOff()));
        // Shown as given; the caller supplies the hours already computed.
        holder.mTvTime3.setText(data.getTime());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the three text views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTime1;//上班时间
        TextView mTvTime2;//下班时间
        TextView mTvTime3;//出勤工时

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvTime1 = itemView.findViewById(R.id.adapter_check_in_records_three_time1);
            mTvTime2 = itemView.findViewById(R.id.adapter_check_in_records_three_time2);
            mTvTime3 = itemView.findViewById(R.id.adapter_check_in_records_three_time3);
        }
    }

    /**
     * Value holder filled through the constructor and read through getters only; there are no
     * setters.
     */
    public static class Data {
        String clockInTime;//上班时间
        String clockInTimeOff;//下班时间
        String time;//出勤工时

        public Data(String clockInTime, String clockInTimeOff, String time) {
            this.clockInTime = clockInTime;
            this.clockInTimeOff = clockInTimeOff;
            this.time = time;
        }

        public String getClockInTime() {
            return clockInTime;
        }

        public String getClockInTimeOff() {
            return clockInTimeOff;
        }

        public String getTime() {
            return time;
        }
    }
}
