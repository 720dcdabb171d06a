/*
 * Shows one row per person, each with a name and a nested, non-scrolling list of that person's
 * clock-in records drawn by checkInRecordsThreeAdapter, or a no-data hint when the list is empty.
 * upDataList must run before the list is displayed, since items is null until then. Tapping a
 * row's question-mark icon opens a dialog explaining how attendance hours are calculated.
 */
package com.example.tjhd.maintenance.adapter;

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

//考勤管理界面 适配器
public class checkInManagementAdapter extends RecyclerView.Adapter<checkInManagementAdapter.ViewHolder> {
    private Activity act;
    private ArrayList<Data> items;

    public checkInManagementAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Null becomes an empty list; a non-null list is stored as is, not copied.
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
                .inflate(R.layout.adapter_check_in_management_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull checkInManagementAdapter.ViewHolder holder, int position) {
        Data data = items.get(position);

        String name = data.getName();
        ArrayList<checkInRecordsThreeAdapter.Data> datas = data.getDatas();
        // getDatas must not return null. An empty list shows the no-data hint and clears the
        // nested list.
        if (datas.isEmpty()) {
            holder.mTvNoData.setVisibility(View.VISIBLE);
            // Passing null resets the nested adapter to an empty list, so a recycled holder does
            // not keep showing the previous person's records.
            holder.mAdapter.upDataList(null);
        } else {
            holder.mTvNoData.setVisibility(View.GONE);
            holder.mAdapter.upDataList(datas);
        }

        holder.mTvName.setText(name);
        // The same dialog text is shown for every row; the click listener is replaced on each
        // bind.
        holder.mImageView.setOnClickListener(v -> {//出勤工时 问号
            HintDialogBase.showDialogOnClick(act, "计算公式： \n\n出勤工时=下班打卡时间-上班打卡时间\n\n\n", "知道了");
            HintDialogBase.setOnClickListener(s -> {

            });
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;//姓名
        ImageView mImageView;//出勤工时 问号
        TextView mTvNoData;//列表提示
        RecyclerView mRecycler;//列表
        /**
         * Created once per holder in the constructor and refilled on each bind rather than
         * rebuilt.
         */
        checkInRecordsThreeAdapter mAdapter;//列表适配器

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_check_in_management_item_name);
            mImageView = itemView.findViewById(R.id.adapter_check_in_management_item_image);
            mTvNoData = itemView.findViewById(R.id.adapter_check_in_management_item_no_data);
            mRecycler = itemView.findViewById(R.id.adapter_check_in_management_item_recycler);

            // Vertical scrolling is turned off so vertical drags are left to the outer list.
            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter = new checkInRecordsThreeAdapter(act);
            // Starts empty so the nested adapter has a list before any bind.
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * Holds a person's name and record list; datas must be non-null because onBindViewHolder calls
     * isEmpty on it.
     */
    public static class Data {
        String name;//姓名
        ArrayList<checkInRecordsThreeAdapter.Data> datas;

        public Data(String name, ArrayList<checkInRecordsThreeAdapter.Data> datas) {
            this.name = name;
            this.datas = datas;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<checkInRecordsThreeAdapter.Data> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<checkInRecordsThreeAdapter.Data> datas) {
            this.datas = datas;
        }
    }
}
