/*
 * Shows a vertical list of named groups, and each row holds a nested list that
 * checkInRecordsThreeAdapter fills with that group's entries. upDataList replaces the whole list
 * and redraws it. Each row builds its nested adapter once, when it is created, and each bind only
 * swaps that adapter's data. Tapping a row's icon opens a hint dialog that shows how attendance
 * hours are calculated.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;

import java.util.ArrayList;

public class checkInRecordsTwoAdapter extends RecyclerView.Adapter<checkInRecordsTwoAdapter.ViewHolder> {

    private Activity act;
    private ArrayList<Data> items;

    public checkInRecordsTwoAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Null becomes an empty list. Call this before the adapter is attached, because items starts
     * as null and getItemCount reads its size.
     */
    public void upDataList(ArrayList<Data> data) {
        items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_check_in_records_two, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Data data = items.get(position);
        // The nested adapter already exists in the holder, so rebinding only hands it this group's
        // list, passed as is.
        holder.mAdapter.upDataList(data.getDatas());
        holder.mTvName.setText(data.getName());
        holder.mImageView.setOnClickListener(v -> {
            HintDialogBase.showDialogOnClick(act, "计算公式： \n\n出勤工时=下班打卡时间-上班打卡时间\n\n\n", "知道了");
            // Registers a callback that does nothing for the dialog's button.
            HintDialogBase.setOnClickListener(s -> {});
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        checkInRecordsThreeAdapter mAdapter;
        ImageView mImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_check_in_records_two_name);
            mImageView=itemView.findViewById(R.id.adapter_check_in_records_two_image);
            RecyclerView mRecyclerView=itemView.findViewById(R.id.adapter_check_in_records_two_recycler);
            // Vertical scrolling is turned off so the nested list does not scroll inside the row,
            // and scrolling is left to the outer list.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(act){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter= new checkInRecordsThreeAdapter(act);
            mAdapter.upDataList(null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }


    /**
     * One group: the name shown in the row and the entries handed to the nested adapter.
     */
    public static class Data {
        String name;
        ArrayList<checkInRecordsThreeAdapter.Data> datas;

        public Data(String name, ArrayList<checkInRecordsThreeAdapter.Data> datas) {
            this.name = name;
            this.datas = datas;
        }

        public String getName() {
            return name;
        }

        public ArrayList<checkInRecordsThreeAdapter.Data> getDatas() {
            return datas;
        }
    }

}
