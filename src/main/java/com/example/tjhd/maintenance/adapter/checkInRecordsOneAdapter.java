/*
 * Top level of the attendance-record lists: each row shows a name, commented as a date, above a
 * nested, non-scrolling checkInRecordsTwoAdapter list of that row's entries. upDataList must be
 * called before display, since items is null until then.
 */
package com.example.tjhd.maintenance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

//考勤记录 第一级适配器
public class checkInRecordsOneAdapter extends RecyclerView.Adapter<checkInRecordsOneAdapter.ViewHolder> {
    private Activity act;
    private ArrayList<Data> items;
    private OnItemClickListener mListener;

    public checkInRecordsOneAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Null becomes an empty list; a non-null list is kept as is, not copied.
     */
    public void upDataList(ArrayList<Data> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_check_in_records_one, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull checkInRecordsOneAdapter.ViewHolder holder, int position) {
        // The separator appears only on the last row; with 3 rows only position 2 shows it.
        holder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        Data data = items.get(position);

        // The nested list is replaced on every bind, so a recycled holder shows this row's entries
        // rather than the previous ones.
        holder.mAdapter.upDataList(data.getDatas());

        holder.mTvName.setText(data.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        View mView;
        /**
         * One nested adapter per holder, made in the constructor and reused across binds.
         */
        checkInRecordsTwoAdapter mAdapter;//第二层

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_check_in_records_one_name);
            mView = itemView.findViewById(R.id.adapter_check_in_records_one_view);
            RecyclerView mRecycler = itemView.findViewById(R.id.adapter_check_in_records_one_recycler);

            // Vertical scrolling is turned off so vertical drags go to the outer list.
            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter = new checkInRecordsTwoAdapter(act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * Pairs the row's label with the entries handed to the second-level adapter.
     */
    public static class Data {
        String name;//日期
        ArrayList<checkInRecordsTwoAdapter.Data> datas;

        public Data(String name, ArrayList<checkInRecordsTwoAdapter.Data> data) {
            this.name = name;
            this.datas = data;
        }

        public String getName() {
            return name;
        }

        public ArrayList<checkInRecordsTwoAdapter.Data> getDatas() {
            return datas;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }
}
